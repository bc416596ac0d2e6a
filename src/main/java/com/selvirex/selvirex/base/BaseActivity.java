/*
 * Restores the saved interface language before any screen content is set, applies it through the
 * localization base class, then shows the base layout with the soft keyboard hidden. Subclasses
 * also get a toast helper that uses a custom layout and a setupUI call that walks a view tree, so
 * that touching any view other than an EditText hides the keyboard through hideSoftKeyboard.
 */
package com.selvirex.selvirex.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.preference.Preference;

public class BaseActivity extends LocalizationActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before the read so that, if the preference lookup throws, the language still falls
        // back to English.
        Commons.lang = "en";
        try{
            Commons.lang = Preference.getInstance().getValue(BaseActivity.this, "lang", "en");
        } catch (NullPointerException e) {
            e.printStackTrace();
            Commons.lang = "en";
        } catch (Exception e) {
            e.printStackTrace();
            Commons.lang = "en";
        }

        // Only "en", "fr" and "pt" are applied; any other stored value is kept in Commons.lang but
        // leaves the current locale unchanged.
        if(Commons.lang.equals("en")) {
            setLanguage("en");
        } else if(Commons.lang.equals("fr")) {
            setLanguage("fr");
        } else if(Commons.lang.equals("pt")) {
            setLanguage("pt");
        }

        setContentView(R.layout.activity_base);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    public void showToast(String msg) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_view,null);

        TextView text = layout.findViewById(R.id.text);
        text.setText(msg);

        Toast toast = new Toast(this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Recurses depth-first through every ViewGroup, so calling it once on a root view covers all
     * of its descendants.
     */
    public void setupUI(View view, final Activity activity) {
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try{
                        hideSoftKeyboard(activity);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still runs.
                    return false;
                }
            });
        }

        if(view instanceof ViewGroup) {
            for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView, activity);
            }
        }

    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // getCurrentFocus returns null when no view has focus, which throws a NullPointerException
        // here; the touch listener catches that case.
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }


}

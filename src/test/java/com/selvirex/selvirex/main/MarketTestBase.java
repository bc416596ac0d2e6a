package com.selvirex.selvirex.main;

import android.widget.TextView;
import com.selvirex.selvirex.AppTest;
import com.selvirex.selvirex.R;
import org.robolectric.shadows.ShadowToast;

/** What the market area's tests share: members made on the server, the app's toast text. */
public abstract class MarketTestBase extends AppTest {

    protected int member(String email) throws Exception {
        // Every member shares the password pw. Only the id from the login answer is kept.
        return call("login", "email", email, "password", "pw").getJSONObject("data").getInt("id");
    }

    /** The text of the latest toast (BaseActivity.showToast shows it in its own view). */
    protected static String toastText() {
        // This is null until some toast has been shown, so waits compare with
        // "x".equals(toastText()).
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}

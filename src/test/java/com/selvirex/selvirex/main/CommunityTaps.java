package com.selvirex.selvirex.main;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.selvirex.selvirex.R;
import java.util.ArrayList;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Taps on the forum, groups and events screens that AppTest has no word for. */
final class CommunityTaps {
    /** Taps the view showing exactly that text or description (or its nearest clickable parent). */
    static void tapText(Activity screen, String text) {
        // findViewsWithText matches case-insensitive substrings, so the loop below keeps only
        // views whose whole text or description equals the argument, case included.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View v : found) {
            if (!text.contentEquals(v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription())) continue;
            while (!v.isClickable()) v = (View) v.getParent();
            // Labels inside a clickable layout do not react themselves, so the tap goes to the
            // first clickable view on the way up to the root.
            v.performClick();
            return;
        }
        // Fails the test when no view shows the text exactly, rather than passing without tapping
        // anything.
        throw new AssertionError("nothing shows " + text);
    }

    /** Taps the category tab underlined by that view. */
    static void tapTab(Activity screen, int indicator) {
        ((View) screen.findViewById(indicator).getParent()).performClick();
    }

    /**
     * Builds a fresh row from the adapter and clicks that row view, so only a listener set on the
     * row view reacts; the list's own item click listener is not called.
     */
    static void tapRow(AdapterView<?> list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
    }

    /** Answers "yes" / OK in the dialog shown last, after choosing an item when one is given. */
    static void confirm(int... item) {
        // Assumes the last dialog is a support AlertDialog; any other dialog type fails on this
        // cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The index serves as both position and id, for example confirm(1) picks the second entry.
        if (item.length > 0) dialog.getListView().performItemClick(null, item[0], item[0]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button on the main looper, so the caller's next assertions
        // see its effect.
        shadowOf(getMainLooper()).idle();
    }

    /** The screen the caller started last, opened as the device would. */
    static <T extends Activity> T next(Activity caller, Class<T> screen) {
        // Consumes the caller's started intent, so each start can be taken once; a second call
        // sees the one after it.
        Intent intent = shadowOf(caller).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(screen.getName())) throw new AssertionError(intent.toString());
        // setup() creates, starts and resumes the screen with the same intent the caller sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Fills in the place picker the caller opened and confirms it. */
    static void pickPlace(Activity caller, String address, double latitude, double longitude) {
        // The picker must be the very next screen the caller started, or next() fails.
        PickLocationActivity picker = next(caller, PickLocationActivity.class);
        ((EditText) picker.findViewById(R.id.addressBox)).setText(address);
        ((EditText) picker.findViewById(R.id.latitudeBox)).setText(String.valueOf(latitude));
        ((EditText) picker.findViewById(R.id.longitudeBox)).setText(String.valueOf(longitude));
        picker.findViewById(R.id.okButton).performClick();
    }

    static String lastToast() {
        // Reads the text inside the toast's view by R.id.text and throws when no toast has been
        // shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }
}

/*
 * Opens the device's map app at Commons.animal's coordinates, labelled with its address, then
 * closes at once.
 */
package com.selvirex.selvirex.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;

/** Hands Commons.animal's place to the device's map app with a geo: intent, then finishes. */
public class PetLocationActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String point = Commons.animal.get_lat() + "," + Commons.animal.get_lng();
        try {
            // Example: latitude 1.5 and longitude 2.5 give "geo:1.5,2.5?q=1.5,2.5(label)".
            // Uri.encode turns each space in the address into %20.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(Commons.animal.get_address()) + ")")));
        } catch (ActivityNotFoundException e) {
            // With no map app, the address is shown as a toast instead; finish runs either way.
            showToast(Commons.animal.get_address());
        }
        finish();
    }
}

package com.selvirex.selvirex.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selvirex.selvirex.R;

/**
 * The owner's view of Commons.accessory: the same page as AccessoryDetailActivity without like and
 * cart, with edit (EditPicturesActivity, category "accessory": pictures, delPicture, editAccessory).
 */
public class MyAccessoryDetailActivity extends AccessoryDetailActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The page is built by super.onCreate, so the owner-only button changes must come after
        // it.
        super.onCreate(savedInstanceState);
        findViewById(R.id.btn_like).setVisibility(View.GONE);
        findViewById(R.id.lyt_add_cart).setVisibility(View.GONE);
        findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
    }

    /**
     * EditPicturesActivity edits Commons.accessory under the "accessory" category. This page
     * closes so it never shows the pre-edit copy.
     */
    public void edit(View view) {
        Intent intent = new Intent(getApplicationContext(), EditPicturesActivity.class);
        intent.putExtra("category", "accessory");
        startActivity(intent);
        // The market's list reloads the edited accessory when it shows again.
        finish();
    }
}

package com.selvirex.selvirex.main;

import android.os.Bundle;
import android.view.View;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;

/** Skeleton: completed by its area issue. */
public class NewAnimalActivity extends BaseActivity {
    public View btn_next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.newAnimalActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Commons.newAnimalActivity = null;
    }
}

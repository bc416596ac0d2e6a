package com.selvirex.selvirex.main;

import android.os.Bundle;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;

/** Skeleton: completed by its area issue. */
public class EditAnimalVideoActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.editAnimalVideoActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Commons.editAnimalVideoActivity = null;
    }
}

package com.selvirex.selvirex.main;

import android.os.Bundle;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;

/** Skeleton: completed by its area issue. */
public class MarketFoodActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.marketFoodActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Commons.marketFoodActivity = null;
    }
}

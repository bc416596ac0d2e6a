package com.selvirex.selvirex.main;

import android.os.Bundle;
import com.selvirex.selvirex.base.BaseActivity;

/** Skeleton: completed by its area issue. */
public class SellersActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

package com.selvirex.selvirex.main;

import android.os.Bundle;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.models.CartItem;

/** Skeleton: completed by its area issue. */
public class MarketAnimalProductsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Commons.marketAnimalProductsActivity = this;
    }

    public void deleteCart(CartItem item) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Commons.marketAnimalProductsActivity = null;
    }
}

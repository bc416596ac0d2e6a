/*
 * Shows the food category of the accessory market by reusing the animal-products market screen
 * with its own category, title and shared Commons reference.
 */
package com.selvirex.selvirex.main;

import android.os.Bundle;
import android.widget.TextView;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.commons.Commons;

/** The accessory market of the food category. */
public class MarketFoodActivity extends MarketAnimalProductsActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the inherited setup already sees "food".
        category = "food";
        super.onCreate(savedInstanceState);
        Commons.marketFoodActivity = this;
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.food));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Commons.marketFoodActivity = null;
    }
}

/*
 * Handles the first step of posting a deal: it gathers the deal details, checks them, and stores
 * them in the shared Commons.dealToLoaded object for the next screen. No network call is made
 * here. onCreate creates a fresh Deal, openMap lets the location picker fill addressBox and
 * Commons.selectedLocation, and next copies the form into the Deal before opening
 * UploadDealPictureActivity.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.models.Deal;
import com.wang.avi.AVLoadingIndicatorView;

public class UploadDealInfoActivity extends BaseActivity{

    TextView addressBox;

    EditText phoneBox;
    EditText dealTitleBox;
    EditText companyBox;
    EditText categoryBox;
    EditText couponBox;
    EditText descriptionBox;
    EditText websiteBox;

    AVLoadingIndicatorView progressBar;

    TextView title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_deal_info);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // A new Deal is created each time this screen is created, so values from an earlier
        // unfinished attempt are dropped.
        Commons.dealToLoaded        = new Deal();

        Typeface typeface_bold = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
        TextView nextButtonText = findViewById(R.id.nextButtonText);
        nextButtonText.setTypeface(typeface_bold);

        title = findViewById(R.id.title);

        // The title shows the chosen view count. For example, selectedQuantity 50 gives the
        // post_deal text followed by "(50 " + views text + ")".
        title.setText(getString(R.string.post_deal) + "(" + String.valueOf(Commons.selectedQuantity) + " " + getString(R.string.views) + ")");

        progressBar     = findViewById(R.id.loading_bar);

        dealTitleBox    = findViewById(R.id.dealTitleBox);
        companyBox      = findViewById(R.id.companyBox);
        phoneBox        = findViewById(R.id.phoneBox);
        categoryBox     = findViewById(R.id.categoryBox);
        couponBox       = findViewById(R.id.couponBox);
        websiteBox      = findViewById(R.id.websiteBox);

        descriptionBox  = findViewById(R.id.descriptionBox);

        addressBox      = findViewById(R.id.addressBox);

        //call setupUI function
        setupUI((FrameLayout) findViewById(R.id.activity), this);
    }

    /**
     * Works as in the animal form: the picker gets addressBox through Commons.addressView, and
     * next reads Commons.selectedLocation.
     */
    public void openMap(View view){
        Commons.addressView = addressBox;
        startActivity(new Intent(getApplicationContext(), PickLocationActivity.class));
    }

    /**
     * Each check trims first, so a field with only spaces counts as empty. The description may
     * hold 1 to 100 characters after trimming, and a 101-character description is rejected. The
     * website is optional and may be stored empty.
     */
    public void next(View view){

        if(dealTitleBox.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_deal_title));
            return;
        }

        if(companyBox.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_company_name));
            return;
        }

        if(phoneBox.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_phone_number));
            return;
        }

        if(addressBox.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_deal_location));
            return;
        }

        if(couponBox.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_coupon_code));
            return;
        }

        if(descriptionBox.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_deal_description));
            return;
        }

        if(descriptionBox.getText().toString().trim().length() > 100){
            showToast(getString(R.string.exceeded_100));
            return;
        }

        Commons.dealToLoaded.setTitle(dealTitleBox.getText().toString().trim());
        Commons.dealToLoaded.setCompany(companyBox.getText().toString().trim());
        Commons.dealToLoaded.setPhoneNumber(phoneBox.getText().toString().trim());
        Commons.dealToLoaded.setAddress(addressBox.getText().toString().trim());
        Commons.dealToLoaded.setCouponCode(couponBox.getText().toString().trim());
        Commons.dealToLoaded.setWebsiteUrl(websiteBox.getText().toString().trim());
        Commons.dealToLoaded.setDescription(descriptionBox.getText().toString().trim());
        // Commons.selectedLocation must not be null here, which in practice needs the map picker
        // to have run. The address text alone does not set it.
        Commons.dealToLoaded.setLat(Commons.selectedLocation.latitude);
        Commons.dealToLoaded.setLng(Commons.selectedLocation.longitude);
        Commons.dealToLoaded.setQuantity(Commons.selectedQuantity);

        // The next screen reads all deal data from Commons.dealToLoaded, because nothing is passed
        // in the Intent.
        startActivity(new Intent(getApplicationContext(), UploadDealPictureActivity.class));
    }
}

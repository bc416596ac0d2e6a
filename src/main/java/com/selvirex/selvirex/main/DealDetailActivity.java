/*
 * Fills a read-only detail screen from Commons.deal, which must be set before it opens, and hands
 * the place and phone number to other apps through implicit intents. The availability line is
 * quantity minus grabbed, so a quantity of 10 with 3 grabbed shows 7, followed by the view count.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.models.Deal;
import com.squareup.picasso.Picasso;

/** Shows Commons.deal: picture, company, place (to the map app), phone (to the dialer), coupon. */
public class DealDetailActivity extends BaseActivity {

    /**
     * Taken from Commons.deal at creation, so openMap and openDialer act on the deal shown here.
     */
    Deal deal;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deal_detail);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        deal = Commons.deal;
        ((TextView) findViewById(R.id.title)).setText(deal.getTitle());
        // With an empty picture URL no load starts and the layout's own image stays.
        if (deal.getPictureUrl().length() > 0) {
            Picasso.with(this).load(deal.getPictureUrl()).error(R.drawable.noresult)
                    .placeholder(R.drawable.noresult).into((ImageView) findViewById(R.id.picture));
        }
        ((TextView) findViewById(R.id.companyBox)).setText(deal.getCompany());
        ((TextView) findViewById(R.id.addressBox)).setText(deal.getAddress());
        ((TextView) findViewById(R.id.phoneBox)).setText(deal.getPhoneNumber());
        ((TextView) findViewById(R.id.couponBox)).setText(getString(R.string.coupon_code) + ": " + deal.getCouponCode());
        ((TextView) findViewById(R.id.websiteBox)).setText(deal.getWebsiteUrl());
        ((TextView) findViewById(R.id.descriptionBox)).setText(deal.getDescription());
        ((TextView) findViewById(R.id.remainingBox)).setText(String.valueOf(deal.getQuantity() - deal.getGrabbed_count())
                + " " + getString(R.string.available) + ", " + deal.getViewed_count() + " " + getString(R.string.views));
    }

    public void openMap(View view) {
        // A geo URI with the coordinates plus a q query for the address, URI-encoded so spaces and
        // commas survive.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + deal.getLat() + "," + deal.getLng()
                + "?q=" + Uri.encode(deal.getAddress()))));
    }

    public void openDialer(View view) {
        // ACTION_DIAL only fills in the dialer; the user still has to place the call.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + deal.getPhoneNumber())));
    }
}

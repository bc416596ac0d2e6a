/*
 * Fills a read-only detail screen from the shared Commons.group: its name (in both the title and
 * the name box), category, schedules, address, email, phone, website, birth date, story and logo.
 * Nothing is fetched here, and the toolbar's navigation icon acts as back.
 */
package com.selvirex.selvirex.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.squareup.picasso.Picasso;

/** Shows another member's group, Commons.group, as GroupListAdapter leaves it. */
public class GroupDetailActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The back arrow behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.title)).setText(Commons.group.getName());
        ((TextView) findViewById(R.id.nameBox)).setText(Commons.group.getName());
        ((TextView) findViewById(R.id.categoryBox)).setText(Commons.group.getCategory());
        ((TextView) findViewById(R.id.scheduleBox)).setText(Commons.group.getSchedules());
        ((TextView) findViewById(R.id.locationBox)).setText(Commons.group.getAddress());
        ((TextView) findViewById(R.id.emailBox)).setText(Commons.group.getEmail());
        ((TextView) findViewById(R.id.phoneBox)).setText(Commons.group.getPhone_number());
        ((TextView) findViewById(R.id.websiteBox)).setText(Commons.group.getWebsite_url());
        ((TextView) findViewById(R.id.birthdayBox)).setText(Commons.group.getBirth_date());
        ((TextView) findViewById(R.id.storyBox)).setText(Commons.group.getStory());
        // An empty logo URL skips Picasso, so the logo view keeps whatever the layout gives it.
        // Otherwise noresult shows while the logo loads and stays if the load fails.
        if (Commons.group.getLogo_url().length() > 0) {
            Picasso.with(this).load(Commons.group.getLogo_url()).error(R.drawable.noresult)
                    .placeholder(R.drawable.noresult).into((ImageView) findViewById(R.id.logo));
        }
    }
}

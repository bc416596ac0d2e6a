/*
 * Fills a read-only detail screen from the shared Commons.event: title, poster name, a "start -
 * end" date range built from the two timestamps with DateMain.getDateStr, address, description and
 * picture. Nothing is fetched here; it shows whatever event was stored before it opened.
 */
package com.selvirex.selvirex.main;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.classes.DateMain;
import com.selvirex.selvirex.commons.Commons;
import com.squareup.picasso.Picasso;

/** Shows another member's event, Commons.event, as EventListAdapter leaves it. */
public class EventDetailActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The navigation icon acts like the system back button and closes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.title)).setText(Commons.event.getTitle());
        ((TextView) findViewById(R.id.nameBox)).setText(Commons.event.getUserName());
        ((TextView) findViewById(R.id.dateBox)).setText(DateMain.getDateStr(Commons.event.getStartTimestamp())
                + " - " + DateMain.getDateStr(Commons.event.getEndTimestamp()));
        ((TextView) findViewById(R.id.locationBox)).setText(Commons.event.getEventAddress());
        ((TextView) findViewById(R.id.descriptionBox)).setText(Commons.event.getDescription());
        // Picasso loads the picture off the main thread, shows noresult while loading, and keeps
        // noresult if the load fails.
        Picasso.with(this).load(Commons.event.getEventPicture()).error(R.drawable.noresult)
                .placeholder(R.drawable.noresult).into((ImageView) findViewById(R.id.picture));
    }
}

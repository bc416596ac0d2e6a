/*
 * Lists the shared events as two-line rows, with the title over the address, and shows the
 * no-result view when there are none. A tap builds a geo: URI from that event's coordinates and
 * title and hands it to an ACTION_VIEW intent. A row's position indexes straight into the copied
 * event list, so rows and events stay paired.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.models.Event;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The events in Commons.events (as EventActivity.openMap leaves it). No map renders here, so each
 * event is a row; tapping one hands its place to the device's map app with a geo: intent.
 */
public class EventMapActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_map);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Copied so row positions keep matching events even if Commons.events changes while this
        // screen is open.
        final ArrayList<Event> events = new ArrayList<>(Commons.events);
        ArrayList<String> rows = new ArrayList<>();
        for (Event event : events) rows.add(event.getTitle() + "\n" + event.getEventAddress());
        ListView list = findViewById(R.id.list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The no-result view shows only when the copy is empty.
        findViewById(R.id.no_result).setVisibility(events.isEmpty() ? View.VISIBLE : View.GONE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Event event = events.get(position);
                // Locale.US keeps a dot as the decimal mark, and %f gives six decimals, so lat
                // 48.85 and lng 2.35 become "48.850000,2.350000".
                String place = String.format(Locale.US, "%f,%f", event.getEventLat(), event.getEventLng());
                // The q part repeats the point and adds the URL-encoded title in parentheses as
                // the pin's label, e.g. geo:48.850000,2.350000?q=48.850000,2.350000(Dog%20Walk).
                Uri uri = Uri.parse("geo:" + place + "?q=" + place + "(" + Uri.encode(event.getTitle()) + ")");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });
    }
}

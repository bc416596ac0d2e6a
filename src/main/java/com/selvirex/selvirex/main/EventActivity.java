/*
 * Shows a list of events fetched from the server, narrowed by two rows of tabs, a distance slider
 * and a search box, and keeps the user's position updated for the distance tests. onResume resets
 * the tabs to Today and All, reads the last known position when coarse permission is held, and
 * posts the allEvents request. parseAllEventsResponse splits the reply into other users' events in
 * the shared Commons.events and the user's own in myevents, precomputes nearbyevents within 1000
 * metres, and shows today's events. Each tab handler stores its choice in topTab or bottomTab and
 * calls filterProcess, which rebuilds events from the source list the bottom tab picks and the
 * rule the top tab picks. The location listeners write Commons.thisUser's LatLng, which
 * getEventsNearby and filterByRadius read.
 */
package com.selvirex.selvirex.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.adapters.EventListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.classes.DateMain;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.Event;
import com.google.android.gms.maps.model.LatLng;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventActivity extends BaseActivity
        implements SwipyRefreshLayout.OnRefreshListener {
    /**
     * Request code passed to requestPermissions in checkForLocationPermission.
     */
    private static final int ACCESS_COARSE_LOCATION_PERMISSION_REQUEST = 7001;

    LinearLayout searchBar;
    EditText ui_edtsearch;
    SwipyRefreshLayout ui_RefreshLayout;
    ImageView searchButton, cancelButton;
    AVLoadingIndicatorView progressBar;
    /**
     * Set in onCreate from the activity and replaced in checkForLocationPermission by the
     * application context's manager; isLocationEnabled, called only from onCreate, uses the first
     * one.
     */
    LocationManager locationManager;
    /** The listener isLocationEnabled registers; removed again in onDestroy. */
    LocationListener locationListener;
    TextView title;

    /**
     * The list last built by filterProcess or parseAllEventsResponse and handed to the adapter.
     * filterByRadius reads it but never changes it, so moving the slider back to a larger radius
     * still starts from the full list.
     */
    ArrayList<Event> events = new ArrayList<>();
    /**
     * Other users' events within 1000 metres of the stored position, computed once per load at the
     * end of parseAllEventsResponse; empty while no position is stored.
     */
    ArrayList<Event> nearbyevents = new ArrayList<>();
    /**
     * The current user's events, those whose user id equals Commons.thisUser.get_idx(); after a
     * load Commons.events holds only the remaining events.
     */
    ArrayList<Event> myevents = new ArrayList<>();

    /**
     * One adapter for the life of the screen; every rebuild swaps its data with setDatas and sets
     * it on the list again.
     */
    EventListAdapter adapter = new EventListAdapter(this);
    ListView list;
    /**
     * True only while the My events tab is chosen; the scroll listener reads it to decide whether
     * the add button comes back when scrolling stops.
     */
    boolean myeventf = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        // Keeps the keyboard closed on entry even though the search box requests focus below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        //toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Without either fine or coarse location permission only the location updates are skipped;
        // the views below are still set up (onResume asks for the permission).
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Registers a listener on the first enabled provider, or shows a dialog leading to
            // location settings when none is enabled.
            isLocationEnabled();
        }

        progressBar = findViewById(R.id.loading_bar);

        title = findViewById(R.id.title);

        ui_RefreshLayout = findViewById(R.id.swipe_refresh_layout);
        ui_RefreshLayout.setOnRefreshListener(this);
        // Only a pull from the bottom triggers onRefresh, which does nothing here.
        ui_RefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        searchBar = findViewById(R.id.search_bar);
        searchButton = findViewById(R.id.searchButton);
        cancelButton = findViewById(R.id.cancelButton);

        ui_edtsearch = findViewById(R.id.edt_search);
        ui_edtsearch.setFocusable(true);
        ui_edtsearch.requestFocus();

        Typeface boldTypeface=Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
        Typeface regularTypeface=Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Regular.otf");

        ui_edtsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void afterTextChanged(Editable editable) {
                // The lower-cased, trimmed search text filters the shown list by title.
                String searchstr = ui_edtsearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                adapter.filter(searchstr);
            }
        });
        //list
        list = findViewById(R.id.list);

        list.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any state above idle, a touch scroll or a fling, hides the add button; back at
                // idle it reappears only on the My events tab, so on other tabs it stays hidden.
                if(i > SCROLL_STATE_IDLE){
                    ImageButton addButton = findViewById(R.id.addButton);
                    addButton.setVisibility(View.GONE);
                }else{
                    if(myeventf == true){
                        ImageButton addButton = findViewById(R.id.addButton);
                        addButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        setupUI((FrameLayout)findViewById(R.id.event_activity),this);
        //Radius Seekbar
        SeekBar radSeekbar = findViewById(R.id.seekBar);
        radSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                progress = progressValue;
                // radius is five times the slider position, the same number the radius label
                // shows. It is compared with Location.distanceTo, which gives metres, so position
                // 4 gives radius 20 and keeps events under 20 metres away.
                radius = 5 * progress;
                ((TextView)findViewById(R.id.radius)).setText(String.valueOf(5 * progress));
                // Zero shows the whole list the tabs chose. Any other value filters that list.
                filterByRadius(events, radius);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }
    /**
     * Current slider distance; 0 means no distance filter, and every tab change and onResume set
     * it back to 0.
     */
    double radius = 0;
    /**
     * Chosen top tab: "nearby", "today", "tomorrow", "thisweek" or "all". filterProcess compares
     * these exact strings, and any other value leaves the rebuilt list empty.
     */
    String topTab = "today";
    /**
     * Resets the top tab row and the slider before a tab is marked. If the slider was away from
     * zero, setProgress(0) fires onProgressChanged, which puts the unfiltered events back on the
     * adapter; the filterProcess call that follows replaces them anyway.
     */
    private void clearIndicators(){
        ((LinearLayout)findViewById(R.id.nearbysettingframe)).setVisibility(View.GONE);
        ((SeekBar)findViewById(R.id.seekBar)).setProgress(0);
        radius = 0;

        ((LinearLayout)findViewById(R.id.lyt_nearby)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout)findViewById(R.id.lyt_today)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout)findViewById(R.id.lyt_tomorrow)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout)findViewById(R.id.lyt_thisweek)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout)findViewById(R.id.lyt_all)).setBackgroundResource(R.drawable.noselected_tab_background);
    }
    /**
     * Top Nearby tab: shows the slider frame that clearIndicators just hid, then rebuilds the list
     * from nearbyevents, or from the user's own events within 1000 metres when My events is the
     * bottom tab.
     */
    public void filternearby(View v){
        clearIndicators();
        ((LinearLayout)findViewById(R.id.lyt_nearby)).setBackgroundResource(R.drawable.selelcted_tab_background);
        ((LinearLayout)findViewById(R.id.nearbysettingframe)).setVisibility(View.VISIBLE);
        topTab = "nearby";
        filterProcess(topTab, bottomTab);
    }
    /**
     * Each top tab handler marks its own tab, stores its key in topTab and rebuilds with the
     * current bottom tab; the View parameter is not read.
     */
    public void showtodayevents(View v){
        clearIndicators();
        ((LinearLayout)findViewById(R.id.lyt_today)).setBackgroundResource(R.drawable.selelcted_tab_background);
        topTab = "today";
        filterProcess(topTab, bottomTab);
    }
    public void showtomorrowevents(View v){
        clearIndicators();
        ((LinearLayout)findViewById(R.id.lyt_tomorrow)).setBackgroundResource(R.drawable.selelcted_tab_background);
        topTab = "tomorrow";
        filterProcess(topTab, bottomTab);
    }
    public void showthisweekevents(View v){
        clearIndicators();
        ((LinearLayout)findViewById(R.id.lyt_thisweek)).setBackgroundResource(R.drawable.selelcted_tab_background);
        topTab = "thisweek";
        filterProcess(topTab, bottomTab);
    }
    /**
     * Top All tab; with bottom All it shows every event in Commons.events, which after a load
     * excludes the user's own.
     */
    public void showallevents2(View v){
        clearIndicators();
        ((LinearLayout)findViewById(R.id.lyt_all)).setBackgroundResource(R.drawable.selelcted_tab_background);
        topTab = "all";
        filterProcess(topTab, bottomTab);
    }
    /**
     * Chosen bottom tab: "all", "nearby" or "myevents"; in filterProcess it picks the source list,
     * Commons.events, nearbyevents or myevents in that order.
     */
    String bottomTab = "all";
    /**
     * Resets the bottom tab row, the slider and the add button, and clears myeventf. It also hides
     * the slider frame, so a caller that keeps the Nearby top tab must show the frame again, as
     * showallevents and showmyevents do.
     */
    private void clearBottomIndicators(){
        myeventf = false;
        ((LinearLayout)findViewById(R.id.nearbysettingframe)).setVisibility(View.GONE);
        ((SeekBar)findViewById(R.id.seekBar)).setProgress(0);
        radius = 0;

        ImageButton addButton = findViewById(R.id.addButton);
        addButton.setVisibility(View.GONE);

        ((LinearLayout)findViewById(R.id.lyt_nearbyevents)).setBackgroundResource(R.drawable.noselected_bottom_tab_bg);
        ((LinearLayout)findViewById(R.id.lyt_myevents)).setBackgroundResource(R.drawable.noselected_bottom_tab_bg);
        ((LinearLayout)findViewById(R.id.lyt_allevents)).setBackgroundResource(R.drawable.noselected_bottom_tab_bg);
    }
    public void showallevents(View v){
        clearBottomIndicators();
        title.setText(getString(R.string.events));
        ((LinearLayout)findViewById(R.id.lyt_allevents)).setBackgroundResource(R.drawable.selected_bottom_tab_bg);
        bottomTab = "all";
        // clearBottomIndicators hid the slider frame, but the Nearby top tab still uses it.
        if(topTab.equals("nearby")){
            ((LinearLayout)findViewById(R.id.nearbysettingframe)).setVisibility(View.VISIBLE);
        }
        filterProcess(topTab, bottomTab);
    }
    /**
     * Bottom Nearby tab: the slider frame is shown whatever the top tab is, and the source list
     * becomes nearbyevents.
     */
    public void shownearbyevents(View v){
        title.setText(getString(R.string.nearby_events));
        clearBottomIndicators();
        ((LinearLayout)findViewById(R.id.lyt_nearbyevents)).setBackgroundResource(R.drawable.selected_bottom_tab_bg);
        ((LinearLayout)findViewById(R.id.nearbysettingframe)).setVisibility(View.VISIBLE);
        bottomTab = "nearby";
        filterProcess(topTab, bottomTab);
    }
    public void showmyevents(View v){
        title.setText(getString(R.string.my_events));
        clearBottomIndicators();
        // Must come after clearBottomIndicators, which sets this back to false; the add button is
        // then shown now and again after each scroll.
        myeventf = true;
        ImageButton addButton = findViewById(R.id.addButton);
        addButton.setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.lyt_myevents)).setBackgroundResource(R.drawable.selected_bottom_tab_bg);
        bottomTab = "myevents";
        if(topTab.equals("nearby")){
            ((LinearLayout)findViewById(R.id.nearbysettingframe)).setVisibility(View.VISIBLE);
        }
        filterProcess(topTab, bottomTab);
    }
    /**
     * Rebuilds events and shows it, with the no-result frame toggled. The bottom tab picks the
     * source list; the top tab picks the rule: "nearby" takes the distance list, "today" and
     * "tomorrow" match the start's day, month and year against now or one day ahead, "thisweek"
     * keeps starts in the current Sunday-to-Saturday window, and "all" keeps everything. The
     * parameters hide the fields of the same name, and the nine branch pairs repeat the same three
     * rules over the three source lists.
     */
    private void filterProcess(final String topTab, final String bottomTab){
        // Cleared first because most branches append to it; the nearby branches instead point
        // events at a new list.
        events.clear();
        Calendar cal = Calendar.getInstance();

        if(bottomTab.equals("all")){
            if(topTab.equals("nearby")){
                // With top Nearby, bottom All and bottom Nearby give the same result: a copy of
                // nearbyevents, which holds only other users' events.
                events = new ArrayList<>(nearbyevents);
            }else if(topTab.equals("today")){
                long today  =  new Date().getTime();
                for(int i = 0; i < Commons.events.size(); i++){
                    Event event = Commons.events.get(i);
                    Date eventstartdate = DateMain.getTime(event.getStartTimestamp());
                    // TimeObj.getDay() is the day of the month, so this test matches events on the
                    // same day, month and year as now.
                    if(eventstartdate.getDay() == DateMain.getTime(today).getDay() && eventstartdate.getMonth() == DateMain.getTime(today).getMonth() &&  eventstartdate.getYear() == DateMain.getTime(today).getYear()){
                        events.add(event);
                    }
                }
            }else if(topTab.equals("tomorrow")){
                // cal was set to the current moment, so this moves it to the same clock time
                // tomorrow; on the last day of a month Calendar rolls over to the first of the
                // next, and the year rolls over likewise.
                cal.add(Calendar.DATE, 1);
                Date tomorrow = cal.getTime();
                for(int i = 0; i < Commons.events.size(); i++){
                    Event event = Commons.events.get(i);
                    Date eventstartdate = DateMain.getTime(event.getStartTimestamp());
                    // Same test as the today branch, against tomorrow's date instead of now.
                    if(eventstartdate.getDay() == DateMain.getTime(tomorrow.getTime()).getDay() && eventstartdate.getMonth() == DateMain.getTime(tomorrow.getTime()).getMonth() &&  eventstartdate.getYear() == DateMain.getTime(tomorrow.getTime()).getYear()){
                        events.add(event);
                    }
                }
            }else if(topTab.equals("thisweek")){
                // This sets the week window. The switch moves back to the most recent Sunday; the
                // window runs from that Sunday at 00:00:00 to the Saturday after it at 23:59:59.
                long today  =  new Date().getTime();
                int start =5 ;
                Calendar week = Calendar.getInstance();
                switch (week.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY: start = 6; week.add(Calendar.DAY_OF_YEAR, 0); break;
                    case Calendar.MONDAY: start = 5; week.add(Calendar.DAY_OF_YEAR, -1); break;
                    case Calendar.TUESDAY: start = 4; week.add(Calendar.DAY_OF_YEAR, -2);  break;
                    case Calendar.WEDNESDAY: start = 3; week.add(Calendar.DAY_OF_YEAR, -3);  break;
                    case Calendar.THURSDAY: start = 2; week.add(Calendar.DAY_OF_YEAR, -4);  break;
                    case Calendar.FRIDAY: start = 1; week.add(Calendar.DAY_OF_YEAR, -5);  break;
                    case Calendar.SATURDAY: start = 0; week.add(Calendar.DAY_OF_YEAR, -6);  break;
                    default: start = 0; week.add(Calendar.DAY_OF_YEAR, 0); break;
                }

                // The test against both bounds is inclusive on both ends.
                Date firstDateOfWeek = DateMain.getDate(week.get(Calendar.YEAR), week.get(Calendar.MONTH), week.get(Calendar.DATE), 0, 0, 0);
                // Example: on a Wednesday the switch moved week back three days to Sunday, whose
                // midnight starts the window; adding six reaches the Saturday whose 23:59:59 ends
                // it.
                week.add(Calendar.DAY_OF_YEAR, 6);
                Date lastDateOfWeek = DateMain.getDate(week.get(Calendar.YEAR), week.get(Calendar.MONTH), week.get(Calendar.DATE), 23, 59, 59);
                for(int i = 0; i < Commons.events.size(); i++){
                    Event event = Commons.events.get(i);
                    if(firstDateOfWeek.getTime() <= event.getStartTimestamp() &&
                            event.getStartTimestamp() <= lastDateOfWeek.getTime() ){
                        events.add(event);
                    }
                }
            }else if(topTab.equals("all")){
                // Every event in Commons.events, with no date test.
                events.addAll(Commons.events);
            }
        }else if(bottomTab.equals("nearby")){
            if(topTab.equals("nearby")){
                // Same copy of nearbyevents as with bottom All.
                events = new ArrayList<>(nearbyevents);
            }else if(topTab.equals("today")){
                long today  =  new Date().getTime();
                for(int i = 0; i < nearbyevents.size(); i++){
                    Event event = nearbyevents.get(i);
                    Date eventstartdate = DateMain.getTime(event.getStartTimestamp());
                    // Same day test as the bottom All branch, applied to nearbyevents.
                    if(eventstartdate.getDay() == DateMain.getTime(today).getDay() && eventstartdate.getMonth() == DateMain.getTime(today).getMonth() &&  eventstartdate.getYear() == DateMain.getTime(today).getYear()){
                        events.add(event);
                    }
                }
            }else if(topTab.equals("tomorrow")){
                // As above, the same clock time one day ahead.
                cal.add(Calendar.DATE, 1);
                Date tomorrow = cal.getTime();
                for(int i = 0; i < nearbyevents.size(); i++){
                    Event event = nearbyevents.get(i);
                    Date eventstartdate = DateMain.getTime(event.getStartTimestamp());
                    if(eventstartdate.getDay() == DateMain.getTime(tomorrow.getTime()).getDay() && eventstartdate.getMonth() == DateMain.getTime(tomorrow.getTime()).getMonth() &&  eventstartdate.getYear() == DateMain.getTime(tomorrow.getTime()).getYear()){
                        events.add(event);
                    }
                }
            }else if(topTab.equals("thisweek")){
                long today  =  new Date().getTime();
                int start =5 ;
                Calendar week = Calendar.getInstance();
                // Same Sunday-to-Saturday window as in the bottom All branch, built again here.
                switch (week.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY: start = 6; week.add(Calendar.DAY_OF_YEAR, 0); break;
                    case Calendar.MONDAY: start = 5; week.add(Calendar.DAY_OF_YEAR, -1); break;
                    case Calendar.TUESDAY: start = 4; week.add(Calendar.DAY_OF_YEAR, -2);  break;
                    case Calendar.WEDNESDAY: start = 3; week.add(Calendar.DAY_OF_YEAR, -3);  break;
                    case Calendar.THURSDAY: start = 2; week.add(Calendar.DAY_OF_YEAR, -4);  break;
                    case Calendar.FRIDAY: start = 1; week.add(Calendar.DAY_OF_YEAR, -5);  break;
                    case Calendar.SATURDAY: start = 0; week.add(Calendar.DAY_OF_YEAR, -6);  break;
                    default: start = 0; week.add(Calendar.DAY_OF_YEAR, 0); break;
                }

                Date firstDateOfWeek = DateMain.getDate(week.get(Calendar.YEAR), week.get(Calendar.MONTH), week.get(Calendar.DATE), 0, 0, 0);
                week.add(Calendar.DAY_OF_YEAR, 6);
                Date lastDateOfWeek = DateMain.getDate(week.get(Calendar.YEAR), week.get(Calendar.MONTH), week.get(Calendar.DATE), 23, 59, 59);
                for(int i = 0; i < nearbyevents.size(); i++){
                    Event event = nearbyevents.get(i);
                    if(firstDateOfWeek.getTime() <= event.getStartTimestamp() &&
                            event.getStartTimestamp() <= lastDateOfWeek.getTime() ){
                        events.add(event);
                    }
                }
            }else if(topTab.equals("all")){
                // Every event in nearbyevents, so with a position stored this is the whole
                // 1000-metre list.
                events.addAll(nearbyevents);
            }
        }else if(bottomTab.equals("myevents")){
            if(topTab.equals("nearby")){
                // My events has no precomputed distance list, so one is computed here with the
                // same 1000-metre limit; the slider can then narrow it further.
                events = getEventsNearby(myevents, 1000 );
            }else if(topTab.equals("today")){
                long today  =  new Date().getTime();
                for(int i = 0; i < myevents.size(); i++){
                    Event event = myevents.get(i);
                    Date eventstartdate = DateMain.getTime(event.getStartTimestamp());
                    // Same day test, applied to the user's own events.
                    if(eventstartdate.getDay() == DateMain.getTime(today).getDay() && eventstartdate.getMonth() == DateMain.getTime(today).getMonth() &&  eventstartdate.getYear() == DateMain.getTime(today).getYear()){
                        events.add(event);
                    }
                }
            }else if(topTab.equals("tomorrow")){
                cal.add(Calendar.DATE, 1);
                Date tomorrow = cal.getTime();
                for(int i = 0; i < myevents.size(); i++){
                    Event event = myevents.get(i);
                    Date eventstartdate = DateMain.getTime(event.getStartTimestamp());
                    if(eventstartdate.getDay() == DateMain.getTime(tomorrow.getTime()).getDay() && eventstartdate.getMonth() == DateMain.getTime(tomorrow.getTime()).getMonth() &&  eventstartdate.getYear() == DateMain.getTime(tomorrow.getTime()).getYear()){
                        events.add(event);
                    }
                }
            }else if(topTab.equals("thisweek")){
                long today  =  new Date().getTime();
                int start =5 ;
                Calendar week = Calendar.getInstance();
                // Same window again, this time over myevents.
                switch (week.get(Calendar.DAY_OF_WEEK)) {
                    case Calendar.SUNDAY: start = 6; week.add(Calendar.DAY_OF_YEAR, 0); break;
                    case Calendar.MONDAY: start = 5; week.add(Calendar.DAY_OF_YEAR, -1); break;
                    case Calendar.TUESDAY: start = 4; week.add(Calendar.DAY_OF_YEAR, -2);  break;
                    case Calendar.WEDNESDAY: start = 3; week.add(Calendar.DAY_OF_YEAR, -3);  break;
                    case Calendar.THURSDAY: start = 2; week.add(Calendar.DAY_OF_YEAR, -4);  break;
                    case Calendar.FRIDAY: start = 1; week.add(Calendar.DAY_OF_YEAR, -5);  break;
                    case Calendar.SATURDAY: start = 0; week.add(Calendar.DAY_OF_YEAR, -6);  break;
                    default: start = 0; week.add(Calendar.DAY_OF_YEAR, 0); break;
                }

                Date firstDateOfWeek = DateMain.getDate(week.get(Calendar.YEAR), week.get(Calendar.MONTH), week.get(Calendar.DATE), 0, 0, 0);
                week.add(Calendar.DAY_OF_YEAR, 6);
                Date lastDateOfWeek = DateMain.getDate(week.get(Calendar.YEAR), week.get(Calendar.MONTH), week.get(Calendar.DATE), 23, 59, 59);
                Log.d("MYEVENTSIZE!!!", String.valueOf(myevents.size()));
                for(int i = 0; i < myevents.size(); i++){
                    Event event = myevents.get(i);
                    if(firstDateOfWeek.getTime() <= event.getStartTimestamp() &&
                                    event.getStartTimestamp() <= lastDateOfWeek.getTime() ){
                        events.add(event);
                    }
                }
                Log.d("EVENTSIZE!!!", String.valueOf(events.size()));
            }else if(topTab.equals("all")){
                // Every event of the current user, with no date test.
                events.addAll(myevents);
            }
        }
        adapter.setDatas(events);
        // getCount is read after setDatas, so the no-result frame reflects exactly the list just
        // built.
        if(adapter.getCount() == 0){
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
        }else {
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        list.setAdapter(adapter);
    }
    /**
     * Returns the events lying strictly closer than radius metres to the user's stored position;
     * none while Commons.thisUser holds no LatLng.
     */
    private ArrayList<Event> getEventsNearby(ArrayList<Event> eventList, double radius) {
        ArrayList<Event> result = new ArrayList<>();
        // Without a stored position there is nothing to measure from, so the result is empty.
        if (Commons.thisUser.getLatLng() == null) return result;
        Location mylocation = new Location("MyLocation");
        mylocation.setLatitude(Commons.thisUser.getLatLng().latitude);
        mylocation.setLongitude(Commons.thisUser.getLatLng().longitude);

        Log.d("RADIUS+++", String.valueOf(radius));
        for (int i = 0; i < eventList.size(); i++) {
            Location elocation = new Location("EventLocation");
            elocation.setLatitude(eventList.get(i).getEventLat());
            elocation.setLongitude(eventList.get(i).getEventLng());

            // With radius 1000, an event 999.5 metres away is kept and one at 1000.0 metres is
            // not.
            if (mylocation.distanceTo(elocation) < radius) {
                result.add(eventList.get(i));
            }
        }
        return result;
    }
    //Button Action
    public void search(View view){
        // Swaps the title for the search bar and the search button for the cancel button;
        // cancelSearch reverses these four changes and does not touch the search text or the
        // adapter's filter.
        cancelButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.GONE);
        searchBar.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
    }
    public void cancelSearch(View view){
        cancelButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        title.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume(){
        // Runs on every return to this screen, so the tabs, slider and list go back to Today and
        // All and the events are fetched again each time; once the reply is parsed, Commons.events
        // is rebuilt, replacing any change openMap made.
        super.onResume();
        ((SeekBar)findViewById(R.id.seekBar)).setProgress(0);
        radius = 0;

        // Reads the last known position ahead of the fetch; parseAllEventsResponse later measures
        // nearbyevents from whatever LatLng is stored by then.
        checkForLocationPermission();
        clearIndicators();
        ((LinearLayout)findViewById(R.id.lyt_today)).setBackgroundResource(R.drawable.selelcted_tab_background);

        // clearBottomIndicators also hides the add button and clears myeventf, so a return from My
        // events starts with the button hidden.
        clearBottomIndicators();
        ((LinearLayout)findViewById(R.id.lyt_allevents)).setBackgroundResource(R.drawable.selected_bottom_tab_bg);

        topTab = "today";
        bottomTab = "all";
        title.setText(getString(R.string.events));
        allEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed from the screen's own manager, the one onCreate registered it with.
        if (locationListener != null) ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
    }
    public void toNewEvent(View v){
        // Commons.event is set to null first, so no previously chosen event stays in that shared
        // field when AddEventActivity starts.
        Commons.event = null;
        Intent i = new Intent(getApplicationContext(), AddEventActivity.class);
        startActivity(i);
    }
    public void favoriteEvents(View v){
        // Only the title changes; the tabs, list and filters stay as they were.
        title.setText(getString(R.string.favorite_events));
    }
    public void openMap(View v){
        Commons.event = null;
        // Only on My events with top Nearby is Commons.events replaced by the user's own events
        // before EventMapActivity starts; it holds other users' events again after the next load.
        if(bottomTab.equals("myevents") && topTab.equals("nearby")){
            Commons.events.clear();
            Commons.events.addAll(myevents);
        }
        Intent intent =  new Intent(getApplicationContext(), EventMapActivity.class);
        startActivity(intent);
    }
    public void openCalendar(View v){
        // Builds the calendar provider's time URI ending in the current time in milliseconds;
        // ACTION_VIEW on it opens a calendar app at that moment.
        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
        builder.appendPath("time");
        ContentUris.appendId(builder, new Date().getTime());
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setData(builder.build());
        startActivity(intent);
    }

    /*--------------------------Location----------------------------------*/
    private void isLocationEnabled(){
        // The dialog appears only when GPS, network and passive are all off. Otherwise exactly one
        // listener is registered, on the first enabled provider in the order GPS, network,
        // passive, and it is stored in locationListener for onDestroy.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(getString(R.string.enable_location));
            alertDialog.setMessage(getString(R.string.enable_location_message));
            alertDialog.setPositiveButton(getString(R.string.location_settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                    dialog.cancel();
                }
            });

            alertDialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();
        } else {
            Log.d("Info+++", "Location enabled");

            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                // minTime and minDistance of 0 ask for every update the provider delivers. The
                // listener only stores the new position in Commons.thisUser; nothing on screen is
                // rebuilt, so lists change only at the next tab choice, slider move or load.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        if(location != null) {
                            try {
                                LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                                Commons.thisUser.setLatLng(latlng);
                            }catch(NullPointerException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    public void onStatusChanged(String provider, int status, Bundle extras) {}

                    public void onProviderEnabled(String provider) {
                        Log.d("INFO+++", "GPS Provider enabled");

                    }

                    public void onProviderDisabled(String provider) {
                        Log.d("INFO+++", "GPS Provider disabled");

                    }
                });
            }else if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                // Same listener as for GPS, registered only when GPS is off and network is on.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        if(location != null) {
                            try {
                                LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                                Commons.thisUser.setLatLng(latlng);
                            }catch(NullPointerException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    public void onStatusChanged(String provider, int status, Bundle extras) {}

                    public void onProviderEnabled(String provider) {
                        Log.d("INFO+++", "NETWORK Provider enabled");
                    }

                    public void onProviderDisabled(String provider) {
                        Log.d("INFO+++", "NETWORK Provider disabled");
                    }
                });
            }else if(locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)){
                Log.d("Info+++", "Passive Location Provider enabled");
                // Used only when GPS and network are both off; it stores positions the same way.
                locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        if(location != null) {
                            try {
                                LatLng latlng = new LatLng(location.getLatitude(), location.getLongitude());
                                Commons.thisUser.setLatLng(latlng);
                            }catch(NullPointerException e){
                                e.printStackTrace();
                            }
                        }
                    }
                    public void onStatusChanged(String provider, int status, Bundle extras) {}

                    public void onProviderEnabled(String provider) {
                        Log.d("INFO+++", "PASSIVE Provider enabled");
                    }

                    public void onProviderDisabled(String provider) {
                        Log.d("INFO+++", "PASSIVE Provider disabled");
                    }
                });
            }
        }
    }
    /**
     * Only the coarse permission is tested here, while onCreate accepted fine or coarse. When it
     * is missing, a request is made and nothing else happens on this call; otherwise the last
     * known position is read from network, then GPS, then passive, the first non-null one winning.
     */
    private void checkForLocationPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    ACCESS_COARSE_LOCATION_PERMISSION_REQUEST);
        } else {
            // Manually get last known location of user
            locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
            Location myLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if(myLocation == null){
                myLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if(myLocation == null){
                myLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            }
            // When no provider has a cached position, Commons.thisUser keeps whatever LatLng it
            // held.
            if(myLocation != null) {
                try {
                    LatLng latlng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                    Commons.thisUser.setLatLng(latlng);
                }catch(NullPointerException e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Zero puts eventList back on the adapter unfiltered. Any other radius reads the LatLng stored
     * in Commons.thisUser, so it expects the location code to have set one, and keeps events
     * strictly closer than radius metres.
     */
    private void filterByRadius(ArrayList<Event> eventList, double radius){
        if(radius == 0){
            adapter.setDatas(eventList);
            adapter.notifyDataSetChanged();
            list.setAdapter(adapter);
        }else {
            Location mylocation = new Location("MyLocation");
            mylocation.setLatitude(Commons.thisUser.getLatLng().latitude);
            mylocation.setLongitude(Commons.thisUser.getLatLng().longitude);

            ArrayList<Event> result = new ArrayList<>();
            Log.d("RADIUS+++", String.valueOf(radius));
            // The adapter is refilled from eventList first, so each slider move filters the whole
            // list again. If it is empty, the loop never runs and nothing changes.
            adapter.setDatas(eventList);
            for (int i = 0; i < adapter.getCount(); i++) {
                Location elocation = new Location("EventLocation");
                elocation.setLatitude(((Event) adapter.getItem(i)).getEventLat());
                elocation.setLongitude(((Event) adapter.getItem(i)).getEventLng());

                if (mylocation.distanceTo(elocation) < radius) {
                    result.add((Event) adapter.getItem(i));
                }

                // The result is applied only at the last item, and break is needed because
                // setDatas(result) changes getCount while the loop still tests it; with three
                // events the adapter is swapped at i equal to 2.
                if (i == adapter.getCount() - 1) {
                    adapter.setDatas(result);
                    adapter.notifyDataSetChanged();
                    list.setAdapter(adapter);
                    break;
                }
            }
        }
    }

    /**
     * Required by SwipyRefreshLayout.OnRefreshListener; the bottom pull set up in onCreate does
     * nothing here.
     */
    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
    }
    private void allEvents(){
        // The progress bar stays visible until parseAllEventsResponse or the error listener hides
        // it.
        progressBar.setVisibility(View.VISIBLE);
        // The request is a POST with no body fields. The reply is handled in
        // parseAllEventsResponse.
        String url = ReqConst.SERVER_URL + "allEvents";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseAllEventsResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                // On error only the progress bar is hidden; every list keeps what it held.
                progressBar.setVisibility(View.GONE);
            }
        }) {
        };
        // Constants.VOLLEY_TIME_OUT as the timeout and 0 retries, so a slow or failed request
        // reaches the error listener after a single attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the application-wide request queue, with the URL passed as the second
        // argument.
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }
    public void parseAllEventsResponse(String response){
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jObj = new JSONObject(response);
            // getString throws JSONException when result_code is missing, which the catch below
            // prints.
            String rcode = jObj.getString("result_code");

            Log.d("Rcode=====> :", rcode);

            // Any code other than "0" leaves all lists and the screen as they were.
            if (rcode.equals("0")) {
                // All four lists are emptied before filling, so a repeated load does not duplicate
                // events.
                Commons.events.clear();
                nearbyevents.clear();
                events.clear();
                myevents.clear();
                JSONArray data = jObj.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject eventObj = (JSONObject) data.get(i);
                    Event event = new Event();
                    event.setIdx(eventObj.getInt("id"));
                    // These fields arrive as strings and are parsed to int here, while id is read
                    // as an int directly.
                    event.setUserId(Integer.parseInt(eventObj.getString("member_id")));
                    event.setUserName(eventObj.getString("member_name"));
                    event.setUserPictureUrl(eventObj.getString("member_photo"));
                    event.setCalendarId(Integer.parseInt(eventObj.getString("calendar_id")));
                    event.setEventAddress(eventObj.getString("address"));
                    event.setCalEventId(Integer.parseInt(eventObj.getString("calevent_id")));
                    event.setCalOwner(eventObj.getString("calowner"));
                    event.setTitle(eventObj.getString("title"));
                    event.setEventPicture(eventObj.getString("event_photo"));
                    event.setPostedDateTime(eventObj.getString("posted_time"));
                    // Only the exact string "yes" marks an all-day event.
                    if (eventObj.getString("allday").equals("yes")) {
                        event.setAllDay(true);
                    } else {
                        event.setAllDay(false);
                    }
                    // The start_time string is stored both parsed to a long and as raw text; the
                    // long drives every date test in filterProcess and here.
                    event.setStartTimestamp(Long.parseLong(eventObj.getString("start_time")));
                    event.setStartDateTime(eventObj.getString("start_time"));
                    event.setEndTimestamp(Long.parseLong(eventObj.getString("end_time")));
                    event.setEndDateTime(eventObj.getString("end_time"));
                    event.setTimeZone(eventObj.getString("timezone"));
                    event.setEventLat(Double.parseDouble(eventObj.getString("latitude")));
                    event.setEventLng(Double.parseDouble(eventObj.getString("longitude")));
                    event.setEventLocation(new LatLng(event.getEventLat(), event.getEventLng()));
                    event.setReminderTimeCount(Integer.parseInt(eventObj.getString("reminder_count")));
                    event.setReminderTimeUnit(eventObj.getString("reminder_unit"));
                    event.setViews(Integer.parseInt(eventObj.getString("viewed_count")));
                    event.setDescription(eventObj.getString("description"));


                    // Split by owner: an event whose member id matches Commons.thisUser's index
                    // goes to myevents, all others to Commons.events, so the All and Nearby source
                    // lists never contain the user's own events.
                    if(event.getUserId() != Commons.thisUser.get_idx())
                        Commons.events.add(event);
                    else
                        myevents.add(event);

                    long today = new Date().getTime();
                    Date eventstartdate = DateMain.getTime(event.getStartTimestamp());
                    // The first screen after loading shows only other users' events that start
                    // today, using the same day, month and year test.
                    if (eventstartdate.getDay() == DateMain.getTime(today).getDay() && eventstartdate.getMonth() == DateMain.getTime(today).getMonth() && eventstartdate.getYear() == DateMain.getTime(today).getYear() && event.getUserId() != Commons.thisUser.get_idx()) {
                        events.add(event);

                    }
                }
                // The no-result frame is set here because filterProcess does not run on load.
                if(events.isEmpty()){
                    ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
                }else {
                    ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);
                }
                adapter.setDatas(events);
                adapter.notifyDataSetChanged();
                list.setAdapter(adapter);
                // Computed after the loop so it sees the full Commons.events; it stays empty until
                // a LatLng is stored, and only the next load computes it again.
                nearbyevents = getEventsNearby(Commons.events, 1000 );

            }
        } catch (JSONException e) {
            // A JSONException partway through leaves the lists holding the events read so far, and
            // the adapter is not refreshed.
            e.printStackTrace();
        }
    }

}

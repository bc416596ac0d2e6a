/*
 * Runs the marketplace screen. One grid shows animals filtered from the shared Commons.animals
 * list, according to the mode string Commons.animallistguide ("marketanimals" for other members'
 * listings, "myanimals" for the user's own). Alongside it are a cart backed by the local
 * DBManager, two order lists and a payment-registration form. Server calls are Volley POSTs whose
 * JSON reply counts as a success only when result_code is "0"; each parse method rebuilds a list,
 * hands it to its adapter and toggles an empty-result frame. onResume redraws the tab that the
 * mode string names and then reloads animals and cart. Four realtime listeners, started on a
 * background thread from onCreate and recorded in realtimeListeners, turn incoming database
 * children into removable views in notiLayout with a count label and launcher badge, and onDestroy
 * detaches them.
 */
package com.selvirex.selvirex.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.adapters.AnimalListAdapter;
import com.selvirex.selvirex.adapters.CartItemListAdapter;
import com.selvirex.selvirex.adapters.OrderListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.database.DBManager;
import com.selvirex.selvirex.models.Animal;
import com.selvirex.selvirex.models.CartItem;
import com.selvirex.selvirex.models.Order;
import com.selvirex.selvirex.models.User;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.google.android.gms.maps.model.LatLng;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketPlaceActivity extends BaseActivity implements SwipyRefreshLayout.OnRefreshListener {
    SwipyRefreshLayout ui_RefreshLayout;
    /**
     * Single grid reused by every animal tab: each tab swaps the data of the one shared adapter
     * and sets that adapter on this grid again.
     */
    GridView list;
    ListView list_cart;
    ListView list_order;
    EditText ui_edtsearch;
    TextView title;
    LinearLayout searchBar;
    ImageView searchButton;
    ImageView cancelButton;
    LinearLayout notiFrame;
    LinearLayout notiLayout;

    /**
     * Working copy of the animals for the current tab, refilled from Commons.animals by each tab
     * method. The category filter reads it but gives its subset only to the adapter, so a later
     * filter starts again from the full tab list.
     */
    ArrayList<Animal> animals = new ArrayList<>();
    /**
     * Orders of whichever order sub-tab was loaded last; both order parsers clear and refill it.
     */
    ArrayList<Order> orders = new ArrayList<>();

    /**
     * One adapter serves all animal tabs. The search box calls its filter method, and every tab
     * method replaces its data.
     */
    AnimalListAdapter adapter = new AnimalListAdapter(this);
    CartItemListAdapter adapter_cart = new CartItemListAdapter(this);
    OrderListAdapter adapter_order= new OrderListAdapter(this);

    AVLoadingIndicatorView progressBar;
    /**
     * Set once the marketing hint has been shown in opensellsection, so that dialog appears at
     * most once per instance of this screen.
     */
    boolean isAlert = false;
    /**
     * Sum of price times quantity over the cart, as last computed by getCarts. checkOut reads it,
     * so it is only current after getCarts has run.
     */
    double total = 0D;
    /**
     * Shared two-decimal format, public and static so prices print the same way wherever it is
     * used; for example 15.5 formats as "15.50" and 3 as "3.00".
     */
    public static DecimalFormat df = new DecimalFormat("0.00");
    /**
     * Payment-registration form fields. submitPaymentInfo checks each one for text, and
     * uploadPaymentInfo reads them when the request body is built.
     */
    EditText bank, routing, address, city, postal, state, last4, bdate, bmonth, byear;
    TextView country;
    private DBManager dbManager;
    /**
     * Maps each attached realtime listener to the reference it was added on, which
     * removeEventListener needs in onDestroy. It is a concurrent map because entries are added
     * from the background thread started in onCreate and from inside listener callbacks, while
     * onDestroy may be iterating it.
     */
    private final Map<ChildEventListener, Firebase> realtimeListeners = new ConcurrentHashMap<>();

    @Override
    @RequiresApi(api = 23)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_place);
        // Keeps the soft keyboard closed when the screen opens, even though the search field
        // requests focus further down.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The database is opened here, before onResume runs getCarts, which reads the cart items
        // through it.
        dbManager = new DBManager(this);
        dbManager.open();

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's navigation icon goes through onBackPressed, so Commons.marketPlaceActivity
        // is cleared the same way as with the system back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Marks the market screen as open; onDestroy sets the flag back to false.
        Commons.inMarket = true;
        progressBar = findViewById(R.id.loading_bar);
        title = findViewById(R.id.title);
        ui_RefreshLayout = findViewById(R.id.swipe_refresh_layout);
        ui_RefreshLayout.setOnRefreshListener(this);
        // The refresh layout reacts only to pulls from the bottom edge.
        ui_RefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);

        searchBar = findViewById(R.id.search_bar);
        searchButton = findViewById(R.id.searchButton);
        cancelButton = findViewById(R.id.cancelButton);
        notiFrame = findViewById(R.id.notiFrame);
        notiLayout = findViewById(R.id.notiLayout);

        ui_edtsearch = findViewById(R.id.edt_search);
        ui_edtsearch.setFocusable(true);
        ui_edtsearch.requestFocus();
        Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
        Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Regular.otf");

        ui_edtsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit trims the query and lower-cases it with the device locale before the
                // adapter filters, so "  Dog " and "dog" produce the same filter text.
                String text = ui_edtsearch.getText().toString().trim().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }
        });

        bank = findViewById(R.id.bankNumber);
        routing = findViewById(R.id.routing);
        country = findViewById(R.id.countryContainer);
        address = findViewById(R.id.addressLine);
        city = findViewById(R.id.city);
        postal = findViewById(R.id.postalCode);
        state = findViewById(R.id.state);
        last4 = findViewById(R.id.ssnLastFour);
        bdate=findViewById(R.id.day);
        bmonth=findViewById(R.id.month);
        byear=findViewById(R.id.year);

        list = findViewById(R.id.list);
        // The add button is hidden while the grid scrolls so it does not cover items. It comes
        // back when scrolling stops, but only in the "myanimals" mode, the one where adding an
        // animal applies.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // SCROLL_STATE_IDLE is 0 and the touch-scroll and fling states are greater, so any
                // motion takes this branch and only a full stop takes the other.
                if (scrollState > SCROLL_STATE_IDLE) {
                    findViewById(R.id.addButton).setVisibility(View.GONE);
                }
                else if (Commons.animallistguide.equals("myanimals")){
                    findViewById(R.id.addButton).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        list_cart = findViewById(R.id.list_cart);
        list_order = findViewById(R.id.list_orders);
        setupUI(findViewById(R.id.activity), this);
        // Listener setup runs off the main thread. listen records each listener, so onDestroy can
        // remove it even if it was attached late. All four methods read Commons.thisUser to build
        // their paths, so the user must be set before this screen is created.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Order here only affects which listener attaches first; each one feeds the same
                // notiLayout, count label and badge.
                getFriendRequest();
                getUserNotification();
                getNewPostNotification();
                getPaymentNotification();
            }
        }).start();
    }

    /**
     * Slides the notification panel in only when at least one notification view exists. The
     * notiBackground view is shown 200 ms later, after the panel's slide-in has started.
     */
    public void showNotiFrame(View view){
        if (notiLayout.getChildCount()>0){
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in);
            notiFrame.setAnimation(animation);
            notiFrame.setVisibility(View.VISIBLE);

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.notiBackground).setVisibility(View.VISIBLE);
                }
            }, 200);
        }
    }

    private void dismissNotiFrame(){
        // The visibility check keeps the slide-out animation from replaying when the panel is
        // already hidden. Notification handlers call this when their last view is removed.
        if (notiFrame.getVisibility()==View.VISIBLE){
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_out);
            notiFrame.setAnimation(animation);
            notiFrame.setVisibility(View.GONE);

            findViewById(R.id.notiBackground).setVisibility(View.GONE);
        }
    }

    /**
     * Click-handler form of dismissNotiFrame; the View argument is ignored.
     */
    public void dismissNotiFrame(View view){
        dismissNotiFrame();
    }

    /**
     * Resets the screen to no selected tab. It hides every tab's frame, the add button and the
     * empty-result frames, and gives every top tab the unselected background. Each tab method
     * calls this first and then shows only its own parts.
     */
    private void clearIndicators(){
        // Nulling this turns off the cart's empty frame in getCarts until opencart sets the
        // reference again, which it does after calling this method.
        Commons.marketPlaceActivity = null;
        ((ImageButton)findViewById(R.id.addButton)).setVisibility(View.GONE);
        ((HorizontalScrollView)findViewById(R.id.bottom_tab_bar)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.cartFrame)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.ordersFrame)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.lyt_register_payment)).setVisibility(View.GONE);

        ((LinearLayout)findViewById(R.id.lyt_category)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.lyt_category_sell)).setVisibility(View.GONE);
        ((FrameLayout)findViewById(R.id.menu)).setVisibility(View.GONE);
        // no_result and no_result_orders are hidden here. no_result_main is left to the animal
        // tabs, which set it from their adapter count.
        if (((FrameLayout)findViewById(R.id.no_result)).getVisibility()==View.VISIBLE)
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);
        if (((FrameLayout)findViewById(R.id.no_result_orders)).getVisibility()==View.VISIBLE)
            ((FrameLayout)findViewById(R.id.no_result_orders)).setVisibility(View.GONE);

        ((LinearLayout)findViewById(R.id.lyt_purchase)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout)findViewById(R.id.lyt_sell)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout)findViewById(R.id.lyt_rent)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout)findViewById(R.id.lyt_orders)).setBackgroundResource(R.drawable.noselected_tab_background);
        ((LinearLayout)findViewById(R.id.lyt_cart)).setBackgroundResource(R.drawable.noselected_tab_background);
    }

    @RequiresApi(api = 23)
    public void openAnimalList(View view){
        clearIndicators();
        // The mode is stored in Commons so that onResume and parseGetAllAnimalsResponse can
        // rebuild this tab later.
        Commons.animallistguide = "marketanimals";
        ((LinearLayout)findViewById(R.id.lyt_category)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.lyt_purchase)).setBackgroundResource(R.drawable.selelcted_tab_background);
        ((FrameLayout)findViewById(R.id.menu)).setVisibility(View.VISIBLE);

        // Market list is the animals flagged for market that belong to other members. With user id
        // 7, an animal (member 3, market yes) is shown, while (member 7, market yes) and (member
        // 3, market no) are not.
        animals.clear();
        for(int i=0; i<Commons.animals.size(); i++){
            if (Commons.animals.get(i).is_market() &&
                    Commons.animals.get(i).get_userId()!=Commons.thisUser.get_idx())
                animals.add(Commons.animals.get(i));
        }

        adapter.setDatas(animals);

        // no_result_main covers the grid when the filter leaves nothing, for example when every
        // market animal belongs to the user.
        if (adapter.getCount()==0){
            ((FrameLayout)findViewById(R.id.no_result_main)).setVisibility(View.VISIBLE);
        } else {
            ((FrameLayout)findViewById(R.id.no_result_main)).setVisibility(View.GONE);
        }

        list.setAdapter(adapter);
    }

    @RequiresApi(api = 23)
    public void opensellsection(View v){
        clearIndicators();
        Commons.animallistguide = "myanimals";
        ((HorizontalScrollView)findViewById(R.id.bottom_tab_bar)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.lyt_sell)).setBackgroundResource(R.drawable.selelcted_tab_background);
        ((LinearLayout)findViewById(R.id.lyt_category_sell)).setVisibility(View.VISIBLE);
        // clearSellIndicators hides the add button, so it has to be shown again right after this
        // call.
        clearSellIndicators();
        ((ImageButton)findViewById(R.id.addButton)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.lyt_animals_in_market)).setBackgroundResource(R.drawable.selected_bottom_tab_bg);

        animals.clear();
        for(int i=0; i<Commons.animals.size(); i++){
            // Inverse owner test of openAnimalList: with user id 7, (member 7, market yes) is
            // listed and (member 3, market yes) is not.
            if (Commons.animals.get(i).get_userId() == Commons.thisUser.get_idx() &&
                    Commons.animals.get(i).is_market())
                animals.add(Commons.animals.get(i));
        }

        adapter.setDatas(animals);

        if (adapter.getCount()==0){
            ((FrameLayout)findViewById(R.id.no_result_main)).setVisibility(View.VISIBLE);
        } else {
            ((FrameLayout)findViewById(R.id.no_result_main)).setVisibility(View.GONE);
        }

        list.setAdapter(adapter);

        // The hint text depends on whether the user's payment account status is "completed". For
        // any other status, the dialog's OK button leads on to payment registration.
        if (!isAlert) {
            String message;
            if (Commons.thisUser.get_acc_status().equals("completed")){
                message = getString(R.string.market_message);
            } else {
                message = getString(R.string.market_message_2);
            }
            showAlertDialogForMarketing(getString(R.string.hint), message);
            isAlert = true;
        }

        // A completed account shows the verified text on the payment sub-tab instead of the
        // default label.
        if (Commons.thisUser.get_acc_status().equals("completed")){
            ((TextView)findViewById(R.id.verifyTabText)).setText(getString(R.string.payment_verified));
        }
    }

    @RequiresApi(api = 23)
    public void openrentsection(View v){
        clearIndicators();
        ((LinearLayout)findViewById(R.id.lyt_rent)).setBackgroundResource(R.drawable.selelcted_tab_background);

    }

    /**
     * Opens orders with the "ordered" sub-tab selected and loads it through ordersToUser, the same
     * steps selordered takes after the tab itself is shown.
     */
    @RequiresApi(api = 23)
    public void openorders(View v){
        clearIndicators();
        ((LinearLayout)findViewById(R.id.lyt_orders)).setBackgroundResource(R.drawable.selelcted_tab_background);
        ((LinearLayout)findViewById(R.id.ordersFrame)).setVisibility(View.VISIBLE);

        clearOrderIndicators();
        findViewById(R.id.indicator_ordered).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.txt_ordered)).setTypeface(null, Typeface.BOLD);

        ordersToUser();
    }

    /**
     * Unselects both order sub-tabs by hiding both indicators and setting both labels to normal
     * weight; callers then bold one.
     */
    private void clearOrderIndicators(){
        findViewById(R.id.indicator_ordered).setVisibility(View.GONE);
        findViewById(R.id.indicator_ordering).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.txt_ordered)).setTypeface(null, Typeface.NORMAL);
        ((TextView)findViewById(R.id.txt_ordering)).setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Selecting "ordered" loads from the ordersToUser endpoint. selordering uses getOrders
     * instead, and both replace the same orders list and adapter.
     */
    public void selordered(View view){
        clearOrderIndicators();
        findViewById(R.id.indicator_ordered).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.txt_ordered)).setTypeface(null, Typeface.BOLD);

        ordersToUser();
    }

    public void selordering(View view){
        clearOrderIndicators();
        findViewById(R.id.indicator_ordering).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.txt_ordering)).setTypeface(null, Typeface.BOLD);

        getOrders();
    }


    @RequiresApi(api = 23)
    public void opencart(View view){
        clearIndicators();
        // Set after clearIndicators, which nulls it, so getCarts shows the empty frame only while
        // this tab is the active one.
        Commons.marketPlaceActivity = this;
        ((LinearLayout)findViewById(R.id.lyt_cart)).setBackgroundResource(R.drawable.selelcted_tab_background);
        ((LinearLayout)findViewById(R.id.cartFrame)).setVisibility(View.VISIBLE);
        getCarts();
    }

    /**
     * Rebuilds the tab that the stored mode names, so returning from another screen keeps the same
     * tab, then reloads animals and cart. Any other mode leaves all tabs cleared until
     * parseGetAllAnimalsResponse falls back to the market list.
     */
    @Override
    public void onResume(){
        super.onResume();

        // Clear indicator
        clearIndicators();

        if (Commons.animallistguide.equals("marketanimals")){
            clearIndicators();
            ((LinearLayout)findViewById(R.id.lyt_category)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.lyt_purchase)).setBackgroundResource(R.drawable.selelcted_tab_background);
            ((FrameLayout)findViewById(R.id.menu)).setVisibility(View.VISIBLE);
        } else if (Commons.animallistguide.equals("myanimals")){
            clearIndicators();
            ((HorizontalScrollView)findViewById(R.id.bottom_tab_bar)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.lyt_sell)).setBackgroundResource(R.drawable.selelcted_tab_background);
            ((LinearLayout)findViewById(R.id.lyt_category_sell)).setVisibility(View.VISIBLE);
            clearSellIndicators();
            ((ImageButton)findViewById(R.id.addButton)).setVisibility(View.VISIBLE);
            ((LinearLayout)findViewById(R.id.lyt_animals_in_market)).setBackgroundResource(R.drawable.selected_bottom_tab_bg);
        }

        // The server reply redraws the list again from fresh data and switches the mode to
        // "marketanimals" if it holds neither known value.
        getAllAnimals();
        getCarts();
    }

    /**
     * Swaps the title for the search bar and the search icon for the cancel icon; cancelSearch
     * reverses both swaps.
     */
    public void search(View view){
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

    /**
     * Resets the sell tab's sub-tabs: hides the add button and the payment form and gives all
     * three sub-tabs the unselected background. Callers then select one sub-tab.
     */
    private void clearSellIndicators(){
        ((ImageButton)findViewById(R.id.addButton)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.lyt_register_payment)).setVisibility(View.GONE);

        ((LinearLayout)findViewById(R.id.lyt_animals_to_market)).setBackgroundResource(R.drawable.noselected_bottom_tab_bg);
        ((LinearLayout)findViewById(R.id.lyt_animals_in_market)).setBackgroundResource(R.drawable.noselected_bottom_tab_bg);
        ((LinearLayout)findViewById(R.id.lyt_verify_payment)).setBackgroundResource(R.drawable.noselected_bottom_tab_bg);
    }

    @RequiresApi(api = 23)
    public void getAnimalsToMarket(View v){
        clearSellIndicators();
        ((ImageButton)findViewById(R.id.addButton)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.lyt_animals_to_market)).setBackgroundResource(R.drawable.selected_bottom_tab_bg);
        animals.clear();
        for(int i=0; i<Commons.animals.size(); i++){
            if (Commons.animals.get(i).get_userId() == Commons.thisUser.get_idx() &&
                    !Commons.animals.get(i).is_market())
                animals.add(Commons.animals.get(i));
        }

        adapter.setDatas(animals);

        if (adapter.getCount()>0){
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);
        } else {
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
        }

        list.setAdapter(adapter);
    }

    @RequiresApi(api = 23)
    public void getAnimalsInMarket(View v){
        clearSellIndicators();
        ((ImageButton)findViewById(R.id.addButton)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.lyt_animals_in_market)).setBackgroundResource(R.drawable.selected_bottom_tab_bg);

        animals.clear();
        for(int i=0; i<Commons.animals.size(); i++){
            if (Commons.animals.get(i).get_userId() == Commons.thisUser.get_idx() &&
                    Commons.animals.get(i).is_market())
                animals.add(Commons.animals.get(i));
        }

        adapter.setDatas(animals);

        if (adapter.getCount()>0){
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);
        } else {
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
        }

        list.setAdapter(adapter);
    }

    @RequiresApi(api = 23)
    public void toVerifyPayment(View v){
        if (Commons.thisUser.get_acc_status().equals("completed"))
            return;
        clearSellIndicators();
        ((LinearLayout)findViewById(R.id.lyt_register_payment)).setVisibility(View.VISIBLE);
        ((ImageButton)findViewById(R.id.addButton)).setVisibility(View.GONE);
        ((LinearLayout)findViewById(R.id.lyt_verify_payment)).setBackgroundResource(R.drawable.selected_bottom_tab_bg);

        if (Commons.thisUser.get_acc_id().length() == 0)
            newPayment();
    }

    public void toNewAnimal(View v){
        Intent intent = new Intent(getApplicationContext(), NewAnimalActivity.class);
        startActivity(intent);
    }

    public void showAlertForCountry(View v){
        // Offers eight country codes in a single-choice list with nothing preselected (-1).
        // Picking one writes the code into the country field, which submitPaymentInfo requires,
        // and closes the dialog.
        final String countries[] = { "US", "CA", "AU", "GB", "JP", "SG", "HK", "NZ"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setSingleChoiceItems(countries, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        country.setText(countries[i]);
                        dialogInterface.dismiss();
                    }
                });

        builder.show();
    }

    @RequiresApi(api = 23)
    public void showcategories(View v){
        // The 44 names come from string resources in a fixed order, so checkeds[i] always refers
        // to animal_cats[i].
        final String animal_cats[] = {getString(R.string.beared_dragon),getString(R.string.birds),getString(R.string.burro),getString(R.string.cats),getString(R.string.chameleons),getString(R.string.chickens),getString(R.string.chinchillas),getString(R.string.chinese_water_dragon),getString(R.string.cows),getString(R.string.dogs),getString(R.string.donkey),getString(R.string.ducks),getString(R.string.ferrets),getString(R.string.fish),getString(R.string.geckos),getString(R.string.geese),getString(R.string.gerbils),getString(R.string.goats),getString(R.string.guinea_fowl),getString(R.string.guinea_pigs),getString(R.string.hamsters),getString(R.string.hedgehogs),getString(R.string.horses),getString(R.string.iguanas),getString(R.string.llamas),getString(R.string.lizards),getString(R.string.mice),getString(R.string.mule),getString(R.string.peafowl),getString(R.string.pigs_hogs),getString(R.string.pigeons),getString(R.string.ponies),getString(R.string.pot_bellied),getString(R.string.rabbits),getString(R.string.rats),getString(R.string.rodents),getString(R.string.sheep),getString(R.string.skinks),getString(R.string.snakes),getString(R.string.stick_insects),getString(R.string.sugar_gliders),getString(R.string.tarantula),getString(R.string.turkeys),getString(R.string.turtles)};
        // The dialog writes each toggle into this array itself, which is why the item listener
        // below can stay empty.
        final boolean[] checkeds =new boolean[animal_cats.length];
        // A one-element array lets the inner listener append to the result, since captured locals
        // must be effectively final.
        final String[] result={""};
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.categories))
                .setMultiChoiceItems(animal_cats, checkeds, new DialogInterface.OnMultiChoiceClickListener(){
                    // indexSelected contains the index of item (of which checkbox checked)
                    @Override
                    public void onClick(DialogInterface dialog, int indexSelected,
                                        boolean isChecked) {

                    }
                })
                .setPositiveButton(getString(R.string.filter), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        // Builds a slash-joined list of the checked names; for example, ticking
                        // Cats and Dogs gives "/Cats/Dogs". On the last index it keeps each animal
                        // of the current tab whose category occurs in that string.
                        for (int i=0;i<animal_cats.length;i++){
                            if (checkeds[i]){
                                result[0] = result[0]+"/"+animal_cats[i];
                                Log.d("RESULT+++",result[0]);
                            }
                            // Runs once, after the loop has seen every checkbox, so the joined
                            // string is complete when the filter runs.
                            if (i==animal_cats.length-1){
                                ArrayList<Animal> temp = new ArrayList<Animal>();
                                // With an empty tab list the adapter is left untouched. The
                                // filtered subset goes only to the adapter, while animals keeps
                                // the full tab list.
                                if (animals.size()>0){
                                    for (int m=0;m<animals.size();m++){
                                        // This is a substring test: category "Dogs" matches
                                        // "/Cats/Dogs" because it occurs inside it.
                                        if (result[0].contains(animals.get(m).get_category())){
                                            temp.add(animals.get(m));
                                        }
                                    }
                                    adapter.setDatas(temp);
                                    list.setAdapter(adapter);
                                }


                            }
                        }


                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // Create the alert dialog
        AlertDialog dialog = builder.create();
        // Finally, display the alert dialog
        dialog.show();
    }

    /**
     * Reloads the cart from the local database into the shared Commons.carts list, refreshes the
     * cart list view, recomputes total, and updates the cart tab label with the item count.
     */
    private void getCarts() {
        // Commons.carts is cleared and refilled in place rather than replaced, so any other
        // reference to that same list sees the new items.
        Commons.carts.clear();
        Commons.carts.addAll(dbManager.getCartItems());
        // The empty frame is used only while this screen is the active cart tab, which opencart
        // marks through Commons.marketPlaceActivity.
        if (Commons.carts.isEmpty() && Commons.marketPlaceActivity == this){
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
        }
        adapter_cart.setDatas(Commons.carts);
        adapter_cart.notifyDataSetChanged();
        list_cart.setAdapter(adapter_cart);

        // Example: one item at 6.0 x 2 and one at 3.5 x 1 give 15.5, shown as the total text
        // followed by " 15.50USD".
        total = 0D;
        for (int i=0; i<Commons.carts.size(); i++){
            total += (Commons.carts.get(i).getPrice() * Commons.carts.get(i).getQuantity());
        }

        ((TextView)findViewById(R.id.total_price)).setText(getString(R.string.total)+" "+MarketPlaceActivity.df.format(total)+"USD");

        // The label reads the database again; with three stored items it shows the my-cart text
        // followed by "(3)", and with none just the plain text.
        if (dbManager.getCartItems().size() > 0 ){
            ((TextView)findViewById(R.id.txt_cart)).setText(getString(R.string.my_cart) + "("
                    + String.valueOf(dbManager.getCartItems().size()) + ")");
        } else {
            ((TextView)findViewById(R.id.txt_cart)).setText(getString(R.string.my_cart));
        }

    }

    /**
     * Deletes one row by its id and reloads, so the list, total and tab label all follow the
     * deletion.
     */
    public void deleteCart(CartItem cartItem){
        dbManager.delete(cartItem.getId());
        getCarts();
    }

    /**
     * Opens order confirmation only with a positive total, passed on through
     * Commons.selectedPrice. An empty cart gives a total of 0 and only a toast.
     */
    public void checkOut(View view){
        if (total>0) {
            // Order confirmation receives the total only through this shared field, not through
            // the intent.
            Commons.selectedPrice = total;
            Intent intent = new Intent(getApplicationContext(), OrderConfirmActivity.class);
            startActivity(intent);
        }
        else
            showToast(getString(R.string.cart_empty));
    }

    private void getOrderHistoryData() {
        orders.clear();
        for (int i=0; i<15; i++){
            Order order = new Order();
            order.setOrder_id("#357871896");
            order.setDate("10/19/2017");
            order.setUnit("USD");
            order.setShipping(Constants.SHIPPING_PRICE);

            ArrayList<CartItem> items = new ArrayList<>();
            items.clear();
            double itemsPrice = 0D;
            for (int j=0; j<5; j++){
                CartItem cartItem = new CartItem();
                cartItem.setId(j+1);
                cartItem.setProduct_id(1);
                cartItem.setProduct_name("Graysen");
                cartItem.setCategory("animal");
                cartItem.setSubcategory("Dogs");
                cartItem.setDate("10/19/2017");
                cartItem.setPrice(6D);
                cartItem.setUnit("USD");
                cartItem.setQuantity(2);
                cartItem.setPicture("https://encrypted-tbn0.gstatic.com/images?q=tbn:ANd9GcTEPmiBDZONcWR231QSZBx3PIftf6-Av8Psb2Dzd0aJryvZXcfx");
                items.add(cartItem);

                itemsPrice += (cartItem.getPrice() * cartItem.getQuantity());

            }
            order.setPrice(itemsPrice + order.getShipping());
            order.setItems(items);
            orders.add(order);
        }

        adapter_order.setDatas(orders);
        adapter_order.notifyDataSetChanged();
        list_order.setAdapter(adapter_order);


    }

    /**
     * Clears the shared reference after the normal back handling; the toolbar navigation also goes
     * through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Commons.marketPlaceActivity = null;
    }

    /**
     * POSTs the member id to the getAllAnimals endpoint and hands the reply to
     * parseGetAllAnimalsResponse. On a network error it hides the spinner and shows a server-issue
     * toast, and Commons.animals keeps its previous contents.
     */
    public void getAllAnimals(){
        String url = ReqConst.SERVER_URL + "getAllAnimals";
        progressBar.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseGetAllAnimalsResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };
        // 60 s timeout and zero retries, so a slow server fails once after a minute and goes
        // straight to the error listener. The URL also serves as the request tag in the
        // application's queue.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(request, url);
    }

    /**
     * Replaces Commons.animals with the server's list, then redraws the tab stored in
     * Commons.animallistguide from it. The spinner is hidden first, so it goes away on every
     * outcome, including a malformed reply.
     */
    public void parseGetAllAnimalsResponse(String response){
        progressBar.setVisibility(View.GONE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            Log.d("RESPONSE=====> :", jsonObject.toString());
            String Rcode = jsonObject.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            // Only result_code "0" counts as success. Any other code shows the server-issue toast
            // and leaves the shared list untouched.
            if (Rcode.equals("0")){
                // The shared list is emptied before the loop, so the loaded data replaces earlier
                // data instead of adding to it.
                Commons.animals.clear();
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i=0; i<data.length(); i++){
                    JSONObject temp = (JSONObject)data.get(i);
                    Animal thisAnimal = new Animal();
                    thisAnimal.set_idx(temp.getInt("id"));
                    thisAnimal.set_userId(temp.getInt("member_id"));
                    thisAnimal.set_name(temp.getString("name"));
                    thisAnimal.set_address(temp.getString("address"));
                    // Numbers arrive as strings and are parsed one by one; the LatLng is built
                    // from the two coordinates just parsed.
                    thisAnimal.set_lat(Double.parseDouble(temp.getString("latitude")));
                    thisAnimal.set_lng(Double.parseDouble(temp.getString("longitude")));
                    thisAnimal.set_latLng(new LatLng(thisAnimal.get_lat(), thisAnimal.get_lng()));
                    thisAnimal.set_phone_number(temp.getString("phone_number"));
                    thisAnimal.set_category(temp.getString("category"));
                    thisAnimal.set_birthday(temp.getString("birthday"));
                    thisAnimal.set_photoUrl(temp.getString("photo_url"));
                    thisAnimal.set_videoThumbUrl(temp.getString("video_thumb_url"));
                    thisAnimal.set_videoUrl(temp.getString("video_url"));
                    thisAnimal.set_races(temp.getString("races"));
                    thisAnimal.set_eyes(temp.getString("eyes"));
                    thisAnimal.set_price(Double.parseDouble(temp.getString("price")));
                    thisAnimal.set_inventory(Integer.parseInt(temp.getString("inventory")));
                    thisAnimal.set_height(Double.parseDouble(temp.getString("height")));
                    thisAnimal.set_weight(Double.parseDouble(temp.getString("weight")));
                    thisAnimal.set_websiteUrl(temp.getString("website_url"));
                    thisAnimal.set_veterinary(temp.getString("veterinary"));
                    thisAnimal.set_sex(temp.getString("sex"));
                    thisAnimal.set_fertile(temp.getString("fertile"));
                    thisAnimal.set_breeding(temp.getString("breeding"));
                    thisAnimal.set_fav_food(temp.getString("fav_food"));
                    // The registration time is a string turned into a long, while views and
                    // inventory become ints and ratings a float.
                    thisAnimal.set_registered_time(Long.parseLong(temp.getString("registered_time")));
                    thisAnimal.set_views(Integer.parseInt(temp.getString("views")));
                    thisAnimal.set_status(temp.getString("status"));
                    thisAnimal.set_ratings(Float.parseFloat(temp.getString("ratings")));
                    thisAnimal.set_option(temp.getString("option"));

                    // Flags are the literal "yes"; any other value, including "no", counts as
                    // false. The market flag below follows the same rule and drives every tab
                    // filter.
                    if (temp.getString("isLike").equals("yes")){
                        thisAnimal.set_like(true);
                    } else {
                        thisAnimal.set_like(false);
                    }

                    if (temp.getString("market").equals("yes")){
                        thisAnimal.set_market(true);
                    } else {
                        thisAnimal.set_market(false);
                    }

                    Commons.animals.add(thisAnimal);
                }

                // The three branches repeat the tab setup of onResume and the tab methods, so the
                // redraw matches the stored mode; an unknown mode falls through to the last
                // branch.
                if (Commons.animallistguide.equals("marketanimals")){
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_category)).setVisibility(View.VISIBLE);
                    ((LinearLayout)findViewById(R.id.lyt_purchase)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    ((FrameLayout)findViewById(R.id.menu)).setVisibility(View.VISIBLE);

                    // Add animals.
                    animals.clear();
                    for(int i=0; i<Commons.animals.size(); i++){
                        if (Commons.animals.get(i).is_market() &&
                                Commons.animals.get(i).get_userId()!=Commons.thisUser.get_idx())
                            animals.add(Commons.animals.get(i));
                    }

                } else if (Commons.animallistguide.equals("myanimals")){
                    clearIndicators();
                    ((HorizontalScrollView)findViewById(R.id.bottom_tab_bar)).setVisibility(View.VISIBLE);
                    ((LinearLayout)findViewById(R.id.lyt_sell)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    ((LinearLayout)findViewById(R.id.lyt_category_sell)).setVisibility(View.VISIBLE);
                    clearSellIndicators();
                    ((ImageButton)findViewById(R.id.addButton)).setVisibility(View.VISIBLE);
                    ((LinearLayout)findViewById(R.id.lyt_animals_in_market)).setBackgroundResource(R.drawable.selected_bottom_tab_bg);

                    animals.clear();
                    for(int i=0; i<Commons.animals.size(); i++){
                        if (Commons.animals.get(i).get_userId() == Commons.thisUser.get_idx() &&
                                Commons.animals.get(i).is_market())
                            animals.add(Commons.animals.get(i));
                    }
                } else {
                    // An unknown or unset mode is replaced with the market mode, so this branch
                    // draws the market list and later onResume calls restore that tab.
                    Commons.animallistguide = "marketanimals";
                    clearIndicators();
                    ((LinearLayout)findViewById(R.id.lyt_category)).setVisibility(View.VISIBLE);
                    ((LinearLayout)findViewById(R.id.lyt_purchase)).setBackgroundResource(R.drawable.selelcted_tab_background);
                    ((FrameLayout)findViewById(R.id.menu)).setVisibility(View.VISIBLE);

                    // Add animals.
                    animals.clear();
                    for(int i=0; i<Commons.animals.size(); i++){
                        if (Commons.animals.get(i).is_market() &&
                                Commons.animals.get(i).get_userId()!=Commons.thisUser.get_idx())
                            animals.add(Commons.animals.get(i));
                    }
                }

                Log.d("ANIMALLIST", Commons.animallistguide);

                // The adapter gets the rebuilt list whatever the branch, and no_result_main is
                // shown when that list is empty.
                adapter.setDatas(animals);
                if (adapter.getCount()==0){
                    ((FrameLayout)findViewById(R.id.no_result_main)).setVisibility(View.VISIBLE);
                } else {
                    ((FrameLayout)findViewById(R.id.no_result_main)).setVisibility(View.GONE);
                }
                list.setAdapter(adapter);

            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {

    }

    /**
     * Shows the custom alert_frame layout in a dialog with a transparent window background and the
     * DialogAnimation style. The views are filled after show() because they belong to the inflated
     * layout, which already exists.
     */
    private void showAlertDialogForMarketing(String title, String text){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        FrameLayout layout = (FrameLayout)getLayoutInflater().inflate(R.layout.alert_frame, null, false);
        builder.setView(layout);
        final AlertDialog finalAlertDialog = builder.create();
        finalAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        finalAlertDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        finalAlertDialog.show();

        TextView titleView = layout.findViewById(R.id.title);
        titleView.setText(title);

        TextView textView = layout.findViewById(R.id.text);
        textView.setText(text);

        Button okButton = layout.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an account that is not "completed", OK opens the payment-registration
                // sub-tab the same way toVerifyPayment does, creating the server account first
                // when no id is stored.
                if (!Commons.thisUser.get_acc_status().equals("completed")) {
                    clearSellIndicators();
                    ((LinearLayout) findViewById(R.id.lyt_register_payment)).setVisibility(View.VISIBLE);
                    ((ImageButton) findViewById(R.id.addButton)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.lyt_verify_payment)).setBackgroundResource(R.drawable.selected_bottom_tab_bg);

                    if (Commons.thisUser.get_acc_id().length() == 0)
                        newPayment();
                }

                // Both the OK and the close buttons dismiss the dialog; only OK changes the
                // sub-tab.
                finalAlertDialog.dismiss();
            }
        });

        ImageView cancel = layout.findViewById(R.id.cancelButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalAlertDialog.dismiss();
            }
        });
    }

    /**
     * Asks the server to create a payment account for the member. A network error only hides the
     * spinner, without a toast.
     */
    private void newPayment() {
        String url = ReqConst.SERVER_URL + "newpayment";
        progressBar.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseGetPaidResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(request, url);
    }

    /**
     * Code "1" shows a fixed error toast and other codes the server-issue toast. A malformed reply
     * is only printed to the log.
     */
    public void parseGetPaidResponse(String response){
        progressBar.setVisibility(View.GONE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            Log.d("response=====> :", jsonObject.toString());
            String result_code = jsonObject.getString("result_code");
            Log.d("Rcode=====> :", result_code);
            if (result_code.equals("0")){

            } else if (result_code.equals("1")){
                showToast("Stripe error!");
            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the form in a fixed order and toasts only the first empty field; with bank and
     * routing filled but country empty, the country message appears and nothing is sent. The
     * upload starts only when all eleven fields have text. City is checked before address.
     */
    public void submitPaymentInfo(View view){
        if (bank.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_bank_number));
        }
        else if (routing.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_routing_number));
        }
        else if (country.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_country_name));
        }
        else if (city.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_city_name));
        }
        else if (address.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_address));
        }
        else if (postal.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_postal_code));
        }
        else if (state.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_state));
        }
        else if (last4.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_ssn_last));
        }
        else if (bdate.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_birthday_date));
        }
        else if (bmonth.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_birthday_month));
        }
        else if (byear.getText().toString().trim().length() == 0){
            showToast(getString(R.string.enter_birthday_year));
        }
        else {
            // Every field has non-blank text here, but nothing checks its format or length.
            uploadPaymentInfo();
        }
    }

    /**
     * Sends the whole form with the member id to the completepayment endpoint and hands the reply
     * to parseResponse.
     */
    private void uploadPaymentInfo(){
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL + "completepayment";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                showToast(getString(R.string.server_issue));
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so the field values are read
                // then, not when the request is queued. Country and the three birthday parts are
                // sent untrimmed; the rest are trimmed.
                Map<String, String> params = new HashMap<>();
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                params.put("bank_number", bank.getText().toString().trim());
                params.put("routing_number", routing.getText().toString().trim());
                params.put("country", country.getText().toString());
                params.put("city", city.getText().toString().trim());
                params.put("address", address.getText().toString().trim());
                params.put("postal", postal.getText().toString().trim());
                params.put("state", state.getText().toString().trim());
                params.put("ssn_last4", last4.getText().toString().trim());
                params.put("day",bdate.getText().toString());
                params.put("month",bmonth.getText().toString());
                params.put("year",byear.getText().toString());

                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(request, url);
    }


    /**
     * Code "0" marks the user's account "completed" in memory, relabels the payment sub-tab and
     * switches to the list of the user's animals not yet on the market. Other codes give an error
     * toast.
     */
    public void parseResponse(String response){
        progressBar.setVisibility(View.GONE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            String result_code = jsonObject.getString("result_code");
            Log.d("Response+++> :", jsonObject.toString());
            if (result_code.equals("0")) {
                showToast(getString(R.string.payment_verified));
                // Only the in-memory user changes; the next server load of the user is what keeps
                // this status.
                Commons.thisUser.set_acc_status("completed");
                ((TextView) findViewById(R.id.verifyTabText)).setText(getString(R.string.payment_verified));
                toMarket();
            } else {
                showToast(getString(R.string.error));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /**
     * Same steps as getAnimalsToMarket, used after payment verification.
     */
    private void toMarket(){
        clearSellIndicators();
        ((ImageButton)findViewById(R.id.addButton)).setVisibility(View.VISIBLE);
        ((LinearLayout)findViewById(R.id.lyt_animals_to_market)).setBackgroundResource(R.drawable.selected_bottom_tab_bg);
        animals.clear();
        for(int i=0; i<Commons.animals.size(); i++){
            if (Commons.animals.get(i).get_userId() == Commons.thisUser.get_idx() &&
                    !Commons.animals.get(i).is_market())
                animals.add(Commons.animals.get(i));
        }

        adapter.setDatas(animals);

        if (adapter.getCount()>0){
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.GONE);
        } else {
            ((FrameLayout)findViewById(R.id.no_result)).setVisibility(View.VISIBLE);
        }

        list.setAdapter(adapter);
    }

    /**
     * Loads the "ordering" sub-tab from the getUserOrders endpoint, sending the user id as me_id.
     * ordersToUser differs only in the endpoint and the parser it calls.
     */
    public void getOrders(){
        String url = ReqConst.SERVER_URL + "getUserOrders";
        progressBar.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseGetOrdersResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("me_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(request, url);

    }

    /**
     * Rebuilds orders from the reply: each order's fields and its nested items array become an
     * Order holding CartItems. Unlike parseGetOrderedsResponse, it also reads each item's
     * isShipped flag, where "yes" means true.
     */
    public void parseGetOrdersResponse(String response){
        progressBar.setVisibility(View.GONE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            Log.d("RESPONSE=====> :", jsonObject.toString());
            String Rcode = jsonObject.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            if (Rcode.equals("0")){
                orders.clear();
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i=0; i<data.length(); i++){
                    JSONObject temp = (JSONObject)data.get(i);
                    Order order = new Order();
                    order.setId(temp.getInt("id"));
                    order.setUser_id(temp.getInt("member_id"));
                    order.setOrder_id(temp.getString("orderID"));
                    // Order price and shipping are parsed as separate numbers and are not added
                    // together here.
                    order.setPrice(Double.parseDouble(temp.getString("price")));
                    order.setUnit(temp.getString("unit"));
                    order.setShipping(Double.parseDouble(temp.getString("shipping")));
                    order.setDate(temp.getString("date_time"));
                    order.setEmail(temp.getString("email"));
                    order.setAddress(temp.getString("address"));
                    order.setCity(temp.getString("city"));
                    order.setCountry(temp.getString("country"));
                    order.setPhoneNumber(temp.getString("phone_number"));
                    order.setExtraInfo(temp.getString("extra_info"));

                    ArrayList<CartItem> items = new ArrayList<>();
                    // A missing items array or item key throws JSONException, and the whole reply
                    // falls to the catch with the server-issue toast.
                    JSONArray itemDatas = temp.getJSONArray("items");
                    for (int j=0; j<itemDatas.length(); j++){
                        JSONObject itemObject = (JSONObject)itemDatas.get(j);
                        CartItem cartItem = new CartItem();
                        cartItem.setId(itemObject.getInt("id"));
                        cartItem.setUser_id(itemObject.getInt("member_id"));
                        cartItem.setSeller_id(itemObject.getInt("seller_id"));
                        cartItem.setProduct_id(itemObject.getInt("product_id"));
                        cartItem.setProduct_name(itemObject.getString("product_name"));
                        cartItem.setCategory(itemObject.getString("category"));
                        cartItem.setSubcategory(itemObject.getString("subcategory"));
                        cartItem.setPrice(Double.parseDouble(itemObject.getString("price")));
                        cartItem.setUnit(itemObject.getString("price_unit"));
                        cartItem.setQuantity(itemObject.getInt("quantity"));
                        cartItem.setDate(itemObject.getString("date_time"));
                        cartItem.setPicture(itemObject.getString("picture_url"));

                        if (itemObject.getString("isShipped").equals("yes")){
                            cartItem.setShipped(true);
                        } else {
                            cartItem.setShipped(false);
                        }

                        items.add(cartItem);
                    }
                    order.setItems(items);

                    orders.add(order);
                }

                adapter_order.setDatas(orders);

                // The empty frame follows the adapter's count after the new list is set.
                if (adapter_order.getCount()>0){
                    ((FrameLayout)findViewById(R.id.no_result_orders)).setVisibility(View.GONE);
                } else {
                    ((FrameLayout)findViewById(R.id.no_result_orders)).setVisibility(View.VISIBLE);
                }

                adapter_order.notifyDataSetChanged();
                list_order.setAdapter(adapter_order);


            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /**
     * Loads the "ordered" sub-tab. openorders, selordered and the order notification's view button
     * all call this.
     */
    public void ordersToUser(){
        String url = ReqConst.SERVER_URL + "ordersToUser";
        progressBar.setVisibility(View.VISIBLE);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseGetOrderedsResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("me_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(request, url);
    }

    /**
     * Same parsing as parseGetOrdersResponse, except that the isShipped flag is not read for these
     * items.
     */
    public void parseGetOrderedsResponse(String response){
        progressBar.setVisibility(View.GONE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            Log.d("RESPONSE=====> :", jsonObject.toString());
            String Rcode = jsonObject.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            if (Rcode.equals("0")){
                orders.clear();
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i=0; i<data.length(); i++){
                    JSONObject temp = (JSONObject)data.get(i);
                    Order order = new Order();
                    order.setId(temp.getInt("id"));
                    order.setUser_id(temp.getInt("member_id"));
                    order.setOrder_id(temp.getString("orderID"));
                    order.setPrice(Double.parseDouble(temp.getString("price")));
                    order.setUnit(temp.getString("unit"));
                    order.setShipping(Double.parseDouble(temp.getString("shipping")));
                    order.setDate(temp.getString("date_time"));
                    order.setEmail(temp.getString("email"));
                    order.setAddress(temp.getString("address"));
                    order.setCity(temp.getString("city"));
                    order.setCountry(temp.getString("country"));
                    order.setPhoneNumber(temp.getString("phone_number"));
                    order.setExtraInfo(temp.getString("extra_info"));

                    ArrayList<CartItem> items = new ArrayList<>();
                    JSONArray itemDatas = temp.getJSONArray("items");
                    for (int j=0; j<itemDatas.length(); j++){
                        JSONObject itemObject = (JSONObject)itemDatas.get(j);
                        CartItem cartItem = new CartItem();
                        cartItem.setId(itemObject.getInt("id"));
                        cartItem.setUser_id(itemObject.getInt("member_id"));
                        cartItem.setSeller_id(itemObject.getInt("seller_id"));
                        cartItem.setProduct_id(itemObject.getInt("product_id"));
                        cartItem.setProduct_name(itemObject.getString("product_name"));
                        cartItem.setCategory(itemObject.getString("category"));
                        cartItem.setSubcategory(itemObject.getString("subcategory"));
                        cartItem.setPrice(Double.parseDouble(itemObject.getString("price")));
                        cartItem.setUnit(itemObject.getString("price_unit"));
                        cartItem.setQuantity(itemObject.getInt("quantity"));
                        cartItem.setDate(itemObject.getString("date_time"));
                        cartItem.setPicture(itemObject.getString("picture_url"));

                        items.add(cartItem);
                    }
                    order.setItems(items);

                    orders.add(order);
                }

                adapter_order.setDatas(orders);

                if (adapter_order.getCount()>0){
                    ((FrameLayout)findViewById(R.id.no_result_orders)).setVisibility(View.GONE);
                } else {
                    ((FrameLayout)findViewById(R.id.no_result_orders)).setVisibility(View.VISIBLE);
                }

                adapter_order.notifyDataSetChanged();
                list_order.setAdapter(adapter_order);


            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /** Attaches a realtime listener and keeps it, so that onDestroy can remove it again. */
    private void listen(Firebase ref, ChildEventListener listener) {
        // The entry is recorded before attaching, so a listener is already in the map when it
        // becomes attached and onDestroy, which iterates the map, can find it.
        realtimeListeners.put(listener, ref);
        ref.addChildEventListener(listener);
        if (isDestroyed()) ref.removeEventListener(listener);   // attached while the screen closed
    }

    /**
     * Each child under the user's friend-request node becomes a request view with accept, decline,
     * profile and close buttons. The realtime database delivers children already present on attach
     * as well as new ones, so pending requests appear when the screen opens.
     */
    private void getFriendRequest(){
        Firebase refNotifications = new Firebase("https://app-realtime-db.firebaseio.example/requestfriend/" +String.valueOf(Commons.thisUser.get_idx()));
        listen(refNotifications, new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
                // getValue may return null or a map lacking a key; the toString calls below then
                // throw NullPointerException, which the catch turns into skipping this
                // notification.
                Map<String, String> notificationdata = dataSnapshot.getValue(Map.class);
                try {
                    final View myLayout = getLayoutInflater().inflate(R.layout.friendrequestnotilayout, null);
                    final String message = notificationdata.get("msg").toString();
                    String time = notificationdata.get("date").toString();
                    final String senderid = notificationdata.get("fromid").toString();
                    String sendername = notificationdata.get("fromname").toString();
                    String senderPhoto = notificationdata.get("fromphoto").toString();

                    // Plays a 200 ms tone per notification. The generator is released after the
                    // same 200 ms, so each arrival frees its own instance.
                    ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                    toneGen.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PING_RING, 200);
                    new Handler().postDelayed(toneGen::release, 200);
                    // Every arrival overwrites this shared id, so it holds the sender of the most
                    // recent notification of any kind.
                    Commons.requestedmemberid = Integer.parseInt(senderid);

                    TextView tv_notiText = myLayout.findViewById(R.id.notiText);
                    tv_notiText.setText(message);

                    // The date field holds epoch milliseconds as text and is shown with the
                    // MM/dd/yyyy hh:mm a pattern in the default locale and time zone.
                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                    Date notiTime = new Date(Long.parseLong(time));
                    String notiTimeString = format.format(notiTime);

                    TextView tv_date = myLayout.findViewById(R.id.date);
                    tv_date.setText(notiTimeString);

                    TextView tv_sendername = myLayout.findViewById(R.id.name);
                    tv_sendername.setText(sendername);

                    ImageView iv_senderPhoto = myLayout.findViewById(R.id.senderPhoto);
                    // Picasso loads the sender photo asynchronously, showing the newuser drawable
                    // while loading and if loading fails.
                    Picasso.with(getApplicationContext()).load(senderPhoto)
                            .error(R.drawable.newuser)
                            .placeholder(R.drawable.newuser)
                            .into(iv_senderPhoto);

                    TextView tv_message = myLayout.findViewById(R.id.notiText);
                    tv_message.setText(message);

                    ImageView acceptButton = myLayout.findViewById(R.id.acceptButton);
                    acceptButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Accept deletes the request from the database so it is not delivered
                            // again, removes the view, updates the count and badge, and then asks
                            // the server to accept.
                            dataSnapshot.getRef().removeValue();
                            notiLayout.removeView(myLayout);
                            ((TextView)findViewById(R.id.count)).setText(String.valueOf(notiLayout.getChildCount()));
                            ShortcutBadger.applyCount(getApplicationContext(), notiLayout.getChildCount());

                            // When the last view goes, the notification mark, the panel and the
                            // launcher badge are cleared together.
                            if (notiLayout.getChildCount()==0){
                                findViewById(R.id.notimark).setVisibility(View.INVISIBLE);
                                dismissNotiFrame();
                                ShortcutBadger.removeCount(getApplicationContext());
                            }

                            acceptFriendRequest(senderid);
                        }
                    });

                    ImageView declineButton = myLayout.findViewById(R.id.declineButton);
                    declineButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Decline does the same clean-up without any server call.
                            dataSnapshot.getRef().removeValue();
                            notiLayout.removeView(myLayout);
                            ((TextView)findViewById(R.id.count)).setText(String.valueOf(notiLayout.getChildCount()));
                            ShortcutBadger.applyCount(getApplicationContext(), notiLayout.getChildCount());

                            if (notiLayout.getChildCount()==0){
                                findViewById(R.id.notimark).setVisibility(View.INVISIBLE);
                                dismissNotiFrame();
                                ShortcutBadger.removeCount(getApplicationContext());
                            }
                        }
                    });

                    ImageView profilebutton = myLayout.findViewById(R.id.profileButton);
                    profilebutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the sender's profile without removing the request.
                            getMember(senderid);
                        }
                    });

                    ImageView cancelButton = myLayout.findViewById(R.id.cancelButton);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Close only removes the view. The database child stays, so the
                            // request comes back the next time a listener is attached.
                            notiLayout.removeView(myLayout);
                            ((TextView)findViewById(R.id.count)).setText(String.valueOf(notiLayout.getChildCount()));
                            ShortcutBadger.applyCount(getApplicationContext(), notiLayout.getChildCount());

                            if (notiLayout.getChildCount()==0){
                                findViewById(R.id.notimark).setVisibility(View.INVISIBLE);
                                dismissNotiFrame();
                                ShortcutBadger.removeCount(getApplicationContext());
                            }
                        }
                    });

                    // The count label and the launcher badge are set from notiLayout's child
                    // count, so they match the views across all four notification kinds.
                    notiLayout.addView(myLayout);
                    findViewById(R.id.notimark).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.count)).setText(String.valueOf(notiLayout.getChildCount()));
                    ShortcutBadger.applyCount(getApplicationContext(), notiLayout.getChildCount());

                } catch (NullPointerException ignored) {

                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * Fetches the sender's profile, sending the user's own id as me_id, and hands the reply to
     * parseMemberResponse, which opens the profile screen.
     */
    private void getMember(final String memberid) {
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL + "getMember";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", "length " + response.length());
                VolleyLog.v("Response length:%n %d", response.length());
                parseMemberResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", memberid);
                params.put("me_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(request, url);
    }

    /**
     * On code "0" the member becomes Commons.user and userlistguide is set to "requestedmember"
     * before UserProfileActivity starts, so the profile data travels through Commons rather than
     * the intent. Code "1" means the member is not registered.
     */
    public void parseMemberResponse(String response){
        progressBar.setVisibility(View.GONE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            String Rcode = jsonObject.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            if (Rcode.equals("0")){
                JSONObject temp = jsonObject.getJSONObject("data");
                User thisUser = new User();
                thisUser.set_idx(temp.getInt("id"));
                thisUser.set_name(temp.getString("name"));
                thisUser.set_email(temp.getString("email"));
                thisUser.set_photoUrl(temp.getString("photo_url"));
                thisUser.set_address(temp.getString("address"));
                thisUser.set_phone_number(temp.getString("phone_number"));
                thisUser.set_birthday(temp.getString("birthday"));
                thisUser.set_auth_code(temp.getString("auth_code"));
                thisUser.set_auth_status(temp.getString("auth_status"));
                thisUser.set_registered_time(temp.getString("registered_time"));
                thisUser.set_paid_time(temp.getString("paid_time"));
                thisUser.set_paid_price(temp.getString("paid_price"));
                thisUser.set_acc_id(temp.getString("acc_id"));
                thisUser.set_acc_status(temp.getString("acc_status"));
                thisUser.set_on_mind(temp.getString("what_on_mind"));
                thisUser.set_followings(temp.getInt("followings"));
                thisUser.set_followers(temp.getInt("followers"));
                thisUser.set_friends(temp.getInt("friends"));
                // is_friend follows the same "yes" rule as the animal flags.
                if (temp.getString("is_friend").equals("yes")){
                    thisUser.set_isFriend(true);
                } else {
                    thisUser.set_isFriend(false);
                }

                Commons.user = thisUser;
                Commons.userlistguide = "requestedmember";
                Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
                startActivity(intent);

            } else if (Rcode.equals("1")){
                showToast(getString(R.string.unregistered_user));
            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends both ids to the accept endpoint. parseAcceptResponse shows the outcome as a toast,
     * while a network error only hides the spinner.
     */
    private void acceptFriendRequest(final String memberid) {
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL + "acceptFriendRequest";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseAcceptResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("member_id", memberid);
                params.put("me_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(request, url);
    }

    public void parseAcceptResponse(String response){
        progressBar.setVisibility(View.GONE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
            String Rcode = jsonObject.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            if (Rcode.equals("0")){
                showToast(getString(R.string.friend_request_accepted));
            } else if (Rcode.equals("1")){
                showToast(getString(R.string.unregistered_user));
            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on two levels: the outer listener sees one child per key under the user's notification
     * node and attaches an inner listener to it, and each child of that inner node is one message
     * notification. Both go through listen, so onDestroy removes the inner ones too.
     */
    private void getUserNotification(){
        Firebase refNotifications = new Firebase("https://app-realtime-db.firebaseio.example/notification/user" + String.valueOf(Commons.thisUser.get_idx()));
        listen(refNotifications, new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // Attached from inside a callback, so this map entry may be added long after
                // onCreate has returned.
                listen(refNotifications.child(dataSnapshot.getKey()), new ChildEventListener() {
                    @Override
                    public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
                        Map<String, String> notificationdata = dataSnapshot.getValue(Map.class);
                        try {
                            final View myLayout = getLayoutInflater().inflate(R.layout.notification_layout, null);
                            // Message notifications use the keys message, time, sender_id,
                            // sender_name and sender_photo, unlike the msg, date and from keys of
                            // the other three kinds.
                            final String message = notificationdata.get("message").toString();
                            String time = notificationdata.get("time").toString();
                            final String senderid = notificationdata.get("sender_id").toString();
                            final String sendername = notificationdata.get("sender_name").toString();
                            final String senderPhoto = notificationdata.get("sender_photo").toString();

                            ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                            toneGen.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PING_RING, 200);
                            new Handler().postDelayed(toneGen::release, 200);
                            Commons.requestedmemberid = Integer.parseInt(senderid);

                            TextView tv_notiText = myLayout.findViewById(R.id.notiText);
                            tv_notiText.setText(message);

                            SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                            Date notiTime = new Date(Long.parseLong(time));
                            String notiTimeString = format.format(notiTime);

                            TextView tv_date = myLayout.findViewById(R.id.date);
                            tv_date.setText(notiTimeString);

                            TextView tv_sendername = myLayout.findViewById(R.id.name);
                            tv_sendername.setText(sendername);

                            ImageView iv_senderPhoto = myLayout.findViewById(R.id.senderPhoto);
                            Picasso.with(getApplicationContext()).load(senderPhoto)
                                    .error(R.drawable.newuser)
                                    .placeholder(R.drawable.newuser)
                                    .into(iv_senderPhoto);

                            TextView tv_message = myLayout.findViewById(R.id.notiText);
                            tv_message.setText(message);

                            ImageView chatButton = myLayout.findViewById(R.id.chatButton);
                            chatButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Chat removes the notification from the database and the
                                    // panel, then opens ChatActivity with a User in Commons.user
                                    // that holds only the sender's id, name and photo.
                                    dataSnapshot.getRef().removeValue();
                                    notiLayout.removeView(myLayout);
                                    ((TextView)findViewById(R.id.count)).setText(String.valueOf(notiLayout.getChildCount()));
                                    ShortcutBadger.applyCount(getApplicationContext(), notiLayout.getChildCount());

                                    if (notiLayout.getChildCount()==0){
                                        findViewById(R.id.notimark).setVisibility(View.INVISIBLE);
                                        dismissNotiFrame();
                                        ShortcutBadger.removeCount(getApplicationContext());
                                    }

                                    User thisUser = new User();
                                    thisUser.set_idx(Integer.parseInt(senderid));
                                    thisUser.set_name(sendername);
                                    thisUser.set_photoUrl(senderPhoto);

                                    Commons.user = thisUser;
                                    Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
                                    startActivity(intent);
                                }
                            });

                            ImageView profileButton = myLayout.findViewById(R.id.profileButton);
                            profileButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getMember(senderid);
                                }
                            });

                            ImageView cancelButton = myLayout.findViewById(R.id.cancelButton);
                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // As with friend requests, close leaves the database child, so
                                    // the message reappears on the next attach.
                                    notiLayout.removeView(myLayout);
                                    ((TextView)findViewById(R.id.count)).setText(String.valueOf(notiLayout.getChildCount()));
                                    ShortcutBadger.applyCount(getApplicationContext(), notiLayout.getChildCount());

                                    if (notiLayout.getChildCount()==0){
                                        findViewById(R.id.notimark).setVisibility(View.INVISIBLE);
                                        dismissNotiFrame();
                                        ShortcutBadger.removeCount(getApplicationContext());
                                    }
                                }
                            });

                            notiLayout.addView(myLayout);
                            findViewById(R.id.notimark).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.count)).setText(String.valueOf(notiLayout.getChildCount()));
                            ShortcutBadger.applyCount(getApplicationContext(), notiLayout.getChildCount());

                        } catch (NullPointerException ignored) {

                        }
                    }

                    @Override
                    public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot dataSnapshot) {
                    }

                    @Override
                    public void onChildMoved(DataSnapshot dataSnapshot, String s) {
                    }

                    @Override
                    public void onCancelled(FirebaseError firebaseError) {
                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * Uses the same view handling as friend requests, but with the admin layout, an anonymous
     * fallback picture and a view button whose action depends on the opt field.
     */
    private void getNewPostNotification(){
        Firebase refNotifications = new Firebase("https://app-realtime-db.firebaseio.example/newpost/" +String.valueOf(Commons.thisUser.get_idx()));
        listen(refNotifications, new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
                Map<String, String> notificationdata = dataSnapshot.getValue(Map.class);
                try {
                    final View myLayout = getLayoutInflater().inflate(R.layout.admin_notification_layout, null);
                    final String message = notificationdata.get("msg").toString();
                    String time = notificationdata.get("date").toString();
                    final String senderid = notificationdata.get("fromid").toString();
                    String sendername = notificationdata.get("fromname").toString();
                    String senderPhoto = notificationdata.get("fromphoto").toString();
                    final String option = notificationdata.get("opt").toString();
                    // A notification without an id is skipped
                    notificationdata.get("id").toString();

                    ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                    toneGen.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PING_RING, 200);
                    new Handler().postDelayed(toneGen::release, 200);
                    Commons.requestedmemberid = Integer.parseInt(senderid);

                    TextView tv_notiText = myLayout.findViewById(R.id.notiText);
                    tv_notiText.setText(message);

                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                    Date notiTime = new Date(Long.parseLong(time));
                    String notiTimeString = format.format(notiTime);

                    TextView tv_date = myLayout.findViewById(R.id.date);
                    tv_date.setText(notiTimeString);

                    TextView tv_sendername = myLayout.findViewById(R.id.name);
                    tv_sendername.setText(sendername);

                    ImageView iv_senderPhoto = myLayout.findViewById(R.id.senderPhoto);
                    Picasso.with(getApplicationContext()).load(senderPhoto)
                            .error(R.drawable.anonymous)
                            .placeholder(R.drawable.anonymous)
                            .into(iv_senderPhoto);

                    TextView tv_message = myLayout.findViewById(R.id.notiText);
                    tv_message.setText(message);

                    ImageView cancelButton = myLayout.findViewById(R.id.cancelButton);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Cancel deletes the database entry here, so a dismissed post notice
                            // does not come back.
                            dataSnapshot.getRef().removeValue();
                            notiLayout.removeView(myLayout);
                            ((TextView)findViewById(R.id.count)).setText(String.valueOf(notiLayout.getChildCount()));
                            ShortcutBadger.applyCount(getApplicationContext(), notiLayout.getChildCount());

                            if (notiLayout.getChildCount()==0){
                                findViewById(R.id.notimark).setVisibility(View.INVISIBLE);
                                dismissNotiFrame();
                                ShortcutBadger.removeCount(getApplicationContext());
                            }
                        }
                    });

                    TextView viewBtn = myLayout.findViewById(R.id.btn_ok);
                    viewBtn.setVisibility(View.VISIBLE);
                    viewBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dataSnapshot.getRef().removeValue();
                            notiLayout.removeView(myLayout);
                            ((TextView)findViewById(R.id.count)).setText(String.valueOf(notiLayout.getChildCount()));
                            ShortcutBadger.applyCount(getApplicationContext(), notiLayout.getChildCount());

                            if (notiLayout.getChildCount()==0){
                                findViewById(R.id.notimark).setVisibility(View.INVISIBLE);
                                dismissNotiFrame();
                                ShortcutBadger.removeCount(getApplicationContext());
                            }

                            // "feed" refreshes or opens the home feed on Commons.homeActivity and
                            // closes this screen, so that activity must exist. "animal" reloads
                            // this screen's list and cart, "product" opens the products screen,
                            // and any other value only removes the notification.
                            if (option.equals("feed")){
                                if (!Commons.homeActivity.selectedTab.equals("home")){
                                    Commons.homeActivity.openHome();
                                } else {
                                    Commons.homeActivity.getHomeFeeds();
                                }

                                finish();
                            } else if (option.equals("animal")){
                                // clearIndicators runs first so the reply from getAllAnimals
                                // redraws the stored mode's tab on a clean screen.
                                clearIndicators();
                                getAllAnimals();
                                getCarts();
                            } else if (option.equals("product")){
                                Intent intent = new Intent(getApplicationContext(),
                                        MarketAnimalProductsActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
                            }

                        }
                    });

                    notiLayout.addView(myLayout);
                    findViewById(R.id.notimark).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.count)).setText(String.valueOf(notiLayout.getChildCount()));
                    ShortcutBadger.applyCount(getApplicationContext(), notiLayout.getChildCount());

                } catch (NullPointerException ignored) {

                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * Handles order notifications. The view button removes the entry and opens the orders tab on
     * its "ordered" sub-tab, with the same steps as openorders.
     */
    private void getPaymentNotification(){
        Firebase refNotifications = new Firebase("https://app-realtime-db.firebaseio.example/order/" +String.valueOf(Commons.thisUser.get_idx()));
        listen(refNotifications, new ChildEventListener() {
            @Override
            public void onChildAdded(final DataSnapshot dataSnapshot, String s) {
                Map<String, String> notificationdata = dataSnapshot.getValue(Map.class);
                try {
                    final View myLayout = getLayoutInflater().inflate(R.layout.admin_notification_layout, null);
                    final String message = notificationdata.get("msg").toString();
                    String time = notificationdata.get("date").toString();
                    final String senderid = notificationdata.get("fromid").toString();
                    String sendername = notificationdata.get("fromname").toString();
                    String senderPhoto = notificationdata.get("fromphoto").toString();

                    ToneGenerator toneGen = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                    toneGen.startTone(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PING_RING, 200);
                    new Handler().postDelayed(toneGen::release, 200);
                    Commons.requestedmemberid = Integer.parseInt(senderid);

                    TextView tv_notiText = myLayout.findViewById(R.id.notiText);
                    tv_notiText.setText(message);

                    SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
                    Date notiTime = new Date(Long.parseLong(time));
                    String notiTimeString = format.format(notiTime);

                    TextView tv_date = myLayout.findViewById(R.id.date);
                    tv_date.setText(notiTimeString);

                    TextView tv_sendername = myLayout.findViewById(R.id.name);
                    tv_sendername.setText(sendername);

                    ImageView iv_senderPhoto = myLayout.findViewById(R.id.senderPhoto);
                    Picasso.with(getApplicationContext()).load(senderPhoto)
                            .error(R.drawable.anonymous)
                            .placeholder(R.drawable.anonymous)
                            .into(iv_senderPhoto);

                    TextView tv_message = myLayout.findViewById(R.id.notiText);
                    tv_message.setText(message);

                    ImageView cancelButton = myLayout.findViewById(R.id.cancelButton);
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dataSnapshot.getRef().removeValue();
                            notiLayout.removeView(myLayout);
                            ((TextView)findViewById(R.id.count)).setText(String.valueOf(notiLayout.getChildCount()));
                            ShortcutBadger.applyCount(getApplicationContext(), notiLayout.getChildCount());

                            if (notiLayout.getChildCount()==0){
                                findViewById(R.id.notimark).setVisibility(View.INVISIBLE);
                                dismissNotiFrame();
                                ShortcutBadger.removeCount(getApplicationContext());
                            }
                        }
                    });

                    TextView viewBtn = myLayout.findViewById(R.id.btn_ok);
                    viewBtn.setVisibility(View.VISIBLE);
                    viewBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dataSnapshot.getRef().removeValue();
                            notiLayout.removeView(myLayout);
                            ((TextView)findViewById(R.id.count)).setText(String.valueOf(notiLayout.getChildCount()));
                            ShortcutBadger.applyCount(getApplicationContext(), notiLayout.getChildCount());

                            if (notiLayout.getChildCount()==0){
                                findViewById(R.id.notimark).setVisibility(View.INVISIBLE);
                                dismissNotiFrame();
                                ShortcutBadger.removeCount(getApplicationContext());
                            }

                            // Repeats the openorders steps inline: top tab, orders frame,
                            // "ordered" indicator in bold, then the ordersToUser load.
                            clearIndicators();
                            ((LinearLayout)findViewById(R.id.lyt_orders)).setBackgroundResource(R.drawable.selelcted_tab_background);
                            ((LinearLayout)findViewById(R.id.ordersFrame)).setVisibility(View.VISIBLE);

                            clearOrderIndicators();
                            findViewById(R.id.indicator_ordered).setVisibility(View.VISIBLE);
                            ((TextView)findViewById(R.id.txt_ordered)).setTypeface(null, Typeface.BOLD);

                            ordersToUser();
                        }
                    });

                    notiLayout.addView(myLayout);
                    findViewById(R.id.notimark).setVisibility(View.VISIBLE);
                    ((TextView)findViewById(R.id.count)).setText(String.valueOf(notiLayout.getChildCount()));
                    ShortcutBadger.applyCount(getApplicationContext(), notiLayout.getChildCount());

                } catch (NullPointerException ignored) {

                }
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * Sets the shared reference before opening the products screen. overridePendingTransition must
     * follow startActivity so the slide applies to this transition.
     */
    public void toProducts(View view){
        Commons.marketPlaceActivity = this;
        Intent intent = new Intent(getApplicationContext(), MarketAnimalProductsActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }

    /**
     * Opens the food screen with the same transition, without touching the shared reference.
     */
    public void toFood(View view){
        Intent intent = new Intent(getApplicationContext(), MarketFoodActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);

    }

    /**
     * Detaches every listener recorded by listen, including the inner ones added from callbacks. A
     * listener attached after this loop is caught by the isDestroyed check in listen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the flag is reset here; Commons.marketPlaceActivity is cleared by clearIndicators
        // and onBackPressed.
        Commons.inMarket = false;
        for (Map.Entry<ChildEventListener, Firebase> listener : realtimeListeners.entrySet()) {
            listener.getValue().removeEventListener(listener.getKey());
        }
    }

}

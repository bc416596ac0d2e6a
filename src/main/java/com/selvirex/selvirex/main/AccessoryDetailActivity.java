/*
 * Shows the detail screen for the accessory held in Commons.accessory, which onCreate reads
 * directly, so it must be set before this activity starts. onCreate fills the text, rating and
 * like views from that object and then posts a request for the accessory's pictures, whose parser
 * builds the thumbnail strip and pager and stores the seller in Commons.user. The like button
 * alternates between two POST endpoints, and their parsers update likeF, the heart icon and
 * Commons.accessory only on result_code "0". addToCart merges the chosen quantity into the local
 * cart database, and app bar scrolling fades a blur overlay in and out.
 */
package com.selvirex.selvirex.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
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
import com.selvirex.selvirex.adapters.PictureListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.classes.DateMain;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.database.DBManager;
import com.selvirex.selvirex.models.CartItem;
import com.selvirex.selvirex.models.User;
import com.github.mmin18.widget.RealtimeBlurView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rd.PageIndicatorView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registering as an AppBarLayout offset listener is what routes the app bar's scroll position into
 * onOffsetChanged.
 */
public class AccessoryDetailActivity extends BaseActivity implements
        AppBarLayout.OnOffsetChangedListener {
    ImageView accessoryPicture;
    TextView descriptionBox,instructionsBox,warrantyBox,categorybox,reviewsBox,usernamebox,membersincebox,phoneBox,ratingBox2,inventoryBox;
    ViewPager pager;
    TextView priceBox,websitebox;
    TextView ratingBox;
    RatingBar ratingBar;
    RatingBar ratingBar2;
    /**
     * Records whether the blur overlay is currently shown, so each threshold crossing starts its
     * fade animation once rather than on every offset callback.
     */
    private boolean mIsImageHidden = false;
    /**
     * Mirrors the current like state and decides which endpoint like() calls; it changes only at
     * creation and when a like or unlike response returns result_code "0".
     */
    private boolean likeF = false;
    /**
     * Divisor for the scroll percentage; if it is 0 when read in onCreate, onOffsetChanged reads
     * it again from the app bar.
     */
    private int mMaxScrollSize;
    Toolbar toolbar;
    private DBManager dbManager;
    /**
     * Quantity that addToCart will put in the cart; starts at 1 and decreaseCount never lets it go
     * below 1.
     */
    int count=1;
    CircleImageView userPicture;
    /**
     * One loading indicator shared by the picture, like and unlike requests; each parser or error
     * listener hides it again.
     */
    AVLoadingIndicatorView progressBar;


    PageIndicatorView pageIndicatorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView adds content, so the title removal
        // and fullscreen flags come before super.onCreate and the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessory_detail);

        toolbar = findViewById(R.id.flexible_example_toolbar);
        toolbar.setTitle(Commons.accessory.get_name());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The database is opened here because addToCart reads and writes cart rows through it.
        dbManager = new DBManager(this);
        dbManager.open();

        pager = findViewById(R.id.viewPager);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);


        setTitle(Commons.accessory.get_name());
        progressBar=findViewById(R.id.loading_bar);
        AppBarLayout appBarLayout = findViewById(R.id.flexible_example_appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        // The offset listener is attached first, so onOffsetChanged can fall back to reading the
        // range itself if this value is 0.
        mMaxScrollSize = appBarLayout.getTotalScrollRange();

        usernamebox=findViewById(R.id.user_name);
        membersincebox=findViewById(R.id.member_since);
        phoneBox=findViewById(R.id.phoneBox);
        priceBox=findViewById(R.id.priceBox);
        categorybox=findViewById(R.id.categoryBox);
        inventoryBox=findViewById(R.id.inventoryBox);
        websitebox=findViewById(R.id.websiteBox);
        descriptionBox=findViewById(R.id.descriptionBox);
        instructionsBox=findViewById(R.id.instructionsBox);
        warrantyBox=findViewById(R.id.warrantyBox);
        reviewsBox=findViewById(R.id.reviewsBox);

        accessoryPicture=findViewById(R.id.accessoryPicture);
        userPicture=findViewById(R.id.userPicture);


        ratingBox = findViewById(R.id.ratingBox);
        ratingBar = findViewById(R.id.ratingbar);
        ratingBar.setRating(Commons.accessory.get_ratings());
        ratingBox.setText(String.valueOf(Commons.accessory.get_ratings()));
        // Exactly one review uses the singular string; zero and two or more use the plural, e.g. 0
        // gives "0 " plus reviews2.
        if(Commons.accessory.getReviews()==1){
            reviewsBox.setText(String.valueOf(Commons.accessory.getReviews())+" "+getString(R.string.review));
        }else{
            reviewsBox.setText(String.valueOf(Commons.accessory.getReviews())+" "+getString(R.string.reviews2));
        }


        // The second rating bar and label show the same rating value as the first pair.
        ratingBox2 = findViewById(R.id.ratingBox2);
        ratingBar2 = findViewById(R.id.ratingbar2);
        ratingBar2.setRating(Commons.accessory.get_ratings());
        ratingBox2.setText(String.valueOf(Commons.accessory.get_ratings()));

        // The heart icon and likeF start from the cached is_like flag, so they match what the
        // server last confirmed through this screen.
        if(Commons.accessory.is_like()){
            ImageView likeBtn = findViewById(R.id.btn_like);
            likeBtn.setImageResource(R.drawable.ic_like);
            likeF=true;
        }else{
            ImageView likeBtn = findViewById(R.id.btn_like);
            likeBtn.setImageResource(R.drawable.ic_heart);
            likeF=false;
        }

        // The progressBar_pet spinner is hidden on both success and error, so a failed download
        // leaves the noresult image without a running spinner.
        Picasso.with(this)
                .load(Commons.accessory.get_photoUrl())
                .error(R.drawable.noresult)
                .placeholder(R.drawable.noresult)
                .into(accessoryPicture, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        ProgressBar progressBar = findViewById(R.id.progressBar_pet);
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        ProgressBar progressBar = findViewById(R.id.progressBar_pet);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });



        descriptionBox.setText(getString(R.string.description)+":\n"+Commons.accessory.get_description());
        instructionsBox.setText(getString(R.string.instructions)+":\n"+Commons.accessory.get_instructions());
        warrantyBox.setText(getString(R.string.warranty)+":\n"+Commons.accessory.get_warranty());

        categorybox.setText(getString(R.string.category)+":\n"+Commons.accessory.get_category());
        phoneBox.setText(Commons.accessory.get_phone_number());
        // Underlining marks the number as tappable; openDialer dials whatever text this view
        // holds.
        phoneBox.setPaintFlags(phoneBox.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        websitebox.setText(getString(R.string.website)+":\n"+Commons.accessory.get_websiteUrl());
        priceBox.setText("$"+String.valueOf(Commons.accessory.get_price()));
        inventoryBox.setText("Inv# "+String.valueOf(Commons.accessory.get_inventory()));

        setupUI(findViewById(R.id.activity),AccessoryDetailActivity.this);

        // The picture request is sent last, after every view field it fills (pager, userPicture,
        // usernamebox, membersincebox) has been bound.
        getAccessoryPictures(String.valueOf(Commons.accessory.get_idx()));

    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but places no call; the view text is
     * trimmed first, so " 555 " becomes "tel:555".
     */
    public void openDialer(View view){
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" +phoneBox.getText().toString().trim()));
        startActivity(intent);
    }


    /**
     * Opens the rating screen with category "accessory"; overridePendingTransition(0, 0) turns off
     * the switch animation, as in viewRatings.
     */
    public void addRating(View view){
        Intent _intent = new Intent(getApplicationContext(), RateActivity.class);
        _intent.putExtra("category","accessory");
        startActivity(_intent);
        overridePendingTransition(0, 0);
    }

    public void viewRatings(View view){
        Intent _intent = new Intent(getApplicationContext(), RatingListActivity.class);
        _intent.putExtra("category","accessory");
        startActivity(_intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Chooses the request from likeF: unliked sends likeAccessory, liked sends
     * delFavoriteAccessory.
     */
    public void like(View view){
        if (!likeF) {
            likeAccessory();
        }else{
            delFavoriteAccessory();
        }
    }

    /**
     * Posts the current member and accessory ids; the retry policy allows zero retries, so a
     * timeout after Constants.VOLLEY_TIME_OUT goes straight to the error listener with a toast.
     */
    private void likeAccessory(){
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL + "likeAccessory";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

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

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the request body, so the ids are read from
                // Commons at send time, not at construction.
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                params.put("accessory_id", String.valueOf(Commons.accessory.get_idx()));
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    /**
     * The spinner is hidden before parsing so it clears on any outcome; only result_code "0" flips
     * the screen to liked, any other code leaves the state unchanged without a message, and
     * malformed JSON shows the server issue toast.
     */
    public void parseResponse(String response){
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jObject = new JSONObject(response);
            String Rcode = jObject.getString("result_code");
            if (Rcode.equals("0")) {
                ImageView likeBtn = findViewById(R.id.btn_like);
                likeBtn.setImageResource(R.drawable.ic_like);
                likeF=true;
                Commons.accessory.set_like(true);
            }

        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /**
     * Mirror of likeAccessory against the delFavoriteAccessory endpoint, sending the same two ids
     * with the same single-attempt retry policy.
     */
    public void delFavoriteAccessory(){
        String url = ReqConst.SERVER_URL + "delFavoriteAccessory";
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseDeleteLikeResponse(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        }) {

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accessory_id", String.valueOf(Commons.accessory.get_idx()));
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    /**
     * Unlike parseResponse, a non-"0" result_code here also shows the server issue toast, and the
     * icon, likeF and Commons.accessory stay liked.
     */
    public void parseDeleteLikeResponse(String response){
        progressBar.setVisibility(View.GONE);
        JSONObject jObject = null;
        try {
            jObject = new JSONObject(response);
            Log.d("response=====> :",jObject.toString());
            String Rcode = jObject.getString("result_code");
            Log.d("Rcode=====> :",Rcode);
            if (Rcode.equals("0")) {
                ImageView likeBtn = findViewById(R.id.btn_like);
                likeBtn.setImageResource(R.drawable.ic_heart);
                likeF=false;
                Commons.accessory.set_like(false);
            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /**
     * The animation is attached with setAnimation before the frame is made visible, so it plays
     * when the frame is next drawn.
     */
    public void toViewPicture(View view){
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
        FrameLayout layout = findViewById(R.id.frame);
        layout.setAnimation(animation);
        ((FrameLayout)findViewById(R.id.frame)).setVisibility(View.VISIBLE);
    }

    /**
     * i is the app bar's vertical offset, which is 0 when fully expanded; percentage = |i| * 100 /
     * range. For example, range 400 and i = -60 give 15, which is at least 10, so the blur fades
     * in. Below 10 the second branch fades it out again.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (mMaxScrollSize == 0)
            mMaxScrollSize = appBarLayout.getTotalScrollRange();

        int currentScrollPercentage = (Math.abs(i) * 100) / mMaxScrollSize;
        Log.d("Percentage+++", String.valueOf(currentScrollPercentage));

        if (currentScrollPercentage >= 10) {
            if (!mIsImageHidden) {
                mIsImageHidden = true;
                ((RealtimeBlurView) findViewById(R.id.real_time_blur_view)).setVisibility(View.VISIBLE);
                ((RealtimeBlurView) findViewById(R.id.real_time_blur_view)).animate().alpha(1.0f).setDuration(500).start();
            }
        } else if (currentScrollPercentage <= 20) {
            if (mIsImageHidden) {
                mIsImageHidden = false;
                ((RealtimeBlurView) findViewById(R.id.real_time_blur_view)).animate().alpha(0.0f).setDuration(500).start();
                ((RealtimeBlurView) findViewById(R.id.real_time_blur_view)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the two shared Commons fields before opening the profile screen; Commons.user, filled
     * with the seller by parseGetPicturesResponse, is left unchanged.
     */
    public void toChat(View view){
        Commons.userlistguide="";
        Commons.animal=null;
        startActivity(new Intent(getApplicationContext(), UserProfileActivity.class));
    }

    /**
     * Same pattern as toViewPicture with the bottom_out animation, hiding the picture frame.
     */
    public void dismissPictureFrame(View view){
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out);
        FrameLayout layout = findViewById(R.id.frame);
        layout.setAnimation(animation);
        ((FrameLayout)findViewById(R.id.frame)).setVisibility(View.GONE);
    }

    /**
     * Raises the quantity by one and redisplays it; the accessory's inventory is not consulted
     * here.
     */
    public void increaseCount(View view){
        count+=1;
        ((TextView)findViewById(R.id.count)).setText(String.valueOf(count));
    }
    /**
     * Clamps at 1: pressing from 1 computes 0, resets to 1, and the label keeps showing 1.
     */
    public void decreaseCount(View view){
        count-=1;
        if(count<1){
            count=1;
        }
        ((TextView)findViewById(R.id.count)).setText(String.valueOf(count));
    }
    /**
     * An inventory of exactly 0 only shows a toast; otherwise a CartItem is built from
     * Commons.accessory with the current count, price in USD and the current time in milliseconds
     * as its date.
     */
    public void addToCart(View view){
        if(Commons.accessory.get_inventory()==0){
            showToast("Inventory is 0.");
        }else{
            CartItem cartItem = new CartItem();
            cartItem.setUser_id(Commons.thisUser.get_idx());
            cartItem.setSeller_id(Commons.accessory.get_userId());
            cartItem.setProduct_id(Commons.accessory.get_idx());
            cartItem.setProduct_name(Commons.accessory.get_name());
            cartItem.setCategory(("accessory"));
            cartItem.setSubcategory(Commons.accessory.get_category());
            cartItem.setPrice(Commons.accessory.get_price());
            cartItem.setUnit("USD");
            Date date = new Date();
            cartItem.setDate(String.valueOf(date.getTime()));
            cartItem.setQuantity(count);
            cartItem.setPicture(Commons.accessory.get_photoUrl());

            // i counts rows visited so the loop can tell when it reaches the last cart row.
            int i =0;
            // set once this product is already in the cart, so it is not inserted again
            boolean found = false;
            // Rows match on product id and category "accessory", so the same id under another
            // category does not match. A matching row is rewritten with its old quantity plus
            // count, e.g. 2 + 3 = 5. The new item is inserted only when the last row is reached
            // without a match. For cart [A, B] where neither matches, i reaches 2 at B and the
            // insert happens once.
            if(dbManager.getCartItems().size()>0){
                for (CartItem item : dbManager.getCartItems()) {
                    ++i;
                    if(item.getProduct_id()==cartItem.getProduct_id() &&  item.getCategory().equals(cartItem.getCategory())){
                        found = true;
                        dbManager.updateCart(item.getId(),String.valueOf(item.getUser_id()),String.valueOf(item.getSeller_id()),String.valueOf(item.getProduct_id()),item.getProduct_name(),item.getCategory(),item.getSubcategory(),String.valueOf(item.getPrice()),item.getUnit(),item.getDate(),String.valueOf(item.getQuantity()+cartItem.getQuantity()),item.getPicture());
                    }else{
                        // getCartItems() is queried again on each check, so this comparison uses
                        // the current row count from the database.
                        if(i==dbManager.getCartItems().size() && !found){
                            dbManager.insertToCart(String.valueOf(cartItem.getUser_id()),String.valueOf(cartItem.getSeller_id()),String.valueOf(cartItem.getProduct_id()),cartItem.getProduct_name(),cartItem.getCategory(),cartItem.getSubcategory(),String.valueOf(cartItem.getPrice()),cartItem.getUnit(),cartItem.getDate(),String.valueOf(cartItem.getQuantity()),cartItem.getPicture());
                        }
                    }
                }
            }else{
                // With an empty cart there is nothing to merge, so the item is inserted directly.
                dbManager.insertToCart(String.valueOf(cartItem.getUser_id()),String.valueOf(cartItem.getSeller_id()),String.valueOf(cartItem.getProduct_id()),cartItem.getProduct_name(),cartItem.getCategory(),cartItem.getSubcategory(),String.valueOf(cartItem.getPrice()),cartItem.getUnit(),cartItem.getDate(),String.valueOf(cartItem.getQuantity()),cartItem.getPicture());
            }

            // The cart screen opens after both the merge and the insert path.
            startActivity(new Intent(getApplicationContext(),CartActivity.class));
        }
    }

    /**
     * Posts only the accessory id; on a network error the spinner is hidden without a toast, so
     * the strip, pager and seller views keep their layout defaults.
     */
    private void getAccessoryPictures(final String accessoryId){
        progressBar.setVisibility(View.VISIBLE);
        String url = ReqConst.SERVER_URL + "accessoryPictures";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("GET OBJECTS!!!", response);
                VolleyLog.v("Response:%n %s", response.toString());
                parseGetPicturesResponse(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accessory_id", accessoryId);
                return params;
            }
        };
        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }


    /**
     * On result_code "0", rebuilds the thumbnail strip, fills the pager and fills the seller views
     * from the "user" object, in that order.
     */
    public void parseGetPicturesResponse(String response){
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject jObject = new JSONObject(response);
            String Rcode = jObject.getString("result_code");
            Log.d("Rcode=====> :",Rcode);
            if (Rcode.equals("0")) {

                final List<ImageView> pageViews = new ArrayList<>();
                final ArrayList<String> pictureList =new ArrayList<>();

                ((LinearLayout) findViewById(R.id.pictureList)).removeAllViews();
                JSONArray pictureArray = jObject.getJSONArray("data");
                for (int i = 0; i < pictureArray.length(); i++) {
                    JSONObject pictureobj = (JSONObject) pictureArray.get(i);
                    pictureList.add(pictureobj.getString("picture_url"));

                    LayoutInflater pictureInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View convertView = pictureInflater.inflate(R.layout.image_list_item, null);
                    RoundedImageView imageView = convertView.findViewById(R.id.picrure);
                    // This local progressBar is the per-thumbnail spinner from the inflated item
                    // and shadows the activity's shared indicator inside this loop.
                    final ProgressBar progressBar =convertView.findViewById(R.id.progressBar);
                    Picasso.with(getApplicationContext())
                            .load(pictureobj.getString("picture_url"))
                            .error(R.drawable.noresult)
                            .placeholder(R.drawable.noresult)
                            .into(imageView, new Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onError() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            });
                    // Tapping any thumbnail shows the full picture frame, the same as
                    // toViewPicture; the pager page is not changed to the tapped picture.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
                            FrameLayout layout = findViewById(R.id.frame);
                            layout.setAnimation(animation);
                            ((FrameLayout)findViewById(R.id.frame)).setVisibility(View.VISIBLE);

                        }
                    });
                    ((LinearLayout) findViewById(R.id.pictureList)).addView(convertView);
                }

                // With exactly one picture the strip is made INVISIBLE, so it keeps its space but
                // shows nothing.
                if(pictureList.size()==1){
                    (findViewById(R.id.pictureList)).setVisibility(View.INVISIBLE);
                }

                // The raw URL list is cached on the accessory; getPictures rebuilds the strip from
                // this list without a request.
                Commons.accessory.set_photoList(pictureList);

                // Brackets and double quotes are stripped before building pager pages, e.g.
                // ["a.jpg"] becomes a.jpg; reassigning the loop variable leaves the cached
                // pictureList untouched.
                for (String url: pictureList) {
                    url = url.replace("[","");
                    url = url.replace("]","");
                    url = url.replace("\"","");
                    ImageView imageView = createPageView(url);
                    pageViews.add(imageView);
                }

                PictureListAdapter adapter = new PictureListAdapter();
                adapter.setData(pageViews);
                pager.setAdapter(adapter);

                // The seller is parsed after the pager is set, so a missing or mistyped key here
                // throws into the catch with the pictures already shown and the seller views
                // unchanged.
                JSONObject userObject = jObject.getJSONObject("user");
                User u = new User();
                u.set_idx(userObject.getInt("member_id"));
                u.set_name(userObject.getString("member_name"));
                u.set_email(userObject.getString("member_email"));
                u.set_address(userObject.getString("member_address"));
                u.set_phone_number(userObject.getString("member_phone"));
                u.set_photoUrl(userObject.getString("member_photo"));
                u.set_registered_time(userObject.getString("member_registered"));

                Commons.user=u;

                Picasso.with(this)
                        .load(Commons.user.get_photoUrl())
                        .error(R.drawable.noresult)
                        .placeholder(R.drawable.noresult)
                        .into(userPicture);

                usernamebox.setText(Commons.user.get_name());
                // The registration time is parsed as a long for DateMain.getDateStr, and the final
                // nine characters of the formatted string are dropped, e.g. a 19-character result
                // keeps its first 10.
                membersincebox.setText(getString(R.string.member_since)+" "+ DateMain.getDateStr(Long.parseLong(Commons.user.get_registered_time())).substring(0,DateMain.getDateStr(Long.parseLong(Commons.user.get_registered_time())).length()-9));
            }





        } catch (JSONException e) {
            // Parse errors are only logged; the shared spinner was already hidden at the top of
            // this method.
            e.printStackTrace();
        }

    }

    /**
     * Each pager page is loaded at the display's full pixel size with centerInside, so the image
     * fits within the screen and keeps its aspect ratio; the display metrics are read again for
     * every page.
     */
    @NonNull
    private ImageView createPageView(String url) {
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width =dm.widthPixels;
        int height =dm.heightPixels;

        Picasso.with(getApplicationContext())
                .load(url)
                .resize(width, height)
                .centerInside()
                .error(R.drawable.noresult)
                .placeholder(R.drawable.noresult)
                .into(imageView);
        return imageView;
    }

    /**
     * Rebuilds the thumbnail strip from the cached Commons.accessory photo list; thumbnails built
     * here get no click listener, unlike those built in parseGetPicturesResponse.
     */
    private void getPictures(){


        ((LinearLayout) findViewById(R.id.pictureList)).removeAllViews();


        for(int i=0; i<Commons.accessory.get_photoList().size(); i++){
            LayoutInflater pictureInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View convertView = pictureInflater.inflate(R.layout.image_list_item, null);
            RoundedImageView imageView = convertView.findViewById(R.id.picrure);
            final ProgressBar progressBar =convertView.findViewById(R.id.progressBar);
            Picasso.with(getApplicationContext())
                    .load(Commons.accessory.get_photoList().get(i))
                    .error(R.drawable.noresult)
                    .placeholder(R.drawable.noresult)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });
            ((LinearLayout) findViewById(R.id.pictureList)).addView(convertView);
        }
    }



}

/*
 * Shows the details of the animal held in Commons.animal, together with its photos, video, owner
 * and ratings, and lets the user like it, remove it from favorites, add it to the cart or open
 * related screens. onCreate fills every view from Commons.animal and Commons.animallistguide, then
 * starts two POST requests through the shared Volley queue: one for the picture gallery and owner,
 * and one that records a view. Volley callbacks pass each JSON response to a parse method that
 * updates the screen and the shared Commons state. Several requests share the loading spinner in
 * progressBar, and likeF tracks whether the animal is currently a favorite.
 */
package com.selvirex.selvirex.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
 * Besides the XML onClick handlers, the activity listens to app bar scrolling so it can fade a
 * blur view in and out.
 */
public class PetDetailInfoActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {

    TextView usernamebox,
            membersincebox,
            addressbox,
            birthdaybox,
            categorybox,
            genderBox,
            racesbox,
            heightbox,
            weightbox,
            websitebox,
            veterinarybox,
            eyesbox,
            foodbox;

    RoundedImageView petVideoThumbnail;
    ImageView petPicture;
    CircleImageView userPicture;
    TextView ratingBox,viewsBox;
    RatingBar ratingBar,ratingBar2;
    RadioButton rdfertile,rdnofertile,rdyesbreeding,rdnobreeding;
    ViewPager pager;
    PageIndicatorView pageIndicatorView;
    /**
     * One spinner is shared by the like, delete-favorite and picture requests; whichever response
     * arrives first hides it.
     */
    AVLoadingIndicatorView progressBar;
    /**
     * Total scroll range of the app bar, used as the divisor in onOffsetChanged; it may still be
     * zero when read in onCreate, so it is read again there.
     */
    private int mMaxScrollSize;
    /**
     * True while the blur view is shown, so the fade animations run only once per crossing of the
     * threshold rather than on every offset change.
     */
    private boolean mIsImageHidden = false;
    /**
     * Mirrors whether the animal is a favorite; set from is_like() in onCreate and set to true
     * after a successful like.
     */
    private boolean likeF = false;
    private DBManager dbManager;
    Toolbar toolbar;
    /**
     * Quantity to add to the cart; it starts at 1 and decreaseCount never lets it go below 1.
     */
    int count = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this and the
        // fullscreen flag come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pet_detail_info);
        toolbar = findViewById(R.id.flexible_example_toolbar);
        // Commons.animal must be set before this activity starts, because onCreate dereferences it
        // from here on.
        toolbar.setTitle(Commons.animal.get_name());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The database is opened here for the cart reads and writes in addToCart.
        dbManager = new DBManager(this);
        dbManager.open();

        pager = findViewById(R.id.viewPager);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        setTitle(Commons.animal.get_name());
        progressBar = findViewById(R.id.loading_bar);
        AppBarLayout appBarLayout = findViewById(R.id.flexible_example_appbar);
        appBarLayout.addOnOffsetChangedListener(this);
        mMaxScrollSize = appBarLayout.getTotalScrollRange();

        usernamebox = findViewById(R.id.user_name);
        membersincebox = findViewById(R.id.member_since);
        addressbox = findViewById(R.id.addressBox);
        birthdaybox = findViewById(R.id.birthdayBox);
        categorybox = findViewById(R.id.categoryBox);
        genderBox = findViewById(R.id.sexBox);
        racesbox = findViewById(R.id.racesBox);
        weightbox = findViewById(R.id.weightBox);
        heightbox = findViewById(R.id.heightBox);
        websitebox = findViewById(R.id.websiteBox);
        foodbox = findViewById(R.id.foodBox);
        eyesbox = findViewById(R.id.eyesBox);
        veterinarybox = findViewById(R.id.veterinaryBox);
        rdfertile = findViewById(R.id.fertile);
        rdnofertile = findViewById(R.id.nonfertile);
        rdyesbreeding = findViewById(R.id.yes_breeding);
        rdnobreeding = findViewById(R.id.no_breeding);
        petVideoThumbnail = findViewById(R.id.petVideoThumbnail);
        petPicture = findViewById(R.id.petPicture);
        userPicture = findViewById(R.id.userPicture);
        ratingBox = findViewById(R.id.rating);
        viewsBox = findViewById(R.id.views);
        ratingBar = findViewById(R.id.ratingbar);
        ratingBar2 = findViewById(R.id.ratingbar2);
        ratingBar.setRating(Commons.animal.get_ratings());
        ratingBar2.setRating(Commons.animal.get_ratings());
        ratingBox.setText(String.valueOf(Commons.animal.get_ratings()));
        viewsBox.setText(String.valueOf(Commons.animal.get_views()) + " " + getString(R.string.views));

        // The heart icon and likeF are initialised together, so later taps on btn_like know
        // whether to like or ask to remove.
        if (Commons.animal.is_like()){
            ((ImageView)findViewById(R.id.btn_like)).setImageResource(R.drawable.ic_like);
            likeF = true;
        }
        else{
            ((ImageView)findViewById(R.id.btn_like)).setImageResource(R.drawable.ic_heart);
            likeF = false;
        }

        Log.d("ANIMALLIST2", Commons.animallistguide);
        // Commons.animallistguide records which list opened this screen; only "marketanimals"
        // shows the quantity and add-to-cart row.
        if (Commons.animallistguide.equals("marketanimals"))
            ((LinearLayout)findViewById(R.id.lyt_add_to_cart)).setVisibility(View.VISIBLE);

        // The chat button is hidden for the user's own animals and when the screen was reached
        // from a chat.
        if (Commons.animallistguide.equals("useranimals") || Commons.userlistguide.equals("chat")){
            ((ImageView)findViewById(R.id.btn_chat)).setVisibility(View.GONE);
        }

        // Each image load hides its own ProgressBar on both success and error; these local
        // ProgressBar variables are separate views from the progressBar field.
        Picasso.with(this).load(Commons.animal.get_photoUrl())
                .error(R.drawable.noresult)
                .placeholder(R.drawable.noresult)
                .into(petPicture, new Callback() {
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

        // The video mark overlay appears only when the thumbnail loads successfully; on error just
        // the spinner is hidden.
        Picasso.with(this).load(Commons.animal.get_videoThumbUrl())
                .error(R.drawable.noresult)
                .placeholder(R.drawable.noresult)
                .into(petVideoThumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        ProgressBar progressBar = findViewById(R.id.progressBar_thumb);
                        progressBar.setVisibility(View.INVISIBLE);
                        ImageView videomark = findViewById(R.id.videomark);
                        videomark.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        ProgressBar progressBar = findViewById(R.id.progressBar_thumb);
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });

        // The video page is loaded now, although its frame stays hidden until toVideoPlay;
        // playback still needs a user gesture because of the setting below.
        final WebView videoWebView = findViewById(R.id.video);
        videoWebView.setWebViewClient(new WebViewClient());
        videoWebView.getSettings().setJavaScriptEnabled(true);
        videoWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        videoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        videoWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);
        videoWebView.setWebChromeClient(new WebChromeClient());
        videoWebView.loadUrl(Commons.animal.get_videoUrl());


        addressbox.setText(Commons.animal.get_address());
        birthdaybox.setText(getString(R.string.date_of_birth) + ":\n" + Commons.animal.get_birthday());

        // Any value other than "male" or "female" leaves the gender box with its layout text.
        if (Commons.animal.get_sex().equals("male"))
            genderBox.setText(getString(R.string.sex) + ":\n" + getString(R.string.male));
        else if (Commons.animal.get_sex().equals("female"))
            genderBox.setText(getString(R.string.sex) + ":\n" + getString(R.string.female));

        categorybox.setText(getString(R.string.category) + ":\n" + Commons.animal.get_category());
        racesbox.setText(getString(R.string.races) + ":\n" + Commons.animal.get_races());
        foodbox.setText(getString(R.string.favorite_food) + ":\n" + Commons.animal.get_fav_food());
        weightbox.setText(getString(R.string.weight) + ":\n" + String.valueOf(Commons.animal.get_weight()) + "kg");
        heightbox.setText(getString(R.string.height) + ":\n" + String.valueOf(Commons.animal.get_height()) + "Cm");
        eyesbox.setText(getString(R.string.eyes_info) + ":\n" + Commons.animal.get_eyes());
        veterinarybox.setText(getString(R.string.veterinary_info) + ":\n" + Commons.animal.get_veterinary());
        websitebox.setText(Commons.animal.get_websiteUrl());

        // The radio pair is display only: the matching button is checked and the other is
        // disabled. Any value other than "fertile" counts as not fertile.
        if (Commons.animal.get_fertile().equals("fertile")){
            rdfertile.setChecked(true);
            rdnofertile.setEnabled(false);
        } else {
            rdnofertile.setChecked(true);
            rdfertile.setEnabled(false);
        }
        // Breeding works the same way: only "yes" checks the yes button; every other value checks
        // no.
        if (Commons.animal.get_breeding().equals("yes")){
            rdyesbreeding.setChecked(true);
            rdnobreeding.setEnabled(false);
        } else {
            rdnobreeding.setChecked(true);
            rdyesbreeding.setEnabled(false);
        }

        // In the favorites list, the delete button replaces the like button.
        if (Commons.animallistguide.equals("favorites")){
            ((ImageView)findViewById(R.id.btn_delete)).setVisibility(View.VISIBLE);
            ((ImageView)findViewById(R.id.btn_like)).setVisibility(View.GONE);
        }

        // Price and inventory appear only when the app is in market mode and this animal is marked
        // for the market, e.g. price 120 shows "$120".
        if (Commons.inMarket && Commons.animal.is_market()){
            ((LinearLayout)findViewById(R.id.lyt_price)).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.priceBox)).setText("$" + String.valueOf(Commons.animal.get_price()));
            ((TextView)findViewById(R.id.inventoryBox)).setText("Inv# " + String.valueOf(Commons.animal.get_inventory()));
        }

        setupUI(findViewById(R.id.activity), this);

        // The two requests run independently; the picture response fills the gallery and owner
        // fields, and the view response only logs its result.
        getAnimalPictures(String.valueOf(Commons.animal.get_idx()));
        viewAnimal();
    }

    /**
     * RateActivity gets only the category; the animal itself is taken from shared state, not from
     * the intent.
     */
    public void addRating(View view){
        Intent i = new Intent(getApplicationContext(), RateActivity.class);
        i.putExtra("category", "animal");
        startActivity(i);
        // Passing 0 for both animations opens the next screen with no transition.
        overridePendingTransition(0, 0);
    }

    public void viewRatings(View view){
        Intent i = new Intent(getApplicationContext(), RatingListActivity.class);
        i.putExtra("category", "animal");
        startActivity(i);
        overridePendingTransition(0, 0);
    }

    /**
     * A tap on the heart likes the animal when it is not a favorite; otherwise it goes to the
     * remove dialog, which only appears in the favorites list, so elsewhere a second tap does
     * nothing.
     */
    public void likeAnimal(View view){
        if (!likeF){
            likeAnimal();
        } else {
            showDelFavoriteAlert();
        }

    }

    /**
     * Sends the current user and animal ids to likeAnimal; the spinner stays visible until
     * parseResponse or the error listener hides it.
     */
    private void likeAnimal() {
        progressBar.setVisibility(View.VISIBLE);
        String req_url = ReqConst.SERVER_URL + "likeAnimal";
        StringRequest req = new StringRequest(Request.Method.POST, req_url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);
                        VolleyLog.v("Response:%n %s", response.toString());

                        parseResponse(response);

                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                showToast(getString(R.string.server_issue));
                progressBar.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The server receives both ids as strings; Volley form-encodes this map as the
                // POST body.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                params.put("animal_id", String.valueOf(Commons.animal.get_idx()));

                return params;

            }

        };

        // set retry policy
        // A 60-second timeout with 0 retries means a failed POST is never resent automatically.
        // This avoids a duplicate like being sent.
        RetryPolicy policy = new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        SelvirexApp.getInstance().addToRequestQueue(req,req_url);
    }

    /**
     * Hides the spinner first, so it goes away even when parsing fails.
     */
    public void parseResponse(String response) {
        progressBar.setVisibility(View.GONE);
        JSONObject jObj;
        try {
            jObj = new JSONObject(response);
            String Rcode = jObj.getString("result_code");
            // Only result code "0" changes the icon and likeF; any other code leaves the screen as
            // it was and shows no message.
            if (Rcode.equals("0")){
                showToast(getString(R.string.save_favorite));
                ((ImageView)findViewById(R.id.btn_like)).setImageResource(R.drawable.ic_like);
                likeF = true;
            }

        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    public void deletePet(View view){
        showDelFavoriteAlert();
    }

    /**
     * The confirm dialog is built only when this screen came from the favorites list.
     */
    private void showDelFavoriteAlert(){
        if (Commons.animallistguide.equals("favorites")){
            AlertDialog.Builder builder = new AlertDialog.Builder(PetDetailInfoActivity.this);
            builder.setTitle(getString(R.string.warning))
                    .setIcon(R.drawable.ic_info_black)
                    .setMessage(getString(R.string.are_you_sure_remove_favorite))
                    .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        // The negative button carries the "yes" label and performs the removal;
                        // the dialog closes right after the request is queued.
                        public void onClick(DialogInterface dialog, int id) {
                            delFavoriteAnimal();
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        // The positive button carries the "no" label and just closes the dialog.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }

    /**
     * Posts the animal and user ids to delFavoriteAnimal; the result is handled in
     * parseDelFavoriteAnimalResponse.
     */
    public void delFavoriteAnimal()
    {
        String req_url = ReqConst.SERVER_URL + "delFavoriteAnimal";
        progressBar.setVisibility(View.VISIBLE);
        StringRequest req = new StringRequest(Request.Method.POST, req_url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);
                        VolleyLog.v("Response:%n %s", response.toString());

                        parseDelFavoriteAnimalResponse(response);
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("animal_id", String.valueOf(Commons.animal.get_idx()));
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));

                return params;

            }

        };

        // set retry policy
        // No retries are used, so the delete request is sent at most once per confirmation.
        RetryPolicy policy = new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        SelvirexApp.getInstance().addToRequestQueue(req,req_url);
    }

    /**
     * On result code "0" the activity closes after a toast; any other code, or malformed JSON,
     * shows the server issue message and keeps the screen open.
     */
    public void parseDelFavoriteAnimalResponse(String response) {
        progressBar.setVisibility(View.GONE);
        JSONObject jObj;
        try {
            jObj = new JSONObject(response);
            Log.d("response=====> :", jObj.toString());
            String Rcode = jObj.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            if (Rcode.equals("0")){
                showToast(getString(R.string.deleted));
                finish();
            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }



    }

    /**
     * The picture and video actions share one frame: this one slides it in with the video view
     * shown, while toViewPicture hides the video view inside it.
     */
    public void toVideoPlay(View view){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
        ((FrameLayout)findViewById(R.id.frame)).setAnimation(anim);
        ((FrameLayout)findViewById(R.id.frame)).setVisibility(View.VISIBLE);
        ((FrameLayout)findViewById(R.id.frame)).findViewById(R.id.video).setVisibility(View.VISIBLE);

    }

    /**
     * Slides the shared frame out and hides it, whichever content it was showing.
     */
    public void dismissVideoFrame(View view){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out);
        ((FrameLayout)findViewById(R.id.frame)).setAnimation(anim);
        ((FrameLayout)findViewById(R.id.frame)).setVisibility(View.GONE);

    }

    public void toViewPicture(View view){
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_in);
        ((FrameLayout)findViewById(R.id.frame)).setAnimation(anim);
        ((FrameLayout)findViewById(R.id.frame)).setVisibility(View.VISIBLE);
        ((FrameLayout)findViewById(R.id.frame)).findViewById(R.id.video).setVisibility(View.GONE);
    }

    /**
     * No extras are passed, so the location screen has to read the animal from shared state.
     */
    public void toLoc(View view){
        Intent intent = new Intent(getApplicationContext(), PetLocationActivity.class);
        startActivity(intent);
    }

    /**
     * Turns the scroll offset into a percentage of the range, e.g. offset -30 with range 200 gives
     * 30 * 100 / 200 = 15, which is at least 10, so the blur fades in.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (mMaxScrollSize == 0)
            mMaxScrollSize = appBarLayout.getTotalScrollRange();

        // verticalOffset is zero or negative while collapsing, so its absolute value is used;
        // integer division truncates, e.g. 19 of 200 gives 9.
        int percentage = (Math.abs(verticalOffset)) * 100 / mMaxScrollSize;
        Log.d("Percentage+++", String.valueOf(percentage));

        // Because the first test catches 10 and above, the else branch runs only below 10, where
        // the blur fades out and is hidden.
        if (percentage >= 10) {
            if (!mIsImageHidden) {
                mIsImageHidden = true;
                ((RealtimeBlurView)findViewById(R.id.real_time_blur_view)).setVisibility(View.VISIBLE);
                ((RealtimeBlurView)findViewById(R.id.real_time_blur_view)).animate().alpha(1f).setDuration(500).start();
            }
        } else if (percentage <= 20) {
            if (mIsImageHidden) {
                mIsImageHidden = false;

                ((RealtimeBlurView)findViewById(R.id.real_time_blur_view)).animate().alpha(0f).setDuration(500).start();
                ((RealtimeBlurView)findViewById(R.id.real_time_blur_view)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * userlistguide is cleared before the profile opens, so it no longer reads "chat" once the
     * profile screen starts.
     */
    public void toChat(View view){
        Commons.userlistguide = "";
        Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
        startActivity(intent);
    }

    public void increaseCount(View view){
        count++;
        ((TextView)findViewById(R.id.count)).setText(String.valueOf(count));
    }

    /**
     * Clamping keeps the quantity at 1 or more, e.g. 1 minus 1 gives 0, which is raised back to 1.
     */
    public void decreaseCount(View view){
        count--;
        if (count < 1) count = 1;

        ((TextView)findViewById(R.id.count)).setText(String.valueOf(count));
    }

    /**
     * Builds a cart row from the animal and the chosen quantity, then merges it into the local
     * cart and opens the cart screen.
     */
    public void addToCart(View view){
        // The check compares only against zero; a count larger than the inventory is still
        // accepted.
        if (Commons.animal.get_inventory() == 0){
            showToast("Inventory is 0.");
            return;
        }
        CartItem cartItem = new CartItem();
        cartItem.setUser_id(Commons.thisUser.get_idx());
        cartItem.setSeller_id(Commons.animal.get_userId());
        cartItem.setProduct_id(Commons.animal.get_idx());
        cartItem.setProduct_name(Commons.animal.get_name());
        cartItem.setCategory("animal");
        cartItem.setSubcategory(Commons.animal.get_category());
        cartItem.setPrice(Commons.animal.get_price());
        cartItem.setUnit("USD");
        // The date is stored as epoch milliseconds in string form.
        Date date = new Date();
        String dateStr = String.valueOf(date.getTime());
        cartItem.setDate(dateStr);
        cartItem.setQuantity(count);
        cartItem.setPicture(Commons.animal.get_photoUrl());

        // i counts how many stored items have been checked, so the last one can be recognised
        // inside the loop.
        int i = 0;
        // set once the item is already in the cart, so it is not inserted again
        boolean found = false;
        // With an empty cart the new row is inserted directly in the else branch below.
        if (dbManager.getCartItems().size() > 0){

            for (CartItem storedItem: dbManager.getCartItems()){
                i ++;
                // A stored row matches when product id and category both agree; the quantities are
                // then added, e.g. 2 stored plus count 3 gives 5, and every other field keeps its
                // stored value.
                if (storedItem.getProduct_id() == cartItem.getProduct_id() &&
                        storedItem.getCategory().equals(cartItem.getCategory())){
                    found = true;
                    dbManager.updateCart(storedItem.getId(),
                            String.valueOf(storedItem.getUser_id()),
                            String.valueOf(storedItem.getSeller_id()),
                            String.valueOf(storedItem.getProduct_id()),
                            storedItem.getProduct_name(),
                            storedItem.getCategory(),
                            storedItem.getSubcategory(),
                            String.valueOf(storedItem.getPrice()),
                            storedItem.getUnit(),
                            storedItem.getDate(),
                            String.valueOf(storedItem.getQuantity() + cartItem.getQuantity()),
                            storedItem.getPicture());
                } else {
                    // An insert happens only at the last stored row and only if no earlier row
                    // matched, e.g. with three rows and no match it is added once, at i == 3.
                    if (i == dbManager.getCartItems().size() && !found){
                        dbManager.insertToCart(String.valueOf(cartItem.getUser_id()),
                                String.valueOf(cartItem.getSeller_id()),
                                String.valueOf(cartItem.getProduct_id()),
                                cartItem.getProduct_name(),
                                cartItem.getCategory(),
                                cartItem.getSubcategory(),
                                String.valueOf(cartItem.getPrice()),
                                cartItem.getUnit(),
                                cartItem.getDate(),
                                String.valueOf(cartItem.getQuantity()),
                                cartItem.getPicture());
                    }

                }
            }
        } else {
            dbManager.insertToCart(String.valueOf(cartItem.getUser_id()),
                        String.valueOf(cartItem.getSeller_id()),
                        String.valueOf(cartItem.getProduct_id()),
                        cartItem.getProduct_name(),
                        cartItem.getCategory(),
                        cartItem.getSubcategory(),
                        String.valueOf(cartItem.getPrice()),
                        cartItem.getUnit(),
                        cartItem.getDate(),
                        String.valueOf(cartItem.getQuantity()),
                        cartItem.getPicture());
        }


        // The cart screen opens after any insert or update, but not after the zero-inventory
        // return.
        Intent cartIntent = new Intent(getApplicationContext(), CartActivity.class);
        startActivity(cartIntent);
    }



    /**
     * Requests the gallery and owner data for the given animal id; on a network error only the
     * spinner is hidden.
     */
    private void getAnimalPictures(final String animal_id) {
        progressBar.setVisibility(View.VISIBLE);
        String req_url = ReqConst.SERVER_URL + "animalPictures";
        StringRequest req = new StringRequest(Request.Method.POST, req_url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);
                        VolleyLog.v("Response:%n %s", response.toString());

                        parseAnimalPicturesResponse(response);
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
                progressBar.setVisibility(View.GONE);
            }
        }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("animal_id", animal_id);

                return params;

            }

        };

        // set retry policy
        // The picture request is also sent at most once. On failure, the spinner is hidden without
        // any message.
        RetryPolicy policy = new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        SelvirexApp.getInstance().addToRequestQueue(req,req_url);
    }

    /**
     * Reads the picture URLs and the owner object from one response; a JSON error is only printed,
     * so the gallery and owner fields can be left empty without a message.
     */
    public void parseAnimalPicturesResponse(String response) {
        progressBar.setVisibility(View.GONE);
        JSONObject jObj;
        try {
            jObj = new JSONObject(response);

            String Rcode = jObj.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            if (Rcode.equals("0")) {
                List<ImageView> lstPageView = new ArrayList<>();
                ArrayList<String> lstPic = new ArrayList<>();
                JSONArray jsonArray = jObj.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i ++){
                    JSONObject pictureObj = (JSONObject) jsonArray.get(i);
                    String picture_url = pictureObj.getString("picture_url");
                    lstPic.add(picture_url);
                }
                // The raw URL list is stored on the shared animal before the brackets and quotes
                // are stripped below.
                Commons.animal.set_photoList(lstPic);
                // The "more" label counts the pictures beyond the first, e.g. 4 pictures show 3,
                // while 1 or 0 pictures show 0.
                int pictureCount = lstPic.size();
                if ((pictureCount - 1) > 0)
                    pictureCount = pictureCount - 1;
                else
                    pictureCount = 0;

                ((TextView)findViewById(R.id.more)).setText(getString(R.string.more_pics) + " " + String.valueOf(pictureCount));

                // Every '[', ']' and '"' is removed from each URL before it is loaded into a page.
                for (String picture_url: lstPic){
                    Log.d("PIC!!!", picture_url);
                    lstPageView.add(createPageView(picture_url
                            .replace("[", "")
                            .replace("]", "")
                            .replace("\"", "")));
                }

                // The adapter receives the ready-made image views in server order, one page each.
                PictureListAdapter pictureListAdapter = new PictureListAdapter();
                pictureListAdapter.setData(lstPageView);
                pager.setAdapter(pictureListAdapter);

                // The owner is read after the pager is set, so if "user" is missing the pictures
                // still appear but the owner fields stay empty.
                JSONObject userObj = jObj.getJSONObject("user");
                User retrievedUser = new User();
                retrievedUser.set_idx(userObj.getInt("member_id"));
                retrievedUser.set_name(userObj.getString("member_name"));
                retrievedUser.set_email(userObj.getString("member_email"));
                retrievedUser.set_address(userObj.getString("member_address"));
                retrievedUser.set_phone_number(userObj.getString("member_phone"));
                retrievedUser.set_photoUrl(userObj.getString("member_photo"));
                retrievedUser.set_registered_time(userObj.getString("member_registered"));
                // The owner is stored in the shared Commons.user, replacing any earlier value.
                Commons.user = retrievedUser;

                Picasso.with(this).load(Commons.user.get_photoUrl())
                        .error(R.drawable.noresult)
                        .placeholder(R.drawable.noresult)
                        .into(userPicture, new Callback() {
                            @Override
                            public void onSuccess() {
                                ProgressBar progressBar = findViewById(R.id.progressBar);
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError() {
                                ProgressBar progressBar = findViewById(R.id.progressBar);
                                progressBar.setVisibility(View.INVISIBLE);
                            }
                        });
                usernamebox.setText(Commons.user.get_name());
                // The registration time is parsed as epoch milliseconds, formatted by DateMain,
                // and its last 9 characters are dropped.
                membersincebox.setText(getString(R.string.member_since) + " " +
                        DateMain.getDateStr(Long.parseLong(Commons.user.get_registered_time())).substring(0, DateMain.getDateStr(Long.parseLong(Commons.user.get_registered_time())).length() - 9));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private ImageView createPageView(String picUrl) {
        final ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        Picasso.with(getApplicationContext())
                .load(picUrl)
                .resize(width, height)
                .centerInside()
                .error(R.drawable.noresult)
                .placeholder(R.drawable.noresult)
                .into(imageView);

        return imageView;
    }

    /**
     * Posts the animal id to viewAnimal once per onCreate; the spinner is not used and errors are
     * only logged.
     */
    private void viewAnimal()
    {
        String req_url = ReqConst.SERVER_URL + "viewAnimal";
        StringRequest req = new StringRequest(Request.Method.POST, req_url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);
                        VolleyLog.v("Response:%n %s", response.toString());

                        parseViewAnimalResponse(response);
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("debug", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("animal_id", String.valueOf(Commons.animal.get_idx()));
                return params;

            }

        };

        // set retry policy
        // View counting sends one request per screen open. Errors are only logged, and a success
        // changes nothing on screen.
        RetryPolicy policy = new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        req.setRetryPolicy(policy);

        SelvirexApp.getInstance().addToRequestQueue(req,req_url);
    }

    /**
     * Parses and logs the result code; a code of "0" leads to no further action, and malformed
     * JSON is only printed.
     */
    public void parseViewAnimalResponse(String response) {
        JSONObject jObj;
        try {
            jObj = new JSONObject(response);
            Log.d("RESPONSE=====> :", jObj.toString());
            String Rcode = jObj.getString("result_code");
            Log.d("Rcode=====> :", Rcode);

            if (Rcode.equals("0")){

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

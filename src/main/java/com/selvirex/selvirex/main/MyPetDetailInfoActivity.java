/*
 * Shows one pet taken from the shared Commons.animal record and lets its owner delete it, put it
 * up for sale, or take it off sale. onCreate fills every view from that record, starts the photo
 * and thumbnail loads, loads the video page, and then asks the server for the picture list, which
 * parseAnimalPicturesResponse turns into ViewPager pages. Each server action follows the same
 * path: a method shows the loading bar and posts a form to ReqConst.SERVER_URL plus an action
 * name, then a parse method hides the bar and acts on result_code, where "0" means success.
 * Commons.animal must be set before this screen starts, and the sale methods write its market flag
 * back.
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
import android.widget.EditText;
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
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.adapters.PictureListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.github.mmin18.widget.RealtimeBlurView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.rd.PageIndicatorView;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also listens to the collapsing app bar's offset, so it can fade a blur view over the header once
 * the bar has scrolled at least 10 percent of its range.
 */
public class MyPetDetailInfoActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener{

    ImageView petPicture;
    RoundedImageView petVideoThumbnail;
    TextView addressbox, birthdaybox, genderBox, categorybox, racesbox, weightbox, heightbox, websitebox, foodbox, eyesbox, veterinarybox, ratingBox, viewsBox, toMarketButton;
    RadioButton rdfertile, rdnofertile, rdyesbreeding, rdnobreeding;
    RatingBar ratingBar, ratingBar2;
    /**
     * Full scroll range of the app bar in pixels, used as the divisor in onOffsetChanged; it is
     * read again there while it is still 0.
     */
    private int mMaxScrollSize;
    /**
     * True while the blur view is shown, so each scroll event starts the fade animation only once
     * per change of state.
     */
    private boolean mIsImageHidden = false;
    /**
     * Local like state that only selects the heart icon; no request is sent when it changes.
     */
    private boolean likeF = false;
    EditText priceBox, inventoryBox;

    Toolbar toolbar;
    ViewPager pager;
    PageIndicatorView pageIndicatorView;

    AVLoadingIndicatorView progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the no-title and fullscreen
        // flags come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pet_detail_info);
        // Publishes this instance in the shared Commons field so other code can reach the open
        // screen.
        Commons.myPetDetailInfoActivity = this;

        toolbar = findViewById(R.id.flexible_example_toolbar);
        // Every value shown below is read from Commons.animal, so that record must not be null
        // when this activity starts.
        toolbar.setTitle(Commons.animal.get_name());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        pager = findViewById(R.id.viewPager);
        pageIndicatorView = findViewById(R.id.pageIndicatorView);
        setTitle(Commons.animal.get_name());

        progressBar = findViewById(R.id.loading_bar);

        AppBarLayout appbar = findViewById(R.id.flexible_example_appbar);
        appbar.addOnOffsetChangedListener(this);
        // Before the first layout pass this range may still be 0; onOffsetChanged reads it again
        // in that case instead of dividing by 0.
        mMaxScrollSize = appbar.getTotalScrollRange();

        addressbox = findViewById(R.id.addressBox);
        birthdaybox = findViewById(R.id.birthdayBox);
        genderBox = findViewById(R.id.sexBox);
        categorybox = findViewById(R.id.categoryBox);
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
        toMarketButton = findViewById(R.id.btn_to_market);

        petVideoThumbnail = findViewById(R.id.petVideoThumbnail);
        petPicture = findViewById(R.id.petPicture);
        ratingBox = findViewById(R.id.rating);
        viewsBox = findViewById(R.id.views);
        ratingBar = findViewById(R.id.ratingbar);
        ratingBar2 = findViewById(R.id.ratingbar2);
        ratingBar.setRating(Commons.animal.get_ratings());
        ratingBar2.setRating(Commons.animal.get_ratings());
        ratingBox.setText(String.valueOf(Commons.animal.get_ratings()));
        viewsBox.setText(String.valueOf(Commons.animal.get_views()) + " Views");

        priceBox = findViewById(R.id.edt_price);
        inventoryBox = findViewById(R.id.edt_inventory);
        // Both boxes are prefilled only when the stored value is above 0, so an unpriced pet opens
        // with empty boxes rather than "0" or "0.0".
        if (Commons.animal.get_price() > 0) {
            priceBox.setText(String.valueOf(Commons.animal.get_price()));
        }
        if (Commons.animal.get_inventory() > 0) {
            inventoryBox.setText(String.valueOf(Commons.animal.get_inventory()));
        }

        // A pet already on the market gets the update label; parseResponse and
        // parseRemoveMarketResponse switch this label later.
        if (Commons.animal.is_market()) {
            toMarketButton.setText(getString(R.string.update_sale));
        }

        // Picasso loads asynchronously, and the callback hides the photo's own spinner on both
        // success and error, so the spinner never stays up after the load ends.
        Picasso.with(this)
                .load(Commons.animal.get_photoUrl())
                .error(R.drawable.noresult)
                .placeholder(R.drawable.noresult)
                .into(petPicture, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        ((ProgressBar)findViewById(R.id.progressBar_pet)).setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        ((ProgressBar)findViewById(R.id.progressBar_pet)).setVisibility(View.INVISIBLE);
                    }
                });

        // The play mark over the thumbnail appears only when the thumbnail loads; on error only
        // the spinner is hidden.
        Picasso.with(this)
                .load(Commons.animal.get_videoThumbUrl())
                .error(R.drawable.noresult)
                .placeholder(R.drawable.noresult)
                .into(petVideoThumbnail, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        ((ProgressBar)findViewById(R.id.progressBar_thumb)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.videomark)).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        ((ProgressBar)findViewById(R.id.progressBar_thumb)).setVisibility(View.INVISIBLE);
                    }
                });

        // The video page is loaded now, although its frame stays hidden until toVideoPlay shows
        // it.
        final WebView videoWebView = findViewById(R.id.video);
        videoWebView.setWebViewClient(new WebViewClient());

        videoWebView.getSettings().setJavaScriptEnabled(true);
        videoWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        videoWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // JavaScript is enabled for the video page, but playback still waits for a tap because of
        // the user-gesture setting.
        videoWebView.getSettings().setMediaPlaybackRequiresUserGesture(true);

        videoWebView.setWebChromeClient(new WebChromeClient());
        videoWebView.loadUrl(Commons.animal.get_videoUrl());

        addressbox.setText(Commons.animal.get_address());
        birthdaybox.setText(getString(R.string.date_of_birth) + ":\n" + Commons.animal.get_birthday());
        // Only the exact strings "male" and "female" are matched; any other value leaves the sex
        // box with the text from the layout.
        if (Commons.animal.get_sex().equals("male")) {
            genderBox.setText(getString(R.string.sex) + ":\n" + getString(R.string.male));
        } else if (Commons.animal.get_sex().equals("female")) {
            genderBox.setText(getString(R.string.sex) + ":\n" + getString(R.string.female));
        }
        categorybox.setText(getString(R.string.category) + ":\n" + Commons.animal.get_category());
        racesbox.setText(getString(R.string.races) + ":\n" + Commons.animal.get_races());
        foodbox.setText(getString(R.string.favorite_food) + ":\n" + Commons.animal.get_fav_food());
        weightbox.setText(getString(R.string.weight) + ":\n" + String.valueOf(Commons.animal.get_weight()) + "kg");
        heightbox.setText(getString(R.string.height) + ":\n" + String.valueOf(Commons.animal.get_height()) + "Cm");
        eyesbox.setText(getString(R.string.eyes_info) + ":\n" + Commons.animal.get_eyes());
        veterinarybox.setText(getString(R.string.veterinary_info) + ":\n" + Commons.animal.get_veterinary());
        websitebox.setText(Commons.animal.get_websiteUrl());

        // Any value other than "fertile" counts as not fertile, and the unchosen button is
        // disabled so the pair only shows the stored state.
        if (Commons.animal.get_fertile().equals("fertile")) {
            rdfertile.setChecked(true);
            rdnofertile.setEnabled(false);
        } else {
            rdnofertile.setChecked(true);
            rdfertile.setEnabled(false);
        }

        // In the same way, any value other than "yes" shows as no breeding.
        if (Commons.animal.get_breeding().equals("yes")) {
            rdyesbreeding.setChecked(true);
            rdnobreeding.setEnabled(false);
        } else {
            rdnobreeding.setChecked(true);
            rdyesbreeding.setEnabled(false);
        }

        LinearLayout ratingLayout = findViewById(R.id.ratingLayout);
        ratingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating screen gets only the "animal" category as an extra and takes the rest
                // from shared state.
                Intent intent = new Intent(getApplicationContext(), RatingListActivity.class);
                intent.putExtra("category", "animal");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        // The market controls appear only while Commons.inMarket is set and the current user's
        // account status is exactly "completed".
        if (Commons.inMarket && Commons.thisUser.get_acc_status().equals("completed")) {
            ((FrameLayout) findViewById(R.id.marketFrame)).setVisibility(View.VISIBLE);
        }


        // The price summary appears only for a pet that is already on the market, and it shows the
        // stored price with a "$" prefix and the stored inventory.
        if (Commons.inMarket && Commons.animal.is_market()) {
            ((LinearLayout)findViewById(R.id.lyt_price)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.priceBox)).setText("$" + String.valueOf(Commons.animal.get_price()));
            ((TextView) findViewById(R.id.inventoryBox)).setText(getString(R.string.inv_) + " " + String.valueOf(Commons.animal.get_inventory()));
        }

        setupUI(findViewById(R.id.activity), this);

        // The picture list request is started last, after every view it updates has been looked
        // up.
        getAnimalPictures(String.valueOf(Commons.animal.get_idx()));
    }

    /**
     * Opens the rating form for this pet with the "animal" category; the transition is turned off
     * so the screen changes without animation.
     */
    public void addRating(View v) {
        Intent intent = new Intent(getApplicationContext(), RateActivity.class);
        intent.putExtra("category", "animal");
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Does the same thing as the click listener on the rating layout in onCreate.
     */
    public void viewRatings(View v) {
        Intent intent = new Intent(getApplicationContext(), RatingListActivity.class);
        intent.putExtra("category", "animal");
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * The video and the picture viewer share one frame; this shows the frame with a slide-up
     * animation and makes the video web view inside it visible.
     */
    public void toVideoPlay(View v) {
        Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bottom_in);

        ((FrameLayout)findViewById(R.id.frame)).setAnimation(bottomUp);
        ((FrameLayout)findViewById(R.id.frame)).setVisibility(View.VISIBLE);
        ((View)findViewById(R.id.frame).findViewById(R.id.video)).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the whole shared frame, which closes both the video and the picture view.
     */
    public void dismissVideoFrame(View v) {
        Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bottom_out);

        ((FrameLayout)findViewById(R.id.frame)).setAnimation(bottomDown);
        ((FrameLayout)findViewById(R.id.frame)).setVisibility(View.GONE);
    }

    /**
     * Shows the same frame as toVideoPlay but hides the video web view, so only the picture
     * content stays visible.
     */
    public void toViewPicture(View v) {
        Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.bottom_in);

        ((FrameLayout)findViewById(R.id.frame)).setAnimation(bottomUp);
        ((FrameLayout)findViewById(R.id.frame)).setVisibility(View.VISIBLE);
        ((View)findViewById(R.id.frame).findViewById(R.id.video)).setVisibility(View.GONE);
    }

    /**
     * Asks for confirmation first, and delAnimal runs only from the button labelled yes; the
     * button labelled no only closes the dialog.
     */
    public void deletePet(View v) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.warning))
                .setIcon(R.drawable.ic_info_black)
                .setMessage(getString(R.string.are_you_sure_delete_animal))
                .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delAnimal();
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    /**
     * Posts the pet's id to the delAnimal action; the screen stays open until
     * parseDelAnimalResponse sees success.
     */
    public void delAnimal() {
        String url = ReqConst.SERVER_URL + "delAnimal";

        progressBar.setVisibility(View.VISIBLE);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);
                        VolleyLog.v("Response:%n %s", response.toString());
                        parseDelAnimalResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("debug", error.toString());
                        // A network failure hides the loading bar and shows the server issue
                        // message; the pet record is left unchanged.
                        progressBar.setVisibility(View.GONE);
                        showToast(getString(R.string.server_issue));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                params.put("animal_id", String.valueOf(Commons.animal.get_idx()));
                return params;
            }
        };
        // A retry count of 0 means Volley sends the request only once and reports a failure after
        // Constants.VOLLEY_TIME_OUT without retrying.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SelvirexApp.getInstance().addToRequestQueue( postRequest, url );
    }

    /**
     * Hides the loading bar first so it goes away on every path, including bad JSON.
     */
    public void parseDelAnimalResponse(String response) {
        progressBar.setVisibility(View.GONE);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(response);
            Log.d("response=====> :", jsonObj.toString());
            String rcode = jsonObj.getString("result_code");
            Log.d("Rcode=====> :", rcode);
            // Only result_code "0" closes the screen with finish(); any other code or unreadable
            // JSON shows the server issue message and keeps the screen open.
            if (rcode.equals("0")) {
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
     * Flips likeF and swaps the icon to match, so two taps bring back the starting icon.
     */
    public void likeAnimal(View v) {
        if (likeF) {
            ((ImageView)findViewById(R.id.btn_like)).setImageResource(R.drawable.ic_heart);
            likeF = false;
        } else {
            ((ImageView)findViewById(R.id.btn_like)).setImageResource(R.drawable.ic_like);
            likeF = true;
        }
    }

    /**
     * Opens the picture editor without extras.
     */
    public void editAnimalInfo(View v) {
        Intent intent = new Intent(getApplicationContext(), EditAnimalPicturesActivity.class);
        startActivity(intent);
    }

    /**
     * Turns the app bar offset into a percentage of the full range; for example, an offset of -30
     * with a range of 200 gives 30 * 100 / 200 = 15, which shows the blur.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (mMaxScrollSize == 0) {
            mMaxScrollSize = appBarLayout.getTotalScrollRange();
        }

        // Integer division truncates, so any offset below 10 percent of the range gives a value
        // under 10.
        int percentage = (Math.abs(offset)) * 100 / mMaxScrollSize;
        Log.d("Percentage+++", String.valueOf(percentage));

        // Any value of 10 or more takes this branch, so the else branch runs only for values below
        // 10.
        if (percentage >= 10) {
            if (!mIsImageHidden) {
                // The flag is set before the fade starts, so later scroll events within the same
                // range do not start the animation again.
                mIsImageHidden = true;

                ((RealtimeBlurView) findViewById(R.id.real_time_blur_view)).setVisibility(View.VISIBLE);
                ((RealtimeBlurView) findViewById(R.id.real_time_blur_view)).animate().alpha(1f).setDuration(500).start();

            }

        } else if (percentage <= 20) {
            if (mIsImageHidden) {
                // The blur is set to GONE right after the fade-out starts, so it disappears at
                // once instead of fading.
                mIsImageHidden = false;

                ((RealtimeBlurView) findViewById(R.id.real_time_blur_view)).animate().alpha(0f).setDuration(500).start();
                ((RealtimeBlurView) findViewById(R.id.real_time_blur_view)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the user profile screen without extras.
     */
    public void toChat(View v) {
        Intent intent = new Intent(getApplicationContext(), UserProfileActivity.class);
        startActivity(intent);
    }


    /**
     * Asks the server for every picture of the pet with this id; the reply goes to
     * parseAnimalPicturesResponse.
     */
    private void getAnimalPictures(final String id) {

        String url = ReqConst.SERVER_URL + "animalPictures";

        progressBar.setVisibility(View.VISIBLE);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);
                        VolleyLog.v("Response:%n %s", response.toString());
                        parseAnimalPicturesResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure only hides the loading bar, with no message, so the pager
                        // stays empty.
                        Log.d("debug", error.toString());
                        progressBar.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                params.put("animal_id", id);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SelvirexApp.getInstance().addToRequestQueue( postRequest, url );

    }

    /**
     * Fills the pager from the data array of a successful reply; other result codes and JSON
     * errors leave the pager as it was and only the loading bar is hidden.
     */
    public void parseAnimalPicturesResponse(String response) {

        progressBar.setVisibility(View.GONE);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(response);
            String rcode = jsonObj.getString("result_code");
            Log.d("Rcode=====> :", rcode);
            if (rcode.equals("0")) {

                List<ImageView> pics = new ArrayList<>();
                ArrayList<String> list = new ArrayList<>();
                JSONArray pic = jsonObj.getJSONArray("data");
                for (int i = 0; i < pic.length(); i++) {
                    JSONObject pObj = (JSONObject)pic.get(i);
                    String p_url = pObj.getString("picture_url");
                    list.add(p_url);
                }
                // The raw URL list is stored on the shared record before any cleanup, so other
                // screens see the strings as the server sent them.
                Commons.animal.set_photoList(list);
                int count;
                // The label counts pictures beyond the first one; for example, 4 URLs give "3",
                // while 1 or 0 URLs give 0 instead of a negative count.
                if ((list.size() - 1) > 0) {
                    count = list.size() - 1;
                } else {
                    count = 0;
                }
                ((TextView)findViewById(R.id.more)).setText(getString(R.string.more_pics) + " " + String.valueOf(count));

                for (String pictureUrl : list) {
                    Log.d("PIC!!!", pictureUrl);

                    // Square brackets and double quotes are removed from each URL before loading,
                    // so a value sent as a JSON-encoded string such as ["a.jpg"] becomes a.jpg.
                    pictureUrl = pictureUrl.replace("[", "").replace("]", "").replace("\"", "");

                    ImageView imageView = createPageView(pictureUrl);

                    pics.add(imageView);
                }

                // The page order matches the order of the server's data array.
                PictureListAdapter adapter = new PictureListAdapter();
                adapter.setData(pics);

                pager.setAdapter(adapter);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks the two boxes before posting, and a price of 12.5 with an inventory of 3 passes both
     * checks and sends the request.
     */
    public void sendToMarket(View v) {
        // Text that is empty or not a number (such as "." for the price, "2.5" or a value outside
        // the int range for the inventory) stays 0 and is refused like zero.
        double price = 0;
        int inventory = 0;
        try {
            // The price is parsed first, so if the price text fails to parse, the inventory is
            // never parsed and also stays 0.
            price = Double.parseDouble(priceBox.getText().toString());
            inventory = Integer.parseInt(inventoryBox.getText().toString());
        } catch (NumberFormatException e) {
            // refused below
        }
        if (price == 0) {
            showToast(getString(R.string.enter_price));
        } else {
            // The inventory must be a whole number above zero.
            if (inventory == 0) {
                showToast(getString(R.string.enter_inventory));
            } else {
                // Only the id is passed on; the price and inventory sent to the server are read
                // again from the boxes when the request body is built.
                sendToMarket(String.valueOf(Commons.animal.get_idx()));
            }
        }
    }

    /**
     * Posts the pet id with the price and inventory for the sendToMarket action, and the same
     * action serves both a first listing and an update.
     */
    private void sendToMarket(final String id) {

        String url = ReqConst.SERVER_URL + "sendToMarket";

        progressBar.setVisibility(View.VISIBLE);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);
                        VolleyLog.v("Response:%n %s", response.toString());
                        parseResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failure only hides the loading bar, and the market flag and button
                        // label stay as they were.
                        Log.d("debug", error.toString());
                        progressBar.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                params.put("animal_id", id);
                // The raw box text is sent, not the parsed numbers, so "12.50" goes to the server
                // unchanged.
                params.put("price", priceBox.getText().toString());
                params.put("inventory", inventoryBox.getText().toString());
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SelvirexApp.getInstance().addToRequestQueue( postRequest, url );
    }


    /**
     * On result_code "0", marks the shared record as on the market and switches the button to the
     * update label; other codes change nothing beyond hiding the loading bar.
     */
    public void parseResponse(String response) {

        progressBar.setVisibility(View.GONE);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(response);
            String rcode = jsonObj.getString("result_code");
            if (rcode.equals("0")) {
                showToast(getString(R.string.animal_added_sale));
                Commons.animal.set_market(true);
                toMarketButton.setText(getString(R.string.update_sale));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the overlay that holds the price and inventory boxes.
     */
    public void showToMarketFrame(View v) {
        ((FrameLayout)findViewById(R.id.to_market_frame)).setVisibility(View.VISIBLE);
    }

    /**
     * Hides that overlay; the text typed in the boxes stays.
     */
    public void dismissToMarketFrame(View v) {
        ((FrameLayout)findViewById(R.id.to_market_frame)).setVisibility(View.GONE);
    }

    /**
     * Does nothing for a pet that is not on the market; otherwise it asks for confirmation, and
     * only the yes button calls removeMarket.
     */
    public void removeFromSale(View v) {
        if (Commons.animal.is_market()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.warning))
                    .setIcon(R.drawable.ic_info_black)
                    .setMessage(getString(R.string.are_you_sure_remove_animal_sale))
                    .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeMarket(String.valueOf(Commons.animal.get_idx()));
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }


    /**
     * Posts the pet's id to the removeMarket action; the reply goes to parseRemoveMarketResponse.
     */
    private void removeMarket(final String id) {

        String url = ReqConst.SERVER_URL + "removeMarket";

        progressBar.setVisibility(View.VISIBLE);

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);
                        VolleyLog.v("Response:%n %s", response.toString());
                        parseRemoveMarketResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("debug", error.toString());
                        // A failure only hides the loading bar, so the pet stays marked as on the
                        // market.
                        progressBar.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String>  params = new HashMap<>();
                params.put("animal_id", id);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        SelvirexApp.getInstance().addToRequestQueue( postRequest, url );
    }

    /**
     * On result_code "0", clears the market flag on the shared record and sets the button back to
     * the add label, the reverse of parseResponse.
     */
    public void parseRemoveMarketResponse(String response) {

        progressBar.setVisibility(View.GONE);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(response);
            String rcode = jsonObj.getString("result_code");
            if (rcode.equals("0")) {
                showToast(getString(R.string.animal_removed_sale));
                Commons.animal.set_market(false);
                toMarketButton.setText(getString(R.string.add_sale));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds one pager page for a picture URL, and the view is returned before Picasso finishes
     * loading, with the placeholder shown until then.
     */
    @NonNull
    private ImageView createPageView(String url) {
        ImageView imageView = new ImageView(this);
        imageView.setAdjustViewBounds(true);

        DisplayMetrics metrics = new DisplayMetrics();
        // The screen size in pixels sets the decode size for each picture.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;

        // resize with centerInside scales the picture to fit inside the screen while keeping its
        // aspect ratio, so a 4000x3000 photo on a 1080x1920 screen is decoded at about 1080x810.
        Picasso.with(getApplicationContext())
                .load(url)
                .resize(screenWidth, screenHeight)
                .centerInside()
                .error(R.drawable.noresult)
                .placeholder(R.drawable.noresult)
                .into(imageView);
        return imageView;
    }

}

/*
 * Shows the signed-in user's profile from the shared Commons.thisUser, decides whether to show a
 * yearly-payment prompt, and lets the user edit name, address, phone and picture in an overlay
 * panel. Saving runs as a chain: updateProfile validates and asks for confirmation, updateMember
 * posts the text fields, and parseUpdateMemberResponse either hands off to uploadImage when a
 * cropped picture is pending or rebuilds the user itself. Both paths end in processResult. The
 * imageFile field links the steps: onActivityResult sets it, updateProfile counts it as a change,
 * and the parse and finish steps branch on it. processResult writes the new user into
 * Commons.thisUser, the stored preferences and the home screen's navigation header, then closes
 * the activity.
 */
package com.selvirex.selvirex.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.selvirex.selvirex.models.Animal;
import com.selvirex.selvirex.models.User;
import com.selvirex.selvirex.preference.Preference;
import com.selvirex.selvirex.utils.MultiPartRequest;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on BaseActivity, whose showToast and setupUI methods are called here.
 */
public class MyProfileActivity extends BaseActivity {

    /**
     * Loading spinner turned on by updateMember. Each error callback and each final parse step
     * turns it off again. When a picture upload follows, it stays on across both requests.
     */
    AVLoadingIndicatorView progressBar;

    FrameLayout editProfileFrame;
    FrameLayout editProfileFrameBackground;

    TextView title;
    CircleImageView userPicture;
    CircleImageView edtPicture;
    ImageView petPicture;
    TextView addressbox;
    TextView emailbox;
    TextView passwordBox;
    TextView phonebox;
    TextView friendsBox;
    ImageView showButton;
    EditText edtName;
    EditText edtAddress;
    EditText edtPhone;
    LinearLayout paymentFrame;

    /**
     * Cropped picture waiting to be uploaded. It stays null until a crop succeeds. A non-null
     * value counts as a profile change and sends saving through uploadImage.
     */
    File imageFile = null;
    Bitmap bitmap;

    /**
     * Whether the password text is currently revealed. switchShow flips it, and it starts as
     * hidden.
     */
    boolean pwShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window features must be requested before any content is set, so this call and the
        // fullscreen flag come ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);

        // The toolbar's navigation icon acts like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.loading_bar); // Animation View
        // The stored times are parsed as millisecond counts: 31536000000 ms is 365 days and
        // 2592000000 ms is 30 days. When no prompt time is stored, the third check falls back to
        // registered_time. Example: the user registered 40 days ago, yearly_paid is empty and
        // nothing is stored. The first check is skipped, 40/30 truncates to 1 so the second check
        // fails, and 40 days is at least 30, so the frame shows.
        paymentFrame = findViewById(R.id.paymentFrame);

        // Hide the payment prompt while the yearly payment is valid, during the first month, or within a month of the last prompt
        if (Commons.thisUser.get_yearly_paid().length() != 0 && new Date().getTime() - Long.parseLong(Commons.thisUser.get_yearly_paid()) < 31536000000L)
            paymentFrame.setVisibility(View.GONE);
        else if ((int) ((new Date().getTime() - Long.parseLong(Commons.thisUser.get_registered_time())) / 2592000000L) < 1)
            paymentFrame.setVisibility(View.GONE);
        else if (new Date().getTime() - Long.parseLong(Preference.getInstance().getValue(getApplicationContext(), "yearlypaidmessagedtime",
                String.valueOf(Commons.thisUser.get_registered_time()))) < 2592000000L)
            paymentFrame.setVisibility(View.GONE);
        else
            paymentFrame.setVisibility(View.VISIBLE);

        userPicture = findViewById(R.id.userPicture);
        edtPicture = findViewById(R.id.edt_picture);
        petPicture = findViewById(R.id.petPicture);
        title = findViewById(R.id.title);
        addressbox = findViewById(R.id.addressBox);
        emailbox = findViewById(R.id.emailBox);
        passwordBox = findViewById(R.id.passwordBox);
        phonebox = findViewById(R.id.phoneBox);
        friendsBox = findViewById(R.id.friends);


        // The header avatar and the edit-panel preview load the same photo URL. Both show the
        // default user drawable while loading or when loading fails.
        Picasso.with(getApplicationContext())
                .load(Commons.thisUser.get_photoUrl())
                .error(R.drawable.newuser)
                .placeholder(R.drawable.newuser)
                .into(userPicture);

        Picasso.with(getApplicationContext())
                .load(Commons.thisUser.get_photoUrl())
                .error(R.drawable.newuser)
                .placeholder(R.drawable.newuser)
                .into(edtPicture);

        // Loads the default pet background first, so it remains when the user owns no animal in
        // Commons.animals.
        Picasso.with(getApplicationContext())
                .load(R.drawable.petbg2)
                .error(R.drawable.petbg2)
                .placeholder(R.drawable.petbg2)
                .into(petPicture);

        // Only the first animal whose owner id matches the user replaces the background. The break
        // keeps later matches from overriding it.
        for (Animal animal : Commons.animals) {
            if (animal.get_userId() == Commons.thisUser.get_idx()) {
                Picasso.with(getApplicationContext())
                        .load(animal.get_photoUrl())
                        .error(R.drawable.petbg2)
                        .placeholder(R.drawable.petbg2)
                        .into(petPicture);
                break;
            }
        }

        Typeface typeface_bold = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");

        title.setText(Commons.thisUser.get_name());

        Typeface typeface_reg = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Regular.otf");
        addressbox.setText(Commons.thisUser.get_address());
        emailbox.setText(Commons.thisUser.get_email());
        // The box holds the stored password text. Whether it appears masked depends on its input
        // type, which switchShow changes.
        passwordBox.setText(Commons.thisUser.get_password());

        phonebox.setText(Commons.thisUser.get_phone_number());


        addressbox.setTypeface(typeface_reg);
        emailbox.setTypeface(typeface_reg);
        phonebox.setTypeface(typeface_reg);


        // EDIT PROFILE BOX
        editProfileFrame = findViewById(R.id.editprofileframe);
        editProfileFrameBackground = findViewById(R.id.editprofileframebackground);
        edtName = findViewById(R.id.edt_name);
        edtAddress = findViewById(R.id.edt_address);
        edtPhone = findViewById(R.id.edt_phone);

        // The edit fields start with the current values, so updateProfile can spot changes by
        // comparing the trimmed text with Commons.thisUser.
        edtName.setText(Commons.thisUser.get_name());
        edtAddress.setText(Commons.thisUser.get_address());
        edtPhone.setText(Commons.thisUser.get_phone_number());

        // Shows the friends count after the localized label, separated by a colon and a space.
        friendsBox.setText(this.getString(R.string.friends) + ": " + Commons.thisUser.get_friends());

        showButton = findViewById(R.id.btn_show);

        setupUI(findViewById(R.id.editprofileframe), this);

    }

    /**
     * Toggles the password between revealed and masked. The eye icon flips on every call, but the
     * input type changes only when the box holds text, so an empty box keeps its current type.
     * Setting a new input type can replace the typeface, so the regular font is applied again
     * after revealing.
     */
    public void switchShow(View v) {
        if (!pwShow) {
            pwShow = true;
            showButton.setImageResource(R.drawable.eyelock);
            if (passwordBox.getText().length() > 0) {
                passwordBox.setInputType(InputType.TYPE_CLASS_TEXT);
                Typeface typeface_reg = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Regular.otf");
                passwordBox.setTypeface(typeface_reg);
            }
        } else {
            pwShow = false;
            showButton.setImageResource(R.drawable.eyeunlock);
            if (passwordBox.getText().length() > 0) {
                passwordBox.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    }

    /**
     * Opens the membership screen, reached from the payment prompt.
     */
    public void toPaymentOptions(View v) {
        Intent intent = new Intent(getApplicationContext(), MembershipActivity.class);
        startActivity(intent);
    }


    public void viewFollowers(View v) {
        // Sets the shared list selector before startActivity, so it is already in place when the
        // list screen opens.
        Commons.userlistguide = "followers";

        Intent intent = new Intent(getApplicationContext(), UserListActivity.class);
        startActivity(intent);
    }

    public void viewMyAnimals(View v) {
        // Sets the shared animal-list selector before the list screen starts, the same way
        // viewFollowers does.
        Commons.animallistguide = "myanimals";

        Intent intent = new Intent(getApplicationContext(), AnimalListActivity.class);
        startActivity(intent);
    }

    /**
     * Slides the edit panel in from the top and fades in its backdrop. Each view is made visible
     * right after its animation starts.
     */
    public void openEditProfileFrame(View v) {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in);
        editProfileFrame.startAnimation(animation);
        editProfileFrame.setVisibility(View.VISIBLE);

        Animation animationbackground = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade);
        editProfileFrameBackground.startAnimation(animationbackground);
        editProfileFrameBackground.setVisibility(View.VISIBLE);
    }

    /**
     * The empty checks use the raw length, so whitespace counts as input here. Nothing is sent
     * unless a trimmed field differs from Commons.thisUser or a picture was cropped. With no
     * change the method returns without any message. Example: a stored address "Main St" and a
     * typed "Main St " compare equal after trimming, so if nothing else changed, no dialog
     * appears.
     */
    public void updateProfile(View v) {
        if (edtName.getText().length() == 0) {
            showToast(getString(R.string.enter_full_name));
            return;
        }
        if (edtPhone.getText().length() == 0) {
            showToast(getString(R.string.enter_phone_number));
            return;
        }
        if (edtAddress.getText().length() == 0) {
            showToast(getString(R.string.enter_address));
            return;
        }

        if (!edtName.getText().toString().trim().equals(Commons.thisUser.get_name()) ||
                !edtPhone.getText().toString().trim().equals(Commons.thisUser.get_phone_number()) ||
                !edtAddress.getText().toString().trim().equals(Commons.thisUser.get_address()) ||
                imageFile != null) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.warning))
                    .setIcon(R.drawable.ic_info_black)
                    .setMessage(getString(R.string.are_you_sure_update_profile))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The network call starts only after the user taps yes. Tapping no
                            // just closes the dialog and leaves the edits in the panel.
                            updateMember();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).show();
        }
    }


    /**
     * The visibility check means a call while the panel is already hidden does not replay the exit
     * animation.
     */
    public void dismisEditProfileFrame(View v) {
        if (editProfileFrame.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_out);
            editProfileFrame.startAnimation(animation);
            editProfileFrame.setVisibility(View.GONE);

            Animation animationbackground = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_off);
            editProfileFrameBackground.startAnimation(animationbackground);
            editProfileFrameBackground.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the cropper with guidelines turned on. Its result comes back through onActivityResult
     * under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void showOptions(View v) {
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This method handles only the cropper's request code. Any other code gets just the base
        // class handling above.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // imageFile is set before the preview is decoded, so even if decoding throws an
                // IOException the picture is still marked for upload.
                imageFile = new File(resultUri.getPath());

                try {
                    // Decodes the cropped image only for the edit-panel preview. The upload later
                    // reads the file from imageFile.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);

                    CircleImageView imageView = findViewById(R.id.edt_picture);
                    imageView.setImageBitmap(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    public void openMap(View v) {
        // Puts the address field in Commons.addressView before PickLocationActivity starts, so the
        // map screen has a reference to this EditText.
        Commons.addressView = edtAddress;

        Intent intent = new Intent(getApplicationContext(), PickLocationActivity.class);
        startActivity(intent);
    }


    // UPDATE MEMBER
    public void updateMember() {
        // The endpoint is the server base URL plus the action name. The spinner stays on until a
        // parse step or an error callback turns it off.
        String updateMember_URL = ReqConst.SERVER_URL + "updateMember";
        progressBar.setVisibility(View.VISIBLE);
        StringRequest updateMemberReq = new StringRequest(Request.Method.POST, updateMember_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", "length " + response.length());
                VolleyLog.v("Response length:%n %d", response.length());
                parseUpdateMemberResponse(response);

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

                Map<String, String> params = new HashMap<String, String>();
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                params.put("name", edtName.getText().toString().trim());
                params.put("address", edtAddress.getText().toString().trim());
                params.put("phone_number", edtPhone.getText().toString().trim());
                params.put("password", Commons.thisUser.get_password());
                return params;
            }
        };
        // With zero retries, a timed-out POST is not sent again. VOLLEY_TIME_OUT is the only wait.
        RetryPolicy policy = new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        updateMemberReq.setRetryPolicy(policy);

        // Adding request to request queue
        SelvirexApp.getInstance().addToRequestQueue(updateMemberReq, updateMember_URL);
    }

    /**
     * A result_code of "0" means success. Any other code, or JSON that fails to parse, hides the
     * spinner and shows the server-issue toast. On success with a pending picture, the spinner
     * keeps running and the user is rebuilt later from the upload response instead.
     */
    public void parseUpdateMemberResponse(String response) {

        try {
            JSONObject jObj = new JSONObject(response);
            Log.d("UpdateProfileRes=====> :", "length " + response.length());

            String sRcode = jObj.getString("result_code");
            Log.d("Rcode=====> :", sRcode);
            if (sRcode.equals("0")) {
                if (imageFile != null) {
                    // Uses the member_id returned by the server as the key for the picture upload.
                    uploadImage(jObj.getString("member_id"));
                } else {
                    progressBar.setVisibility(View.GONE);
                    JSONObject userData = jObj.getJSONObject("data");
                    // Builds a new User from every field in data. A missing key throws
                    // JSONException, which leads to the catch block and leaves Commons.thisUser
                    // unchanged.
                    User user = new User();
                    user.set_idx(userData.getInt("id"));
                    user.set_name(userData.getString("name"));
                    user.set_email(userData.getString("email"));
                    user.set_password(userData.getString("password"));
                    user.set_address(userData.getString("address"));
                    user.set_phone_number(userData.getString("phone_number"));
                    user.set_birthday(userData.getString("birthday"));
                    user.set_photoUrl(userData.getString("photo_url"));
                    user.set_auth_code(userData.getString("auth_code"));
                    user.set_registered_time(userData.getString("registered_time"));
                    user.set_paid_time(userData.getString("paid_time"));
                    user.set_paid_price(userData.getString("paid_price"));
                    user.set_acc_id(userData.getString("acc_id"));
                    user.set_acc_status(userData.getString("acc_status"));
                    user.set_yearly_paid(userData.getString("yearly_paid"));
                    user.set_on_mind(userData.getString("what_on_mind"));
                    user.set_followings(userData.getInt("followings"));
                    user.set_followers(userData.getInt("followers"));
                    user.set_friends(userData.getInt("friends"));

                    // The shared user must be replaced before processResult runs, because it reads
                    // the new email, password, name and photo from it.
                    Commons.thisUser = user;
                    processResult();
                }
            } else {
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /**
     * Sends imageFile as the multipart part named "file", with member_id as a text part, using the
     * same no-retry policy as updateMember. Any exception while building or queuing the request
     * hides the spinner and shows the server-issue toast.
     */
    public void uploadImage(String userId) {
        try {

            Map<String, String> datapart = new HashMap<>();
            datapart.put("member_id", userId);

            String uploadPicture_URL = ReqConst.SERVER_URL + "uploadMemberPicture";
            MultiPartRequest uploadPictureReq = new MultiPartRequest(uploadPicture_URL, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progressBar.setVisibility(View.GONE);
                    showToast(getString(R.string.server_issue));

                }
            }, new Response.Listener<String>() {
                @Override
                public void onResponse(String json) {
                    // Parses the response before logging its length, so the user update and the
                    // closing of the screen happen first.
                    parseUploadMemberPictureResponse(json);
                    Log.d("imageJson===", "length " + json.length());

                }
            }, imageFile, "file", datapart);

            RetryPolicy policy = new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

            uploadPictureReq.setRetryPolicy(policy);

            // Adding request to request queue
            SelvirexApp.getInstance().addToRequestQueue(uploadPictureReq, uploadPicture_URL);

        } catch (Exception e) {
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            showToast(getString(R.string.server_issue));
        }
    }

    /**
     * Hides the spinner first, so every outcome of the upload ends with it off.
     */
    public void parseUploadMemberPictureResponse(String response) {

        progressBar.setVisibility(View.GONE);

        try {
            // Parsing json object response
            // response will be a json object
            JSONObject jObj = new JSONObject(response);
            // Reads result_code as an int and turns it into text, so it can be compared with "0"
            // just as in parseUpdateMemberResponse.
            String sRcode = jObj.getInt("result_code") + "";
            if (sRcode.equals("0")) {
                JSONObject userData = jObj.getJSONObject("data");

                // Rebuilds the user from the upload response in the same field order as
                // parseUpdateMemberResponse, so the new photo_url comes from the server.
                User user = new User();
                user.set_idx(userData.getInt("id"));
                user.set_name(userData.getString("name"));
                user.set_email(userData.getString("email"));
                user.set_password(userData.getString("password"));
                user.set_address(userData.getString("address"));
                user.set_phone_number(userData.getString("phone_number"));
                user.set_birthday(userData.getString("birthday"));
                user.set_photoUrl(userData.getString("photo_url"));
                user.set_auth_code(userData.getString("auth_code"));
                user.set_registered_time(userData.getString("registered_time"));
                user.set_paid_time(userData.getString("paid_time"));
                user.set_paid_price(userData.getString("paid_price"));
                user.set_acc_id(userData.getString("acc_id"));
                user.set_acc_status(userData.getString("acc_status"));
                user.set_yearly_paid(userData.getString("yearly_paid"));
                user.set_on_mind(userData.getString("what_on_mind"));
                user.set_followings(userData.getInt("followings"));
                user.set_followers(userData.getInt("followers"));
                user.set_friends(userData.getInt("friends"));

                // Must be replaced before processResult, which reads the photo URL to refresh the
                // home avatar.
                Commons.thisUser = user;
                processResult();

            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(getString(R.string.server_issue));
        }
    }

    /**
     * Saves the email and password to preferences, refreshes the home screen's navigation header,
     * then shows the updated toast and finishes. It needs Commons.homeActivity to hold an activity
     * whose navigation_view has a header view at index 0.
     */
    private void processResult() {
        Preference.getInstance().put(getApplicationContext(), "email", Commons.thisUser.get_email());
        Preference.getInstance().put(getApplicationContext(), "password", Commons.thisUser.get_password());
        // Reloads the header avatar only when a new picture was uploaded. The name below is
        // refreshed in every case.
        if (imageFile != null) {
            CircleImageView imageView = ((NavigationView) Commons.homeActivity.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.avatar);
            Picasso.with(getApplicationContext())
                    .load(Commons.thisUser.get_photoUrl())
                    .error(R.drawable.newuser)
                    .placeholder(R.drawable.newuser)
                    .into(imageView);
        }

        View headerView =  ((NavigationView) Commons.homeActivity.findViewById(R.id.navigation_view)).getHeaderView(0);
        TextView nameView = headerView.findViewById(R.id.name);

        nameView.setText(Commons.thisUser.get_name());

        showToast(getString(R.string.updated));
        // Finishing goes back to the previous screen, and the edit state, including imageFile, is
        // discarded with this activity.
        finish();
    }

}

/*
 * Edits an existing animal listing in two network steps. onCreate fills the form from the shared
 * Commons.animal, and submit checks the required fields. updateAnimalInfo then posts the text
 * fields as a Volley form request. When that returns result_code "0",
 * parseUpdateAnimalInfoResponse picks one of four multipart uploads to editAnimalPictures, based
 * on Commons.loadedImageFiles and Commons.videoThumbnail. Each upload closes this screen and three
 * other activities stored in Commons when it succeeds. State passes through static Commons fields
 * in both directions: the animal, the selected location, the address view handed to the map
 * picker, and the picked media.
 */
package com.selvirex.selvirex.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the form widgets and three string fields for the radio choices. All other input and output
 * goes through static Commons fields, so Commons.animal and Commons.thisUser must be set before
 * this activity starts.
 */
public class EditAnimalInfoActivity extends BaseActivity {

    /**
     * Spinner shown only while the form POST in updateAnimalInfo is pending. The media uploads use
     * a separate progressLayout overlay instead.
     */
    AVLoadingIndicatorView progressBar;
    LinearLayout submitButton;
    /**
     * Free text and numeric inputs, prefilled in onCreate and read again when the request
     * parameters are built.
     */
    EditText nameBox, racesBox, priceBox, inventoryBox, birthdayBox, addressBox;
    EditText weightBox, heightBox, foodBox, eyesBox, websiteBox, veterinaryBox;
    TextView submitButtonText, title;
    /**
     * A TextView, not an EditText: its text is set only from the stored animal or from the
     * openCategoryList dialog.
     */
    TextView categoryBox;

    RadioGroup fertileGroup, breedingGroup, sexGroup;   // 라디오 버튼들의 그룹
    /**
     * One scratch field shared by all three group listeners. Each listener overwrites it, so it
     * only ever holds the button found in the most recent callback.
     */
    RadioButton radioButton; // 선택된 라디오 버튼
    RadioButton btn_fertile, btn_nofertile, btn_yes_breeding, btn_no_breeding,btn_male, btn_female;


    /**
     * Values sent to the server for fertile, breeding and sex. An empty string means nothing is
     * chosen yet, and submit rejects that. The group listeners set them from the checked button's
     * label.
     */
    String fertile = "";
    String breeding = "";
    String sex =  "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_animal_info);

        // Keeps the soft keyboard closed when the screen opens, even though the first field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });



        progressBar = findViewById(R.id.loading_bar);

        submitButton = findViewById(R.id.submitButton);
        nameBox = findViewById(R.id.nameBox);
        birthdayBox = findViewById(R.id.birthday);
        addressBox = findViewById(R.id.address);
        categoryBox = findViewById(R.id.categoryBox);
        priceBox = findViewById(R.id.priceBox);
        inventoryBox = findViewById(R.id.inventoryBox);
        racesBox = findViewById(R.id.racesBox);
        submitButtonText = findViewById(R.id.submitButtonText);
        title = findViewById(R.id.title);

        weightBox = findViewById(R.id.weightBox);
        heightBox = findViewById(R.id.heightBox);
        eyesBox = findViewById(R.id.eyesBox);
        websiteBox = findViewById(R.id.websiteBox);
        veterinaryBox = findViewById(R.id.veterinaryBox);
        foodBox = findViewById(R.id.foodBox);

        // Constructed with the birthday field and this activity; the reference is not stored.
        new setDate(birthdayBox, this);

        btn_fertile = findViewById(R.id.fertile);
        btn_nofertile = findViewById(R.id.non_fertile);
        btn_yes_breeding = findViewById(R.id.yes_breeding);
        btn_no_breeding = findViewById(R.id.no_breeding);
        btn_male = findViewById(R.id.male);
        btn_female = findViewById(R.id.female);




        // Loaded from the app assets on every onCreate and applied to each input and radio button
        // so they share one font.
        Typeface typefaceRegular = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Regular.otf");
        nameBox.setTypeface(typefaceRegular);
        birthdayBox.setTypeface(typefaceRegular);
        addressBox.setTypeface(typefaceRegular);
        categoryBox.setTypeface(typefaceRegular);
        priceBox.setTypeface(typefaceRegular);
        inventoryBox.setTypeface(typefaceRegular);
        racesBox.setTypeface(typefaceRegular);

        weightBox.setTypeface(typefaceRegular);
        heightBox.setTypeface(typefaceRegular);
        foodBox.setTypeface(typefaceRegular);
        eyesBox.setTypeface(typefaceRegular);
        websiteBox.setTypeface(typefaceRegular);
        veterinaryBox.setTypeface(typefaceRegular);

        btn_fertile.setTypeface(typefaceRegular);
        btn_nofertile.setTypeface(typefaceRegular);
        btn_yes_breeding.setTypeface(typefaceRegular);
        btn_no_breeding.setTypeface(typefaceRegular);
        btn_male.setTypeface(typefaceRegular);
        btn_female.setTypeface(typefaceRegular);



        // Bold variant for the title, the submit label and the three radio group captions.
        Typeface typefaceBold = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
        submitButtonText.setTypeface(typefaceBold);
        title.setTypeface(typefaceBold);
        TextView sex_caption = findViewById(R.id.sex_caption);
        sex_caption.setTypeface(typefaceBold);
        TextView fertile_caption = findViewById(R.id.fertile_caption);
        fertile_caption.setTypeface(typefaceBold);
        TextView breeding_caption = findViewById(R.id.breeding_caption);
        breeding_caption.setTypeface(typefaceBold);


        // Prefill reads straight from Commons.animal, so a null animal would fail here before the
        // screen shows.
        nameBox.setText(Commons.animal.get_name());
        birthdayBox.setText(Commons.animal.get_birthday());
        addressBox.setText(Commons.animal.get_address());
        // Seeds the shared location with the animal's stored position, so updateAnimalInfo sends
        // the original latitude and longitude unless Commons.selectedLocation is replaced before
        // submit.
        Commons.selectedLocation = Commons.animal.get_latLng();
        categoryBox.setText(Commons.animal.get_category());
        // Numbers are shown through String.valueOf, so a stored price of 0 appears as "0" and not
        // as an empty box.
        priceBox.setText(String.valueOf(Commons.animal.get_price()));
        inventoryBox.setText(String.valueOf(Commons.animal.get_inventory()));
        racesBox.setText(Commons.animal.get_races());

        weightBox.setText(String.valueOf(Commons.animal.get_weight()));
        heightBox.setText(String.valueOf(Commons.animal.get_height()));
        foodBox.setText(Commons.animal.get_fav_food());
        eyesBox.setText(Commons.animal.get_eyes());
        websiteBox.setText(Commons.animal.get_websiteUrl());
        veterinaryBox.setText(Commons.animal.get_veterinary());


        setupUI(findViewById(R.id.activity), this);

        // Translates the checked button's localized label into a fixed value by prefix match. If
        // the label matches neither string, fertile keeps its previous value.
        fertileGroup = findViewById(R.id.radioGroup);   // 라디오 버튼들의 그룹 선언
        fertileGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  // 라디오 버튼 그룹에 선택 변경 이벤트 적용
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // The button is looked up by the group's checked ID, not by checkedId, so it
                // reflects the group's current state.
                radioButton = findViewById(group.getCheckedRadioButtonId());  // 선택된 라디오 버튼
                if (radioButton.getText().toString().startsWith(getString(R.string.fertile))){
                    fertile = "fertile";
                } else if (radioButton.getText().toString().startsWith(getString(R.string.no_fertile))){
                    fertile = "nonfertile";
                }
            }
        });

        // Same pattern as the fertile group: a label starting with R.string.yes maps to "yes", and
        // one starting with R.string.no maps to "nobreeding". The yes test runs first.
        breedingGroup = findViewById(R.id.radioGroup2);   // 라디오 버튼들의 그룹 선언
        breedingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  // 라디오 버튼 그룹에 선택 변경 이벤트 적용
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                radioButton = findViewById(group.getCheckedRadioButtonId());  // 선택된 라디오 버튼
                if (radioButton.getText().toString().startsWith(getString(R.string.yes))){
                    breeding = "yes";
                } else if (radioButton.getText().toString().startsWith(getString(R.string.no))){
                    breeding = "nobreeding";
                }
            }
        });

        // Same pattern for sex: labels are mapped to "male" or "female".
        sexGroup = findViewById(R.id.radioGroup3);   // 라디오 버튼들의 그룹 선언
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  // 라디오 버튼 그룹에 선택 변경 이벤트 적용
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                radioButton = findViewById(group.getCheckedRadioButtonId());  // 선택된 라디오 버튼
                if (radioButton.getText().toString().startsWith(getString(R.string.male))){
                    sex = "male";
                } else if (radioButton.getText().toString().startsWith(getString(R.string.female))){
                    sex = "female";
                }
            }
        });


        // The listeners are registered above before these calls, so checking a button here also
        // fires onCheckedChanged. That fills fertile, breeding and sex before the user touches
        // anything. Any stored value other than "fertile", including an empty one, checks the
        // non-fertile button.
        if(Commons.animal.get_fertile().equals("fertile")) btn_fertile.setChecked(true);
        else btn_nofertile.setChecked(true);

        // Only the stored value "yes" (what the listener sends for breeding) checks the yes button.
        if(Commons.animal.get_breeding().equals("yes")) btn_yes_breeding.setChecked(true);
        else btn_no_breeding.setChecked(true);

        // Any stored sex other than "male", including an empty string, selects female.
        if(Commons.animal.get_sex().equals("male")) btn_male.setChecked(true);
        else btn_female.setChecked(true);



        // Prefers the first in-memory bitmap in Commons.loadedImages, which is only non-empty if
        // images were picked earlier. Otherwise Picasso loads the stored photo URL, showing the
        // noresult drawable while loading and if loading fails.
        if(Commons.loadedImages.size()>0) {
            RoundedImageView pet_image = findViewById(R.id.pet_image);
            pet_image.setImageBitmap(Commons.loadedImages.get(0));
        }
        else {
            RoundedImageView pet_image = findViewById(R.id.pet_image);
            Picasso.with(getApplicationContext())
                    .load(Commons.animal.get_photoUrl())
                    .error(R.drawable.noresult)
                    .placeholder(R.drawable.noresult)
                    .into(pet_image);
        }

    }


    /**
     * Hands addressBox to the picker through Commons.addressView instead of waiting for an
     * activity result, so the picker screen can write the chosen address into this field directly.
     */
    public void openMap(View v){
        Commons.addressView = addressBox;
        startActivity(new Intent(getApplicationContext(), PickLocationActivity.class));
    }

    /**
     * Builds the 44 localized category names on every call. The chosen name is stored as displayed
     * text, so the category sent to the server is the label in the current locale.
     */
    public void openCategoryList(View v){

        // The array is final because the click listener below indexes it after this method has
        // returned.
        final String[] items = {
                getString(R.string.beared_dragon), getString(R.string.birds), getString(R.string.burro), getString(R.string.cats), getString(R.string.chameleons), getString(R.string.chickens), getString(R.string.chinchillas),
                getString(R.string.chinese_water_dragon), getString(R.string.cows), getString(R.string.dogs), getString(R.string.donkey), getString(R.string.ducks), getString(R.string.ferrets), getString(R.string.fish),
                getString(R.string.geckos), getString(R.string.geese), getString(R.string.gerbils), getString(R.string.goats), getString(R.string.guinea_fowl), getString(R.string.guinea_pigs), getString(R.string.hamsters),
                getString(R.string.hedgehogs), getString(R.string.horses), getString(R.string.iguanas), getString(R.string.llamas), getString(R.string.lizards), getString(R.string.mice), getString(R.string.mule), getString(R.string.peafowl),
                getString(R.string.pigs_hogs), getString(R.string.pigeons), getString(R.string.ponies), getString(R.string.pot_bellied), getString(R.string.rabbits), getString(R.string.rats), getString(R.string.rodents), getString(R.string.sheep),
                getString(R.string.skinks), getString(R.string.snakes), getString(R.string.stick_insects), getString(R.string.sugar_gliders), getString(R.string.tarantula), getString(R.string.turkeys), getString(R.string.turtles)};

        AlertDialog.Builder builder = new AlertDialog.Builder(EditAnimalInfoActivity.this);
        // -1 means no item is preselected, even if categoryBox already holds a category. which is
        // the tapped row's index in items, and the dialog closes after the first tap.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                categoryBox.setText(items[which]);

                dialog.dismiss();
            }
        });
        // No positive or negative buttons are added; the dialog closes only by a tap on an item or
        // by being cancelled.
        builder.show();//show() 보여주기 함수
    }

    /**
     * Checks the required fields in a fixed order and shows a toast only for the first empty one,
     * then returns. Price, inventory and website are not checked. The check uses the raw length,
     * so text made only of spaces passes here but is trimmed to an empty value when sent.
     */
    public void submit(View v){


        if(nameBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_name));
            return;
        } else if(categoryBox.getText().length() == 0){
            showToast(getString(R.string.choose_category));
            return;
        } else if(birthdayBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_birthday));
            return;
        } else if(addressBox.getText().length() == 0){
            showToast(getString(R.string.enter_address));
            return;
        } else if(racesBox.getText().length() == 0){
            showToast(getString(R.string.enter_races_info));
            return;
        } else if(weightBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_weight));
            return;
        } else if(heightBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_height));
            return;
        } else if(foodBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_food));
            return;
        } else if(eyesBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_eyes_info));
            return;
        } else if(veterinaryBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_veterinary));
            return;
        } else if(sex.length() == 0){
            showToast(getString(R.string.enter_animal_sex));
            return;
        } else if(fertile.length() == 0){
            showToast(getString(R.string.enter_animal_fertile));
            return;
        } else if(breeding.length() == 0){
            showToast(getString(R.string.enter_animal_breeding));
            return;
        } else {
            // Only reached when every check above has passed; nothing is sent while any required
            // field is empty.
            updateAnimalInfo();
        }

    }



    /**
     * Posts the edited fields as form parameters. The progress bar is hidden either in
     * parseUpdateAnimalInfoResponse or in the error listener.
     */
    public void updateAnimalInfo(){
        // Endpoint for the text update; the media step later uses a different endpoint.
        final String requestURL = ReqConst.SERVER_URL+"updateAnimalInfo";
        progressBar.setVisibility(View.VISIBLE);
        // Volley calls both listeners on the main thread, so they can touch the views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                requestURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("REST response========>", response);
                        VolleyLog.v("Response:%n %s", response.toString());
                        // Response handling, including hiding the spinner and starting the media
                        // upload, is all done in parseUpdateAnimalInfoResponse.
                        parseUpdateAnimalInfoResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("debug", error.toString());
                        progressBar.setVisibility(View.GONE);
                        showToast(getString(R.string.server_issue));
                    }
                }
        ) {
            // Volley calls getParams when it builds the request body, not when the request object
            // is created. The fields are therefore read at send time.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // animal_id comes from the loaded animal and identifies the record to update.
                // phone_number comes from the signed-in user in Commons.thisUser.
                params.put("animal_id", String.valueOf(Commons.animal.get_idx()));
                params.put("name", nameBox.getText().toString().trim());
                params.put("phone_number", String.valueOf(Commons.thisUser.get_phone_number()));
                params.put("category", categoryBox.getText().toString().trim());
                params.put("sex", sex);
                params.put("birthday", birthdayBox.getText().toString().trim());
                params.put("price", priceBox.getText().toString().trim());
                params.put("inventory", inventoryBox.getText().toString().trim());
                params.put("races", racesBox.getText().toString().trim());
                params.put("address", addressBox.getText().toString().trim());
                // Taken from Commons.selectedLocation, which onCreate seeded with the stored
                // position.
                params.put("latitude", String.valueOf(Commons.selectedLocation.latitude));
                params.put("longitude", String.valueOf(Commons.selectedLocation.longitude));

                params.put("fav_food", foodBox.getText().toString().trim());
                params.put("weight", weightBox.getText().toString().trim());
                params.put("height", heightBox.getText().toString().trim());
                params.put("eyes", eyesBox.getText().toString().trim());
                params.put("website_url", websiteBox.getText().toString().trim());
                params.put("veterinary", veterinaryBox.getText().toString().trim());

                // These values come from the radio listeners and are sent as they are, e.g.
                // "nonfertile" or "nobreeding".
                params.put("fertile", fertile);
                params.put("breeding", breeding);
                // Passed through from the loaded animal unchanged; this screen has no input for
                // it.
                params.put("option", Commons.animal.get_option());



                return params;
            }

        };

        // Allows one attempt with a 60 second timeout (60000 ms). A retry count of 0
        // means a slow server does not cause a duplicate update.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued on the application-wide Volley queue with the URL as its tag.
        SelvirexApp.getInstance().addToRequestQueue(stringRequest, requestURL);
    }


    /**
     * Hides the spinner first, so it is cleared on every path: success, a known error code, or a
     * parse failure. Code "0" starts the media step, "1" shows the already-exists message, and any
     * other code shows the generic server message.
     */
    public void parseUpdateAnimalInfoResponse(String response){
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject object = new JSONObject(response);
            Log.d("response=====> :", object.toString());
            // getString throws JSONException if result_code is missing, and the catch below turns
            // that into the server_issue toast.
            String Rcode = object.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            if(Rcode.equals("0")){

                // The four branches cover every combination of images present or absent and
                // thumbnail null or not, so exactly one upload runs. Video presence is judged by
                // the thumbnail, not by videoFile. Example: two picked images and a null thumbnail
                // go to uploadPicturesToServer. The animal_id passed on is the one the server
                // returned, not Commons.animal's.
                if(Commons.loadedImageFiles.size() > 0 && Commons.videoThumbnail != null){
                    uploadToServer(Commons.loadedImageFiles, Commons.videoFile, Commons.videoThumbnail, object.getString("animal_id"));
                }else if(Commons.loadedImageFiles.size() > 0 && Commons.videoThumbnail == null){
                    uploadPicturesToServer(Commons.loadedImageFiles, object.getString("animal_id"));
                }else if(Commons.loadedImageFiles.size() == 0  && Commons.videoThumbnail == null){
                    uploadWithoutMediaToServer(object.getString("animal_id"));
                }else if(Commons.loadedImageFiles.size() == 0 && Commons.videoThumbnail != null){
                    uploadVideoToServer(Commons.videoFile, Commons.videoThumbnail, object.getString("animal_id"));
                }




            }else if(Rcode.equals("1")){
                showToast(getString(R.string.animal_already_exists));
            }else{
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }


    }

    /**
     * Sends the picked images, the video and its thumbnail in one multipart request, with
     * member_id and animal_id. Progress is shown in progressLayout, which replaces the form
     * spinner for this step.
     */
    public void uploadToServer(List<File> files, File video, File thumb, final String animal_id){


        final LinearLayout progressLayout = findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);

        AndroidNetworking.upload(ReqConst.SERVER_URL+"editAnimalPictures")
                .addMultipartFileList("pictures", files)
                .addMultipartFile("video", video)
                .addMultipartFile("thumb", thumb)
                .addMultipartParameter("member_id", String.valueOf(Commons.thisUser.get_idx()))
                .addMultipartParameter("animal_id", animal_id)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        Log.d("UPLOADED!!!", String.valueOf(bytesUploaded)+"/"+String.valueOf(totalBytes));
                        TextView progressText = findViewById(R.id.progressText);
                        // The percentage is computed in long arithmetic before the cast, so large
                        // files do not overflow int. Example: 512000 of 2048000 bytes gives
                        // 51200000 / 2048000 = 25, shown as "25".
                        progressText.setText(String.valueOf((int)(bytesUploaded * 100 / totalBytes)));
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("RESPONSE!!!", response.toString());
                        progressLayout.setVisibility(View.GONE);
                        // optString returns an empty string when the key is absent, so a reply
                        // without result_code is treated as a failure.
                        if (!response.optString("result_code").equals("0")) {
                            showToast(getString(R.string.server_issue));
                            return;
                        }
                        showToast(getString(R.string.animal_updated));
                        // On success, closes the picture editor, the video editor and the detail
                        // screen held in Commons, then this activity. All three references must be
                        // non-null when this runs.
                        Commons.editAnimalPicturesActivity.finish();
                        Commons.editAnimalVideoActivity.finish();
                        Commons.myPetDetailInfoActivity.finish();
                        finish();
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d("ERROR!!!", error.getErrorDetail());
                        progressLayout.setVisibility(View.GONE);
                        // The library's error message is shown as is, and the screen stays open so
                        // the user can submit again.
                        showToast(error.getMessage());
                    }
                });
    }

    /**
     * Same as uploadToServer, but with images only.
     */
    public void uploadPicturesToServer(List<File> files, final String animal_id){

        // Same flow as uploadToServer, but the request carries only the "pictures" list and the
        // two IDs.
        final LinearLayout progressLayout = findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);

        AndroidNetworking.upload(ReqConst.SERVER_URL+"editAnimalPictures")
                .addMultipartFileList("pictures", files)
                .addMultipartParameter("member_id", String.valueOf(Commons.thisUser.get_idx()))
                .addMultipartParameter("animal_id", animal_id)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        Log.d("UPLOADED!!!", String.valueOf(bytesUploaded)+"/"+String.valueOf(totalBytes));
                        TextView progressText = findViewById(R.id.progressText);
                        // Same long-based percentage as in uploadToServer.
                        progressText.setText(String.valueOf((int)(bytesUploaded * 100 / totalBytes)));
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("RESPONSE!!!", response.toString());
                        progressLayout.setVisibility(View.GONE);
                        if (!response.optString("result_code").equals("0")) {
                            showToast(getString(R.string.server_issue));
                            return;
                        }
                        showToast(getString(R.string.animal_updated));
                        // Same closing sequence as in uploadToServer.
                        Commons.editAnimalPicturesActivity.finish();
                        Commons.editAnimalVideoActivity.finish();
                        Commons.myPetDetailInfoActivity.finish();
                        finish();
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d("ERROR!!!", error.getErrorDetail());
                        progressLayout.setVisibility(View.GONE);
                        showToast(error.getMessage());
                    }
                });

    }

    /**
     * Same as uploadToServer, but with video and thumbnail only.
     */
    public void uploadVideoToServer(File video, File thumb, final String animal_id){
        // Used when the thumbnail is set but no images are picked; sends the video and thumbnail
        // with the two IDs.
        final LinearLayout progressLayout = findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);
        AndroidNetworking.upload(ReqConst.SERVER_URL+"editAnimalPictures")
                .addMultipartFile("video", video)
                .addMultipartFile("thumb", thumb)
                .addMultipartParameter("member_id", String.valueOf(Commons.thisUser.get_idx()))
                .addMultipartParameter("animal_id", animal_id)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        Log.d("UPLOADED!!!", String.valueOf(bytesUploaded)+"/"+String.valueOf(totalBytes));
                        TextView progressText = findViewById(R.id.progressText);
                        progressText.setText(String.valueOf((int)(bytesUploaded * 100 / totalBytes)));
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("RESPONSE!!!", response.toString());
                        progressLayout.setVisibility(View.GONE);
                        // A missing or non-"0" result_code keeps the screen open and shows the
                        // generic server message.
                        if (!response.optString("result_code").equals("0")) {
                            showToast(getString(R.string.server_issue));
                            return;
                        }
                        showToast(getString(R.string.animal_updated));
                        Commons.editAnimalPicturesActivity.finish();
                        Commons.editAnimalVideoActivity.finish();
                        Commons.myPetDetailInfoActivity.finish();
                        finish();
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d("ERROR!!!", error.getErrorDetail());
                        progressLayout.setVisibility(View.GONE);
                        showToast(error.getMessage());
                    }
                });
    }

    /**
     * Used when neither images nor a thumbnail are picked. It still calls editAnimalPictures with
     * the two IDs, so the success path closes the same screens as the other variants.
     */
    public void uploadWithoutMediaToServer(final String animal_id){
        final LinearLayout progressLayout = findViewById(R.id.progressLayout);
        progressLayout.setVisibility(View.VISIBLE);
        AndroidNetworking.upload(ReqConst.SERVER_URL+"editAnimalPictures")
                .addMultipartParameter("member_id", String.valueOf(Commons.thisUser.get_idx()))
                .addMultipartParameter("animal_id", animal_id)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        Log.d("UPLOADED!!!", String.valueOf(bytesUploaded)+"/"+String.valueOf(totalBytes));
                        TextView progressText = findViewById(R.id.progressText);
                        // The same progress handler is attached even though only two text parts
                        // are sent.
                        progressText.setText(String.valueOf((int)(bytesUploaded * 100 / totalBytes)));
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("RESPONSE!!!", response.toString());
                        progressLayout.setVisibility(View.GONE);
                        // Only "0" counts as success, as in the other upload variants.
                        if (!response.optString("result_code").equals("0")) {
                            showToast(getString(R.string.server_issue));
                            return;
                        }
                        showToast(getString(R.string.animal_updated));
                        Commons.editAnimalPicturesActivity.finish();
                        Commons.editAnimalVideoActivity.finish();
                        Commons.myPetDetailInfoActivity.finish();
                        finish();
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d("ERROR!!!", error.getErrorDetail());
                        progressLayout.setVisibility(View.GONE);
                    }
                });
    }



}

/*
 * Collects an animal listing from a form, checks that the required fields and all three radio
 * choices are filled, and posts the fields to the server with Volley. The flow runs submit, then
 * uploadAnimalInfo, then parseUploadAnimalInfoResponse, then uploadToServer, and each step starts
 * the next only on success. When the first response has result_code "0", its animal_id is used to
 * send the picture files, video and thumbnail as one multipart upload to a second endpoint. Many
 * inputs come from Commons and must already be set before this screen runs: the user, loaded
 * images and files, video, thumbnail, selected location and animal option. After the upload
 * succeeds, this screen and the two screens held in Commons are closed.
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
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAnimalInfoActivity extends BaseActivity {

    LinearLayout submitButton;
    TextView submitButtonText;

    RadioGroup fertileGroup;
    RadioGroup breedingGroup;
    RadioGroup sexGroup;
    /**
     * This one field is shared by all three radio-group listeners, and each of them overwrites it
     * with the button it just looked up.
     */
    RadioButton radioButton;

    AVLoadingIndicatorView progressBar;

    TextView title;

    EditText nameBox;
    EditText birthdayBox;
    EditText addressBox;
    EditText racesBox;
    EditText weightBox;
    EditText heightBox;
    EditText foodBox;
    EditText eyesBox;
    EditText websiteBox;
    EditText veterinaryBox;
    TextView categoryBox;
    EditText priceBox;
    EditText inventoryBox;

    RadioButton btn_fertile;
    RadioButton btn_nofertile;
    RadioButton btn_yes_breeding;
    RadioButton btn_no_breeding;
    RadioButton btn_male;
    RadioButton btn_female;

    /**
     * These three values stay empty until the user picks a radio button, and submit treats an
     * empty value as not chosen. The server receives the strings set in the listeners, such as
     * "nonfertile" or "nobreeding", not the button labels.
     */
    String fertile = "";
    String breeding = "";
    String sex = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_animal_info);

        // Keeps the soft keyboard closed when the screen opens, even though the first field is an
        // EditText.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.loading_bar);

        submitButton = findViewById(R.id.submitButton);

        nameBox = findViewById(R.id.nameBox);
        birthdayBox = findViewById(R.id.birthday);
        addressBox = findViewById(R.id.address);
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
        categoryBox = findViewById(R.id.category);

        setDate setDate = new setDate(birthdayBox, this);

        btn_fertile     = findViewById(R.id.fertile);
        btn_nofertile   = findViewById(R.id.non_fertile);
        btn_yes_breeding    = findViewById(R.id.yes_breeding);
        btn_no_breeding     = findViewById(R.id.no_breeding);
        btn_male    = findViewById(R.id.male);
        btn_female  = findViewById(R.id.female);
        // One regular typeface is loaded from assets and shared by every input and radio button.
        // The bold one below is used only for headings and the submit label.
        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Regular.otf");
        nameBox.setTypeface(typeface);
        birthdayBox.setTypeface(typeface);
        priceBox.setTypeface(typeface);
        inventoryBox.setTypeface(typeface);
        addressBox.setTypeface(typeface);
        racesBox.setTypeface(typeface);
        weightBox.setTypeface(typeface);
        heightBox.setTypeface(typeface);
        foodBox.setTypeface(typeface);
        eyesBox.setTypeface(typeface);
        websiteBox.setTypeface(typeface);
        categoryBox.setTypeface(typeface);
        veterinaryBox.setTypeface(typeface);
        btn_fertile.setTypeface(typeface);
        btn_nofertile.setTypeface(typeface);
        btn_yes_breeding.setTypeface(typeface);
        btn_no_breeding.setTypeface(typeface);
        btn_male.setTypeface(typeface);
        btn_female.setTypeface(typeface);

        Typeface typeface_bold = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
        submitButtonText.setTypeface(typeface_bold);
        title.setTypeface(typeface_bold);

        ((TextView)findViewById(R.id.sex_caption)).setTypeface(typeface_bold);
        ((TextView)findViewById(R.id.fertile_caption)).setTypeface(typeface_bold);
        ((TextView)findViewById(R.id.breeding_caption)).setTypeface(typeface_bold);

        //call setupUI function
        setupUI(findViewById(R.id.activity), this);

        fertileGroup = findViewById(R.id.radioGroup);
        fertileGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                radioButton = findViewById(group.getCheckedRadioButtonId());

                // The choice is found by comparing the start of the checked button's label with a
                // string resource, not by checkedId. The first branch is tested first, so it wins
                // if a label matches both resources. If a label matches neither, fertile keeps its
                // earlier value.
                if(radioButton.getText().toString().startsWith(getString(R.string.fertile))){
                    fertile = "fertile";
                }

                else if(radioButton.getText().toString().startsWith(getString(R.string.no_fertile))){
                    fertile = "nonfertile";
                }
            }
        });

        breedingGroup = findViewById(R.id.radioGroup2);
        breedingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                radioButton = findViewById(group.getCheckedRadioButtonId());

                // The "yes" label maps to "yes", but the "no" label maps to "nobreeding" rather
                // than "no". The server receives exactly these strings.
                if(radioButton.getText().toString().startsWith(getString(R.string.yes))){
                    breeding = "yes";
                }

                else if(radioButton.getText().toString().startsWith(getString(R.string.no))){
                    breeding = "nobreeding";
                }
            }
        });

        sexGroup = findViewById(R.id.radioGroup3);
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // This will get the radiobutton that has changed in its check state
                radioButton = findViewById(group.getCheckedRadioButtonId());

                // Same label-prefix matching as the groups above. A label that matches neither
                // resource leaves sex unchanged, and submit then still treats it as missing.
                if(radioButton.getText().toString().startsWith(getString(R.string.male))){
                    sex = "male";
                }

                else if(radioButton.getText().toString().startsWith(getString(R.string.female))){
                    sex = "female";
                }
            }
        });

        CircleImageView petImage = findViewById(R.id.pet_image);
        // Shows the first bitmap from Commons.loadedImages. The list must hold at least one item,
        // or get(0) throws.
        petImage.setImageBitmap(Commons.loadedImages.get(0));
    }

    /**
     * Puts addressBox in Commons.addressView before PickLocationActivity starts. Later,
     * uploadAnimalInfo reads Commons.selectedLocation for latitude and longitude.
     */
    public void openMap(View view){
        Commons.addressView = addressBox;
        startActivity(new Intent(getApplicationContext(), PickLocationActivity.class));
    }

    public void openCategoryList(View view){

        // The dialog lists localized labels, so the category sent to the server is the label text
        // in the device language.
        final String [] items           = new String[] {getString(R.string.beared_dragon), getString(R.string.birds), getString(R.string.burro),
                getString(R.string.cats),getString(R.string.chameleons),getString(R.string.chickens),
                getString(R.string.chinchillas),getString(R.string.chinese_water_dragon),getString(R.string.cows),
                getString(R.string.dogs), getString(R.string.donkey), getString(R.string.ducks),
                getString(R.string.ferrets), getString(R.string.fish), getString(R.string.geckos),
                getString(R.string.geese), getString(R.string.gerbils), getString(R.string.goats),
                getString(R.string.guinea_fowl), getString(R.string.guinea_pigs), getString(R.string.hamsters),
                getString(R.string.hedgehogs), getString(R.string.horses), getString(R.string.iguanas),
                getString(R.string.llamas), getString(R.string.lizards), getString(R.string.mice),
                getString(R.string.mule), getString(R.string.peafowl),getString(R.string.pigs_hogs),
                getString(R.string.pigeons), getString(R.string.ponies), getString(R.string.pot_bellied),
                getString(R.string.rabbits), getString(R.string.rats), getString(R.string.rodents),
                getString(R.string.sheep), getString(R.string.skinks), getString(R.string.snakes),
                getString(R.string.stick_insects), getString(R.string.sugar_gliders), getString(R.string.tarantula),
                getString(R.string.turkeys), getString(R.string.turtles)};

        // A checked index of -1 opens the list with nothing preselected. A tap writes that label
        // to categoryBox and closes the dialog at once.
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        categoryBox.setText(items[which]);
                        dialog.dismiss();
                    }
                });
        builder.show();

    }

    /**
     * Checks run in this order and stop at the first missing value, showing one toast. Price,
     * inventory and website are not checked, so they may be sent empty.
     */
    public void submit(View view){

        if(nameBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_name));
            return;
        }

        if(categoryBox.getText().length() == 0){
            showToast(getString(R.string.choose_category));
            return;
        }

        if(birthdayBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_birthday));
            return;
        }

        if(addressBox.getText().length() == 0){
            showToast(getString(R.string.enter_address));
            return;
        }

        if(racesBox.getText().length() == 0){
            showToast(getString(R.string.enter_races_info));
            return;
        }

        if(weightBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_weight));
            return;
        }

        if(heightBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_height));
            return;
        }

        if(foodBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_food));
            return;
        }

        if(eyesBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_eyes_info));
            return;
        }

        if(veterinaryBox.getText().length() == 0){
            showToast(getString(R.string.enter_animal_veterinary));
            return;
        }

        if(sex.length() == 0){
            showToast(getString(R.string.enter_animal_sex));
            return;
        }

        if(fertile.length() == 0){
            showToast(getString(R.string.enter_animal_fertile));
            return;
        }

        if(breeding.length() == 0){
            showToast(getString(R.string.enter_animal_breeding));
            return;
        }

        uploadAnimalInfo();
    }

    /**
     * First request: posts the form fields. On success, parseUploadAnimalInfoResponse starts the
     * file upload.
     */
    public void uploadAnimalInfo(){
        String url = ReqConst.SERVER_URL + "uploadAnimalInfo";

        // The spinner is hidden again either by the error listener or at the start of
        // parseUploadAnimalInfoResponse.
        progressBar.setVisibility(View.VISIBLE);

        // Volley calls getParams when it builds the request body, so the values read are those in
        // the fields at send time.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());

                parseUploadAnimalInfoResponse(response);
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
             * Form parameters sent with the request
             * */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Commons.thisUser must be set, and Commons.selectedLocation must not be null, or
                // building the params throws. In practice this means the map picker was used.
                params.put("member_id", String.valueOf(Commons.thisUser.get_idx()));
                params.put("name", nameBox.getText().toString().trim());
                params.put("phone_number", String.valueOf(Commons.thisUser.get_phone_number()));
                params.put("category", categoryBox.getText().toString().trim());
                params.put("sex", sex);
                params.put("birthday", birthdayBox.getText().toString().trim());
                params.put("price", priceBox.getText().toString().trim());
                params.put("inventory", inventoryBox.getText().toString().trim());
                params.put("races", racesBox.getText().toString().trim());
                params.put("address", addressBox.getText().toString().trim());
                params.put("latitude", String.valueOf(Commons.selectedLocation.latitude));
                params.put("longitude", String.valueOf(Commons.selectedLocation.longitude));
                params.put("fav_food", foodBox.getText().toString().trim());
                params.put("weight", weightBox.getText().toString().trim());
                params.put("height", heightBox.getText().toString().trim());
                params.put("eyes", eyesBox.getText().toString().trim());
                params.put("website_url", websiteBox.getText().toString().trim());
                params.put("veterinary", veterinaryBox.getText().toString().trim());
                params.put("fertile", fertile);
                params.put("breeding", breeding);
                // The option value is passed through from Commons as it is, with no check here.
                params.put("option", Commons.selectedAnimalOption);

                return params;
            }
        };

        // Uses a timeout of Constants.VOLLEY_TIME_OUT with zero retries, so the POST is sent only
        // once. A timeout goes straight to the error listener.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The URL also serves as the request tag when the request is added to the app-wide queue.
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    public void parseUploadAnimalInfoResponse(String response) {
        progressBar.setVisibility(View.GONE);

        try {
            JSONObject jsonObject = new JSONObject(response);
            Log.d("response=====> :", jsonObject.toString());

            // result_code "0" starts the file upload with the returned animal_id. "1" means the
            // animal already exists, and any other value is a server error. A missing key, or a
            // body that is not JSON, throws JSONException and shows the same server-issue toast.
            String Rcode = jsonObject.getString("result_code");
            Log.d("Rcode=====> :", Rcode);
            if (Rcode.equals("0")) {
                uploadToServer( Commons.loadedImageFiles, Commons.videoFile, Commons.videoThumbnail, jsonObject.getString("animal_id"));
            }else if (Rcode.equals("1")) {
                showToast(getString(R.string.animal_already_exists));
            }else{
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    public void uploadToServer(List<File> pictures, File video, File thumb, String animal_id){
        // A second progress view that shows a percentage is used here, because the spinner was
        // already hidden when the first response arrived.
        final LinearLayout progressLayout = findViewById(R.id.progressLayout);

        progressLayout.setVisibility(View.VISIBLE);

        // Sends every picture file under "pictures", plus the video, the thumbnail, the member id
        // and the animal_id from the first request, so the server can link the files to that
        // record.
        AndroidNetworking.upload(ReqConst.SERVER_URL+"loadAnimalPictures")
                .addMultipartFileList("pictures", pictures)
                .addMultipartFile("video", video)
                .addMultipartFile("thumb", thumb)
                .addMultipartParameter("member_id", String.valueOf(Commons.thisUser.get_idx()))
                .addMultipartParameter("animal_id", animal_id)
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // The percent uses integer division. For example, 512000 of 2048000 bytes
                        // gives 51200000 / 2048000 = 25, so the text moves in whole steps.
                        Log.d("UPLOADED!!!", String.valueOf(bytesUploaded) + "/" + String.valueOf(totalBytes));
                        ((TextView)findViewById(R.id.progressText)).setText(String.valueOf((bytesUploaded*100)/totalBytes));
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("RESPONSE!!!", response.toString());

                        progressLayout.setVisibility(View.GONE);
                        // optString returns an empty string when result_code is absent, so a reply
                        // without it counts as a failure.
                        if (!response.optString("result_code").equals("0")) {
                            showToast(getString(R.string.server_issue));
                            return;
                        }

                        showToast(getString(R.string.animal_uploaded));
                        // Closes the two earlier screens of this flow held in Commons, then this
                        // one, so the user returns to the screen before the flow began. Both
                        // references must be set.
                        Commons.newAnimalActivity.finish();
                        Commons.newAnimalVideoActivity.finish();
                        finish();
                    }
                    @Override
                    public void onError(ANError error) {
                        Log.d("ERROR!!!", error.getErrorDetail());
                        progressLayout.setVisibility(View.GONE);

                        // The library's error message is shown to the user as it is. The more
                        // detailed error text only goes to the log.
                        showToast(error.getMessage());
                    }
                });
    }
}

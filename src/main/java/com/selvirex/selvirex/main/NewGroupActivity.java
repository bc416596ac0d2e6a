/*
 * A form for registering a new group or editing an existing one, where Commons.group being
 * non-null selects edit mode and prefills every field from it. The logo comes from the CropImage
 * crop flow and is kept as imageFile. The address comes from PickLocationActivity, which is handed
 * locationBox through Commons.addressView and relies on Commons.selectedLocation for coordinates.
 * registerGroup checks the fields in a fixed order and then sends one of three multipart requests:
 * registerGroup with a logo, updateGroup with a new logo, or updateGroup without one. Each request
 * shows the loading bar, then finishes the activity on success or shows the server's error detail
 * on failure.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.ReqConst;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

import org.json.JSONObject;

public class NewGroupActivity extends BaseActivity{
    AVLoadingIndicatorView progressBar;
    RoundedImageView pictureBox;
    Bitmap bitmap;
    EditText nameBox, scheduleBox, locationBox, storyBox;
    EditText emailBox, phoneBox, websiteBox, birthdayBox;

    String selectedCategory = "";
    /**
     * Stays null until a crop succeeds; a new group cannot be sent without it, while an edit sends
     * it only when it is set.
     */
    File imageFile = null;
    String address = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        progressBar = findViewById(R.id.loading_bar);

        // The category comes from the launching intent; it is shown here and sent only when
        // registering a new group.
        selectedCategory = getIntent().getStringExtra("category");
        TextView txtCat = findViewById(R.id.categoryBox);
        txtCat.setText(selectedCategory);

        pictureBox = findViewById(R.id.picture);
        nameBox = findViewById(R.id.nameBox);
        scheduleBox = findViewById(R.id.scheduleBox);
        locationBox = findViewById(R.id.locationBox);
        storyBox = findViewById(R.id.storyBox);
        emailBox = findViewById(R.id.emailBox);
        phoneBox = findViewById(R.id.phoneBox);
        websiteBox = findViewById(R.id.websiteBox);
        birthdayBox = findViewById(R.id.birthdayBox);

        Calendar c = Calendar.getInstance();
        // setDate is constructed with the birthday box and this activity; nothing else in this
        // class refers to it.
        setDate birthday = new setDate((EditText) findViewById(R.id.birthdayBox), NewGroupActivity.this);

        setupUI(findViewById(R.id.activity), NewGroupActivity.this);
        // A new group starts without a place; an edited one keeps its own unless a new one is picked.
        Commons.selectedLocation = null;
        // Edit mode: the current logo loads through Picasso, with the noresult drawable as both
        // placeholder and error image, and the stored coordinates are copied so validation passes
        // without reopening the map.
        if(Commons.group != null){
            TextView title = findViewById(R.id.title);
            title.setText(getString(R.string.update_group));
            Picasso.with(getApplicationContext()).load(Commons.group.getLogo_url())
                    .error(R.drawable.noresult).placeholder(R.drawable.noresult).into(pictureBox);
            nameBox.setText(Commons.group.getName());
            scheduleBox.setText(Commons.group.getSchedules());
            locationBox.setText(Commons.group.getAddress());
            Commons.selectedLocation = Commons.group.getLatLng();
            storyBox.setText(Commons.group.getStory());
            emailBox.setText(Commons.group.getEmail());
            phoneBox.setText(Commons.group.getPhone_number());
            websiteBox.setText(Commons.group.getWebsite_url());
            birthdayBox.setText(Commons.group.getBirth_date());
        }
    }

    public void dismissFrame(View v){
        onBackPressed();
    }

    public void openOptions(View v){
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(NewGroupActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The file is taken from the URI's path, so it is set even if decoding the preview
                // bitmap below fails and leaves the old picture showing.
                imageFile = new File(resultUri.getPath());
                try {
                    // Decodes the cropped image through the content resolver only to show it in
                    // the round picture view.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                    RoundedImageView imageView = findViewById(R.id.picture);
                    imageView.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();

            }
        }
    }

    public void openMap(View v){
        // Hands the address field to PickLocationActivity through Commons, so that activity can
        // reach the box here.
        Commons.addressView = locationBox;
        Intent intent = new Intent(getApplicationContext(), PickLocationActivity.class);
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
        return;
    }

    /**
     * The checks run in order and the first failure shows its toast and stops; for example, a new
     * group with no logo and an empty name only reports the missing logo. Website and birthday are
     * not checked and may be sent empty.
     */
    public void registerGroup(View v){
        if(Commons.group == null) {
            if (imageFile == null) {
                showToast(getString(R.string.load_logo));
                return;
            }
        }
        if(nameBox.getText().length() == 0){
            showToast(getString(R.string.enter_association_name));
            return;
        }
        if(emailBox.getText().length() == 0){
            showToast(getString(R.string.enter_group_email));
            return;
        }
        if(phoneBox.getText().length() == 0){
            showToast(getString(R.string.enter_group_phone));
            return;
        }
        if(scheduleBox.getText().length() == 0){
            showToast(getString(R.string.type_scheduled_times));
            return;
        }
        // The address and a place picked on the map (Commons.selectedLocation) are both needed.
        if(locationBox.getText().length() == 0 || Commons.selectedLocation == null){
            showToast(getString(R.string.enter_location));
            return;
        }
        if(storyBox.getText().length() == 0){
            showToast(getString(R.string.write_story));
            return;
        }
        // Edit mode sends the logo part only when a new image was cropped, so the stored logo is
        // left out of the request otherwise.
        if(Commons.group != null){
            if(imageFile!=null) updateGroupInfoToServer(imageFile);
            else updateGroupInfoToServer();
        }else{
            uploadGroupInfoToServer(imageFile);
        }
    }

    /**
     * Every text field is trimmed before sending, so "  Paws  " goes out as "Paws"; latitude and
     * longitude come from Commons.selectedLocation, which registerGroup has already checked for
     * null.
     */
    public void uploadGroupInfoToServer(File imageFile) {
        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.upload(ReqConst.SERVER_URL + "registerGroup")
                .addMultipartFile("logo", imageFile)
                .addMultipartParameter("member_id",String.valueOf(Commons.thisUser.get_idx()))
                .addMultipartParameter("name", ((EditText)findViewById(R.id.nameBox)).getText().toString().trim())
                .addMultipartParameter("address", ((EditText)findViewById(R.id.locationBox)).getText().toString().trim())
                .addMultipartParameter("latitude", String.valueOf(Commons.selectedLocation.latitude))
                .addMultipartParameter("longitude", String.valueOf(Commons.selectedLocation.longitude))
                .addMultipartParameter("schedules", ((EditText)findViewById(R.id.scheduleBox)).getText().toString().trim())
                .addMultipartParameter("category", selectedCategory)
                .addMultipartParameter("story", ((EditText)findViewById(R.id.storyBox)).getText().toString().trim())
                .addMultipartParameter("email",  ((EditText)findViewById(R.id.emailBox)).getText().toString().trim())
                .addMultipartParameter("phone_number", ((EditText)findViewById(R.id.phoneBox)).getText().toString().trim())
                .addMultipartParameter("website_url",  ((EditText)findViewById(R.id.websiteBox)).getText().toString().trim())
                .addMultipartParameter("birth_date", ((EditText)findViewById(R.id.birthdayBox)).getText().toString().trim())
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        Log.d("UPLOADED!!!",String.valueOf(bytesUploaded) + "/" + String.valueOf(totalBytes));
                        // Each progress callback shows the bar again, so it stays visible for the
                        // whole upload.
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("RESPONSE!!!",response.toString());
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.new_group_registered));
                // On success the form closes; the response body is only logged.
                finish();
            }

            @Override
            public void onError(ANError error) {
                Log.d("ERROR!!!",error.getErrorDetail());
                progressBar.setVisibility(View.GONE);
                // On failure the form stays open with its contents, so the user can submit again.
                showToast(error.getErrorDetail());
            }
        });
    }

    /**
     * Same fields as registration plus group_id from Commons.group, without category, and with the
     * newly cropped logo.
     */
    public void updateGroupInfoToServer(File imageFile) {
        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.upload(ReqConst.SERVER_URL + "updateGroup")
                .addMultipartFile("logo", imageFile)
                .addMultipartParameter("group_id",String.valueOf(Commons.group.getIdx()))
                .addMultipartParameter("member_id",String.valueOf(Commons.thisUser.get_idx()))
                .addMultipartParameter("name", nameBox.getText().toString().trim())
                .addMultipartParameter("address", locationBox.getText().toString().trim())
                .addMultipartParameter("latitude", String.valueOf(Commons.selectedLocation.latitude))
                .addMultipartParameter("longitude", String.valueOf(Commons.selectedLocation.longitude))
                .addMultipartParameter("schedules", scheduleBox.getText().toString().trim())
                .addMultipartParameter("story", storyBox.getText().toString().trim())
                .addMultipartParameter("email",  emailBox.getText().toString().trim())
                .addMultipartParameter("phone_number", phoneBox.getText().toString().trim())
                .addMultipartParameter("website_url",  websiteBox.getText().toString().trim())
                .addMultipartParameter("birth_date", birthdayBox.getText().toString().trim())
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        Log.d("UPLOADED!!!",String.valueOf(bytesUploaded) + "/" + String.valueOf(totalBytes));
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("RESPONSE!!!",response.toString());
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.group_updated));
                finish();
            }

            @Override
            public void onError(ANError error) {
                Log.d("ERROR!!!",error.getErrorDetail());
                progressBar.setVisibility(View.GONE);
                showToast(error.getErrorDetail());
            }
        });
    }

    /**
     * Edit without a new logo: the same parameters as the other update, with no file part.
     */
    public void updateGroupInfoToServer() {
        progressBar.setVisibility(View.VISIBLE);
        AndroidNetworking.upload(ReqConst.SERVER_URL + "updateGroup")
                .addMultipartParameter("group_id",String.valueOf(Commons.group.getIdx()))
                .addMultipartParameter("member_id",String.valueOf(Commons.thisUser.get_idx()))
                .addMultipartParameter("name", nameBox.getText().toString().trim())
                .addMultipartParameter("address", locationBox.getText().toString().trim())
                .addMultipartParameter("latitude", String.valueOf(Commons.selectedLocation.latitude))
                .addMultipartParameter("longitude", String.valueOf(Commons.selectedLocation.longitude))
                .addMultipartParameter("schedules", scheduleBox.getText().toString().trim())
                .addMultipartParameter("story", storyBox.getText().toString().trim())
                .addMultipartParameter("email",  emailBox.getText().toString().trim())
                .addMultipartParameter("phone_number", phoneBox.getText().toString().trim())
                .addMultipartParameter("website_url",  websiteBox.getText().toString().trim())
                .addMultipartParameter("birth_date", birthdayBox.getText().toString().trim())
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        Log.d("UPLOADED!!!",String.valueOf(bytesUploaded) + "/" + String.valueOf(totalBytes));
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }).getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("RESPONSE!!!",response.toString());
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.group_updated));
                // Closes the form once the server answers, as the other two requests do.
                finish();
            }

            @Override
            public void onError(ANError error) {
                Log.d("ERROR!!!",error.getErrorDetail());
                progressBar.setVisibility(View.GONE);
                showToast(error.getErrorDetail());
            }
        });
    }
}

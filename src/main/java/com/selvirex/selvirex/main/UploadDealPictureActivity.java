/*
 * Takes a cropped picture from the user and posts it with the deal fields already held in
 * Commons.dealToLoaded and the member's id, all as one multipart request. pickPicture opens the
 * cropper, and onActivityResult shows the crop and keeps its file in imageFile. upload will not
 * send until that file is set. On result_code "0" the screen closes; any other answer or a network
 * error leaves it open with a toast.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.ReqConst;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/** Step 2 of posting a deal: a picture for Commons.dealToLoaded, then everything to uploadDeal. */
public class UploadDealPictureActivity extends BaseActivity {

    /**
     * Stays null until a crop has been loaded; a later crop replaces it.
     */
    File imageFile = null;
    AVLoadingIndicatorView progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_deal_picture);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        progressBar = findViewById(R.id.loading_bar);
    }

    public void pickPicture(View view) {
        // The crop comes back to onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled crops and other request codes are ignored, so any earlier picture is kept.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri resultUri = CropImage.getActivityResult(data).getUri();
            // The bitmap is loaded before imageFile is set, so if getBitmap throws, imageFile
            // keeps its old value (null on a first try) and upload still asks for a picture.
            try {
                ((ImageView) findViewById(R.id.picture)).setImageBitmap(
                        MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri));
                // The path part of the crop's uri becomes the file sent under the "picture" field.
                imageFile = new File(resultUri.getPath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void upload(View view) {
        if (imageFile == null) {
            showToast(getString(R.string.pick_deal_picture));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Deal fields are read from Commons.dealToLoaded at send time, and numbers go as their
        // String.valueOf text, such as "3" for a quantity of three.
        AndroidNetworking.upload(ReqConst.SERVER_URL + "uploadDeal")
                .addMultipartFile("picture", imageFile)
                .addMultipartParameter("member_id", String.valueOf(Commons.thisUser.get_idx()))
                .addMultipartParameter("title", Commons.dealToLoaded.getTitle())
                .addMultipartParameter("company", Commons.dealToLoaded.getCompany())
                .addMultipartParameter("phone_number", Commons.dealToLoaded.getPhoneNumber())
                .addMultipartParameter("address", Commons.dealToLoaded.getAddress())
                .addMultipartParameter("coupon_code", Commons.dealToLoaded.getCouponCode())
                .addMultipartParameter("website_url", Commons.dealToLoaded.getWebsiteUrl())
                .addMultipartParameter("description", Commons.dealToLoaded.getDescription())
                .addMultipartParameter("category", Commons.dealToLoaded.getCategory())
                .addMultipartParameter("latitude", String.valueOf(Commons.dealToLoaded.getLat()))
                .addMultipartParameter("longitude", String.valueOf(Commons.dealToLoaded.getLng()))
                .addMultipartParameter("quantity", String.valueOf(Commons.dealToLoaded.getQuantity()))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject o) {
                        progressBar.setVisibility(View.GONE);
                        try {
                            // Only "0" closes the screen; a missing result_code goes through the
                            // catch to the same server_issue toast as any other code.
                            if (o.getString("result_code").equals("0")) {
                                showToast(getString(R.string.deal_posted));
                                finish();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        showToast(getString(R.string.server_issue));
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d("ERROR!!!", error.getErrorDetail());
                        progressBar.setVisibility(View.GONE);
                        // The toast shows the networking library's own error detail instead of a
                        // fixed message.
                        showToast(error.getErrorDetail());
                    }
                });
    }
}

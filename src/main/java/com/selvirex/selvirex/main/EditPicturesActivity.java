/*
 * Lets the user edit an existing accessory in two stages: first its pictures, then a details form
 * filled in from Commons.accessory. New pictures come back from the crop screen and are kept in
 * the static lists Commons.loadedImageFiles and Commons.loadedImages. Saved pictures are drawn
 * from the accessory's photo list and can be deleted one at a time through a Volley POST; the
 * server's reply then replaces that list and the rows are rebuilt. next slides in the details
 * form, and submit checks it before sending a multipart editAccessory request, with or without
 * picture files. Nearly every step does work only when the "category" extra is "accessory".
 */
package com.selvirex.selvirex.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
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
import com.selvirex.selvirex.adapters.LoadedImageListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPicturesActivity extends BaseActivity {

    /**
     * The file of the most recently cropped picture; the same File is also put at the front of
     * Commons.loadedImageFiles, and that shared list is what gets uploaded.
     */
    File imageFile=null;
    Bitmap bitmap;
    /**
     * Built once with this activity. Each crop result hands it Commons.loadedImages again and
     * reattaches it to list, so the list always shows the shared bitmap list, newest first.
     */
    LoadedImageListAdapter adapter=new LoadedImageListAdapter(this);
    /**
     * Set from the intent in onCreate and compared with "accessory" by onCreate, getOldPictures,
     * next and parseDelPictureResponse. delPicture takes its own category parameter, which hides
     * this field inside that method.
     */
    public String category="";
    ListView list;
    /**
     * Holds one inflated row per saved photo URL; getOldPictures empties and refills it.
     */
    LinearLayout oldList;
    AVLoadingIndicatorView progressBar;
    /**
     * Hidden in onCreate when the accessory has no saved photos, shown after a successful crop,
     * and hidden again when a delete leaves no new files and no saved photos.
     */
    public ImageButton btn_next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pictures);
        // Both lists are static and outlive this screen, so they are emptied first. This keeps new
        // pictures from an earlier visit from being shown or uploaded here.
        Commons.loadedImageFiles.clear();
        Commons.loadedImages.clear();
        // Registers this instance globally; onDestroy sets it back to null.
        Commons.editPicturesActivity=this;

        // The main toolbar's navigation icon runs the same path as the back key, so it closes the
        // details frame first if that frame is open.
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });

        // The details frame's own toolbar only slides the frame out. It never finishes the
        // activity, and the picked pictures are kept.
        Toolbar myToolbar2 = findViewById(R.id.toolbar2);
        myToolbar2.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.right_out);
                ((LinearLayout) findViewById(R.id.newAccessoriesFrame)).setAnimation(animation);
                ((LinearLayout) findViewById(R.id.newAccessoriesFrame)).setVisibility(View.GONE);
            }
        });

        // Read before any check; the later calls to category.equals depend on this extra being
        // present.
        category=getIntent().getStringExtra("category");

        // Installs a VM policy built with no detections switched on, replacing the process-wide
        // policy that was set before.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        progressBar = findViewById(R.id.loading_bar);
        list = findViewById(R.id.list);
        oldList=findViewById(R.id.oldlist);
        btn_next = findViewById(R.id.nextButton);

        // The typeface is loaded from the app's assets on each onCreate and is applied only to the
        // title view.
        Typeface myTypeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
        TextView title = findViewById(R.id.title);
        title.setTypeface(myTypeface);

        // Uses the accessory's main photo, blurred with radius 15 and sampling 1, as the screen
        // background.
        if(category.equals("accessory")){
            Picasso.with(getApplicationContext())
                    .load(Commons.accessory.get_photoUrl())
                    .transform(new BlurTransformation(getApplicationContext(), 15, 1))
                    .into(((ImageView)findViewById(R.id.img_bg)));

            // With no saved photos there is nothing to list yet, so the caption and the next
            // button stay hidden until a crop adds a picture.
            if(Commons.accessory.get_photoList().size()==0) {
                ((TextView) findViewById(R.id.oldcap)).setVisibility(View.GONE);
                btn_next.setVisibility(View.GONE);
            }
            ((ScrollView) findViewById(R.id.scrollView)).post(new Runnable() {
                public void run() {
                    ((ScrollView) findViewById(R.id.scrollView)).fullScroll(View.FOCUS_UP);
                }
            });
        }

        setupUI(findViewById(R.id.activity), this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rebuilding here, and not only in onCreate, makes the rows match Commons.accessory's
        // photo list each time the screen comes back, for example on return from the crop
        // activity.
        getOldPictures();
    }

    /**
     * Inflates one row per saved photo URL, loads it with Picasso, and attaches a delete button
     * that asks for confirmation before calling delPicture.
     */
    private void getOldPictures(){
        // Without this, each onResume or delete would add a second copy of every row.
        oldList.removeAllViews();
        if(category.equals("accessory")){
            for(int i=0;i<Commons.accessory.get_photoList().size();i++) {
                LayoutInflater inflater =
                        (LayoutInflater) getSystemService(
                                LAYOUT_INFLATER_SERVICE);
                // Inflated with no parent and then added to oldList below, so the row's root
                // layout params come from oldList when it is added.
                View view = inflater.inflate(R.layout.old_image_list_item, null);
                final RoundedImageView image=view.findViewById(R.id.picrure);
                final ProgressBar  prog=view.findViewById(R.id.progressBar);
                ImageView del_button=view.findViewById(R.id.btn_del);

                // The placeholder and the error image are the same drawable, and the row's spinner
                // is hidden on both outcomes, so a failed load looks like an empty picture.
                Picasso.with(getApplicationContext())
                        .load(Commons.accessory.get_photoList().get(i))
                        .error(R.drawable.noresult)
                        .placeholder(R.drawable.noresult)
                        .into(image, new Callback() {

                            @Override
                            public void onSuccess() {
                                prog.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onError() {
                                prog.setVisibility(View.INVISIBLE);
                            }
                        });

                // The index is copied into a final local so the listener can use it. The URL is
                // looked up again when Yes is pressed; because the rows are rebuilt after every
                // delete, the index matches the row the user tapped.
                final int finalI = i;
                del_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditPicturesActivity.this);
                        builder.setTitle(getString(R.string.warning));
                        builder.setMessage(getString(R.string.are_you_sure_delete_picture));
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                        // Only Yes sends anything. No has an empty handler, so the dialog just
                        // closes.
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The accessory id goes as text and the category is the literal
                                // "accessory", whatever the field holds.
                                delPicture(String.valueOf(Commons.accessory.get_idx()),
                                        "accessory",
                                        Commons.accessory.get_photoList().get(finalI));
                            }
                        });

                        builder.create().show();
                    }
                });
                oldList.addView(view);
            }
        }
    }

    /**
     * Opens the crop library's picker with guidelines on; the cropped picture comes back in
     * onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void showOptions(View v){
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the crop request code is handled here. Any other result is passed to super and
        // nothing more.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Parsed before resultCode is checked because both the success branch and the error
            // branch read it.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // The File is taken from the URI's path, so this relies on the crop library
                // returning a file URI whose path is a real file.
                imageFile=new File(resultUri.getPath());

                try {
                    // If decoding throws, neither list gets an entry, so the file list and the
                    // bitmap list stay the same length.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    // Both lists insert at index 0, so position k refers to the same picture in
                    // each and the newest crop comes first. For example, crops A then B give [B,
                    // A].
                    Commons.loadedImageFiles.add(0, imageFile);
                    Commons.loadedImages.add(0, bitmap);
                    adapter.setDatas(Commons.loadedImages);
                    adapter.notifyDataSetChanged();

                    // Reattached on every crop; the adapter already has the updated list from
                    // setDatas.
                    list.setAdapter(adapter);
                    // One new picture is enough to allow going on to the details form, even when
                    // the accessory has no saved photos.
                    if (btn_next.getVisibility() == View.GONE)
                        btn_next.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    /**
     * Slides in the details frame and fills its fields from Commons.accessory. Any earlier edits
     * in those fields are overwritten each time it is called.
     */
    public void next(View v){
        if(category.equals("accessory")){
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.right_in);
            ((LinearLayout) findViewById(R.id.newAccessoriesFrame)).setAnimation(animation);
            ((LinearLayout) findViewById(R.id.newAccessoriesFrame)).setVisibility(View.VISIBLE);

            // The preview prefers the newest cropped bitmap, which is index 0. With no new picture
            // it falls back to the saved main photo, blurred with radius 5, which is lighter than
            // the background's 15.
            if(Commons.loadedImages.size()>0){
                ((ImageView) findViewById(R.id.accessories_image)).setImageBitmap(Commons.loadedImages.get(0));
            }else {
                // Loaded from the URL, so the preview shows asynchronously while the form fields
                // are filled at once.
                Picasso.with(getApplicationContext())
                        .load(Commons.accessory.get_photoUrl())
                        .transform(new BlurTransformation(getApplicationContext(), 5, 1))
                        .into(((ImageView) findViewById(R.id.accessories_image)));
            }

            ((EditText) findViewById(R.id.nameBox)).setText(Commons.accessory.get_name());
            ((EditText) findViewById(R.id.descriptionBox)).setText(Commons.accessory.get_description());
            ((EditText) findViewById(R.id.instructionsBox)).setText(Commons.accessory.get_instructions());
            ((EditText) findViewById(R.id.warrantyBox)).setText(Commons.accessory.get_warranty());
            ((TextView) findViewById(R.id.categoryBox)).setText(Commons.accessory.get_category());
            ((EditText) findViewById(R.id.phoneBox)).setText(Commons.accessory.get_phone_number());
            ((EditText) findViewById(R.id.websiteBox)).setText(Commons.accessory.get_websiteUrl());
            ((EditText) findViewById(R.id.priceBox)).setText(String.valueOf(Commons.accessory.get_price()));
            ((EditText) findViewById(R.id.inventoryBox)).setText(String.valueOf(Commons.accessory.get_inventory()));
        }
    }

    /**
     * Back is two-staged: first it closes the details frame, and only a second press leaves the
     * screen.
     */
    @Override
    public void onBackPressed() {
        // With the details frame shown, back only slides it out and keeps the picked images.
        if(((LinearLayout) findViewById(R.id.newAccessoriesFrame)).getVisibility()==View.VISIBLE){
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.right_out);
            ((LinearLayout) findViewById(R.id.newAccessoriesFrame)).setAnimation(animation);
            ((LinearLayout) findViewById(R.id.newAccessoriesFrame)).setVisibility(View.GONE);
        }else {
            // Drops picked images, so a later visit starts empty; onDestroy drops the global reference.
            Commons.loadedImageFiles.clear();
            Commons.loadedImages.clear();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference so the global field does not keep a destroyed activity.
        Commons.editPicturesActivity = null;
    }

    /**
     * Sends a form-encoded POST to delPicture. The success body goes to parseDelPictureResponse; a
     * network or HTTP error hides the spinner and shows a toast. The rows are not changed until a
     * success reply arrives.
     */
    public void delPicture(final String productId, final String category, final String pictureUrl) {
        String url = ReqConst.SERVER_URL + "delPicture";

        // The spinner is hidden by the error listener or at the start of parseDelPictureResponse,
        // so it closes on every outcome Volley reports.
        progressBar.setVisibility(View.VISIBLE);
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                VolleyLog.v("Response:%n %s", response.toString());


                // All success handling, including JSON errors, is done in parseDelPictureResponse
                // so that its spinner and toast handling applies.
                parseDelPictureResponse(response);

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
                // The keys must match what the server reads. The values come from the parameters
                // captured when the request was built, not from state at send time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("product_id", productId);
                params.put("category", category);
                params.put("picture_url", pictureUrl);

                return params;
            }


        };

        // Timeout from Constants with zero retries, so a delete that fails or times out is not
        // sent again; the user has to confirm again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    /**
     * Hides the spinner, checks result_code, and on "0" replaces the accessory's photo list with
     * the server's list and rebuilds the rows. Any other code, or JSON that cannot be parsed, only
     * shows the server-issue toast and leaves the list as it was.
     */
    public void parseDelPictureResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {


            JSONObject result = new JSONObject(response);
            Log.d("response=====> :", result.toString());

            // getString throws if the key is missing; that JSONException is caught below and
            // treated like a failed delete.
            String _resultCode = result.getString("result_code");

            Log.d("Rcode=====> :",_resultCode);

            // Only the exact string "0" counts as success.
            if(_resultCode.equals("0")) {
                showToast(getString(R.string.deleted));

                ArrayList<String> photoUrls = new ArrayList<>();

                // The reply carries the remaining pictures, and they replace the local list as a
                // whole. For example, with three saved URLs and the second deleted, data has two
                // entries and the list becomes those two.
                JSONArray loadedPictures = result.getJSONArray("data");
                for (int k = 0; k < loadedPictures.length(); k++) {
                    JSONObject _loadedPicturesObject = (JSONObject) loadedPictures.get(k);
                    String _picture_url=_loadedPicturesObject.getString("picture_url");
                    photoUrls.add(_picture_url);
                }

                if(category.equals("accessory")){
                    Commons.accessory.set_photoList(photoUrls);

                    // Next is hidden only when there are no new files and no saved photos. For
                    // example, 0 new and 0 saved hides it, while 1 new and 0 saved keeps it.
                    if ((Commons.loadedImageFiles.size() + Commons.accessory.get_photoList().size()) <= 0) {
                        btn_next.setVisibility(View.GONE);
                    }
                    if(Commons.accessory.get_photoList().size()==0) {
                        ((TextView) findViewById(R.id.oldcap)).setVisibility(View.GONE);
                    }
                }
                // Rebuilds the rows from the updated list so the deleted row disappears and the
                // remaining indices line up again.
                getOldPictures();
            }else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            showToast(getString(R.string.server_issue));
            e.printStackTrace();
        }
    }

    /**
     * Checks the form fields in order, and the first empty one shows its toast and stops. Name,
     * price, phone, category, description and instructions are checked only by raw length, so a
     * single space passes. It uploads with the new picture files when there are any, otherwise
     * without files.
     */
    public void submit(View v) {
        if(((EditText) findViewById(R.id.nameBox)).getText().length()==0){
            showToast(getString(R.string.enter_product_name));
            return;
        }

        if(((EditText) findViewById(R.id.priceBox)).getText().length()==0){
            showToast(getString(R.string.enter_price));
            return;
        }

        // Rejects an inventory that is empty, not a whole number or zero; for example "", " ",
        // "1.5", "0" and " 0 " are all refused after trim.
        int inventory = 0;
        // The text is trimmed before parsing, so " 12 " becomes 12.
        try {
            inventory = Integer.parseInt(((EditText) findViewById(R.id.inventoryBox)).getText().toString().trim());
        } catch (NumberFormatException e) {
            // stays 0, refused below
        }
        if(inventory==0){
            showToast(getString(R.string.enter_inventory));
            return;
        }

        if(((EditText) findViewById(R.id.phoneBox)).getText().length()==0){
            showToast(getString(R.string.enter_phone_number));
            return;
        }

        // The category view is filled only from openCategoryList, so it stays empty until a choice
        // is made there.
        if(((TextView) findViewById(R.id.categoryBox)).getText().length()==0){
            showToast(getString(R.string.choose_category));
            return;
        }

        if(((EditText) findViewById(R.id.descriptionBox)).getText().length()==0){
            showToast(getString(R.string.enter_accessory_description));
            return;
        }

        if(((EditText) findViewById(R.id.instructionsBox)).getText().length()==0){
            showToast(getString(R.string.enter_instructions));
            return;
        }

        // The two upload methods differ only in the "pictures" part, so saved photos are never
        // resent; only new crops go up.
        if(Commons.loadedImageFiles.size()>0)
            uploadAccessoryToServer(Commons.loadedImageFiles);
        else
            uploadAccessoryInfoToServer();
    }

    /**
     * Multipart edit of the accessory with the new picture files under "pictures". A success reply
     * (result_code 0) finishes the activity.
     */
    public void uploadAccessoryToServer(List<File> pictures) {
        ((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.VISIBLE);

        // Every text field is trimmed except category, which is sent exactly as the chosen label.
        // accessory_id and member_id come from the shared Commons objects, not from the form.
        AndroidNetworking.upload(ReqConst.SERVER_URL+"editAccessory")
                .addMultipartFileList("pictures",pictures)
                .addMultipartParameter("accessory_id",String.valueOf(Commons.accessory.get_idx()))
                .addMultipartParameter("member_id",String.valueOf(Commons.thisUser.get_idx()))
                .addMultipartParameter("name",((EditText)findViewById(R.id.nameBox)).getText().toString().trim())
                .addMultipartParameter("description",((EditText)findViewById(R.id.descriptionBox)).getText().toString().trim())
                .addMultipartParameter("instructions",((EditText)findViewById(R.id.instructionsBox)).getText().toString().trim())
                .addMultipartParameter("warranty",((EditText)findViewById(R.id.warrantyBox)).getText().toString().trim())
                .addMultipartParameter("phone_number",((EditText)findViewById(R.id.phoneBox)).getText().toString().trim())
                .addMultipartParameter("website_url",((EditText)findViewById(R.id.websiteBox)).getText().toString().trim())
                .addMultipartParameter("price",((EditText)findViewById(R.id.priceBox)).getText().toString().trim())
                .addMultipartParameter("inventory",((EditText)findViewById(R.id.inventoryBox)).getText().toString().trim())
                .addMultipartParameter("category",((TextView)findViewById(R.id.categoryBox)).getText().toString())
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    // The percentage is integer arithmetic, and multiplying before dividing keeps
                    // it from truncating to 0. For example, 512 of 2048 bytes gives 51200 / 2048 =
                    // 25.
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        Log.d("UPLOADED!!!",String.valueOf(bytesUploaded)+"/"+String.valueOf(totalBytes));
                        ((TextView)findViewById(R.id.progressText)).setText(String.valueOf(bytesUploaded*100/totalBytes));
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject o) {
                        Log.d("RESPONSE!!!",o.toString());
                        ((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.GONE);
                        // optString gives "" when the key is absent, so a reply without
                        // result_code takes the failure path without throwing.
                        if (!o.optString("result_code").equals("0")) {
                            showToast(getString(R.string.server_issue));
                            return;
                        }

                        showToast(getString(R.string.accessory_updated));
                        // Finishes only when the server answers result_code 0.
                        finish();
                    }
                    @Override
                    public void onError(ANError error) {
                        // On error the activity stays open with its fields and picked pictures, so
                        // the user can submit again.
                        Log.d("ERROR!!!",error.getErrorDetail());
                        ((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.GONE);
                        showToast(error.getErrorDetail());
                    }
                });
    }

    /**
     * Same fields and endpoint as uploadAccessoryToServer, with no "pictures" part. The saved
     * photos stay as they are on the server.
     */
    public void uploadAccessoryInfoToServer() {
        ((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.VISIBLE);

        // No file part is added; the other fields are the same as in uploadAccessoryToServer.
        AndroidNetworking.upload(ReqConst.SERVER_URL+"editAccessory")
                .addMultipartParameter("accessory_id",String.valueOf(Commons.accessory.get_idx()))
                .addMultipartParameter("member_id",String.valueOf(Commons.thisUser.get_idx()))
                .addMultipartParameter("name",((EditText)findViewById(R.id.nameBox)).getText().toString().trim())
                .addMultipartParameter("description",((EditText)findViewById(R.id.descriptionBox)).getText().toString().trim())
                .addMultipartParameter("instructions",((EditText)findViewById(R.id.instructionsBox)).getText().toString().trim())
                .addMultipartParameter("warranty",((EditText)findViewById(R.id.warrantyBox)).getText().toString().trim())
                .addMultipartParameter("phone_number",((EditText)findViewById(R.id.phoneBox)).getText().toString().trim())
                .addMultipartParameter("website_url",((EditText)findViewById(R.id.websiteBox)).getText().toString().trim())
                .addMultipartParameter("price",((EditText)findViewById(R.id.priceBox)).getText().toString().trim())
                .addMultipartParameter("inventory",((EditText)findViewById(R.id.inventoryBox)).getText().toString().trim())
                .addMultipartParameter("category",((TextView)findViewById(R.id.categoryBox)).getText().toString())
                .setPriority(Priority.HIGH)
                .build()
                .setUploadProgressListener(new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        // The same integer percentage as in the picture upload, for example 300 of
                        // 600 bytes gives 50.
                        Log.d("UPLOADED!!!",String.valueOf(bytesUploaded)+"/"+String.valueOf(totalBytes));
                        ((TextView)findViewById(R.id.progressText)).setText(String.valueOf(bytesUploaded*100/totalBytes));
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject o) {
                        Log.d("RESPONSE!!!",o.toString());
                        ((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.GONE);
                        // Same rule as the picture upload: only "0" closes the screen, and an
                        // absent code counts as failure.
                        if (!o.optString("result_code").equals("0")) {
                            showToast(getString(R.string.server_issue));
                            return;
                        }

                        showToast("New accessory posted.");
                        finish();
                    }
                    @Override
                    public void onError(ANError error) {
                        // As in the picture upload, an error keeps the form open for another try.
                        Log.d("ERROR!!!",error.getErrorDetail());
                        ((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.GONE);
                        showToast(error.getErrorDetail());
                    }
                });
    }

    /**
     * Offers six category labels from string resources. The chosen label's text, resolved for the
     * current locale, is exactly what submit later sends as "category".
     */
    public void openCategoryList(View v){
        final String[] items = {getString(R.string.food), getString(R.string.leisure), getString(R.string.objects),
                getString(R.string.health), getString(R.string.clothing), getString(R.string.beauty)
                };

        // Passing -1 means no item is preselected. One tap writes the label and closes the dialog,
        // so there is no confirm step.
        new android.support.v7.app.AlertDialog.Builder(this).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                ((TextView) findViewById(R.id.categoryBox)).setText(items[item]);
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Same pattern for warranty, writing into warrantyBox. That field is an EditText, so the user
     * can still type a value instead of choosing from the list.
     */
    public void openWarrantyItemList(View v){
        final String[] items = {getString(R.string.month_1_warranty), getString(R.string.month_3_warranty), getString(R.string.month_6_warranty),
                getString(R.string.year_1_warranty), getString(R.string.year_3_warranty), getString(R.string.year_5_warranty),
        };

        // As in the category picker, -1 starts with nothing selected, and a tap fills the field
        // and dismisses the dialog.
        new android.support.v7.app.AlertDialog.Builder(this).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                ((TextView) findViewById(R.id.warrantyBox)).setText(items[item]);
                dialog.dismiss();
            }
        }).show();
    }
}

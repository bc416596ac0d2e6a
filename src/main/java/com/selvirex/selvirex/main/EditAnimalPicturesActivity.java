/*
 * Shows an animal's saved pictures and lets the user add new ones before the video step. Saved
 * pictures come from Commons.animal's photo list and are rebuilt as rows on every resume. Deleting
 * one posts to delPicture and replaces that list with the server's reply. New picks are cropped
 * and then put at the front of two shared lists, Commons.loadedImageFiles and
 * Commons.loadedImages, which onCreate empties so picks from an earlier flow are not carried
 * along. The screen registers itself in Commons.editAnimalPicturesActivity while it lives and
 * clears that in onDestroy.
 */
package com.selvirex.selvirex.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.makeramen.roundedimageview.RoundedImageView;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.SelvirexApp;
import com.selvirex.selvirex.adapters.LoadedImageListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.Constants;
import com.selvirex.selvirex.commons.ReqConst;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Step 1 of editing an animal (Commons.animal): its saved pictures (delete) beside new cropped
 * picks, then on to EditAnimalVideoActivity. The animal twin of EditPicturesActivity.
 */
public class EditAnimalPicturesActivity extends BaseActivity {

    /**
     * Created with this activity as its context when the activity is built; it is attached to the
     * list at the first pick.
     */
    LoadedImageListAdapter adapter = new LoadedImageListAdapter(this);
    ListView list;
    LinearLayout oldList;
    AVLoadingIndicatorView progressBar;
    /**
     * Shown once at least one saved or newly picked picture exists, and hidden by a delete that
     * leaves none of either.
     */
    public ImageButton btn_next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animal_pictures);
        Commons.loadedImageFiles.clear();
        Commons.loadedImages.clear();
        Commons.editAnimalPicturesActivity = this;

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        progressBar = findViewById(R.id.loading_bar);
        list = findViewById(R.id.list);
        oldList = findViewById(R.id.oldlist);
        btn_next = findViewById(R.id.nextButton);
        // The saved-pictures caption and the next button appear at once only when the animal
        // already has pictures; otherwise the button waits for a first pick.
        if (Commons.animal.get_photoList().size() > 0) {
            ((TextView) findViewById(R.id.oldcap)).setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.VISIBLE);
        }
        setupUI(findViewById(R.id.activity), this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Rebuilt on every resume, so coming back from a later step shows the current photo list.
        getOldPictures();
    }

    private void getOldPictures(){
        // Old rows are removed first; without this each rebuild would add a second copy of every
        // picture.
        oldList.removeAllViews();
        for (int i = 0; i < Commons.animal.get_photoList().size(); i++) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.old_image_list_item, null);
            final RoundedImageView image = view.findViewById(R.id.picrure);
            final ProgressBar prog = view.findViewById(R.id.progressBar);
            ImageView del_button = view.findViewById(R.id.btn_del);
            // Saved URLs may carry the brackets and quotes of a JSON array text; shown without them.
            final String url = Commons.animal.get_photoList().get(i);
            // The stripped URL is used only for display, while delPicture gets the stored string
            // as is. For example, a stored ["x"] loads as x.
            Picasso.with(getApplicationContext())
                    .load(url.replaceAll("[\\[\\]\"]", ""))
                    .error(R.drawable.noresult)
                    .placeholder(R.drawable.noresult)
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Both outcomes hide the row's spinner; on error Picasso shows the
                            // noresult image instead.
                            prog.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onError() {
                            prog.setVisibility(View.INVISIBLE);
                        }
                    });
            del_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion waits for a confirmation dialog; the No button just closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(EditAnimalPicturesActivity.this);
                    builder.setTitle(getString(R.string.warning));
                    builder.setMessage(getString(R.string.are_you_sure_delete_picture));
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    });
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sends the animal's idx as product_id with category "animal" and the
                            // raw stored URL.
                            delPicture(String.valueOf(Commons.animal.get_idx()), url);
                        }
                    });
                    builder.create().show();
                }
            });
            oldList.addView(view);
        }
    }

    public void showOptions(View v){
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the crop request is handled; a cancelled crop leaves both lists unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // The bitmap is read before either list changes, so an IOException adds
                    // nothing and the two lists stay the same length.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    // Inserting at index 0 in both lists keeps each file at the same position as
                    // its bitmap and puts the newest pick first.
                    Commons.loadedImageFiles.add(0, new File(resultUri.getPath()));
                    Commons.loadedImages.add(0, bitmap);
                    adapter.setDatas(Commons.loadedImages);
                    adapter.notifyDataSetChanged();
                    // The first call attaches the adapter; later calls bind the same adapter
                    // again.
                    list.setAdapter(adapter);
                    btn_next.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void next(View v){
        // No picture is uploaded from this screen; the new picks stay in Commons.
        startActivity(new Intent(getApplicationContext(), EditAnimalVideoActivity.class));
    }

    public void delPicture(final String productId, final String pictureUrl) {
        String url = ReqConst.SERVER_URL + "delPicture";
        progressBar.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("REST response========>", response);
                parseDeletePictureResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                showToast(getString(R.string.server_issue));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("product_id", productId);
                params.put("category", "animal");
                params.put("picture_url", pictureUrl);
                return params;
            }
        };
        // Zero retries, so each confirmed delete is posted at most once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Constants.VOLLEY_TIME_OUT, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SelvirexApp.getInstance().addToRequestQueue(strReq, url);
    }

    public void parseDeletePictureResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            JSONObject result = new JSONObject(response);
            if (result.getString("result_code").equals("0")) {
                showToast(getString(R.string.deleted));
                ArrayList<String> photoUrls = new ArrayList<>();
                // The reply's data array holds the animal's remaining pictures and replaces the
                // local list outright.
                JSONArray loadedPictures = result.getJSONArray("data");
                for (int k = 0; k < loadedPictures.length(); k++) {
                    photoUrls.add(loadedPictures.getJSONObject(k).getString("picture_url"));
                }
                Commons.animal.set_photoList(photoUrls);
                // With 0 new picks and 0 saved pictures left, the next button is hidden; one of
                // either keeps it.
                if (Commons.loadedImageFiles.size() + Commons.animal.get_photoList().size() == 0) {
                    btn_next.setVisibility(View.GONE);
                }
                if (Commons.animal.get_photoList().size() == 0) {
                    ((TextView) findViewById(R.id.oldcap)).setVisibility(View.GONE);
                }
                // The rebuild draws the rows from the list the server returned.
                getOldPictures();
            } else {
                showToast(getString(R.string.server_issue));
            }
        } catch (JSONException e) {
            // A missing result_code or data field or malformed JSON ends here with the
            // server-issue toast.
            showToast(getString(R.string.server_issue));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so the shared reference does not outlive this screen.
        Commons.editAnimalPicturesActivity = null;
    }
}

/*
 * Adds a new accessory in two stages on one screen. First the member crops pictures one at a time
 * into the shared Commons.loadedImageFiles and Commons.loadedImages lists; then a details frame
 * opens over the list for the product fields. submit checks the required fields in order and calls
 * uploadAccessory, which sends every picture and field in one multipart request and finishes the
 * screen when the server answers with result code "0". Both Commons picture lists are cleared on
 * create and on destroy, and Commons.newAccessoryActivity points at this screen while it exists.
 */
package com.selvirex.selvirex.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.adapters.LoadedImageListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.ReqConst;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * Adds an accessory: pick and crop pictures (Commons.loadedImages / loadedImageFiles), then "next"
 * opens the details frame, whose submit posts everything to uploadAccessory. The twin of
 * EditPicturesActivity, on the same layout.
 */
public class NewAccessoryActivity extends BaseActivity {

    LoadedImageListAdapter adapter = new LoadedImageListAdapter(this);
    ListView list;
    public View btn_next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_pictures);
        // Starting empty keeps pictures from an earlier flow from being sent with this accessory.
        Commons.loadedImageFiles.clear();
        Commons.loadedImages.clear();
        Commons.newAccessoryActivity = this;

        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((Toolbar) findViewById(R.id.toolbar2)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second toolbar belongs to the details frame; its navigation only hides the
                // frame and keeps the chosen pictures.
                findViewById(R.id.newAccessoriesFrame).setVisibility(View.GONE);
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.new_accessory));
        findViewById(R.id.oldcap).setVisibility(View.GONE);
        list = findViewById(R.id.list);
        btn_next = findViewById(R.id.nextButton);
        // Hidden until the first picture is added, so next always finds a picture at index 0.
        btn_next.setVisibility(View.GONE);
        setupUI(findViewById(R.id.activity), this);
    }

    public void showOptions(View v) {
        // The cropper reports back through onActivityResult under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop or any other request adds nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri resultUri = CropImage.getActivityResult(data).getUri();
            try {
                // The bitmap is read before either list grows, so an IOException leaves both lists
                // the same length. Inserting at 0 keeps the newest picture first in both lists,
                // with a file and its bitmap at the same index.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                Commons.loadedImageFiles.add(0, new File(resultUri.getPath()));
                Commons.loadedImages.add(0, bitmap);
                adapter.setDatas(Commons.loadedImages);
                adapter.notifyDataSetChanged();
                list.setAdapter(adapter);
                btn_next.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void next(View v) {
        // The details frame shows the newest picture, at index 0, as the accessory's image.
        findViewById(R.id.newAccessoriesFrame).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.accessories_image)).setImageBitmap(Commons.loadedImages.get(0));
    }

    public void openCategoryList(View v) {
        final String[] items = {getString(R.string.food), getString(R.string.leisure), getString(R.string.objects),
                getString(R.string.health), getString(R.string.clothing), getString(R.string.beauty)};
        // The -1 leaves no item checked at first. The chosen label is written as text into
        // categoryBox, and that localized text is what uploadAccessory sends as category.
        new android.support.v7.app.AlertDialog.Builder(this).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                ((TextView) findViewById(R.id.categoryBox)).setText(items[item]);
                dialog.dismiss();
            }
        }).show();
    }

    public void openWarrantyItemList(View v) {
        final String[] items = {getString(R.string.month_1_warranty), getString(R.string.month_3_warranty), getString(R.string.month_6_warranty),
                getString(R.string.year_1_warranty), getString(R.string.year_3_warranty), getString(R.string.year_5_warranty)};
        // submit does not require a warranty, so if this list is never opened, the box's current
        // text is sent.
        new android.support.v7.app.AlertDialog.Builder(this).setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                ((TextView) findViewById(R.id.warrantyBox)).setText(items[item]);
                dialog.dismiss();
            }
        }).show();
    }

    private String text(int id) {
        // Every field is trimmed, so a box of only spaces counts as empty in submit and is sent
        // without its outer spaces.
        return ((TextView) findViewById(id)).getText().toString().trim();
    }

    /** The same required fields, in the same order, as EditPicturesActivity.submit. */
    public void submit(View v) {
        // The first empty field stops the check with its own message, so the member sees one
        // problem at a time. Website and warranty are not checked.
        if (text(R.id.nameBox).length() == 0) {
            showToast(getString(R.string.enter_product_name));
            return;
        }
        if (text(R.id.priceBox).length() == 0) {
            showToast(getString(R.string.enter_price));
            return;
        }
        // Inventory must be present and not zero: "0" and "00" both parse to 0 and are rejected,
        // while "5" passes.
        if (text(R.id.inventoryBox).length() == 0 || Integer.parseInt(text(R.id.inventoryBox)) == 0) {
            showToast(getString(R.string.enter_inventory));
            return;
        }
        if (text(R.id.phoneBox).length() == 0) {
            showToast(getString(R.string.enter_phone_number));
            return;
        }
        if (text(R.id.categoryBox).length() == 0) {
            showToast(getString(R.string.choose_category));
            return;
        }
        if (text(R.id.descriptionBox).length() == 0) {
            showToast(getString(R.string.enter_accessory_description));
            return;
        }
        if (text(R.id.instructionsBox).length() == 0) {
            showToast(getString(R.string.enter_instructions));
            return;
        }
        uploadAccessory();
    }

    public void uploadAccessory() {
        ((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.VISIBLE);
        AndroidNetworking.upload(ReqConst.SERVER_URL + "uploadAccessory")
                .addMultipartFileList("pictures", Commons.loadedImageFiles)
                .addMultipartParameter("member_id", String.valueOf(Commons.thisUser.get_idx()))
                .addMultipartParameter("name", text(R.id.nameBox))
                .addMultipartParameter("description", text(R.id.descriptionBox))
                .addMultipartParameter("instructions", text(R.id.instructionsBox))
                .addMultipartParameter("warranty", text(R.id.warrantyBox))
                .addMultipartParameter("phone_number", text(R.id.phoneBox))
                .addMultipartParameter("website_url", text(R.id.websiteBox))
                .addMultipartParameter("price", text(R.id.priceBox))
                .addMultipartParameter("inventory", text(R.id.inventoryBox))
                .addMultipartParameter("category", text(R.id.categoryBox))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject o) {
                        ((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.GONE);
                        try {
                            // Only result code "0" counts as success: it shows the posted message
                            // and finishes the screen.
                            if (o.getString("result_code").equals("0")) {
                                showToast(getString(R.string.accessory_posted));
                                finish();
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached when the code is not "0" or the reply lacks it. The form stays
                        // open with everything still filled in.
                        showToast(getString(R.string.server_issue));
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d("ERROR!!!", error.getErrorDetail());
                        ((LinearLayout) findViewById(R.id.progressLayout)).setVisibility(View.GONE);
                        // The networking library's error detail is shown to the member as is.
                        showToast(error.getErrorDetail());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // The first back hides the details frame and keeps the pictures; a second back leaves the
        // screen.
        if (findViewById(R.id.newAccessoriesFrame).getVisibility() == View.VISIBLE) {
            findViewById(R.id.newAccessoriesFrame).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pictures do not stay in Commons after the screen is gone, and the static reference
        // is dropped as well.
        Commons.loadedImageFiles.clear();
        Commons.loadedImages.clear();
        Commons.newAccessoryActivity = null;
    }
}

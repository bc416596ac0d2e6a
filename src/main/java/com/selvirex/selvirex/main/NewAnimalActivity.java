/*
 * First step of adding an animal: the member crops pictures one at a time into the shared
 * Commons.loadedImageFiles and Commons.loadedImages lists, and next opens NewAnimalVideoActivity.
 * onCreate empties the picture lists and every Commons video field. Commons.newAnimalActivity
 * points at this screen until it is destroyed.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.adapters.LoadedImageListAdapter;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;

/**
 * Step 1 of adding an animal: pick and crop its pictures into the shared Commons lists, then go
 * on to the video (NewAnimalVideoActivity). UploadAnimalInfoActivity finishes this screen.
 */
public class NewAnimalActivity extends BaseActivity {

    LoadedImageListAdapter adapter = new LoadedImageListAdapter(this);
    ListView list;
    public ImageButton btn_next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animal_pictures);
        // A new animal starts with no pictures and no video left from an earlier flow.
        Commons.loadedImageFiles.clear();
        Commons.loadedImages.clear();
        Commons.videoUri = null;
        Commons.videoThumbBitmap = null;
        Commons.videoFile = null;
        Commons.videoThumbnail = null;
        Commons.newAnimalActivity = this;

        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        list = findViewById(R.id.list);
        btn_next = findViewById(R.id.nextButton);
        setupUI(findViewById(R.id.activity), this);
    }

    public void showOptions(View v){
        // The cropper reports back through onActivityResult.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a crop whose result is not RESULT_OK, adds nothing.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // Read first, so a failed load throws before either list grows and the two
                    // lists keep equal length.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    // Newest first in both lists, so a file and its bitmap share an index.
                    Commons.loadedImageFiles.add(0, new File(resultUri.getPath()));
                    Commons.loadedImages.add(0, bitmap);
                    adapter.setDatas(Commons.loadedImages);
                    adapter.notifyDataSetChanged();
                    list.setAdapter(adapter);
                    // onCreate does not hide this button, so its state before the first picture
                    // comes from the layout.
                    btn_next.setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void next(View v){
        // Nothing is passed in the intent; the pictures stay in the Commons lists.
        startActivity(new Intent(getApplicationContext(), NewAnimalVideoActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the reference is cleared. Unlike NewAccessoryActivity, the pictures and video
        // fields are left in Commons.
        Commons.newAnimalActivity = null;
    }
}

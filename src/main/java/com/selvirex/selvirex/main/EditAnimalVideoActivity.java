/*
 * Lets the user record or pick a replacement video, previews it, and on next saves a JPEG
 * thumbnail and fills the shared Commons video fields before opening the info step. A chosen video
 * sets Commons.videoUri and Commons.videoThumbBitmap, and only next turns them into
 * Commons.videoFile and Commons.videoThumbnail. Choosing again simply overwrites the earlier pick.
 * The screen registers itself in Commons.editAnimalVideoActivity while it lives and clears it in
 * onDestroy.
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Step 2 of editing an animal: optionally record or pick a new video (the twin of
 * NewAnimalVideoActivity), then EditAnimalInfoActivity. With no new video Commons.videoThumbnail
 * stays null, so the animal keeps its video.
 */
public class EditAnimalVideoActivity extends BaseActivity {
    /**
     * Request codes that tell the two video sources apart in onActivityResult, which handles both
     * the same way.
     */
    static final int REQUEST_VIDEO_CAPTURE = 1;
    static final int SELECT_VIDEO_REQUEST = 2;
    LinearLayout pictureItemFrame;
    FrameLayout alertBackground;
    ImageButton btn_next;
    VideoView videoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the new-animal video layout.
        setContentView(R.layout.activity_new_animal_video);
        Toolbar tool = findViewById(R.id.toolbar);
        tool.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // No new video yet: nothing left from an earlier flow may be uploaded with this animal.
        Commons.videoUri = null;
        Commons.videoThumbBitmap = null;
        Commons.videoFile = null;
        Commons.videoThumbnail = null;
        Commons.editAnimalVideoActivity = this;

        btn_next = findViewById(R.id.nextButton);
        // Visible from the start, because a new video is optional when editing.
        btn_next.setVisibility(View.VISIBLE);
        pictureItemFrame = findViewById(R.id.pictureItemFrame);
        alertBackground = findViewById(R.id.layout);
        videoView = findViewById(R.id.videoView);
    }

    public void dismisFrame(View v){
        // Animates only while the sheet is open, so a repeated dismiss does nothing.
        if (pictureItemFrame.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_out);
            pictureItemFrame.startAnimation(animation);
            pictureItemFrame.setVisibility(View.GONE);
            alertBackground.setVisibility(View.GONE);
        }
    }

    public void showOptions(View v){
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in);
        pictureItemFrame.startAnimation(animation);
        pictureItemFrame.setVisibility(View.VISIBLE);
        alertBackground.setVisibility(View.VISIBLE);
    }

    public void takePhoto(View view) {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Capture starts only if some app can handle it; the option sheet closes either way.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
        dismisFrame(view);
    }

    public void pickPhoto(View view) {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI),
                SELECT_VIDEO_REQUEST);
        dismisFrame(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs an OK result that carries a data URI; a cancelled pick keeps any earlier choice.
        if ((requestCode == REQUEST_VIDEO_CAPTURE || requestCode == SELECT_VIDEO_REQUEST)
                && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri videoUri = data.getData();
            // The thumbnail is built from a file path, so it depends on getPath resolving the URI.
            // It becomes the preview's background and later the saved JPEG.
            Commons.videoThumbBitmap = ThumbnailUtils.createVideoThumbnail(getPath(videoUri),
                    MediaStore.Images.Thumbnails.MINI_KIND);
            videoView.setBackground(new BitmapDrawable(getResources(), Commons.videoThumbBitmap));
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(videoUri);
            videoView.setVisibility(View.VISIBLE);
            Commons.videoUri = videoUri;
        }
    }

    /** The file path of a picked video: a file URI's own path, else the MediaStore DATA column. */
    public String getPath(Uri uri) {
        // Content URIs are resolved by querying the DATA column; a null cursor or an empty result
        // yields null.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = { MediaStore.Video.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)) : null;
        } finally {
            // Runs on both return paths, so the cursor is closed whether or not a row was found.
            cursor.close();
        }
    }

    public void next(View view) {
        // Skipped when no new video was chosen, so the Commons file fields stay null and the info
        // step opens directly.
        if (Commons.videoUri != null && Commons.videoThumbBitmap != null) {
            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/videoThumbnail");
            // mkdir creates only the last folder. On failure the screen stays and the shared file
            // fields stay unset.
            if (!dir.exists() && !dir.mkdir()) {
                showToast(getString(R.string.video_thumbnail_not_saved));
                return;
            }
            // Named by the current time in milliseconds, so saves at different times write
            // separate files.
            File thumb = new File(dir, System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(thumb);
                // Quality 100 is the highest JPEG setting.
                Commons.videoThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
            } catch (IOException e) {
                showToast(getString(R.string.video_thumbnail_not_saved));
                return;
            }
            // The two file fields are set only after the thumbnail was written, so a failed write
            // leaves both unset.
            Commons.videoFile = new File(getPath(Commons.videoUri));
            Commons.videoThumbnail = thumb;
        }
        startActivity(new Intent(getApplicationContext(), EditAnimalInfoActivity.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Commons.editAnimalVideoActivity = null;
    }
}

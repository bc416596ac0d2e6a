/*
 * Lets the user record a video with the camera app or pick one from the gallery, previews it in a
 * VideoView, and then writes a JPEG thumbnail of it to external storage before opening
 * UploadAnimalInfoActivity. onActivityResult is the hub: it stores the chosen URI and thumbnail
 * both in this activity and in Commons, so the selection survives a fresh onCreate of this screen
 * and stays readable by later screens. The option frame must be shown through showOptions before
 * takePhoto or pickPhoto can be tapped. submit depends on onActivityResult having set
 * Commons.videoThumbBitmap and Commons.videoUri first.
 */
package com.selvirex.selvirex.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.iceteck.silicompressorr.SiliCompressor;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.BlurTransformation;

public class NewAnimalVideoActivity extends BaseActivity{
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick; they
     * must stay distinct.
     */
    static final int REQUEST_VIDEO_CAPTURE = 1;
    static final int SELECT_VIDEO_REQUEST = 2;
    private static final String TAG = "File===>";
    LinearLayout pictureItemFrame;
    FrameLayout alertBackground;
    ImageButton btn_next;
    String selectedVideoPath = "";
    String takenVideoPath = "";
    AVLoadingIndicatorView progressBar;
    /**
     * The video picked in this activity instance; it is null after every fresh onCreate, so
     * playVideo only acts once a result has arrived.
     */
    Uri videoUri = null;
    Bitmap thumb = null;
    long totalSize = 0;
    int cnt = 0;
    Handler handler = new Handler();
    ProgressBar vProgressBar;
    TextView txtPercentage;
    VideoView videoView;

    LinearLayout compressionMsg, lytProgress;

    /**
     * Eight background drawables; only index 3 is loaded below.
     */
    int[] bgImages = new int[]{R.drawable.pet, R.drawable.pet2, R.drawable.pet3, R.drawable.pet4
            , R.drawable.pet5, R.drawable.pet6, R.drawable.pet7, R.drawable.pet8};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_animal_video);
        Toolbar tool = findViewById(R.id.toolbar);
        tool.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Installs a VM policy built with no detections or penalties enabled, which replaces
        // whatever VM policy was set before.
        StrictMode.VmPolicy policy = new StrictMode.VmPolicy.Builder()
                .build();
        StrictMode.setVmPolicy(policy);
        // Publishes this instance through Commons so that code outside this class can reach it.
        Commons.newAnimalVideoActivity = NewAnimalVideoActivity.this;

        progressBar = findViewById(R.id.loading_bar);
        btn_next = findViewById(R.id.nextButton);
        vProgressBar = findViewById(R.id.progressBar2);
        txtPercentage = findViewById(R.id.txtPercentage);

        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "Quicksand-Bold.otf");
        TextView txt = findViewById(R.id.title);
        txt.setTypeface(font);

        compressionMsg = findViewById(R.id.compressionMsg);
        pictureItemFrame = findViewById(R.id.pictureItemFrame);
        alertBackground = findViewById(R.id.layout);
        videoView = findViewById(R.id.videoView);

        // Admob ad_
        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));
        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
                mAdView.setVisibility(View.VISIBLE);
                super.onAdOpened();
            }
        });
        mAdView.loadAd(adRequest);

        // Blurs background image 3 with radius 15 and sampling 1, so it is not downscaled before
        // blurring.
        Picasso.with(getApplicationContext()).load(bgImages[3])
                .transform(new BlurTransformation(getApplicationContext(), 15, 1))
                .into((ImageView) findViewById(R.id.img_bg));

        // A video chosen on an earlier visit is still held in Commons, so the preview and the next
        // button come back without picking again.
        if(Commons.videoUri !=null){
            videoView.setVideoURI(Commons.videoUri);
            videoView.setMediaController(new MediaController(this));
            videoView.setVisibility(View.VISIBLE);
            videoView.requestFocus();
            videoView.start();
            btn_next.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the picked video each time the screen returns to the foreground, for example
        // after the capture or picker activity closes.
        playVideo();
    }

    private void playVideo(){
        if(videoUri!=null){
            // Clears the thumbnail background set in onActivityResult, which would otherwise draw
            // over the playing frames.
            videoView.setBackground(null);
            videoView.setMediaController(new MediaController(this));
            videoView.setVideoURI(videoUri);
            videoView.requestFocus();
            videoView.start();
        }
    }

    public void dismisFrame(View v){
        dismisFrame();
    }

    // Dismiss the select Option frame...............................
    private void dismisFrame(){
        // Hides the option frame with an animation only when it is showing, so the callers below
        // can invoke this after every action without a check.
        if(pictureItemFrame.getVisibility() == View.VISIBLE){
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

    private Uri fileUri;

    /**
     * Starts video capture, then closes the option frame.
     */
    public void takePhoto(View view) {
        dispatchTakeVideoIntent();
        dismisFrame();
    }

    public void pickPhoto(View view) {
        selectVideoFromGallery();
        dismisFrame();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Capture result: the thumbnail is built from a file path, so getPath must resolve the
        // returned URI; a null path gives a null thumbnail, which submit later refuses.
        if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK) {
            takenVideoPath = getPath(data.getData());
            videoUri = data.getData();
            Commons.videoThumbBitmap = ThumbnailUtils.createVideoThumbnail(takenVideoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            videoView.setBackground(new BitmapDrawable(getResources(), Commons.videoThumbBitmap));
            videoView.setVideoURI(videoUri);
            videoView.setVisibility(View.VISIBLE);
            btn_next.setVisibility(View.VISIBLE);
            Commons.videoUri = videoUri;
            playVideo();
        }else if (requestCode == SELECT_VIDEO_REQUEST && resultCode == RESULT_OK){
            if(data.getData()!=null) {
                selectedVideoPath = getPath(data.getData());
                try {
                    videoUri = data.getData();
                    Commons.videoThumbBitmap = ThumbnailUtils.createVideoThumbnail( selectedVideoPath , MediaStore.Images.Thumbnails.MINI_KIND);
                    videoView.setBackground(new BitmapDrawable(getResources(), Commons.videoThumbBitmap));
                    videoView.setVideoURI(videoUri);
                    videoView.setVisibility(View.VISIBLE);
                    btn_next.setVisibility(View.VISIBLE);
                    Commons.videoUri = videoUri;
                    playVideo();
                }catch (NullPointerException e) {}
            } else{
                Toast.makeText(getApplicationContext(),"Failed to select video", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void dispatchTakeVideoIntent() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // The intent is sent only if some installed app can handle video capture; otherwise the
        // tap does nothing.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }

    /**
     * Save the activity state when it's going to stop.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // fileUri is saved and restored under the key "file_uri", so both methods must keep that
        // key identical.
        outState.putParcelable("file_uri", fileUri);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        fileUri = savedInstanceState.getParcelable("file_uri");
    }
    /**
     * Resolves a file URI to its own path, a content URI to a file path through the DATA column;
     * null when the query gives no cursor or no row.
     */
    public String getPath(Uri uri) {
        // A file URI already carries its path; any other URI is resolved by querying the DATA
        // column for the first matching row.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } else
            return null;
    }

    public void selectVideoFromGallery() {
        // Starts the gallery picker on external video media; the result comes back as
        // SELECT_VIDEO_REQUEST.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_VIDEO_REQUEST);
    }

    public void next(View view) {
        // An IOException thrown by submit is only logged, so the user stays on this screen with no
        // message.
        try {
            submit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void submit() throws IOException {
        // Without a thumbnail (the video's path could not be read) nothing can be uploaded.
        if (Commons.videoThumbBitmap == null) {
            showToast(getString(R.string.video_thumbnail_not_saved));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Quality 100 keeps the full JPEG detail.
        Commons.videoThumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // Thumbnails go into a videoThumbnail folder at the root of external storage, and mkdir
        // creates only that last folder.
        String filepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videoThumbnail";
        File dir = new File(filepath);

        if(!dir.exists()) {
            if (!dir.mkdir()) {
                showToast(getString(R.string.video_thumbnail_not_saved));
                return;
            }
        }

        // The file name is the current time in milliseconds plus .jpg, so each submit writes a new
        // file instead of overwriting an earlier one.
        Commons.videoThumbnail = new File(filepath, System.currentTimeMillis()+".jpg");
        try {
            Commons.videoThumbnail.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(Commons.videoThumbnail);
            try {
                fileOutputStream.write(bytes.toByteArray());
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            // A file that cannot be created or written (FileNotFoundException included) stops
            // here with a message.
            e.printStackTrace();
            showToast(getString(R.string.video_thumbnail_not_saved));
            return;
        }

        // The video's path is resolved again from the URI kept in Commons, and the next activity
        // is opened after both files are set there.
        Commons.videoFile = new File(getPath(Commons.videoUri));
        startActivity(new Intent(getApplicationContext(), UploadAnimalInfoActivity.class));
    }

    /**
     * Compresses a video off the main thread with SiliCompressor, showing the compression message
     * while it works and then opening UploadAnimalInfoActivity.
     */
    class VideoCompressAsyncTask extends AsyncTask<String, String, String> {

        Context mContext;

        public VideoCompressAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            LinearLayout compressLyt = findViewById(R.id.compressionMsg);
            compressLyt.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... paths) {
            String filePath = null;
            try {
                // paths[0] is the source URI string and paths[1] is the destination directory; a
                // URISyntaxException leaves the result null.
                filePath = SiliCompressor.with(mContext).compressVideo(Uri.parse(paths[0]), paths[1]);

            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return  filePath;

        }


        @Override
        protected void onPostExecute(String compressedvideoUrl) {
            super.onPostExecute(compressedvideoUrl);
            File compressedFile = new File(compressedvideoUrl);
            // The byte count is divided by 1024 to get KB; for example, 3,145,728 bytes become
            // 3072.0 KB, which is at least 1024, so the size reads "3.0 MB", while 524,800 bytes
            // read "512.5 KB".
            float length = compressedFile.length() / 1024f; // Size in KB
            String value;
            if (length >= 1024)
                value = length / 1024f + " MB";
            else
                value = length + " KB";
            String text = String.format(Locale.US, "%s\nName: %s\nSize: %s", "Video compression complete", compressedFile.getName(), value);
            LinearLayout compressLyt = findViewById(R.id.compressionMsg);
            compressLyt.setVisibility(View.GONE);
            Log.i("Silicompressor", "Path: " + compressedvideoUrl);
            Log.d("COMPRESSED RESULT!!!",text);
            // The compressed file's path is stored in Commons before the next activity starts.
            Commons.compressedvideoUrl = compressedvideoUrl;
            Intent intent = new Intent(getApplicationContext(), UploadAnimalInfoActivity.class);
            startActivity(intent);
        }
    }
}

/*
 * Collects an event's fields, checks them and sends them as one multipart upload, to the register
 * or the update endpoint depending on whether Commons.event is set. State is shared through
 * Commons. onCreate fills the form from Commons.event and resets Commons.selectedLocation. openMap
 * hands the address field to the place picker, and the upload reads the picked place back from
 * Commons.selectedLocation. Start and end become epoch milliseconds in the device's default time
 * zone, whose ID is sent with them. SavedListener closes the screen only when the server replies
 * with result code "0".
 */
package com.selvirex.selvirex.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.selvirex.selvirex.R;
import com.selvirex.selvirex.base.BaseActivity;
import com.selvirex.selvirex.commons.Commons;
import com.selvirex.selvirex.commons.ReqConst;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Form to add an event (Commons.event == null, from EventActivity.toNewEvent) or edit my own
 * (Commons.event set, from EventListAdapter): picture, title, description, place (through
 * PickLocationActivity), start and end, all day → registerEvent / updateEvent.
 */
public class AddEventActivity extends BaseActivity {

    AVLoadingIndicatorView progressBar;
    RoundedImageView pictureBox;
    EditText titleBox, descriptionBox, locationBox, startBox, endBox;
    CheckBox allDayBox;
    /**
     * Set by a completed crop; while null the photo list sent with the upload is empty.
     */
    File imageFile = null;

    /** The start and end fields' format; a bare date is read as the start or end of that day. */
    SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);
        progressBar = findViewById(R.id.loading_bar);
        pictureBox = findViewById(R.id.picture);
        titleBox = findViewById(R.id.titleBox);
        descriptionBox = findViewById(R.id.descriptionBox);
        locationBox = findViewById(R.id.locationBox);
        startBox = findViewById(R.id.startBox);
        endBox = findViewById(R.id.endBox);
        allDayBox = findViewById(R.id.allDayBox);
        setupUI(findViewById(R.id.activity), AddEventActivity.this);

        // A new event starts without a place; an edited one keeps its own unless a new one is picked.
        Commons.selectedLocation = null;
        // When editing, the stored timestamps are formatted in the same pattern readTime parses,
        // so an unchanged field reads back to the same minute; seconds are dropped.
        if (Commons.event != null) {
            ((TextView) findViewById(R.id.title)).setText(getString(R.string.update_event));
            Picasso.with(getApplicationContext()).load(Commons.event.getEventPicture())
                    .error(R.drawable.noresult).placeholder(R.drawable.noresult).into(pictureBox);
            titleBox.setText(Commons.event.getTitle());
            descriptionBox.setText(Commons.event.getDescription());
            locationBox.setText(Commons.event.getEventAddress());
            // Seeds the place from the event, so saving without reopening the picker still passes
            // the location check in registerEvent.
            Commons.selectedLocation = Commons.event.getEventLocation();
            startBox.setText(timeFormat.format(new Date(Commons.event.getStartTimestamp())));
            endBox.setText(timeFormat.format(new Date(Commons.event.getEndTimestamp())));
            allDayBox.setChecked(Commons.event.isAllDay());
        }
    }

    public void dismissFrame(View v){
        onBackPressed();
    }

    /**
     * The cropped result comes back through onActivityResult under
     * CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    public void openOptions(View v){
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(AddEventActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results are ignored, so any earlier picture and imageFile stay as
        // they were.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri resultUri = CropImage.getActivityResult(data).getUri();
            // The cropped file's path is what gets uploaded; the bitmap below only feeds the
            // preview.
            imageFile = new File(resultUri.getPath());
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                pictureBox.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void openMap(View v){
        // The picker writes the address into this field and the place into Commons.selectedLocation.
        Commons.addressView = locationBox;
        startActivity(new Intent(getApplicationContext(), PickLocationActivity.class));
    }

    /** Epoch ms of a start/end field, or -1 when it cannot be read. */
    private long readTime(EditText box, boolean end){
        String text = box.getText().toString().trim();
        // The full pattern is tried first. If that throws, a bare day has " 00:00" appended for a
        // start or " 23:59" for an end, so the same bare day typed in both fields spans the whole
        // day. Text that still fails yields -1.
        try {
            return timeFormat.parse(text).getTime();
        } catch (ParseException e) {
            try {
                return timeFormat.parse(text + (end ? " 23:59" : " 00:00")).getTime();
            } catch (ParseException e2) {
                return -1;
            }
        }
    }

    public void registerEvent(View v){
        // Checks run in order and stop at the first failure, so one toast at most appears: title,
        // then times, then place.
        if (titleBox.getText().toString().trim().length() == 0) {
            showToast(getString(R.string.enter_event_title));
            return;
        }
        long start = readTime(startBox, false);
        long end = readTime(endBox, true);
        // readTime's -1 marks an unreadable field, and an unreadable end fails through end <
        // start. An end equal to the start passes.
        if (start < 0 || end < start) {
            showToast(getString(R.string.enter_event_times));
            return;
        }
        // Both the typed address and a picked place are required, because the upload sends the
        // place's latitude and longitude.
        if (locationBox.getText().length() == 0 || Commons.selectedLocation == null) {
            showToast(getString(R.string.enter_location));
            return;
        }
        uploadEventToServer(start, end);
    }

    /** The photo part: the picked picture, or none to keep the event's own. */
    private List<File> photos(){
        List<File> photos = new ArrayList<>();
        if (imageFile != null) photos.add(imageFile);
        return photos;
    }

    public void uploadEventToServer(long start, long end) {
        // Hidden again by SavedListener on success and on error.
        progressBar.setVisibility(View.VISIBLE);
        if (Commons.event == null) {
            // The times go as epoch-millisecond strings and allday as "yes" or "no"; photo is the
            // possibly empty list from photos().
            AndroidNetworking.upload(ReqConst.SERVER_URL + "registerEvent")
                    .addMultipartFileList("photo", photos())
                    .addMultipartParameter("member_id", String.valueOf(Commons.thisUser.get_idx()))
                    .addMultipartParameter("title", titleBox.getText().toString().trim())
                    .addMultipartParameter("description", descriptionBox.getText().toString().trim())
                    .addMultipartParameter("address", locationBox.getText().toString().trim())
                    .addMultipartParameter("latitude", String.valueOf(Commons.selectedLocation.latitude))
                    .addMultipartParameter("longitude", String.valueOf(Commons.selectedLocation.longitude))
                    .addMultipartParameter("start_time", String.valueOf(start))
                    .addMultipartParameter("end_time", String.valueOf(end))
                    .addMultipartParameter("allday", allDayBox.isChecked() ? "yes" : "no")
                    .addMultipartParameter("timezone", TimeZone.getDefault().getID())
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new SavedListener(R.string.event_registered));
        } else {
            // Same fields as the register call plus event_id, so changes to one branch usually
            // belong in both.
            AndroidNetworking.upload(ReqConst.SERVER_URL + "updateEvent")
                    .addMultipartFileList("photo", photos())
                    .addMultipartParameter("event_id", String.valueOf(Commons.event.getIdx()))
                    .addMultipartParameter("member_id", String.valueOf(Commons.thisUser.get_idx()))
                    .addMultipartParameter("title", titleBox.getText().toString().trim())
                    .addMultipartParameter("description", descriptionBox.getText().toString().trim())
                    .addMultipartParameter("address", locationBox.getText().toString().trim())
                    .addMultipartParameter("latitude", String.valueOf(Commons.selectedLocation.latitude))
                    .addMultipartParameter("longitude", String.valueOf(Commons.selectedLocation.longitude))
                    .addMultipartParameter("start_time", String.valueOf(start))
                    .addMultipartParameter("end_time", String.valueOf(end))
                    .addMultipartParameter("allday", allDayBox.isChecked() ? "yes" : "no")
                    .addMultipartParameter("timezone", TimeZone.getDefault().getID())
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new SavedListener(R.string.event_updated));
        }
    }

    /** Closes the form once the server has stored the event; else says what went wrong. */
    class SavedListener implements JSONObjectRequestListener {
        /**
         * The string resource shown on success, so one listener class serves both register and
         * update.
         */
        int message;

        SavedListener(int message) {
            this.message = message;
        }

        @Override
        public void onResponse(JSONObject response) {
            Log.d("RESPONSE!!!", response.toString());
            progressBar.setVisibility(View.GONE);
            // optString gives an empty string when result_code is missing, which counts as failure
            // like any code other than "0".
            if (response.optString("result_code").equals("0")) {
                showToast(getString(message));
                // The form closes only after the server accepts the event; on failure it stays
                // filled so the user can send it again.
                finish();
            } else {
                showToast(getString(R.string.server_issue));
            }
        }

        @Override
        public void onError(ANError error) {
            // Network and HTTP failures arrive here, and the library's error detail text is shown
            // as the toast.
            Log.d("ERROR!!!", error.getErrorDetail());
            progressBar.setVisibility(View.GONE);
            showToast(error.getErrorDetail());
        }
    }
}

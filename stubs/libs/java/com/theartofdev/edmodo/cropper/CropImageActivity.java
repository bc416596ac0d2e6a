// Stand-in for com.theartofdev.edmodo.cropper (Android-Image-Cropper), which no registry here
// serves: the crop screen. It asks for a picture with the system's pick intent, crops the centre
// square, writes it to a file in the cache folder and finishes with RESULT_OK and the file's Uri;
// a failure finishes with CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE and the exception; a cancelled pick
// finishes with RESULT_CANCELED. It shows no layout of its own.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Skips the library's interactive crop screen, where the user moves and sizes the crop window:
 * this stub has no layout, ignores the guidelines extra, and always keeps the centred square of
 * the picked picture, decoded at a power-of-two sample size so that its longest side stays under
 * about 4096 pixels.
 */
public class CropImageActivity extends Activity {
    private static final int PICK_REQUEST = 1;
    private static final int MAX_SIDE = 2048;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) return;
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(cropCentre(data.getData()))));
            } catch (Exception e) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE,
                        new Intent().putExtra(CropImage.EXTRA_ERROR, e));
            }
        }
        finish();
    }

    private File cropCentre(Uri source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(source)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (opts.inSampleSize * 2) >= MAX_SIDE) opts.inSampleSize *= 2;
        Bitmap picture;
        try (InputStream in = open(source)) {
            picture = BitmapFactory.decodeStream(in, null, opts);
        }
        if (picture == null) throw new IOException("not a picture: " + source);
        int side = Math.min(picture.getWidth(), picture.getHeight());
        Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                (picture.getHeight() - side) / 2, side, side);
        boolean png = square.hasAlpha();
        File out = File.createTempFile("cropped_", png ? ".png" : ".jpg", getCacheDir());
        try (OutputStream os = new FileOutputStream(out)) {
            if (!square.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, os))
                throw new IOException("could not write " + out);
        }
        return out;
    }

    private InputStream open(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + uri);
        return in;
    }
}

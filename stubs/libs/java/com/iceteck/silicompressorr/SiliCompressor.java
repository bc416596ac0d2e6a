// Stand-in for com.iceteck.silicompressorr (SiliCompressor), which no registry here serves: no
// video codec runs here, so compressVideo copies the video (content or file Uri) into the
// destination folder and returns the new file's path.
package com.iceteck.silicompressorr;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

public class SiliCompressor {
    private final Context context;

    private SiliCompressor(Context context) { this.context = context; }

    public static SiliCompressor with(Context context) { return new SiliCompressor(context); }

    public String compressVideo(Uri videoUri, String destinationDir) throws URISyntaxException {
        String scheme = videoUri.getScheme();
        boolean content = "content".equals(scheme);
        if ((!content && scheme != null && !"file".equals(scheme)) || videoUri.getPath() == null)
            throw new URISyntaxException(videoUri.toString(), "not a content or file Uri");
        String name = videoUri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        File dir = new File(destinationDir);
        dir.mkdirs();
        // The copy keeps the source's extension, or .mp4 when the last segment has none, and keeps
        // its size too, since nothing is re-encoded as the library would.
        File out = new File(dir, "VIDEO_" + System.currentTimeMillis() + (dot > 0 ? name.substring(dot) : ".mp4"));
        try (InputStream in = content ? context.getContentResolver().openInputStream(videoUri)
                : new FileInputStream(videoUri.getPath());
             OutputStream os = new FileOutputStream(out)) {
            if (in == null) throw new IOException("cannot open " + videoUri);
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) os.write(buf, 0, n);
        } catch (IOException e) {
            throw new RuntimeException("could not copy " + videoUri + " to " + destinationDir, e);
        }
        return out.getAbsolutePath();
    }
}

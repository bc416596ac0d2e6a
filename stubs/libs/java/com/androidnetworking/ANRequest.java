// Stand-in for com.androidnetworking (Fast Android Networking), which no registry here serves:
// a multipart/form-data POST (HttpURLConnection) of the files and parameters added, sent off the
// main thread; progress, the JSON answer and errors are delivered on the main thread.
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ANRequest {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "upload");
        t.setDaemon(true);
        return t;
    });

    public static class MultiPartBuilder {
        private final String url;
        private final List<String[]> params = new ArrayList<>();
        private final List<Object[]> files = new ArrayList<>();   // {key, File}

        MultiPartBuilder(String url) { this.url = url; }

        public MultiPartBuilder addMultipartFile(String key, File file) {
            if (file != null) files.add(new Object[]{key, file});
            return this;
        }

        public MultiPartBuilder addMultipartFileList(String key, List<File> fileList) {
            if (fileList != null) for (File f : fileList) addMultipartFile(key, f);
            return this;
        }

        public MultiPartBuilder addMultipartParameter(String key, String value) {
            params.add(new String[]{key, value == null ? "" : value});
            return this;
        }

        public MultiPartBuilder setPriority(Priority priority) { return this; }

        public ANRequest build() { return new ANRequest(this); }
    }

    private final MultiPartBuilder parts;
    private final Handler main = new Handler(Looper.getMainLooper());
    private UploadProgressListener progressListener;

    private ANRequest(MultiPartBuilder parts) { this.parts = parts; }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        this.progressListener = listener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        POOL.execute(() -> {
            try {
                final JSONObject answer = send();
                main.post(() -> listener.onResponse(answer));
            } catch (final ANError e) {
                main.post(() -> listener.onError(e));
            }
        });
    }

    private JSONObject send() throws ANError {
        String boundary = "----StandInBoundary" + System.nanoTime();
        List<byte[]> heads = new ArrayList<>();
        long total = 0;
        for (String[] p : parts.params) {
            byte[] b = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                    + "\"\r\n\r\n" + p[1] + "\r\n").getBytes(UTF8);
            heads.add(b);
            total += b.length;
        }
        for (Object[] f : parts.files) {
            File file = (File) f[1];
            if (!file.isFile()) throw new ANError("fileError: cannot read " + file, null);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            byte[] b = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0]
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes(UTF8);
            heads.add(b);
            total += b.length + file.length() + 2;
        }
        byte[] tail = ("--" + boundary + "--\r\n").getBytes(UTF8);
        total += tail.length;

        HttpURLConnection conn = null;
        String body;
        int status;
        try {
            conn = (HttpURLConnection) new URL(parts.url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(total);
            long sent = 0;
            try (OutputStream out = conn.getOutputStream()) {
                int h = 0;
                for (String[] ignored : parts.params) sent = write(out, heads.get(h++), sent, total);
                byte[] buf = new byte[64 * 1024];
                for (Object[] f : parts.files) {
                    sent = write(out, heads.get(h++), sent, total);
                    try (InputStream in = new FileInputStream((File) f[1])) {
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                            sent += n;
                            progress(sent, total);
                        }
                    }
                    sent = write(out, "\r\n".getBytes(UTF8), sent, total);
                }
                write(out, tail, sent, total);
            }
            status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = in == null ? "" : readAll(in);
        } catch (IOException e) {
            throw new ANError("connectionError: " + e, e);
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (status >= 400) throw new ANError("responseFromServerError: HTTP " + status + " " + body, null);
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new ANError("parseError: answer is not a JSON object: " + body, e);
        }
    }

    private long write(OutputStream out, byte[] bytes, long sent, long total) throws IOException {
        out.write(bytes);
        progress(sent + bytes.length, total);
        return sent + bytes.length;
    }

    private void progress(final long sent, final long total) {
        final UploadProgressListener l = progressListener;
        if (l != null) main.post(() -> l.onProgress(sent, total));
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return new String(bytes.toByteArray(), UTF8);
        }
    }
}

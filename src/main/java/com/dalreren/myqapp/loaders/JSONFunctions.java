/*
 * Runs each HTTP request and each image download on a thread of its own, and hands results back
 * through a Handler tied to the main looper. There is no queue, so replies can arrive in any order
 * and callers must tell them apart by url_no. Both request forms wrap their payload in a Body,
 * whose content type and writer send() uses. Plain params are sent form-encoded, and a multipart
 * form is built when files are attached.
 */
package com.dalreren.myqapp.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the backend off the UI thread. Each reply body, or null when the request failed, goes
 * back to the listener on the UI thread with the url_no it was sent with.
 */
public class JSONFunctions {

    public interface OnJSONResponseListener {
        void getJSONResponseResult(String result, int url_no);
    }

    private final OnJSONResponseListener listener;
    /**
     * Tied to the main looper rather than to the caller's thread, so listener callbacks and image
     * updates run on the UI thread even when a request starts from a worker thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public JSONFunctions(OnJSONResponseListener listener) {
        this.listener = listener;
    }

    /**
     * Gives false when no network is active. A true result says nothing about whether the backend
     * answers.
     */
    public static boolean isInternetOn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void makeHttpRequest(String url, String method, int url_no) {
        // Still goes through send(), which turns on output and writes an empty form body under the
        // given method.
        makeHttpRequest(url, method, new HashMap<String, String>(), false, url_no);
    }

    /**
     * Sends the params form-encoded. The flag is passed by every caller and changes nothing.
     */
    public void makeHttpRequest(final String url, final String method, final HashMap<String, String> params,
                                boolean flag, final int url_no) {
        send(url, method, url_no, new Body() {
            @Override
            public String contentType() {
                return "application/x-www-form-urlencoded";
            }

            @Override
            public void write(OutputStream out) throws IOException {
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (sb.length() > 0)
                        sb.append('&');
                    sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                    if (entry.getValue() != null)
                        sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                out.write(sb.toString().getBytes("UTF-8"));
            }
        });
    }

    /**
     * Sends the params and the files as a multipart form.
     */
    public void makeHttpRequest(final String url, final String method, final HashMap<String, String> params,
                                final HashMap<String, File> files, final int url_no) {
        // The boundary must not occur inside any part. It is a fixed prefix followed by the
        // current millisecond count.
        final String boundary = "----myqapp" + System.currentTimeMillis();
        send(url, method, url_no, new Body() {
            @Override
            public String contentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public void write(OutputStream out) throws IOException {
                DataOutputStream dos = new DataOutputStream(out);
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each text field becomes one part: a "--boundary" line, its
                    // Content-Disposition header, a blank line, then the value and CRLF. Unlike
                    // the form-encoded body, the values are written as they are, without
                    // URL-encoding.
                    dos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    dos.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + entry.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // The file is streamed through copy() in 8 KB chunks rather than read whole.
                    // If it cannot be opened, the IOException leaves write(), and send() then
                    // reports null.
                    FileInputStream fis = new FileInputStream(entry.getValue());
                    copy(fis, dos);
                    fis.close();
                    dos.write("\r\n".getBytes("UTF-8"));
                }
                // The closing delimiter ends with an extra "--", which marks the end of the form
                // for the server.
                dos.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                dos.flush();
            }
        });
    }

    /**
     * Shows the placeholder, when there is one, then the image read from the url. The flag is
     * passed by every caller and changes nothing.
     */
    public void setImageFromUrl(Context context, final String url, Integer placeholder, final ImageView imageView,
                                boolean flag) {
        // The placeholder is shown at once, before the thread starts, so a slow or failed download
        // leaves it in place.
        if (placeholder != null)
            imageView.setImageResource(placeholder);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // decodeStream gives null for data it cannot decode, and then the view keeps
                    // whatever it showed.
                    if (bitmap != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private interface Body {
        String contentType();

        void write(OutputStream out) throws IOException;
    }

    /**
     * Runs one request on a new thread, with 15 s to connect and 30 s for each read. A timeout, a
     * failed write or an HTTP status of 400 or above all end with result null, because
     * getInputStream throws IOException on such a status.
     */
    private void send(final String url, final String method, final int url_no, final Body body) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    conn.setRequestMethod(method);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", body.contentType());
                    OutputStream out = conn.getOutputStream();
                    body.write(out);
                    out.close();
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    copy(in, bos);
                    in.close();
                    result = bos.toString("UTF-8");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A final copy is needed because result is assigned twice, and the posted Runnable
                // can capture only effectively final locals.
                final String reply = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.getJSONResponseResult(reply, url_no);
                    }
                });
            }
        }).start();
    }

    /**
     * Copies until read returns -1 and closes neither stream, so callers close both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
    }
}

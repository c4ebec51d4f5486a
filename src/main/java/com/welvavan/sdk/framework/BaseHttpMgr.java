/*
 * Sends GET and UTF-8 form POST requests over HttpURLConnection. The public methods copy the
 * caller's maps, then send queues a task on a shared pool of four threads; the task adds the
 * common parameters, builds the URL, performs the request and reads the whole body. It then posts
 * exactly one of the two listeners to the main thread: a 2xx body goes to the success listener,
 * while any other status and any thrown exception become a VolleyError. The lazily created
 * ImageLoader runs on the same pool, so image downloads and string requests compete for the same
 * four threads.
 */
package com.welvavan.sdk.framework;

import android.os.Handler;
import android.os.Looper;

import com.welvavan.sdk.framework.base.http.io.Response;
import com.welvavan.sdk.framework.base.http.toolbox.ImageLoader;
import com.welvavan.sdk.framework.base.http.toolbox.error.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asynchronous HTTP over HttpURLConnection. Requests run on a shared background pool and every
 * request ends in exactly one callback on the main thread. Callable from any thread.
 */
public abstract class BaseHttpMgr {

    /**
     * Applied separately to connecting and to each read, in both the string requests and the image
     * loader's own copy of this value.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * Static, so every manager and its image loader share it; at most four requests run at once
     * and the rest wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    /**
     * Bound to the main looper, so callbacks land on the UI thread whichever thread started the
     * request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ImageLoader mImageLoader;

    /*
     * Cache location hooks. Responses are not cached on disk (no caller needs it) and images are
     * cached in memory only, so these paths are not used.
     */
    protected abstract String getStringReqCachePath();

    protected abstract String getImageCachePath();

    protected abstract String getVoiceCachePath();

    protected abstract String getDownloadCachePath();

    /** Adds the parameters common to every request. Called on a background thread. */
    protected abstract void fillCommonParam(Map<String, String> params);

    /**
     * Synchronized so two threads making the first call at once still get a single loader, which
     * keeps one memory cache for this manager.
     */
    public synchronized ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader(EXECUTOR);
        }
        return mImageLoader;
    }

    /** GET with params (plus the common ones) in the query. The cache flag is ignored. */
    public void performStringRequest(String url, Map<String, String> params,
                                     Response.Listener<String> listener, Response.ErrorListener errorListener,
                                     boolean shouldCache) {
        // The copy lets fillCommonParam add entries on the worker thread without touching the
        // caller's map; a null params map becomes an empty one.
        send(url, copy(params), null, listener, errorListener);
    }

    /**
     * POST of body (plus the common ones) as a UTF-8 form, with query appended to the URL. The
     * flags are ignored.
     */
    public void performPostStringRequest(String url, Map<String, String> query, Map<String, String> body,
                                         Response.Listener<String> listener, Response.ErrorListener errorListener,
                                         boolean shouldCache, boolean flag) {
        // copy turns a null body into an empty map, so this path always sends a POST, and the
        // common parameters always go into the body rather than the query.
        send(url, query == null ? null : copy(query), copy(body), listener, errorListener);
    }

    private static Map<String, String> copy(Map<String, String> map) {
        // LinkedHashMap keeps the caller's iteration order, and any keys added later are encoded
        // after it.
        return map == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<>(map);
    }

    /** A null body means GET; the common parameters then go into the query. */
    private void send(final String url, final Map<String, String> query, final Map<String, String> body,
                      final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String result = null;
                VolleyError error = null;
                try {
                    // For a GET the query map receives the common parameters; it is never null
                    // here because performStringRequest always passes a copy.
                    fillCommonParam(body != null ? body : query);
                    result = execute(url, query, body);
                } catch (VolleyError e) {
                    error = e;
                } catch (Throwable t) {
                    error = new VolleyError(t.toString(), t, -1);
                }
                final String response = result;
                final VolleyError failure = error;
                // Outcome handed to the main thread through final copies; a null listener for that
                // outcome means the result is dropped.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            if (listener != null) {
                                listener.onResponse(response);
                            }
                        } else if (errorListener != null) {
                            errorListener.onErrorResponse(failure);
                        }
                    }
                });
            }
        });
    }

    private static String execute(String url, Map<String, String> query, Map<String, String> body) throws Exception {
        String fullUrl = url;
        String q = encode(query);
        if (q.length() > 0) {
            fullUrl += (url.indexOf('?') >= 0 ? "&" : "?") + q;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            if (body != null) {
                byte[] data = encode(body).getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body length is known in advance from the encoded bytes, so it is streamed
                // with a fixed Content-Length instead of being buffered.
                conn.setFixedLengthStreamingMode(data.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
            // Blocks until the status line arrives; connection and timeout errors are thrown here
            // or earlier and end as status -1.
            int status = conn.getResponseCode();
            boolean ok = status >= 200 && status < 300;
            // getErrorStream may return null when the error response has no body, and the text is
            // then "".
            InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
            // Decoded with the charset named in Content-Type, or UTF-8 when none is given; an
            // unknown charset name throws and ends as status -1.
            String text = in == null ? "" : new String(readAll(in), charset(conn.getContentType()));
            if (!ok) {
                // The message carries the status and the body text, and statusCode is set to the
                // HTTP status.
                throw new VolleyError("HTTP " + status + " " + text, null, status);
            }
            return text;
        } finally {
            // Runs on success, on an HTTP error and on exceptions alike.
            conn.disconnect();
        }
    }

    /** URL-encoded pairs; entries with a null value are left out. */
    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with a null key or value are dropped; {a=null, b="1"} encodes to "b=1".
                if (e.getKey() == null || e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Form encoding, so a space becomes '+' and '&' becomes "%26".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                // Case-insensitive match of the 8-character prefix; "text/html;
                // Charset=\"ISO-8859-1\"" yields ISO-8859-1 with the quotes removed.
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Reads 4 KB at a time until end of stream; the whole body is held in memory.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read fails.
            in.close();
        }
    }
}

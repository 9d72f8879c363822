package com.ixteto.httpnet.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixteto.httpnet.core.callback.ResponseCallback;
import com.ixteto.httpnet.core.request.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the maker's HTTP library (com.ixteto.httpnet), which can't be had: sends each
 * request with HttpURLConnection on a background thread (GET with the parameters in the query
 * string, POST with them as a form body) and delivers the body, or the reason it failed, to the
 * callback on the main thread. A status other than 2xx is a failure.
 */
public class HttpClient {
    private static final int TIMEOUT_MS = 15000;
    private static HttpClient instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpClient");
            t.setDaemon(true);
            return t;
        }
    });

    private HttpClient() {
    }

    /**
     * One client per process; the context is not needed to send requests.
     */
    public static synchronized HttpClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public <T> void execute(final HttpRequest request, final ResponseCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    deliver(callback, send(request), null);
                } catch (IOException e) {
                    deliver(callback, null, e.getMessage() != null ? e.getMessage() : e.toString());
                }
            }
        });
    }

    private <T> void deliver(final ResponseCallback<T> callback, final String body, final String error) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (error == null) {
                    callback.onSuccess((T) body);
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }

    private String send(HttpRequest request) throws IOException {
        if (request == null || request.getUrl() == null) {
            throw new IOException("no url");
        }
        String form = encode(request.getParams());
        boolean post = request.getMethod() == HttpRequest.POST;
        String address = request.getUrl();
        if (!post && form.length() > 0) {
            address += (address.indexOf('?') < 0 ? "?" : "&") + form;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                byte[] bytes = form.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                conn.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = conn.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buf.write(chunk, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}

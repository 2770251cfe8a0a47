// Replacement for the AppUpdate library's download manager (the library isn't served).
// download() fetches the url over HTTP on a background thread into the app's files under the apk
// name, calling the listener back on the main thread: start, downloading as bytes arrive
// (max = content length), then done or error.
package com.azhon.appupdate.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.azhon.appupdate.listener.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadManager {
    private final Builder builder;
    private final Handler main = new Handler(Looper.getMainLooper());

    private DownloadManager(Builder builder) {
        this.builder = builder;
    }

    public void download() {
        main.post(builder.listener::start);
        new Thread(this::fetch).start();
    }

    private void fetch() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(builder.url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            int max = connection.getContentLength();
            File apk = new File(builder.context.getFilesDir(), builder.apkName);
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int progress = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    progress += n;
                    int now = progress;
                    main.post(() -> builder.listener.downloading(max, now));
                }
            }
            main.post(() -> builder.listener.done(apk));
        } catch (Exception e) {
            main.post(() -> builder.listener.error(e));
        }
    }

    public static class Builder {
        private final Context context;
        private String apkName;
        private String url;
        private OnDownloadListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder apkName(String apkName) {
            this.apkName = apkName;
            return this;
        }

        public Builder apkUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder onDownloadListener(OnDownloadListener listener) {
            this.listener = listener;
            return this;
        }

        /** Whether to toast that the download runs in the background; this replacement shows none. */
        public Builder showBgdToast(boolean showBgdToast) {
            return this;
        }

        /** The notification icon; this replacement shows no notification. */
        public Builder smallIcon(int smallIcon) {
            return this;
        }

        public DownloadManager build() {
            return new DownloadManager(this);
        }
    }
}

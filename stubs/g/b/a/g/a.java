// Replacement for the update library's download manager (the library isn't served); its own
// short names are kept because the plug-ins call them so. g() downloads the url over HTTP on a
// background thread into the app's files under the apk name, calling the listener back on the
// main thread: start, downloading as bytes arrive (max = content length), then done or error.
package g.b.a.g;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import g.b.a.f.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a {
    private final b builder;
    private final Handler main = new Handler(Looper.getMainLooper());

    private a(b builder) {
        this.builder = builder;
    }

    public void g() {
        main.post(builder.listener::start);
        new Thread(this::download).start();
    }

    private void download() {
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

    public static class b {
        private final Context context;
        private String apkName;
        private String url;
        private c listener;

        public b(Context context) {
            this.context = context;
        }

        public b a(String apkName) {
            this.apkName = apkName;
            return this;
        }

        public b b(String url) {
            this.url = url;
            return this;
        }

        public b C(c listener) {
            this.listener = listener;
            return this;
        }

        /** Whether to show the library's own dialog; this replacement shows none. */
        public b D(boolean showDialog) {
            return this;
        }

        /** The notification icon; this replacement shows no notification. */
        public b E(int smallIcon) {
            return this;
        }

        public a c() {
            return new a(this);
        }
    }
}

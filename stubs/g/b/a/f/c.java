// Replacement for the update library's download listener (the library isn't served); the update
// library's own short names are kept because the plug-ins call them so.
package g.b.a.f;

import java.io.File;

public interface c {
    void start();

    void downloading(int max, int progress);

    void done(File apk);

    void cancel();

    void error(Throwable e);
}

// Stand-in for the hot-patch SDK's manager (the patch service can't be had here): it keeps the
// settings it is given and, on initialize(), reports code 1 with version N when files/sophix/N/
// holds a libapp.so (the highest such N), else code 6 (no patch).
package com.taobao.sophix;

import android.app.Application;

import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.io.File;

public final class SophixManager {
    private static final SophixManager INSTANCE = new SophixManager();

    private Application context;
    private String appVersion;
    private String appId;
    private String appSecret;
    private String rsaSecret;
    private boolean debug;
    private boolean fullLog;
    private PatchLoadStatusListener listener;

    public static SophixManager getInstance() {
        return INSTANCE;
    }

    public SophixManager setContext(Application context) {
        this.context = context;
        return this;
    }

    public SophixManager setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public SophixManager setSecretMetaData(String appId, String appSecret, String rsaSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.rsaSecret = rsaSecret;
        return this;
    }

    public SophixManager setEnableDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public SophixManager setEnableFullLog() {
        this.fullLog = true;
        return this;
    }

    public SophixManager setPatchLoadStatusStub(PatchLoadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    public void initialize() {
        int version = 0;
        File[] patches = new File(context.getFilesDir(), "sophix").listFiles();
        if (patches != null) {
            for (File patch : patches) {
                if (patch.getName().matches("\\d+") && new File(patch, "libapp.so").isFile()) {
                    version = Math.max(version, Integer.parseInt(patch.getName()));
                }
            }
        }
        if (version > 0) {
            listener.onLoad(0, 1, "patch " + version + " loaded for " + appVersion, version);
        } else {
            listener.onLoad(0, 6, "no patch for " + appVersion, 0);
        }
    }
}

/*
 * Starts the Sophix hot-fix SDK from attachBaseContext, before the application class named by the
 * nested SophixEntry stub runs. initSophix reads the installed version name and code, configures
 * SophixManager and registers a load listener, then calls initialize. When a patch loads, the
 * listener finds libapp.so among the patch files and copies it to files/hot/lib under a name
 * prefixed with the version code. It stores the patch version in FlutterSharedPreferences so that
 * a later load of the same version skips the copy. The other handled result codes only store the
 * current time in the LoadNewPatch preferences.
 */
package com.ixrovel.tv.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.Keep;

import com.ixrovel.tv.video.tools.FlutterPatch;
import com.taobao.sophix.SophixApplication;
import com.taobao.sophix.SophixEntry;
import com.taobao.sophix.SophixManager;
import com.taobao.sophix.listener.PatchLoadStatusListener;

import java.io.File;

public class SophixStubApplication extends SophixApplication {
    private final String TAG = "ixrovel";

    @Keep
    @SophixEntry(MyApp.class)
    static class RealApplicationStub {
    }

    /**
     * Looks up versionName through the package manager; any failure, such as the package not being
     * installed, prints the stack trace and yields "1.0.1".
     */
    public static String getPackageVersionName(Context pContext, String packageName) {
        try {
            return pContext.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0.1";
    }

    private void initSophix() {
        final String appVersion = getPackageVersionName(this, "com.ixrovel.tv.video");
        // Stays 4 when the version code lookup below throws, so the library name then becomes
        // 4_libapp.so.
        int homeVersion = 4;
        try {
            String packageName = getPackageName();
            homeVersion = getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (Exception ex) {

        }
        final int finalVersionCode = homeVersion;
        // With a data directory of /data/data/pkg and version code 12 this gives
        // /data/data/pkg/files/hot/lib/12_libapp.so, the same path the listener copies to.
        final String libraryPath=getBaseContext().getFilesDir().getParentFile().getAbsolutePath()+"/files/hot/lib/"+homeVersion+"_libapp.so";
        System.out.println("---ixrovel-----"+libraryPath);
        Log.d(TAG, "---------app version----" + appVersion);
        System.out.println("SophixStubApplication-------hello---aliman --setcontext");
        // Each setter returns the manager, so the configuration chains and initialize comes last,
        // after the listener is registered.
        SophixManager.getInstance().setContext(this)

                .setAppVersion(appVersion)
                .setSecretMetaData("YOUR_APP_ID", "YOUR_APP_SECRET", "YOUR_RSA_SECRET")

                .setEnableDebug(false).setEnableFullLog()
                .setPatchLoadStatusStub(new PatchLoadStatusListener() {
                    // Only codes 1, 12, 6, 7, 10, 11, 17 and 22 are handled; any other code does
                    // nothing.
                    @Override
                    public void onLoad(int mode, int code, String info, int handlePatchVersion) {
                        // 补丁加载回调通知
                        long time = 0;
                        // 1: patch loaded
                        if (code == 1) {

                            String filesPath = getBaseContext().getFilesDir().getAbsolutePath();
                            String parentPath = getBaseContext().getFilesDir().getParentFile().getAbsolutePath();
                            String find = FlutterPatch.findLibraryFromSophix(getBaseContext(), filesPath + "/sophix", "libapp.so");


                            Log.d(TAG, "----filesPath---------" + filesPath);
                            Log.d(TAG, "------parentPath-------" + parentPath);
                            Log.d(TAG, "---------patchFilePath----" + find);

                            SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE);

                            // -99 marks that no patch version was ever stored.
                            int sopPatchVersion = sharedPreferences.getInt("flutter.sophixPatchVersion", -99);
                            boolean versionChanged = false;
                            // Counts as changed when nothing is stored or the stored version
                            // differs: stored 3 with handlePatchVersion 4 copies again, stored 4
                            // with 4 does not.
                            if(sopPatchVersion == -99){
                                versionChanged = true;
                            }else{
                              if(handlePatchVersion!=sopPatchVersion){
                                  versionChanged = true;
                              }
                            }
                            File file = new File(parentPath+"/libapp.so");
                            // The early return skips the copy and also the success log further
                            // down.
                            if(file.exists() && !versionChanged){
                                return;
                            }else{
                                // The target name uses the installed version code, so libraries
                                // from different app builds land in different files.
                                FlutterPatch.copyFileByPath(find, parentPath + "/files/hot/lib/"+ finalVersionCode +"_libapp.so");

                                File hotLibrary = new File(parentPath + "/files/hot/lib/"+finalVersionCode+"_libapp.so");

                                hotLibrary.setExecutable(true);
                                hotLibrary.setReadable(true);

                                SharedPreferences.Editor edit = sharedPreferences.edit();
                                // The "flutter." prefix in the FlutterSharedPreferences file
                                // matches how Flutter's shared_preferences plugin stores keys, so
                                // Dart code can read this value as sophixPatchVersion.
                                edit.putInt("flutter.sophixPatchVersion",handlePatchVersion);
                                edit.commit();

                            }




                            Log.i(TAG, "sophix补丁加载成功!版本号为" + handlePatchVersion);
                        } else if (code == 12) {
                            // 进程重启加载
                            time = System.currentTimeMillis();
                            final SharedPreferences loadPatch = getBaseContext().getSharedPreferences("LoadNewPatch", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = loadPatch.edit();
                            edit.putLong("LoadNewPatchTime", time);
                            edit.commit();
                            // Looper.loop runs this thread's message queue until it quits, so the
                            // log line after it runs only then.
                            Looper.prepare();

                            Looper.loop();
                            Log.i(TAG, "sophix补丁预加载成功. 重启后生效." + "本次加载时间为" + time);
                        } else if (code == 6 || code == 7 || code == 10 || code == 11 || code == 17 || code == 22) {
                            // These codes record the time the query finished, under the same
                            // LoadNewPatch key that code 12 uses.
                            time = System.currentTimeMillis();
                            SharedPreferences LoadNewPatch = getBaseContext().getSharedPreferences("LoadNewPatch", Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = LoadNewPatch.edit();
                            edit.putLong("LoadNewPatchTime", time);
                            edit.commit();
                            Log.i(TAG, "sophix查询结束." + "本次加载时间为" + time);
                        }


                    }
                }).initialize();
    }

    @Override
    protected void attachBaseContext(Context context) {
        // super runs first so that the base context exists for the package manager and
        // files-directory calls in initSophix.
        super.attachBaseContext(context);
        System.out.println("SophixStubApplication-------hello---aliman");
        initSophix();
    }

}

/*
 * Obtains a sign string and hands it to a MySignInterfaces callback. getSign asks the Flutter side
 * over MyApp's sign MethodChannel, while getSign1 runs loadSign on a new thread, which reuses the
 * sign cached in Settings or else fetches an IP status, requests a sign status with an MD5 check
 * value built from that IP and the request fields, and caches it. Every listener call and toast is
 * posted through the handler, so they run on the thread that built this object; an empty result or
 * a channel error delivers "error sign".
 */
package com.ixrovel.tv.video.tools;

import android.os.Handler;
import android.util.Log;

import com.ixrovel.tv.video.MyApp;
import com.ixrovel.tv.video.entity.IpEntity;
import com.ixrovel.tv.video.entity.SignEntity;
import com.ixrovel.tv.video.widgets.Settings;
import com.google.gson.Gson;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.flutter.plugin.common.MethodChannel;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MySign {
    /**
     * The no-argument Handler binds to the constructing thread's Looper and throws if that thread
     * has none, so MySign must be created on a Looper thread such as the main thread.
     */
    Handler handler = new Handler();

    /**
     * Blocking: execute() waits on the network, so this must run off the main thread, as it does
     * under getSign1. Any failure, such as a missing body, malformed JSON or a null data field,
     * lands in the catch, which shows a toast and returns an empty string.
     */
    private String getIp() {

        try {


            // Accepted suites are the MODERN_TLS list plus four DHE_RSA AES suites.
            List<CipherSuite> list = new ArrayList<>();//多添加支持的算法
            list.addAll(ConnectionSpec.MODERN_TLS.cipherSuites());
            list.add(CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256);
            list.add(CipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384);
            list.add(CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA);
            list.add(CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA);


            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).cipherSuites(list.toArray(new CipherSuite[]{})).build();
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            // CLEARTEXT is listed as well, so an http API host also works.
            clientBuilder.connectionSpecs(Arrays.asList(cs, ConnectionSpec.CLEARTEXT));

            OkHttpClient client = clientBuilder
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();

            // OkHttp rejects a POST without a body, so an empty text/plain body is sent.
            RequestBody body = RequestBody.create(MediaType.parse("text/plain"), "");
            Request request = new Request.Builder()
                    .url(new Settings(MyApp.getInstance()).getApiHost() + "/api.php/app_tv_v1/Video/Bs_status")
                    .method("POST", body)
                    .build();
            Response response = client.newCall(request).execute();
            String responesString = response.body().string();
            IpEntity ipEntity = new Gson().fromJson(responesString, IpEntity.class);
            return ipEntity.data.ipstatus;
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(() -> MyToast.showError(MyApp.getInstance(), "خاتالىق كۆرۈلدى -21 " + e.getMessage()));

            return "";
        }
    }

    /**
     * md5加密的方法
     *
     * @param plainText
     * @return 16进制的转换
     */
    private String getMd5Str(String plainText) {
        Log.d("tvvideo", "---------plain text----");


        byte secretBytes[] = null;

        try {
            MessageDigest md = MessageDigest.getInstance("md5");
            secretBytes = md.digest(plainText.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("没有这个md5算法！");
        }


        // Signum 1 keeps the digest positive; toString(16) drops leading zeros, so the loop pads
        // back to 32 hex digits, e.g. a digest whose first byte is 0x0a yields 31 digits and gets
        // one "0" prefixed.
        String md5code = new BigInteger(1, secretBytes).toString(16);
        while (md5code.length() < 32) {
            md5code = "0" + md5code;
        }

        Log.d("tvvideo", "---------md5code----" + md5code);

        return md5code;
    }

    private String getNewSign() {

        String ip = getIp();
        // An empty ip means getIp already failed and showed its toast, so no request is made; a
        // null ip is not caught here and goes on to the request.
        if (ip != null && ip.isEmpty()) {
            return "";
        }
        try {

            List<CipherSuite> list = new ArrayList<>();//多添加支持的算法
            list.addAll(ConnectionSpec.MODERN_TLS.cipherSuites());
            list.add(CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256);
            list.add(CipherSuite.TLS_DHE_RSA_WITH_AES_256_GCM_SHA384);
            list.add(CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA);
            list.add(CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA);


            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).cipherSuites(list.toArray(new CipherSuite[]{})).build();
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.connectionSpecs(Arrays.asList(cs, ConnectionSpec.CLEARTEXT));

            OkHttpClient client = clientBuilder
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            Request.Builder rBuilder = new Request.Builder();

            HttpUrl.Builder urlBuilder = HttpUrl.parse(new Settings(MyApp.getInstance()).getApiHost() + "/api.php/app_tv_v1/video/player_sign_status").newBuilder();

            // Unix time in whole seconds as text, e.g. 12345678 ms gives "12345".
            String time = "" + (int) (System.currentTimeMillis() / 1000L);
            String appversion = "1.0.1";
            String systemversion = "8.0";

            urlBuilder.addQueryParameter("appversion", appversion);
            urlBuilder.addQueryParameter("systemversion", systemversion);
            urlBuilder.addQueryParameter("time", time);
            urlBuilder.addQueryParameter("uid_ip", ip);

            // The hash input joins the fixed prefix, ip, time, systemversion and appversion in
            // that order with no separators, using the same values sent as query parameters, so
            // changing any value or the order changes md5appyz.
            String plaintext = "YOUR_SIGN_SALT" + ip + time + systemversion + appversion;

            String md5Code = getMd5Str(plaintext);

            urlBuilder.addQueryParameter("md5appyz", md5Code);
            rBuilder.url(urlBuilder.build());

            Request request = rBuilder.build();
            Response response = client.newCall(request).execute();
            String responesString = response.body().string();

            SignEntity signEntity = new Gson().fromJson(responesString, SignEntity.class);

            return signEntity.data.sign_status;
        } catch (Exception e) {
            e.printStackTrace();
            handler.post(() -> MyToast.showError(MyApp.getInstance(), ip + "  خاتالىق كۆرۈلدى -22 " + e.getMessage()));

            return "";
        }
    }

    /**
     * A non-empty cached sign is posted at once with no network call. Otherwise a fresh sign is
     * fetched, written to the cache so later calls skip the network, and posted, while an empty
     * result delivers "error sign". An exception here only shows a toast and the listener is not
     * called.
     */
    private void loadSign(MySignInterfaces listener) {
        try {
            Log.d("tvvideo", "---------要获取sign 了----");

            String sign = readFromCache();
            if (!sign.isEmpty()) {
                Log.d("tvvideo", "---------缓存获取sign----");
                handler.post(() -> listener.onSign(sign));
                return;
            }
            String s = getNewSign();
            if (!s.isEmpty()) {
                writeSign(s);
                handler.post(() -> listener.onSign(s));
            } else {
                postSignError(listener);
            }

        } catch (Exception e) {
            handler.post(() -> MyToast.showError(MyApp.getInstance(), "خاتالىق كۆرۈلدى 78" + e.getMessage()));

            e.printStackTrace();
            Log.d("tvvideo", "---------获取数据出错了----" + e.getMessage());
        }
    }

    /** Hands the listener "error sign" and shows the sign error toast. */
    private void postSignError(MySignInterfaces listener) {
        // Both go to the same handler, so the listener receives "error sign" before the toast is
        // shown.
        handler.post(() -> listener.onSign("error sign"));
        handler.post(() -> MyToast.showError(MyApp.getInstance(), "خاتالىق كۆرۈلدى -5"));
    }

    private String readFromCache() {
        Settings settings = new Settings(MyApp.getInstance());

        return settings.getSign();
    }

    private void writeSign(String sign) {
        Settings settings = new Settings(MyApp.getInstance());

        settings.setSign(sign);
    }

    /**
     * Invokes "getSign" with an empty argument and gets the reply through the Result below.
     * Flutter expects channel calls on the platform thread, so call this from the main thread.
     */
    public void getSign(MySignInterfaces listener) {
        try {

            MyApp.getInstance().getSignChannel().invokeMethod("getSign", "", new MethodChannel.Result() {
                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    Log.d("tvvideo", "---------getsign ----error");
                    // A channel error and a missing Flutter-side handler both end as "error sign".
                    postSignError(listener);
                }

                @Override
                public void notImplemented() {
                    Log.d("tvvideo", "---------getsign ----notImplemented");
                    postSignError(listener);
                }

                @Override
                public void success(Object o) {
                    try {

                        // A reply that is not a String throws ClassCastException, which the catch
                        // turns into a toast without calling the listener.
                        String string = (String) o;

                        if (string == null || string.isEmpty()) {
                            postSignError(listener);
                            return;
                        }

                        handler.post(() -> listener.onSign(string));
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.post(() -> MyToast.showError(MyApp.getInstance(), "خاتالىق كۆرۈلدى 48" + e.getMessage()));

                    }
                }
            });
        } catch (Exception e) {
            // Covers failures of the invoke call itself; the listener is not called then.
            handler.post(() -> MyToast.showError(MyApp.getInstance(), "خاتالىق كۆرۈلدى 78" + e.getMessage()));

        }

    }


    /**
     * loadSign blocks on HTTP, so each call starts a new thread; results still arrive on the
     * handler's thread.
     */
    public void getSign1(MySignInterfaces listener) {

        new Thread(() -> loadSign(listener)).start();
    }

    public interface MySignInterfaces {
        void onSign(String sign);
    }
}

/*
 * Requests Android runtime permissions for an Activity, asking only for those not yet granted.
 * openAllPermission maps a group name to one of three fixed arrays and passes it to
 * requestPermissions, which filters out granted entries and issues one request for the rest;
 * requestPermission does the same for a single permission. Results arrive later in the Activity's
 * onRequestPermissionsResult with the requestCode passed in, and none arrive when every permission
 * was already granted.
 */
package com.ixrovel.tv.video.tools;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionTools {
    private static String permissionChangeWifiStage= Manifest.permission.CHANGE_WIFI_STATE;
    private static String permissionReadExternalStorage= Manifest.permission.READ_EXTERNAL_STORAGE;
    private static String permissionWriteExternalStorage= Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static String permissionAccessWifiState= Manifest.permission.ACCESS_WIFI_STATE;
    private static String permissionWriteSettings=Manifest.permission.WRITE_SETTINGS;
    private static String permissionLocation=Manifest.permission.ACCESS_FINE_LOCATION;
    private static String permissionLocationHardware=Manifest.permission.LOCATION_HARDWARE;
    private static String permissionReadContacts= Manifest.permission.READ_CONTACTS;
    private static String permissionRecordAudio=Manifest.permission.RECORD_AUDIO;
    private static String permissionModifyAudioSettings=Manifest.permission.MODIFY_AUDIO_SETTINGS;
    private static String permissionMangeExternalStorage=Manifest.permission.MANAGE_EXTERNAL_STORAGE;
    private static String[] permissionsFirst = {permissionAccessWifiState, permissionChangeWifiStage,
            permissionWriteExternalStorage, permissionReadExternalStorage,permissionWriteSettings,permissionMangeExternalStorage};
    private static String[] permissionsContacts = {permissionReadContacts};
    private static String[] permissionsAudio = {permissionModifyAudioSettings};

    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 921839;



    /**
     * Group names are matched exactly against "first", "contacts" and "audio"; any other name
     * requests nothing, and a null group throws NullPointerException.
     */
    public static void openAllPermission(Activity activity, String group, final int requestCode) {

        if (group.equals("first")) {
            requestPermissions(activity, permissionsFirst, requestCode);
        } else if (group.equals("contacts")) {
            requestPermissions(activity, permissionsContacts, requestCode);
        } else if (group.equals("audio")) {
            requestPermissions(activity, permissionsAudio, requestCode);

        }

    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {

        // When the permission is already granted no request is made, so no result callback
        // follows.
        if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {

            // request the permission
            ActivityCompat.requestPermissions(activity,
                    new String[]{permission},
                    requestCode);


        }
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Collects only the missing permissions, e.g. if two of the six in the first group are
        // already granted, the other four are requested together.
        List<String> permission_list = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i])
                    != PackageManager.PERMISSION_GRANTED) {
                permission_list.add(permissions[i]);
            }
        }

        // An empty list means everything was granted, so the request is skipped.
        if (permission_list.size() > 0) {
            // Copied into an array because ActivityCompat.requestPermissions takes a String array.
            String[] strings = new String[permission_list.size()];
            for (int i = 0; i < permission_list.size(); i++) {
                strings[i] = permission_list.get(i);

            }
            // request the permissions that are not granted yet
            ActivityCompat.requestPermissions(activity,
                    strings,
                    requestCode);

        }

    }
}

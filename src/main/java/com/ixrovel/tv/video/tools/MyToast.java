/*
 * Shows a centered toast whose view is a UyTextView with white text on a black background; the
 * three methods differ only in text size, padding and duration. Each builds a new Toast, which
 * needs a thread with a Looper, so callers on worker threads, such as MySign, post to a Looper
 * thread first.
 */
package com.ixrovel.tv.video.tools;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovel.tv.video.views.UyTextView;

public class MyToast {

    /**
     * Large and long: 30sp text, 10px padding on every side, LENGTH_LONG.
     */
    public static void showError(Context myContext, String errorMessage) {
        Toast myToast = new Toast(myContext);
        TextView myText = new UyTextView(myContext);

        //设置显示提示消息内容
        myText.setText(errorMessage);
        //设置消息大小
        myText.setTextSize(30);
        //设置消息字体颜色
        myText.setTextColor(Color.WHITE);
        //设置消息背景颜色
        myText.setBackgroundColor(Color.BLACK);
        //设置消息内边距
        myText.setPadding(10, 10, 10, 10);

        //把提醒消息属性赋予到提醒消息中
        myToast.setView(myText);
        //设置提醒消息时长
        myToast.setDuration(Toast.LENGTH_LONG);
        //设置提醒消息显示位置
        myToast.setGravity(Gravity.CENTER, 0, 0);
        //显示提醒消息
        myToast.show();
    }


    /**
     * Compact: 20sp text, 5px padding on every side, LENGTH_SHORT.
     */
    public static void showSmall(Context myContext, String errorMessage) {
        Toast myToast = new Toast(myContext);
        TextView myText = new UyTextView(myContext);

        //设置显示提示消息内容
        myText.setText(errorMessage);
        //设置消息大小
        myText.setTextSize(20);
        //设置消息字体颜色
        myText.setTextColor(Color.WHITE);
        //设置消息背景颜色
        myText.setBackgroundColor(Color.BLACK);
        //设置消息内边距
        myText.setPadding(5, 5, 5, 5);

        //把提醒消息属性赋予到提醒消息中
        myToast.setView(myText);
        //设置提醒消息时长
        myToast.setDuration(Toast.LENGTH_SHORT);
        //设置提醒消息显示位置
        myToast.setGravity(Gravity.CENTER, 0, 0);
        //显示提醒消息
        myToast.show();
    }

    /**
     * Same size and padding as showError, but uses LENGTH_SHORT so it disappears sooner.
     */
    public static void showNormal(Context myContext, String errorMessage) {
        Toast myToast = new Toast(myContext);
        TextView myText = new UyTextView(myContext);

        //设置显示提示消息内容
        myText.setText(errorMessage);
        //设置消息大小
        myText.setTextSize(30);
        //设置消息字体颜色
        myText.setTextColor(Color.WHITE);
        //设置消息背景颜色
        myText.setBackgroundColor(Color.BLACK);
        //设置消息内边距
        myText.setPadding(10, 10, 10, 10);

        //把提醒消息属性赋予到提醒消息中
        myToast.setView(myText);
        //设置提醒消息时长
        myToast.setDuration(Toast.LENGTH_SHORT);
        //设置提醒消息显示位置
        myToast.setGravity(Gravity.CENTER, 0, 0);
        //显示提醒消息
        myToast.show();
    }
}

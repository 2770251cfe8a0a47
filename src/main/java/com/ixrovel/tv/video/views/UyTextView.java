/*
 * A TextView that draws its text with the UkijTuzTom font from the app's bundled assets; each of
 * the four constructors applies the font after the superclass has set the view up.
 */
package com.ixrovel.tv.video.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class UyTextView extends TextView {
    public UyTextView(Context context) {
        super(context);
        initView(context);
    }

    public UyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public UyTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // If the font asset is missing or cannot be read, the exception is printed and the text
        // keeps its default typeface.
        try {
            Typeface iF = Typeface.createFromAsset(context.getAssets(), "flutter_assets/assets/fonts/UkijTuzTom.ttf");
            setTypeface(iF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

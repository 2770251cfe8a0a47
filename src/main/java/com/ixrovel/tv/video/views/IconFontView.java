/*
 * A text view that draws its text with the icon font from the app's bundled assets; each of its
 * three constructors applies the font right after the superclass has set the view up.
 */
package com.ixrovel.tv.video.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class IconFontView extends AppCompatTextView {
    public IconFontView(Context context) {
        super(context);
        initView(context);
    }

    public IconFontView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public IconFontView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // If the font asset is missing or cannot be read, createFromAsset throws; the stack trace
        // is printed and the view keeps its default typeface.
        try {
            Typeface iF = Typeface.createFromAsset(context.getAssets(), "flutter_assets/assets/fonts/iconfont.ttf");
            setTypeface(iF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

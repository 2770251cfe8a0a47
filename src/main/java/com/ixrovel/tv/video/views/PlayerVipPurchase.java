/*
 * A panel with a single purchase button that passes clicks to the listener from setListener and
 * takes focus whenever the panel becomes visible.
 */
package com.ixrovel.tv.video.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovel.tv.video.R;

public class PlayerVipPurchase extends LinearLayout {
    private Context context;
    private PlayerVipPurchaseInteracface listener;
    private Button btnVipPurchase;

    private void onPurchaseButtonClick(View view) {
        // No null check is made, so setListener must be called before the button can be clicked.
        listener.onVipClick();
    }


    public interface PlayerVipPurchaseInteracface {
        void onVipClick();
    }

    public PlayerVipPurchase(Context context) {
        super(context);
        initView(context);
    }

    public PlayerVipPurchase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayerVipPurchase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PlayerVipPurchase(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.player_vip_purchase, this, true);
        btnVipPurchase = findViewById(R.id.btn_vip_purchase);
        btnVipPurchase.setOnClickListener(view -> onPurchaseButtonClick(view));
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Focusing the button on show lets D-pad confirm act on it at once, with no navigation
        // first.
        if (visibility == VISIBLE) {
            btnVipPurchase.requestFocus();
        }
    }

    public void setListener(PlayerVipPurchaseInteracface listener) {
        this.listener = listener;
    }
}

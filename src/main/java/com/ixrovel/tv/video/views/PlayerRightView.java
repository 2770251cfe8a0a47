/*
 * A side menu that lists the movie's child_list items in blocks of 20. A horizontal strip holds
 * one button per block, and a two-row table holds up to 20 item buttons for the chosen block.
 * setMovieData builds the strip, picks the block that contains MyApp's playing item, fills the
 * table and marks the selections. Clicking a block button rebuilds the table; clicking an item
 * reports it to the listener unless it is the one already playing. At creation, the player and
 * screen-size options stored in Settings are marked as selected.
 */
package com.ixrovel.tv.video.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrovel.tv.video.MyApp;
import com.ixrovel.tv.video.R;
import com.ixrovel.tv.video.entity.MovieDataEntity;
import com.ixrovel.tv.video.widgets.Settings;

import java.util.ArrayList;
import java.util.List;

public class PlayerRightView extends LinearLayout implements View.OnClickListener {
    private Context context;
    private MovieDataEntity movieData;
    private PlayerRightViewInterface listener;

    private HorizontalScrollView listView;

    private LinearLayout llBigjiContainer;

    public interface PlayerRightViewInterface {
        void onRightViewJiClick(MovieDataEntity.ChildListBean item);
    }

    private List<BigJi> bigJis = new ArrayList<>();

    private View.OnClickListener bigJiClickListener = view -> {
        onBigJiButtonClick(view);
    };

    /**
     * An inclusive, 0-based range of child_list positions; with 45 items the ranges are 0–19,
     * 20–39 and 40–44.
     */
    class BigJi {
        int startIndex;
        int endIndex;
        boolean selected;

        public BigJi(int startIndex, int endIndex, boolean selected) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
            this.selected = selected;
        }
    }

    /**
     * The tag is the block number set in initBigJi. Parse or lookup failures are printed and the
     * click is dropped.
     */
    private void onBigJiButtonClick(View view) {
        try {
            int index = Integer.parseInt(view.getTag().toString());

            updateSmallJi(index);
            updateSmallJiSelectState();

            updateBigjiSelectState(index);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateBigjiSelectState(int selectedIndex) {
        // A child's position in the strip equals its block number, because initBigJi adds the
        // buttons in order.
        for (int i = 0; i < llBigjiContainer.getChildCount(); i++) {
            Button btnIndex = llBigjiContainer.getChildAt(i).findViewById(R.id.ji_index);
            btnIndex.setSelected(selectedIndex == i);
        }
    }

    public PlayerRightView(Context context) {
        super(context);
        initView(context);
    }

    public PlayerRightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayerRightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public PlayerRightView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private TableLayout tlSmallJi;

    /**
     * Rebuilds the table for one block. With 45 items, block 2 covers positions 40 to 44, which is
     * 5 items. Building stops at row 0, j=5: the partial row is added and the method returns. With
     * exactly 10 items, row 1 returns at j=0, so no empty row is added. An empty block hides the
     * table.
     */
    private void updateSmallJi(int bigIndex) {
        currentSmallJi.clear();
        int startIndex = bigIndex * 20;
        int endIndex = Math.min(movieData.child_list.size(), (bigIndex + 1) * 20);
        for (int i = startIndex; i < endIndex; i++) {
            currentSmallJi.add(movieData.child_list.get(i));
        }

        tlSmallJi.removeAllViews();
        if (currentSmallJi.size() < 1) {
            tlSmallJi.setVisibility(GONE);
        } else {
            tlSmallJi.setVisibility(VISIBLE);
        }
        for (int row = 0; row < 2; row++) {
            TableRow tableRow = new TableRow(context);
            for (int j = 0; j < 10; j++) {
                int index = row * 10 + j;
                if (index >= currentSmallJi.size()) {
                    if (j > 0) {
                        tlSmallJi.addView(tableRow);
                    }
                    return;
                }
                View view = LayoutInflater.from(context).inflate(R.layout.small_ji_item, null);
                Button button = view.findViewById(R.id.ji_index);
                View imgVip = view.findViewById(R.id.img_vip);
                MovieDataEntity.ChildListBean item = currentSmallJi.get(index);
                // The tag holds the item itself; onClick and the selection methods read it back.
                button.setTag(item);
                button.setOnClickListener(this);
                // The VIP mark is hidden only for items of type "0".
                imgVip.setVisibility(item.type.equals("0") ? INVISIBLE : VISIBLE);
                button.setText(item.index + "");
                tableRow.addView(view);
            }
            tlSmallJi.addView(tableRow);
        }
    }

    private void initBigJi() {
        bigJis.clear();
        llBigjiContainer.removeAllViews();
        // With 20 or fewer items there is one block, so the strip is hidden and the table alone
        // shows them.
        if (movieData.child_list.size() <= 20) {
            llBigjiContainer.setVisibility(GONE);
            listView.setVisibility(GONE);
            return;
        }
        llBigjiContainer.setVisibility(VISIBLE);
        listView.setVisibility(VISIBLE);

        int startIndex = 0;
        int groupCount = 0;
        // Steps 20 at a time. Labels are 1-based: with 45 items they read "1-20", "21-40" and
        // "41-45".
        for (int i = 0; i < movieData.child_list.size(); i = startIndex) {
            startIndex = i + 20;

            BigJi bigJi = new BigJi(i, Math.min(startIndex - 1, movieData.child_list.size() - 1), false);
            bigJis.add(bigJi);

            View view = LayoutInflater.from(context).inflate(R.layout.big_ji_item, null);
            Button button = view.findViewById(R.id.ji_index);
            button.setTag(groupCount++);
            button.setOnClickListener(bigJiClickListener);
            button.setText((bigJi.startIndex + 1) + "-" + (bigJi.endIndex + 1));
            llBigjiContainer.addView(view);
        }
    }


    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.player_right_view, this, true);
        tlSmallJi = findViewById(R.id.tl_small_ji);
        listView = findViewById(R.id.list_big_ji);
        llBigjiContainer = findViewById(R.id.list_big_ji_ll);

        // Settings values 1 to 3 mark the matching option view. Any other value marks none.
        int player = new Settings(context).getPlayer();
        switch (player) {
            case 1:
                findViewById(R.id.player1).setSelected(true);
                break;
            case 2:
                findViewById(R.id.player2).setSelected(true);
                break;
            case 3:
                findViewById(R.id.player3).setSelected(true);
                break;
        }
        int screenSizeType = new Settings(context).getScreenSizeType();
        switch (screenSizeType) {
            case 1:
                findViewById(R.id.screen1).setSelected(true);
                break;
            case 2:
                findViewById(R.id.screen2).setSelected(true);
                break;
            case 3:
                findViewById(R.id.screen3).setSelected(true);
                break;
        }


    }

    @Override
    public void onClick(View view) {
        // Only item buttons use this listener, so the tag is always a ChildListBean. Clicking the
        // playing item skips the callback and just refreshes the highlight.
        MovieDataEntity.ChildListBean item = (MovieDataEntity.ChildListBean) view.getTag();
        if (item.index != MyApp.getInstance().getPlayingItem().index) {
            listener.onRightViewJiClick(item);
        }
        updateSmallJiSelectState();
    }

    /**
     * Highlights the table button whose item index equals the playing item's. With no playing
     * item, nothing changes.
     */
    private void updateSmallJiSelectState() {
        MovieDataEntity.ChildListBean playingItem = MyApp.getInstance().getPlayingItem();
        if (playingItem == null) {
            return;
        }
        for (int row = 0; row < tlSmallJi.getChildCount(); row++) {
            TableRow tableRow = (TableRow) tlSmallJi.getChildAt(row);
            for (int column = 0; column < tableRow.getChildCount(); column++) {
                View view = tableRow.getChildAt(column);
                Button btnIndex = view.findViewById(R.id.ji_index);
                MovieDataEntity.ChildListBean item = (MovieDataEntity.ChildListBean) btnIndex.getTag();
                if (item != null) {
                    btnIndex.setSelected(item.index == playingItem.index);
                }
            }
        }
    }

    private List<MovieDataEntity.ChildListBean> currentSmallJi = new ArrayList<>();

    /**
     * Moves focus to the playing item's button if it is in the current table. A button with no tag
     * would fail here, since item is not null-checked.
     */
    private void focusSmallJi() {
        MovieDataEntity.ChildListBean playingItem = MyApp.getInstance().getPlayingItem();
        if (playingItem == null) {
            return;
        }
        for (int row = 0; row < tlSmallJi.getChildCount(); row++) {
            TableRow tableRow = (TableRow) tlSmallJi.getChildAt(row);
            for (int column = 0; column < tableRow.getChildCount(); column++) {
                View view = tableRow.getChildAt(column);
                Button btnIndex = view.findViewById(R.id.ji_index);
                MovieDataEntity.ChildListBean item = (MovieDataEntity.ChildListBean) btnIndex.getTag();
                if (item.index == playingItem.index) {
                    btnIndex.requestFocus();
                }
            }
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When the view becomes visible with a built table, focus and highlight jump to the
        // playing item.
        if (visibility == VISIBLE) {
            if (tlSmallJi.getChildCount() > 0) {
                focusSmallJi();
                updateSmallJiSelectState();
            }
        }
    }

    public void setListener(PlayerRightViewInterface listener) {
        this.listener = listener;
    }

    /**
     * The order matters: the strip must exist before updateBigjiSelectState looks up its children.
     * MyApp must already have a playing item, or getCurrentShouldBigJiIndex fails.
     */
    public void setMovieData(MovieDataEntity movieData) {
        this.movieData = movieData;
        initBigJi();
        int currentBigjiIndex = getCurrentShouldBigJiIndex();
        updateSmallJi(currentBigjiIndex);
        updateSmallJiSelectState();
        updateBigjiSelectState(currentBigjiIndex);
    }

    /**
     * 当前正在播放的大集
     */
    private int getCurrentShouldBigJiIndex() {
        MovieDataEntity.ChildListBean playingItem = MyApp.getInstance().getPlayingItem();
        // The index is treated as 1-based: indexes 1 to 20 give block 0, 21 gives block 1 and 45
        // gives block 2.
        return (playingItem.index - 1) / 20;
    }
}

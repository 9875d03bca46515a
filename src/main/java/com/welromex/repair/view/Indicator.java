/*
 * Draws a row of page dots as ImageViews, one per item, with the selected drawable at one index
 * and the normal drawable at the rest. Item sizes and both drawables come from XML attributes. The
 * caller sets a count and then calls init to build the children. After that, setSelectedIndex
 * swaps drawables on the old and new child without rebuilding the row.
 */
package com.welromex.repair.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welromex.repair.R;

/**
 * 导航条
 */
public class Indicator extends LinearLayout {
    private Drawable selectedDrawable;
    private Drawable normalDrawable;
    /**
     * Item size in pixels from the item_width and item_height attributes, 2 px each when the
     * attribute is absent.
     */
    private int itemWidth;
    private int itemHeight;
    private int count;
    private int selectedIndex;

    public Indicator(Context context) {
        this(context, null);
    }

    public Indicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("CustomViewStyleable")
    public Indicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Indicator);
        itemWidth = a.getDimensionPixelOffset(R.styleable.Indicator_pisenec_item_width, 2);
        itemHeight = a.getDimensionPixelOffset(R.styleable.Indicator_pisenec_item_height, 2);
        selectedDrawable = a.getDrawable(R.styleable.Indicator_pisenec_selected);
        normalDrawable = a.getDrawable(R.styleable.Indicator_pisenec_normal);
        a.recycle();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("CustomViewStyleable")
    public Indicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Indicator);
        itemWidth = a.getDimensionPixelOffset(R.styleable.Indicator_pisenec_item_width, 2);
        itemHeight = a.getDimensionPixelOffset(R.styleable.Indicator_pisenec_item_height, 2);
        selectedDrawable = a.getDrawable(R.styleable.Indicator_pisenec_selected);
        normalDrawable = a.getDrawable(R.styleable.Indicator_pisenec_normal);
        a.recycle();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Only stores the number; no views change until init runs again.
        this.count = count;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int index) {
        // Needs init to have built children at both the old and the new index, because getChildAt
        // returns null for an index outside 0 to count minus 1.
        if (selectedIndex == index) return;
        ((ImageView) getChildAt(selectedIndex)).setImageDrawable(normalDrawable);
        selectedIndex = index;
        ((ImageView) getChildAt(selectedIndex)).setImageDrawable(selectedDrawable);
    }

    public void init() {
        // Clears the old children, so calling init again after a count change rebuilds the row
        // instead of appending to it.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams lp = new LayoutParams(itemWidth, itemHeight);
            // Fixed 10 px on each side, so each dot takes itemWidth plus 20 px; with the default 2
            // px width and count 3, the row is 66 px wide.
            lp.leftMargin = 10;
            lp.rightMargin = 10;
            view.setLayoutParams(lp);

            // Uses selectedIndex as it stands, so an index set before init marks that dot; an
            // index at or past count leaves every dot normal.
            if (i == selectedIndex) view.setImageDrawable(selectedDrawable);
            else view.setImageDrawable(normalDrawable);

            addView(view);
        }
    }

}

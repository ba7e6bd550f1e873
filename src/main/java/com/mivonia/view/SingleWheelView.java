/*
 * Vertical picker built on a ScrollView: a LinearLayout of fixed-height text rows, padded by blank
 * rows so the first and last entries can reach the middle of a three-row window. A scroll offset
 * of index * itemHeight centres entry index. A release starts a polling task that waits for the
 * fling to stop, rounds to the nearest entry and snaps there, while a click snaps directly; both
 * go through select, which recolours rows and notifies the listener only when the index changes.
 */
package com.mivonia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列滚轮：一次显示 3 行，中间一行为选中项。滑动停止后对齐到最近的一行，点击某行也会选中它，
 * 选中项变化时回调 OnWheelViewListener
 */
public class SingleWheelView extends ScrollView {
    /**
     * 选中行上下各留的空行数
     */
    private static final int OFFSET = 1;
    private LinearLayout itemsLayout;
    private List<String> items = new ArrayList<>();
    /**
     * Row height in pixels, 40dp at the current density.
     */
    private int itemHeight;
    private int selectedIndex = 0;
    /**
     * Scroll position seen at the previous check of scrollerTask.
     */
    private int lastScrollY;
    private OnWheelViewListener onWheelViewListener;

    public SingleWheelView(Context context) {
        super(context);
        initView(context);
    }

    public SingleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SingleWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
    }

    public void setItems(List<String> list) {
        // Copied, so later changes to the caller's list do not reach the wheel.
        items = new ArrayList<>(list);
        itemsLayout.removeAllViews();
        // Blank padding rows get index -1 and therefore no click listener.
        for (int i = 0; i < OFFSET; i++) {
            itemsLayout.addView(createItemView("", -1));
        }
        for (int i = 0; i < items.size(); i++) {
            itemsLayout.addView(createItemView(items.get(i), i));
        }
        for (int i = 0; i < OFFSET; i++) {
            itemsLayout.addView(createItemView("", -1));
        }
        // selectedIndex is kept as it was; new items do not reset it.
        refreshItemView();
    }

    private TextView createItemView(String item, final int index) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setText(item);
        if (index >= 0) {
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToIndex(index);
                    select(index);
                }
            });
        }
        return textView;
    }

    /**
     * 选中指定项（不回调），控件布局完成后滚动到该项
     */
    public void setSelection(final int position) {
        // With one blank row on top, position 2 scrolls to 2 * itemHeight, which puts that entry's
        // row in the middle slot.
        selectedIndex = position;
        refreshItemView();
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    /**
     * With OFFSET 1 the height is 3 rows, for example 360 px when itemHeight is 120.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度固定为可见的行数
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (OFFSET * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // 手指抬起后惯性滚动还在继续，等滚动停下再对齐
            lastScrollY = getScrollY();
            postDelayed(scrollerTask, 50);
        }
        return handled;
    }

    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int scrollY = getScrollY();
            // Still moving 50 ms after the last look, so check again later.
            if (scrollY != lastScrollY) {
                lastScrollY = scrollY;
                postDelayed(scrollerTask, 50);
                return;
            }
            // Nearest entry: with itemHeight 120 and scrollY 190, 190 / 120 = 1.58 rounds to 2;
            // the result is then clamped into the item range.
            int index = Math.round((float) scrollY / itemHeight);
            index = Math.max(0, Math.min(items.size() - 1, index));
            scrollToIndex(index);
            select(index);
        }
    };

    private void scrollToIndex(int index) {
        smoothScrollTo(0, index * itemHeight);
    }

    private void select(int index) {
        // Same index: no recolour and no callback, so repeated snaps to one entry stay quiet.
        if (index == selectedIndex) {
            return;
        }
        selectedIndex = index;
        refreshItemView();
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(index, items.get(index));
        }
    }

    /**
     * 选中项黑色，其余灰色
     */
    private void refreshItemView() {
        for (int i = 0; i < items.size(); i++) {
            // Child i + OFFSET skips the leading blank row.
            TextView textView = (TextView) itemsLayout.getChildAt(i + OFFSET);
            textView.setTextColor(i == selectedIndex ? 0xff000000 : 0xffbbbbbb);
        }
    }

    /**
     * Receives the entry index, not counting blank rows, and that entry's text.
     */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}

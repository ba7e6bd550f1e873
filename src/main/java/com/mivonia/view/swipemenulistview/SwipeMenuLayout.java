/*
 * One list row that places the adapter's content at full row width and the menu buttons just past
 * its right edge, then reveals the buttons by scrolling the row horizontally. SwipeMenuListView
 * drives it through swipeTo, open and close and asks isOpen and isInMenu; each button click is
 * passed back to the list with its index.
 */
package com.mivonia.view.swipemenulistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * SwipeMenuListView 的一行：左边是适配器给出的内容，右边紧接着是菜单按钮（在行宽之外）。
 * 横向滚动（scrollX）多少，菜单就露出多少
 */
class SwipeMenuLayout extends ViewGroup {
    private View contentView;
    private LinearLayout menuView;
    private SwipeMenu menu;
    private int menuWidth;
    /**
     * 当前显示的适配器位置
     */
    private int position;

    SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(contentView.getContext());
        this.menu = menu;
        menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        // One ImageView per item in list order; the index captured here is what the click reports.
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            SwipeMenuItem item = items.get(i);
            ImageView itemView = new ImageView(getContext());
            itemView.setBackgroundDrawable(item.getBackground());
            itemView.setImageDrawable(item.getIcon());
            itemView.setScaleType(ImageView.ScaleType.CENTER);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            // Total button width is the full scroll range, for example two 180 px buttons give
            // 360.
            menuWidth += item.getWidth();
        }
        addView(menuView);
        // Content is inserted at child 0, ahead of the menu; on later calls the old content is
        // removed first.
        setContentView(contentView);
    }

    void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(contentView, 0);
    }

    View getContentView() {
        return contentView;
    }

    SwipeMenu getMenu() {
        return menu;
    }

    int getMenuWidth() {
        return menuWidth;
    }

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    /**
     * 露出 x 像素的菜单，限制在 0 到菜单宽度之间
     */
    void swipeTo(int x) {
        // With menuWidth 360, x = 500 gives 360 and x = -20 gives 0.
        scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
    }

    void open() {
        scrollTo(menuWidth, 0);
    }

    void close() {
        scrollTo(0, 0);
    }

    boolean isOpen() {
        // Any partly revealed menu counts as open.
        return getScrollX() > 0;
    }

    /**
     * @param x 相对本行左边的横坐标
     */
    boolean isInMenu(float x) {
        // The visible menu starts at width minus scrollX: a row 1080 wide scrolled by 360 gives x
        // >= 720.
        return x >= getWidth() - getScrollX();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 内容与行同宽，高度由内容决定；菜单与内容同高
        LayoutParams contentParams = contentView.getLayoutParams();
        // Content always gets the row's width and its own height setting.
        contentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, LayoutParams.MATCH_PARENT),
                getChildMeasureSpec(heightMeasureSpec, 0, contentParams.height));
        int height = contentView.getMeasuredHeight();
        // The menu gets exactly the summed button width and the content's height.
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(contentView.getMeasuredWidth(), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        contentView.layout(0, 0, width, height);
        // The menu sits wholly right of the row, out of view until scrollX moves it in.
        menuView.layout(width, 0, width + menuWidth, height);
    }
}

/*
 * Settings for one menu button, read by SwipeMenuLayout when it builds a row; width is used as
 * pixels without conversion.
 */
package com.mivonia.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮：背景、图标和宽度（像素）
 */
public class SwipeMenuItem {
    private Context context;
    private Drawable background;
    private int icon;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    /**
     * @return 图标，未设置时为 null
     */
    public Drawable getIcon() {
        // Resource id 0 means no icon was set, since valid resource ids are never 0.
        if (icon == 0) {
            return null;
        }
        // Resolved through the stored Context on each call.
        return context.getResources().getDrawable(icon);
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}

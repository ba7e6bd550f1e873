/*
 * Small red rounded label that moves a target view into a new FrameLayout and sits over its
 * top-right corner. The constructor styles the text, hides it, then rebuilds the target's place in
 * its parent; show and hide only toggle visibility, and setBadgeMargin can move it later.
 */
package com.mivonia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：挂在目标控件右上角的红色圆角数字，创建时隐藏，show()/hide() 控制显示
 */
public class BadgeView extends TextView {
    public BadgeView(Context context, View target) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        // A 9dp radius on an 18dp minimum height makes short counts a circle and longer text a
        // pill.
        background.setCornerRadius(dipToPixels(9));
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth(dipToPixels(18));
        setMinHeight(dipToPixels(18));
        setPadding(dipToPixels(5), 0, dipToPixels(5), 0);
        setVisibility(GONE);
        applyTo(target);
    }

    /**
     * 用 FrameLayout 替换目标在父布局中的位置（沿用目标的布局参数），目标和角标都放进去，角标靠右上角
     */
    private void applyTo(View target) {
        // The target must already sit in a parent ViewGroup; its index and layout params are
        // reused so the container takes its exact place among the siblings.
        ViewGroup parent = (ViewGroup) target.getParent();
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        int index = parent.indexOfChild(target);
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        // Inside the container the target fills the space its old params gave.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        container.addView(this, badgeParams);
        // Must come after addView, because setBadgeMargin casts the layout params that addView
        // attached.
        setBadgeMargin(5);
    }

    /**
     * 角标与目标右上角的距离，单位 dip
     */
    public void setBadgeMargin(int badgeMargin) {
        FrameLayout.LayoutParams badgeParams = (FrameLayout.LayoutParams) getLayoutParams();
        int margin = dipToPixels(badgeMargin);
        badgeParams.setMargins(0, margin, margin, 0);
        setLayoutParams(badgeParams);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * The cast truncates: 5 dip at density 1.5 is 7.5, giving 7 px.
     */
    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
}

/*
 * Swipe-back activity base that replaces the action bar title with a custom two-line title layout
 * carrying its own back button. Both that button and the action bar home item lead to
 * onBackPressed.
 */
package com.PelbeVan.print.base;

import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.mivonia.base.base.BaseSwipeBackActivity;

/**
 * 可滑动返回的Activity, 标题栏为中英文双标题和返回按钮
 */
public class MySwipeBackActivity extends BaseSwipeBackActivity {

    /**
     * 设置中英文标题, 标题栏的返回按钮按下时同返回键
     *
     * @param title   中文标题
     * @param subtitle 英文标题
     */
    public void initTitle(String title, String subtitle) {
        // actionBar comes from the base class. Without one, only the first title becomes the
        // window title and the subtitle is dropped.
        if (actionBar == null) {
            setTitle(title);
            return;
        }
        View titleLayout = getLayoutInflater().inflate(R.layout.title_bilingual, null);
        ((TextView) titleLayout.findViewById(R.id.titleText)).setText(title);
        ((TextView) titleLayout.findViewById(R.id.titleEnglish)).setText(subtitle);
        titleLayout.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        layout.gravity = Gravity.CENTER;
        // 自带返回按钮, 隐藏系统的返回箭头
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        // Custom view display is turned on so the layout set next shows in place of the hidden
        // title.
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(titleLayout, layout);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Still handles the home item in case a subclass turns the up arrow back on after
        // initTitle.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Drives the left-hand menu: a radio group whose checked button selects the main screen, plus
 * number badges on two rows. The owner supplies the checked-change listener through
 * setMenuCheckedChangeListener. initView attaches whatever listener is stored at that moment, so
 * it must be set before the view is built. The initial tab is checked before the listener is
 * attached, so building the view fires no selection callback, while later setRadioGroupChecked
 * calls do.
 */
package com.PelbeVan.print.main;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.BaseFragment;
import com.mivonia.view.BadgeView;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.main_left_fragment)
public class MainLeftFragment extends BaseFragment {
    private ImageView menuLogo;

    private RadioGroup radioGroup;
    private TextView tips6, tips8;
    private BadgeView tips8BadgeView, tips6BadgeView;

    /**
     * Nine entries; showTipNumber acts only on 我的设置 and 关于我们 and ignores the rest.
     */
    public enum MenuIndex {
        文字编辑, //0
        图片编辑, //1
        小票编辑, //2
        外卖设置, //3
        打印设置, //4
        我的设置, //5
        条码编辑, //6
        关于我们, //7
        日历钱包
    }

    RadioGroup.OnCheckedChangeListener checkedChangeListener;

    /**
     * Child index in the radio group of the checked button, 0 at start.
     */
    private int currentTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_left_fragment);
    }


    @Override
    public void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        ((RadioButton) radioGroup.getChildAt(currentTab)).setChecked(true);
        radioGroup.setOnCheckedChangeListener(checkedChangeListener);


        // tips8 carries the badge for 关于我们 and tips6 the one for 我的设置, each with a badge margin of
        // 2.
        tips8 = (TextView) findViewById(R.id.tips8);
        tips8BadgeView = new BadgeView(context, tips8);
        tips8BadgeView.setBadgeMargin(2);

        tips6 = (TextView) findViewById(R.id.tips6);
        tips6BadgeView = new BadgeView(context, tips6);
        tips6BadgeView.setBadgeMargin(2);


        menuLogo = (ImageView) findViewById(R.id.menuLogo);
        menuLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 显示提示的数字
     *
     * @param tips
     * @param tipsCount
     */
    public void showTipNumber(MenuIndex tips, int tipsCount) {
        // A positive count shows the number; zero or negative clears the text and hides the badge.
        // Both badges must exist, so this needs initView to have run.
        switch (tips) {
            case 我的设置:
                if (tipsCount > 0) {
                    tips6BadgeView.setText(tipsCount + "");
                    tips6BadgeView.show();
                } else {
                    tips6BadgeView.setText("");
                    tips6BadgeView.hide();
                }
                break;
            case 关于我们:
                if (tipsCount > 0) {
                    tips8BadgeView.setText(tipsCount + "");
                    tips8BadgeView.show();
                } else {
                    tips8BadgeView.setText("");
                    tips8BadgeView.hide();
                }
                break;
        }
    }

    public void setMenuCheckedChangeListener(RadioGroup.OnCheckedChangeListener _checkedChangeListener) {
        checkedChangeListener = _checkedChangeListener;
    }

    public void setRadioGroupChecked(int position) {
        // Stores the index, then checks the button at that child index, which fires the attached
        // listener if that button was not already checked. radioGroup is null until initView runs,
        // so this must be called after it.
        currentTab = position;
        ((RadioButton) radioGroup.getChildAt(currentTab)).setChecked(true);
    }

    public int getCurrentTab() {
        return currentTab;
    }
}

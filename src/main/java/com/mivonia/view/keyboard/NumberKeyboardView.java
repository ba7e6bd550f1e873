/*
 * Four-row numeric keypad built in code from KEYS; each key is a TextView that passes its label to
 * the listener on click, except the delete key, which triggers onDeleteKeyEvent. With no listener
 * set, presses do nothing.
 */
package com.mivonia.view.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数字键盘：1-9、小数点、0 和删除键，按键通过 OnKeyboardListener 回调
 */
public class NumberKeyboardView extends LinearLayout {
    /**
     * 按键排列，DELETE 为删除键
     */
    private static final String DELETE = "DEL";
    /**
     * Each inner array becomes one horizontal row, in this order from top to bottom.
     */
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {".", "0", DELETE}};

    /**
     * May be null; clicks are then ignored.
     */
    private OnKeyboardListener onKeyboardListener;

    public NumberKeyboardView(Context context) {
        super(context);
        initView(context);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NumberKeyboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        // 按键之间留 1px 缝隙，露出灰色底色作为分隔线
        setBackgroundColor(0xffcccccc);
        // Key height is fixed at 52dp; width comes from equal weights.
        int keyHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, context.getResources().getDisplayMetrics());
        for (String[] row : KEYS) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (String key : row) {
                // Zero width with weight 1 splits each row into three equal keys.
                LayoutParams keyParams = new LayoutParams(0, keyHeight, 1);
                // Margins are raw pixels: 1 on left, right and top gives a 2 px gap between
                // neighbours, 1 px above each row and none below the last row.
                keyParams.setMargins(1, 1, 1, 0);
                rowLayout.addView(createKey(context, key), keyParams);
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private TextView createKey(Context context, final String key) {
        TextView keyView = new TextView(context);
        keyView.setGravity(Gravity.CENTER);
        keyView.setTextColor(0xff000000);
        // The longer DEL label uses a smaller text size.
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DELETE.equals(key) ? 16 : 22);
        keyView.setText(key);
        // 删除键底色较深，按下时变暗
        StateListDrawable background = new StateListDrawable();
        // The pressed state is added first because StateListDrawable uses the first matching entry
        // and the empty state set matches everything.
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xffb0b0b0));
        background.addState(new int[]{}, new ColorDrawable(DELETE.equals(key) ? 0xffe0e0e0 : 0xffffffff));
        keyView.setBackgroundDrawable(background);
        keyView.setClickable(true);
        keyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onKeyboardListener == null) {
                    return;
                }
                // The key string is captured per button, so the label itself decides which
                // callback runs.
                if (DELETE.equals(key)) {
                    onKeyboardListener.onDeleteKeyEvent();
                } else {
                    onKeyboardListener.onInsertKeyEvent(key);
                }
            }
        });
        return keyView;
    }

    public void setOnKeyboardListener(OnKeyboardListener onKeyboardListener) {
        this.onKeyboardListener = onKeyboardListener;
    }

    public interface OnKeyboardListener {
        /**
         * @param key 数字或 "."
         */
        void onInsertKeyEvent(String key);

        void onDeleteKeyEvent();
    }
}

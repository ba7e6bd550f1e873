/*
 * A checked text view that flips its own checked state on every click and reports each setChecked
 * call, including the one made by toggle, to one optional listener. Construction wires the
 * internal click handler, and callers then register the listener with setOnCheckedChangeListener.
 */
package com.mivonia.view.scan;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;

public class MyCheckedTextView extends AppCompatCheckedTextView {

    private OnCheckedChangeListener mOnCheckedChangeListener; // 事件回调监听

    public MyCheckedTextView(Context context) {
        super(context);
        init();
    }

    public MyCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyCheckedTextView(Context context, AttributeSet attrs,
                             int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    private void init() {
        // Calling setOnClickListener from outside replaces this handler, and clicks then stop
        // toggling.
        super.setOnClickListener(onClickListener);
    }

    // 设置监听事件
    private OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            MyCheckedTextView.this.toggle();

        }
    };

    @Override
    public void setChecked(boolean checked) {
        // The listener fires on every call, even when the state does not change, and receives
        // isChecked() read after the update.
        super.setChecked(checked);
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, isChecked());
        }
    }

    /* 设置监听事件 */
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * * OnCheckedChangeListener事件监听接口
     **/
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckedTextView view, boolean isChecked);

    }
}

/*
 * Plain EditText subclass adding no behaviour; its three constructors pass straight to EditText so
 * it can be built in code or inflated from layout XML.
 */
package com.mivonia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 表单输入框，ScanFormView 内使用（布局 id edittext），可直接交给数字键盘绑定
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

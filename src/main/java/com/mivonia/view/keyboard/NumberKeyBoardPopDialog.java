/*
 * Shows the same numeric keypad layout as a PopupWindow pinned to the bottom of the window,
 * editing one bound EditText in place of the system keyboard. Key presses from the keypad view are
 * applied at the field's cursor. They go directly to its text or, after attachToScanFormView,
 * through the form's insertText and deleteText. A field must be attached before show, which
 * otherwise throws, and focus gain and clicks on that field both call show. The popup's size comes
 * from its own width and height settings, and a touch outside it closes it.
 */
package com.mivonia.view.keyboard;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.mivonia.view.R;
import com.mivonia.view.scan.ScanFormView;

/**
 * 数字键盘
 */
public class NumberKeyBoardPopDialog extends PopupWindow {
    /**
     * Duration in milliseconds handed to Vibrator.vibrate, only for keys that actually change the
     * text.
     */
    private final long vibratorTime = 25; // 震动时间
    private NumberKeyboardView keyboardView;
    private EditText editText;
    private ScanFormView scanFormView;
    private Context context;
    private View contentView;
    private Vibrator vibrator;
    private boolean isEnableDecimal = true; //是否可以输入小数

    /**
     * 构造
     * @param context
     */
    public NumberKeyBoardPopDialog(Context context){
        super(context);
        vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_number_keyboard, null, false);
        contentView.findViewById(R.id.keyboardHide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        keyboardView = contentView.findViewById(R.id.keyboard);
        keyboardView.setOnKeyboardListener(new NumberKeyboardView.OnKeyboardListener() {
            @Override
            public void onInsertKeyEvent(String key) {
                if(editText != null){
                    if(".".equals(key)){
                        String text = editText.getText().toString();
                        // A dot is dropped when decimals are off, when the field is empty, or when
                        // a dot already sits past the first character: "3" accepts it and becomes
                        // "3.", while "3.1" (dot at index 1) ignores a second one.
                        if(!isEnableDecimal || text.length() == 0 || text.indexOf(".") > 0){
                            return;
                        }
                    }
                    // Vibration comes before the cursor is read here, but still only after the dot
                    // check has let the key through.
                    vibrator.vibrate(vibratorTime);
                    int index = editText.getSelectionStart();
                    if(scanFormView != null){
                        scanFormView.insertText(index, key);
                    } else {
                        editText.getText().insert(index, key);
                    }
                }
            }

            @Override
            public void onDeleteKeyEvent() {
                if(editText != null){
                    int index = editText.getSelectionStart();
                    // Nothing happens with the cursor at position 0; with the cursor at 3 the
                    // range 2..3 removes the one character before it.
                    if(index > 0){
                        vibrator.vibrate(vibratorTime);
                        if(scanFormView != null){
                            scanFormView.deleteText(index-1, index);
                        } else {
                            editText.getText().delete(index-1, index);
                        }
                    }
                }
            }

        });
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup spans the full width and wraps the keypad's height, so no layout params are
        // adjusted at show time.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        // An outside touch dismisses a PopupWindow only when it has a background drawable, which
        // is why an empty BitmapDrawable is set next.
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.BottomDialog_Animation);
        setContentView(contentView);
    }


    /**
     * 绑定输入框
     * @param edit 支持Activity中的控件
     */
    public void attachToEditText(final EditText edit){
        editText = edit;
        // These setters replace any focus or click listener the field already had.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    show();
                }
            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
        //判断是否是activity，隐藏系统键盘
        Context context = edit.getContext();
        if (context instanceof Activity) {
            EditTextUtil.setInputHidden((Activity) context, edit);
        }
    }

    /**
     * 绑定输入框
     * @param scanFormView
     */
    public void attachToScanFormView(ScanFormView scanFormView){
        // The form is stored before its field is bound, so later edits are routed through the
        // form.
        this.scanFormView = scanFormView;
        attachToEditText(scanFormView.getEditText());
    }

    /**
     * A plain method rather than an override, since PopupWindow opens through showAtLocation; it
     * adds the binding check and input-type setup before doing so.
     */
    public void show() {
        if(editText == null){
            throw new RuntimeException("请先调用 attachTo  绑定输入控件");
        }
        // Returning early stops a tap that both focuses and clicks the field from showing the
        // popup twice.
        if(isShowing()){
            return;
        }
        //设置输入类型
        if(isEnableDecimal){
            // Input type is reapplied on every show, so a setEnableDecimal call made after
            // attaching reaches the field on the next opening.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // The field serves only as the anchor that supplies the window token; the popup sits at
        // the bottom centre with no offset.
        showAtLocation(editText, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    //是否允许输入小数点
    public void setEnableDecimal(boolean enableDecimal) {
        // The dot check sees a change at once, but the field's input type only changes on the next
        // show.
        this.isEnableDecimal = enableDecimal;
    }
}

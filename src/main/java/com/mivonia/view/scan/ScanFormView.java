/*
 * A form row that wraps an inflated layout holding a floating-hint text field and an optional
 * right-hand image button, configured from XML attributes in initView. It runs in one of two modes
 * fixed at construction. In editable mode every text change is reported to a data-binding
 * listener. In read-only mode taps and Enter go to a click listener, and a watcher reverts any
 * edit not made through setText, insertText, deleteText, clearText or setScanFormItemEntity, which
 * grant a one-shot isChanged flag first. Two-way binding pairs getText with setContentEditText
 * through the contentEditText attribute.
 */
package com.mivonia.view.scan;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.databinding.InverseBindingListener;
import android.databinding.InverseBindingMethod;
import android.databinding.InverseBindingMethods;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.view.MyEditText;
import com.mivonia.view.R;

/**
 * Registers getText as the getter the binding library calls when contentEditTextAttrChanged fires,
 * completing two-way binding with setContentEditText.
 */
@InverseBindingMethods({@InverseBindingMethod(type = ScanFormView.class, attribute = "contentEditText", event = "contentEditTextAttrChanged", method = "getText"),})
public class ScanFormView extends LinearLayout {
    private final String defaultSubTitle = "*";
    private final int defaultTitleColor = 0xffff0000;
    private final int defaultTextColor = 0xff000000;
    private final int defaultMaxLength = 100;
    private final int defaultTextSize = 14;
    private final int defaultHintTextColor = 0xffcccccc;

    private boolean editInput = true;//EditText是否可以编辑，true 可以，false 不可

    private String viewTag;

    // When true, getText reports the selected entity's code rather than the visible text, which
    // shows the entity's value.
    private boolean contentEditSelect = false;
    private ScanFormItemEntity scanFormItemEntity;

    private View rootView;
    private TextInputLayout inputLayout;
    private MyEditText editText;
    private ImageView rightButton;

    private View.OnClickListener onButtonClickListener;
    private View.OnClickListener onEditTextClickListener;
    private TextView.OnEditorActionListener editorActionListener;

    public ScanFormView(Context context) {
        super(context);
        initView(context, null);
    }

    public ScanFormView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ScanFormView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(21)
    public ScanFormView(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflated without a parent so that addView below can attach it with its own match-parent
        // width and wrap-content height.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_scan_form_item, null, false);

        inputLayout = rootView.findViewById(R.id.inputLayout);
        editText = rootView.findViewById(R.id.edittext);
        rightButton = rootView.findViewById(R.id.rigthButton);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScanFormView);
        LayoutParams subParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        if (array == null) {
            addView(rootView, subParams);
            return;
        }

        // =================== content 内容 ====================
        Drawable contentBackground = array.getDrawable(R.styleable.ScanFormView_contentEditBackground);
        if (contentBackground != null) {
            editText.setBackgroundDrawable(contentBackground);
        }

        // Caps typed and set text at the attribute's length, 100 when absent; TextView applies
        // input filters in setText too, so a longer value passed to setText is cut.
        int maxLength = array.getInt(R.styleable.ScanFormView_contextEditMaxLength, defaultMaxLength);
        InputFilter[] filters = {new InputFilter.LengthFilter(maxLength)};
        editText.setFilters(filters);

        String contentText = array.getString(R.styleable.ScanFormView_contentEditText);
        if (contentText != null) {
            editText.setText(contentText);
        }

        String contentHintText = array.getString(R.styleable.ScanFormView_contentEditHintText);
        if (contentHintText != null) {
            inputLayout.setHint(contentHintText);
        }

        // Both mode flags are read only here and never reassigned afterwards, so the mode chosen
        // in XML holds for the view's lifetime.
        contentEditSelect = array.getBoolean(R.styleable.ScanFormView_contentEditSelect, false);

        editInput = array.getBoolean(R.styleable.ScanFormView_contentEditInput, true);
        // Read-only mode. TYPE_NULL keeps the soft keyboard away. Enter and taps go to the
        // edit-text click listener. readOnlyTextWatcher undoes any change not made through this
        // view's setters.
        if (!editInput) {
            editText.setInputType(InputType.TYPE_NULL);
            editText.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                        if (onEditTextClickListener != null) {
                            onEditTextClickListener.onClick(v);
                        }
                        // Consumes only Enter key-up; the matching key-down and every other key
                        // fall through to default handling.
                        return true;
                    }
                    return false;
                }
            });
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onEditTextClickListener != null) {
                        onEditTextClickListener.onClick(v);
                    }
                }
            });
            editText.addTextChangedListener(readOnlyTextWatcher);
        } else {
            // Editable mode notifies binding from this watcher on each change, including changes
            // caused by this view's own setters.
            editText.addTextChangedListener(bindingTextWatcher);

            // The input type is only replaced when the attribute asks for something other than
            // plain text.
            int contentInputType = array.getInt(R.styleable.ScanFormView_contentEditInputType, InputType.TYPE_CLASS_TEXT);
            if (contentInputType != InputType.TYPE_CLASS_TEXT) {
                editText.setInputType(contentInputType);
            }
        }

        // ==================== rightButton ===================
        int rightButtonVisibility = array.getInt(R.styleable.ScanFormView_rigthButtonVisibility, GONE);
        // The raw value is passed as a visibility, so the attribute must be 0, 4 or 8.
        rightButton.setVisibility(rightButtonVisibility);

        Drawable rightButtonDrawable = array.getDrawable(R.styleable.ScanFormView_rigthButtonResources);
        if (rightButtonDrawable != null) {
            rightButton.setImageDrawable(rightButtonDrawable);
        }

        // Right-button taps go to the stored listener first, then move focus into the text field.
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClickListener != null) {
                    onButtonClickListener.onClick(view);
                }
                requestFocusEdit();
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (editorActionListener != null) {
                    editorActionListener.onEditorAction(textView, actionId, keyEvent);
                }
                // Returning false leaves the editor action unhandled, so the default IME behaviour
                // still runs after the listener.
                return false;
            }
        });

        // ======================== tag ===========================
        Object object = getTag();
        // getTag here returns whatever tag the base View constructor read from android:tag, copied
        // as a string onto the input layout; the custom tag attribute replaces it below only when
        // it equals "i18n".
        if (object != null) {
            inputLayout.setTag(object.toString());
        }

        viewTag = array.getString(R.styleable.ScanFormView_tag);
        if ("i18n".equals(viewTag)) {
            inputLayout.setTag(viewTag);
        }

        addView(rootView, subParams);
        // Recycled last, since every attribute read above needs the array still live.
        array.recycle();
    }

    public void setButtonOnClickListener(OnClickListener onClickListener) {
        this.onButtonClickListener = onClickListener;
    }

    // Clicks on the row itself are not wired; this stores the listener as the right-button
    // listener, same as setButtonOnClickListener, and whichever call comes last wins.
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onButtonClickListener = onClickListener;
    }

    public void setEdittextOnClickListener(OnClickListener listener) {
        this.onEditTextClickListener = listener;
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        this.editorActionListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the text field and button change state; the row's own enabled flag is not passed to
        // super.
        editText.setEnabled(enabled);
        rightButton.setEnabled(enabled);
    }

    public String getText() {
        // In select mode the visible text is ignored: the entity's code is returned, or an empty
        // string when none is set. Otherwise the text is trimmed, so "  A1 " reads as "A1".
        if (contentEditSelect) {
            if (scanFormItemEntity != null) {
                return scanFormItemEntity.getCode();
            }
            return "";
        }
        return editText.getText().toString().trim();
    }

    public void setText(String text) {
        if (!editInput) {
            // In read-only mode this lets exactly one text change through readOnlyTextWatcher. Each
            // setter sets it right before its single edit.
            isChanged = true;
        }
        try {
            // Records emptiness before the change; only an empty-to-non-null transition triggers
            // the focus handling below.
            boolean wasEmpty = false;
            if (editText.length() == 0) {
                wasEmpty = true;
            }
            editText.setText(text);
            editText.setSelection(editText.length());
            if (text != null && wasEmpty) {
                // The field takes focus and then hands it back to whichever view held it before,
                // so focus ends where it started; if nothing was focused, the field keeps it.
                View focusedView = editText.getRootView().findFocus();//保持原来的焦点

                editText.requestFocus();
                if (focusedView != null) {
                    focusedView.requestFocus();
                }
            }
        } catch (Exception e) {
            // A failure here is only logged; the binding notification below still runs.
            e.printStackTrace();
        }
        // In editable mode, bindingTextWatcher has already notified once during setText.
        if (inverseBindingListener != null) {
            inverseBindingListener.onChange();
        }
    }

    public void insertText(int location, String text) {
        if (!editInput) {
            isChanged = true;
        }
        // location must lie within the current text, from 0 to its length; in read-only mode the
        // flag permits just this one insert.
        editText.getText().insert(location, text);
        if (inverseBindingListener != null) {
            inverseBindingListener.onChange();
        }
    }

    public void deleteText(int start, int end) {
        if (!editInput) {
            isChanged = true;
        }
        // start and end must lie within the text with start not after end, e.g. deleteText(0, 2)
        // on "ABCD" leaves "CD".
        editText.getText().delete(start, end);

        if (inverseBindingListener != null) {
            inverseBindingListener.onChange();
        }
    }

    public String getTitle() {
        return inputLayout.getHint().toString();
    }

    public void setTitle(String title) {
        inputLayout.setHint(title);
    }

    public void clearText() {
        if (!editInput) {
            isChanged = true;
        }
        // Unlike the other setters this does not call the binding listener itself; in editable
        // mode bindingTextWatcher still reports the change.
        editText.setText("");
    }

    public void requestFocusEdit() {
        editText.requestFocus();
    }

    public MyEditText getEditText() {
        return editText;
    }

    public ImageView getButton() {
        return rightButton;
    }

    public ScanFormItemEntity getScanFormItemEntity() {
        return scanFormItemEntity;
    }

    // Storing the entity also replaces the displayed text with its value, or clears it for null;
    // in select mode getText then reports the code, or "" for null.
    public void setScanFormItemEntity(ScanFormItemEntity scanFormItemEntity) {
        this.scanFormItemEntity = scanFormItemEntity;
        if (!editInput) {
            isChanged = true;
        }
        if (scanFormItemEntity == null) {
            editText.setText("");
            editText.setSelection(editText.length());
        } else {
            editText.setText(scanFormItemEntity.getValue());
            editText.setSelection(editText.length());
        }
        if (inverseBindingListener != null) {
            inverseBindingListener.onChange();
        }
    }

    // Set only through the binding adapter below, and notified from the text setters and both
    // watchers.
    private InverseBindingListener inverseBindingListener;

    @BindingAdapter(value = {"contentEditTextAttrChanged"}, requireAll = false)
    public static void contentEditTextAttrChanged(ScanFormView view, InverseBindingListener listener) {
        // A null listener is ignored, so once bound the listener is never cleared through this
        // adapter.
        if (listener != null) {
            view.inverseBindingListener = listener;
        }
    }

    @BindingAdapter(value = {"contentEditText"}, requireAll = false)
    public static void setContentEditText(ScanFormView view, String content) {
        // Compares against getText, which is trimmed or, in select mode, the entity code; so
        // binding " A1 " when the field shows "A1" still calls setText, and a null content always
        // does.
        if (view.getText().equals(content)) {//内容一致，则不处理
            return;
        }
        view.setText(content);
    }

    // One-shot permission for readOnlyTextWatcher. It is consumed by the next text change.
    public boolean isChanged = false;
    private TextWatcher bindingTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (inverseBindingListener != null) {
                inverseBindingListener.onChange();
            }
        }
    };

    // Reverts any edit not made through this view's own setters
    private TextWatcher readOnlyTextWatcher = new TextWatcher() {
        private String beforeText;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot taken on every change, including the reverting setText below, which
            // overwrites it with the edited text.
            beforeText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A permitted change consumes the flag and is kept.
            if (isChanged) {
                isChanged = false;
                return;
            }
            // Setting the flag first lets the nested change from setText pass the check above
            // instead of recursing. Example: typing "9" into "12" gives "129", the nested call
            // clears the flag, and the text returns to "12".
            isChanged = true;
            editText.setText(beforeText);
            if (inverseBindingListener != null) {
                inverseBindingListener.onChange();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}

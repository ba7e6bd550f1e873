/*
 * Drawing-board screen: it hosts a MyView board, optionally loads a background from the
 * "imagePath" extra, and sends toolbar taps to undo, redo, clear, save and a pen-size popup. The
 * eraser checkbox switches the board between eraser and pen. Saving writes the board bitmap as a
 * PNG under external storage and returns the path through the result intent before finishing.
 * onCreate binds views, then inflates the popup layout, then builds the PopupWindow, since each
 * step uses what the step before it set.
 */
package com.renbevia.tuya;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.R;
import com.mivonia.base.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DoodleBoardActivity extends BaseActivity {

    private MyView board;
    private TextView undo;
    private TextView redo;
    private TextView clear;
    private TextView pen;
    private TextView savePic;
    private PopupWindow popupWindow;
    private View penSizeView;
    String intentImagePath;
    private CheckBox cb_eraser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intentImagePath = getIntent().getStringExtra("imagePath");
        setContentView(com.PelbeVan.print.R.layout.activity_doodle_board);
        initView();
        // initSize must come before initData, because the PopupWindow is built around penSizeView,
        // which would otherwise still be null.
        initSize();
        initData();
        // Runs after initView so that board is already bound when the background is loaded.
        if (isNotEmpty(intentImagePath)) {  // 获取上个activity传过来的文件路劲
            board.setBgBitmap(intentImagePath);
        }
    }

    private void initView() {
        board = (MyView) findViewById(com.PelbeVan.print.R.id.myView);
        undo = (TextView) findViewById(com.PelbeVan.print.R.id.undo);
        undo.setOnClickListener(clickListener);
        redo = (TextView) findViewById(com.PelbeVan.print.R.id.redo);
        redo.setOnClickListener(clickListener);
        clear = (TextView) findViewById(R.id.clear);
        clear.setOnClickListener(clickListener);
        savePic = (TextView) findViewById(com.PelbeVan.print.R.id.savePic);
        savePic.setOnClickListener(clickListener);
        pen = (TextView) findViewById(com.PelbeVan.print.R.id.pen);
        pen.setOnClickListener(clickListener);
        cb_eraser = (CheckBox) findViewById(com.PelbeVan.print.R.id.cb_eraser);
        // Checking switches the board to eraser mode and unchecking switches it back to the pen;
        // nothing is set here for the initial unchecked state.
        cb_eraser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    board.setEraser();
                } else {
                    board.setPen();
                }
            }
        });
    }

    /**
     * One listener serves all five toolbar views and dispatches by view id; any other id is
     * ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case com.PelbeVan.print.R.id.undo:
                    board.undo(); // 点击后退时
                    break;
                case com.PelbeVan.print.R.id.redo:
                    board.redo(); // 点击恢复时
                    break;
                case R.id.clear:
                    board.clear();// 点击清空时
                    break;
                case com.PelbeVan.print.R.id.savePic:
                    savePic(); // 点击存图时
                    break;
                case com.PelbeVan.print.R.id.pen:
                    showPenSizePopup(); // 点击画笔时
                    break;
            }
        }
    };

    // 点击画笔时
    private void showPenSizePopup() {
        showPopup(penSizeView, pen);
    }

    // 点击存图时
    private void savePic() {
        // The helper returns null on a write failure, so a non-empty path means the PNG was
        // written; only then is the result set and the screen closed.
        String savedPath = savePic(board.getBitmap());
        if (isNotEmpty(savedPath)) {
            Intent intent = new Intent();
            intent.putExtra("imagePath", savedPath);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showToastShort("保存失敗");
        }
    }

    /**
     * will save scribble
     *
     * @param bitmap
     */
    private String savePic(Bitmap bitmap) {
        // Files go to a fixed download/image folder under the external storage root, which is
        // created with its parents on first use.
        String path = Environment.getExternalStorageDirectory()
                + "/download/image/";
        // The name is the current time in milliseconds followed by "-tuya", with no extension.
        String fileName = System.currentTimeMillis() + "-tuya";
        File desFile;
        //不存在创建
        File destDir = new File(path);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        desFile = new File(path, fileName);
        String savedPath = path + fileName;
        try {
            // 文件输出流
            FileOutputStream out = new FileOutputStream(desFile);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            // An IOException anywhere above skips to the null return, which savePic() reports as a
            // failure.
            return savedPath;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    // 初始化主要可是初始化popwindow
    private void initData() {
        // The popup is focusable, touchable outside and given a background drawable, so a tap
        // outside it dismisses it.
        popupWindow = new PopupWindow(penSizeView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        BaseFragment.setPopupWindowTouchModal(popupWindow, false);
    }

    // 初始化大小,主要用于加载popwindow的布局
    private void initSize() {
        penSizeView = LayoutInflater.from(this).inflate(com.PelbeVan.print.R.layout.popwindow_pensize, null);
        // Measuring with unspecified specs fills in the measured width and height, which showPopup
        // uses to place the popup before it has ever been shown.
        penSizeView.measure(0, 0);
        RadioGroup radioGroup = (RadioGroup) penSizeView.findViewById(com.PelbeVan.print.R.id.radioGroup);
        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);// 默认勾上一个
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the four radio ids to stroke sizes 5, 10, 20 and 30; any other id leaves
                // the size unchanged, and the popup is dismissed either way.
                switch (checkedId) {
                    case com.PelbeVan.print.R.id.point_0:
                        board.setSize(5);
                        break;
                    case com.PelbeVan.print.R.id.point_1:
                        board.setSize(10);
                        break;
                    case com.PelbeVan.print.R.id.point_2:
                        board.setSize(20);
                        break;
                    case com.PelbeVan.print.R.id.point_3:
                        board.setSize(30);
                        break;
                }
                popupWindow.dismiss();
            }
        });

    }

    /**
     * show popup horizontally positioning on anchor view
     *
     * @param popupView PopupWindow contentView
     * @param anchorView
     */
    private void showPopup(View popupView, View anchorView) {
        final int[] loc = new int[2];
        anchorView.getLocationOnScreen(loc);
        final int w = popupView.getMeasuredWidth();
        final int h = popupView.getMeasuredHeight();
        // Centers the popup over the anchor with its bottom at the anchor's top: for an anchor at
        // x 100 and 80 wide with a popup 60 wide, dx = 100 + 40 - 30 = 110; for an anchor at y 500
        // with a popup 120 high, dy = 380.
        int dx = loc[0] + anchorView.getWidth() / 2 - w / 2;
        int dy = loc[1] - h;
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, dx, dy);
    }
}

/*
 * Runs a rich-text print editor: toolbar text views drive formatting, image insertion, preview,
 * list insertion and printing on whichever KnifeText editor last gained focus. TextEditUtil builds
 * the editor rows inside the linear layout and reports their focus changes, which set currentKnife
 * and install a selection callback; every toolbar action then works through that field, so the
 * actions assume an editor has already been focused. One shared PopupWindow shows either the
 * alignment view or the text-size view. Content comes from editUtil.getData() as PrintEntity
 * items, which go to the preview or list screens or become ESC commands sent to a Wi-Fi print job
 * or straight to the printer.
 */
package com.PelbeVan.print.main;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.PelbeVan.print.R;
import com.PelbeVan.print.activity.PrinterLinkedListActivity;
import com.PelbeVan.print.activity.PrinterPreviewActivity;
import com.PelbeVan.print.activity.SettingsActivity;
import com.PelbeVan.print.activity.TextEditUtil;
import com.PelbeVan.print.activity.TextPrinterActivity;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.util.PrinterUtil;
import com.gprinter.command.EscCommand;
import com.mivonia.base.base.MyToast;
import com.mivonia.view.SingleWheelView;

import io.github.mthli.knife.KnifeText;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.editor_text_fragment)
public class TextEditorFragment extends BaseFragment {
    /**
     * Static, so it is shared by all instances and set from outside through setCopyImagePath; the
     * insert action adds an image only when it is non-null and non-empty.
     */
    private static String copyImagePath = "";
    private TextEditUtil editUtil;
    private TextView text;
    private TextView bold;
    private TextView symbol;
    private TextView alignment;
    private TextView textSize;
    private TextView insert;
    private TextView addList;
    private TextView preview;
    private TextView printer;
    private LinearLayout linearLayout;
    /**
     * Kept from onCreateView so initView can inflate the two popup content views.
     */
    private LayoutInflater inflater;

    private KnifeText currentKnife;
    private View alignmentView;
    private View textSizeView;
    private PopupWindow popupWindow;

    /**
     * Initial wheel index; with the size formula 12 + index * 8, index 1 starts the wheel at 20.
     */
    private int textSizeSelect = 1;


    public static void setCopyImagePath(String copyImagePath) {
        TextEditorFragment.copyImagePath = copyImagePath;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_text_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initView() {
        text = (TextView) findViewById(R.id.text);
        text.setOnClickListener(clickListener);
        bold = (TextView) findViewById(R.id.bold);
        bold.setOnClickListener(clickListener);
        symbol = (TextView) findViewById(R.id.symbol);
        symbol.setOnClickListener(clickListener);
        alignment = (TextView) findViewById(R.id.alignment);
        alignment.setOnClickListener(clickListener);
        textSize = (TextView) findViewById(R.id.textSize);
        textSize.setOnClickListener(clickListener);
        insert = (TextView) findViewById(R.id.insert);
        insert.setOnClickListener(clickListener);
        addList = (TextView) findViewById(R.id.addList);
        addList.setOnClickListener(clickListener);
        preview = (TextView) findViewById(R.id.preview);
        preview.setOnClickListener(clickListener);
        printer = (TextView) findViewById(R.id.printer);
        printer.setOnClickListener(clickListener);


        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        editUtil = new TextEditUtil(context, linearLayout);
        editUtil.setOnFocusChangeListener(focusChangeListener);
        editUtil.init(1);

        alignmentView = inflater.inflate(R.layout.popwindow_alignment, null);
        // A zero MeasureSpec is UNSPECIFIED, so the view gets its natural size; showPopWindow
        // reads getMeasuredWidth before the popup has ever been laid out.
        alignmentView.measure(0, 0);
        ImageView justifyLeft = alignmentView.findViewById(R.id.justify_left);
        justifyLeft.setOnClickListener(alignmentClickListener);
        ImageView justifyCenter = alignmentView.findViewById(R.id.justify_center);
        justifyCenter.setOnClickListener(alignmentClickListener);
        ImageView justifyRight = alignmentView.findViewById(R.id.justify_right);
        justifyRight.setOnClickListener(alignmentClickListener);

        textSizeView = inflater.inflate(R.layout.popwindow_text_size, null);
        List<String> textSizes = new ArrayList<>();
        // Fifteen entries, "0" to "14"; each index maps to a text size from 12 (index 0) to 124
        // (index 14).
        for (int i = 0; i < 15; i++) {
            textSizes.add(i + "");
        }
        SingleWheelView singleWheelView = (SingleWheelView) textSizeView.findViewById(R.id.textSizeWheelView);
        singleWheelView.setItems(textSizes);
        singleWheelView.setSelection(textSizeSelect);
        singleWheelView.setOnWheelViewListener(new SingleWheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Example: index 3 gives 12 + 24 = 36, set in sp on the focused editor.
                currentKnife.setTextSize(12 + selectedIndex * 8);
                // Removing before posting restarts the 1.5 s timer, so the popup closes 1.5 s
                // after the last wheel change rather than the first.
                handler.removeCallbacks(dismissPopupWindow);
                handler.postDelayed(dismissPopupWindow, 1500);
            }
        });
        textSizeView.measure(0, 0);
        initData();
    }


    private void initData() {
        // Created with the alignment view as its first content; showPopWindow swaps in whichever
        // view is needed before each show.
        popupWindow = new PopupWindow(alignmentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        setPopupWindowTouchModal(popupWindow, false);
    }

    private void showPopWindow(View view, View targetView) {
        // Centers the popup under its anchor: a 300 px popup under a 100 px button gives 100, and
        // the offset of -100 moves it left by that amount; a popup narrower than the anchor gives
        // a negative value and shifts right instead.
        int leftMargin = (view.getMeasuredWidth() - targetView.getWidth()) / 2;
        popupWindow.setContentView(view);
        popupWindow.showAsDropDown(targetView, -leftMargin, 0);
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only gaining focus matters; when an editor loses focus currentKnife still points at
            // it until another editor gains focus.
            if (hasFocus) {
                currentKnife = (KnifeText) v;
                // A fresh callback is installed on each focus gain, so it always reads the editor
                // that is current at that moment.
                currentKnife.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                    @Override
                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                        System.out.println("onPrepareActionMode");
                        // Returning false tells the framework the menu was not changed.
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        int start = currentKnife.getSelectionStart();
                        int end = currentKnife.getSelectionEnd();
                        // Only a non-empty selection is stored; a collapsed caret leaves the
                        // earlier values in place, so the log below may print an older range.
                        if (start != end) {
                            TextEditorFragment.this.selectionStart = start;
                            TextEditorFragment.this.selectionEnd = end;
                            // restore the selection once the action mode has closed
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    currentKnife.setSelection(selectionStart, selectionEnd);
                                }
                            }, 150);
                        }
                        System.out.println("onDestroyActionMode " + selectionStart + " " + selectionEnd);
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        System.out.println("onCreateActionMode");
                        // Returning true lets the selection action mode start; false would cancel
                        // it.
                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                        System.out.println("onActionItemClicked");
                        // Returning false leaves the item to the default handling.
                        return false;
                    }
                });
            }
        }
    };

    /**
     * The last non-empty selection; the delayed runnable reads these fields when it runs, not
     * values captured when it was posted.
     */
    int selectionStart = 0;
    int selectionEnd = 0;

    private View.OnClickListener alignmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.justify_left:
                    currentKnife.setGravity(Gravity.LEFT);
                    break;
                case R.id.justify_center:
                    // TOP is added so centered text stays at the top; for the left and right cases
                    // TextView itself adds TOP when no vertical gravity is given.
                    currentKnife.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    break;
                case R.id.justify_right:
                    currentKnife.setGravity(Gravity.RIGHT);
                    break;
            }
            // Any choice closes the popup right away, without the delay used by the text-size
            // wheel.
            popupWindow.dismiss();
        }
    };

    /**
     * A single shared instance, so removeCallbacks can cancel a pending dismissal before a new one
     * is posted.
     */
    private Runnable dismissPopupWindow = new Runnable() {
        @Override
        public void run() {
            popupWindow.dismiss();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.alignment:
                    showPopWindow(alignmentView, alignment);
                    break;
                case R.id.textSize:
                    showPopWindow(textSizeView, textSize);
                    break;
                case R.id.bold:
                    // Toggles: bold is applied when the editor reports no bold format, and removed
                    // otherwise.
                    boolean isBold = !currentKnife.contains(KnifeText.FORMAT_BOLD);
                    currentKnife.bold(isBold);
                    break;
                case R.id.insert:
                    if (copyImagePath != null && copyImagePath.length() > 0) {
                        // Caps the document at five images; at the cap a toast is shown and
                        // nothing is inserted.
                        if (editUtil.findImageCount() < 5) {
                            ImageView imageView = editUtil.createImage(copyImagePath);
                            // The new image goes at the position TextEditUtil gives for the
                            // focused editor.
                            editUtil.insertLayoutView(imageView, editUtil.getViewIndex(currentKnife));
                        } else {
                            MyToast.showToast(context, "不能超过5张图片", Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case R.id.addList:
                    insertList();
                    break;
                case R.id.preview:
                    previewText();
                    break;
                case R.id.printer:
                    printerTxt();
                    break;
                case R.id.text:
                    startActivity(new Intent(context, TextPrinterActivity.class));
                    break;
            }
        }
    };

    private void previewText() {
        PrinterUtil.printerButtonHandler(handler, preview);
        // The cursor is hidden while the content is collected and shown again afterwards on both
        // the preview path and the empty path.
        currentKnife.setCursorVisible(false);
        List<PrintEntity> printEntities = editUtil.getData();
        if (printEntities.size() > 0) {
            // The list is handed over through a static setter before the activity starts.
            PrinterPreviewActivity.setPrintEntity(printEntities);
            startActivity(new Intent(context, PrinterPreviewActivity.class));
        } else {
            MyToast.showToast(context, "没有预览的内容", Toast.LENGTH_SHORT);
        }
        currentKnife.setCursorVisible(true);
    }

    public void insertList() {
        // Empty content does nothing; the list screen opens only when addPrintEntity returns true.
        List<PrintEntity> printEntities = editUtil.getData();
        if (printEntities.size() > 0) {
            boolean flag = PrinterLinkedListActivity.addPrintEntity(printEntities, context);
            if (flag) {
                Intent intent = new Intent(context, PrinterLinkedListActivity.class);
                startActivity(intent);
            }
        }
    }

    private void saveData() {

    }

    private void printerTxt() {
        // Returns silently when no printer is connected or there is nothing to print.
        if (!MainActivity.isPrinterConnection(context)) {
            return;
        }
        List<PrintEntity> printEntities = editUtil.getData();
        if(printEntities.size()==0){
            return;
        }
        // Wi-Fi target: every entity becomes an ESC command converted into the bean, tagged with
        // the logged-in user id, and sent as a single job through executePrint.
        if (SettingsActivity.getPrintTarget(context) == SettingsActivity.PrintTarget.WIFI) {
            AppPrintBean appPrintBean = new AppPrintBean();
            appPrintBean.setUserInfoId(loginUser.getUserId());
            if (SettingsActivity.isCloudPrintImage(context)) {
                appPrintBean.setDataType(0);//按图片打印
            } else {
                appPrintBean.setDataType(1);//按字符打印
            }
            for (int i = 0; i < printEntities.size(); i++) {
                EscCommand escCommand = PrinterUtil.printEntity(printEntities.get(i));
                appPrintBean.addData(AppPrintBean.escToData(escCommand));
            }
            EscCommand esc = new EscCommand();
            // Four blank lines feed paper past the printed content.
            esc.addText("\r\n\r\n\r\n\r\n");
            appPrintBean.addData(AppPrintBean.escToData(esc));
            executePrint(appPrintBean);
        } else {
            // Direct target: each entity is executed as its own command, and the final feed goes
            // through executeAndCutter rather than execute.
            for (int i = 0; i < printEntities.size(); i++) {
                EscCommand escCommand = PrinterUtil.printEntity(printEntities.get(i));
                PrinterUtil.execute(escCommand);
            }
            EscCommand esc = new EscCommand();
            esc.addText("\r\n\r\n\r\n\r\n");
            PrinterUtil.printerButtonHandler(handler, printer);
            PrinterUtil.executeAndCutter(esc);
        }
    }
}

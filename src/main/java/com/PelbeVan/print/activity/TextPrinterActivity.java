/*
 * Lets the user type text, pick style check boxes and an alignment, and print it. startPrint
 * builds a PureText from the screen, turns it into an EscCommand and sends it either to the Wi-Fi
 * print service through WifiPrintDao or straight to PrinterUtil, depending on SettingsActivity's
 * print target. It then appends the PureText to a history list that MyDataSave stores, capped at
 * MAX_HISTORY. The history dialog is built once and reused afterwards. Picking an entry refills
 * the form and sets historyPureText, so printing it again unchanged does not add a duplicate.
 * Deleting an entry removes the same position from the adapter list and from the stored list, and
 * clearing the history goes through a confirmation whose id 1 returns in dialogPositiveClick.
 */
package com.PelbeVan.print.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.PrinterHistoryAdapter;
import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.PureText;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.remoteDao.MyBaseDao;
import com.PelbeVan.print.remoteDao.WifiPrintDao;
import com.PelbeVan.print.util.MyDataSave;
import com.PelbeVan.print.util.PrinterUtil;
import com.gprinter.command.EscCommand;
import com.mivonia.base.base.BaseSwipeBackActivity;
import com.mivonia.base.base.MyToast;
import com.mivonia.base.bean.ResultDesc;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_text_printer)
public class TextPrinterActivity extends BaseSwipeBackActivity {

    @ViewInject(R.id.bk)
    private CheckBox bk;
    @ViewInject(R.id.bg)
    private CheckBox bg;
    @ViewInject(R.id.jc)
    private CheckBox jc;
    @ViewInject(R.id.xhx)
    private CheckBox xhx;
    @ViewInject(R.id.inputContent)
    private EditText inputContent;
    @ViewInject(R.id.inputCount)
    private TextView inputCount;
    @ViewInject(R.id.printer)
    private Button printer;

    @ViewInject(R.id.textAlignment)
    private RadioGroup textAlignment;

    private MyDataSave dataSave;
    /**
     * The entry last picked from the history dialog. startPrint compares the freshly built
     * PureText against it with equals, and skips saving when they match.
     */
    private PureText historyPureText;

    private PrinterHistoryAdapter historyAdapter;
    /**
     * Created on the first call to showHistory and reused afterwards, so a non-null value also
     * means historyAdapter has been set.
     */
    private AlertDialog historyDialog;
    /**
     * Cap on stored history. When a list already holds 50, saveHistory removes the oldest before
     * appending, so the list stays at 50.
     */
    private final int MAX_HISTORY = 50;
    private User loginUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before anything else here, because the @ViewInject fields stay null
        // until then.
        x.view().inject(this);

        dataSave = new MyDataSave(context);
        // The login user is read once. Its id is needed only for Wi-Fi print jobs.
        loginUser = dataSave.getLoginUser();

        // All four boxes share one listener, but its switch reacts only to the jc and xhx ids.
        // Changes to bk and bg only change the values read in startPrint.
        bk.setOnCheckedChangeListener(onCheckedChangeListener);
        bg.setOnCheckedChangeListener(onCheckedChangeListener);
        jc.setOnCheckedChangeListener(onCheckedChangeListener);
        xhx.setOnCheckedChangeListener(onCheckedChangeListener);
        inputContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only shows a counter, for example "已经输入: 12/10000" after 12 characters, using
                // the length of the whole text.
                inputCount.setText("已经输入: " + s.length() + "/10000");
            }
        });

        ((RadioButton) textAlignment.getChildAt(0)).setChecked(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_text_printer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The history and printer menu items reuse the same paths as the dialog and the print
        // button. The result still comes from super.
        switch (id) {
            case R.id.history:
                showHistory();
                break;

            case R.id.printer:
                startPrint();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Left, center and right are the alignment radio buttons. Here they only change the preview
     * gravity of the input box. startPrint reads the checked button of the RadioGroup instead.
     */
    @Event(value = {R.id.left, R.id.center, R.id.right, R.id.printer})
    private void viewClick(View v) {

        switch (v.getId()) {

            case R.id.printer:
                startPrint();
                break;
            case R.id.left:
                inputContent.setGravity(Gravity.LEFT);
                break;
            case R.id.center:
                // Centering uses TOP|CENTER_HORIZONTAL rather than CENTER, so the text stays at
                // the top of the box and is centered only across it.
                inputContent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                break;
            case R.id.right:
                inputContent.setGravity(Gravity.RIGHT);
                break;
        }
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            switch (compoundButton.getId()) {
                case R.id.jc:
                    if (isChecked)
                        inputContent.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    else
                        inputContent.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    break;
                case R.id.xhx:
                    // setFlags replaces every paint flag at once, so unchecking clears everything,
                    // including anti-aliasing. That is why anti-aliasing is set again after both
                    // branches.
                    if (isChecked)
                        inputContent.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    else
                        inputContent.getPaint().setFlags(0);
                    inputContent.getPaint().setAntiAlias(true);
                    break;
            }
        }
    };

    /**
     * Stops silently if MainActivity reports no printer connection, and shows a toast when the
     * input is empty. Otherwise it captures the form into a PureText and dispatches the job.
     */
    private void startPrint() {
        // 先验证连接打印机
        if (!MainActivity.isPrinterConnection(context)) {
            return;
        }
        if (inputContent.length() <= 0) {
            showToastShort("请输入文字");
            return;
        }

        PureText pureText = new PureText();

        pureText.setBk(bk.isChecked());
        pureText.setBg(bg.isChecked());
        pureText.setJc(jc.isChecked());
        pureText.setXhx(xhx.isChecked());
        pureText.setContent(inputContent.getText().toString());
        // Center is stored as Gravity.CENTER, not the TOP|CENTER_HORIZONTAL used for the preview.
        // The history listener maps it back. If no radio button is checked, this method leaves the
        // alignment unset.
        switch (textAlignment.getCheckedRadioButtonId()) {
            case R.id.left:
                pureText.setTextAlignment(Gravity.LEFT);
                break;
            case R.id.center:
                pureText.setTextAlignment(Gravity.CENTER);
                break;
            case R.id.right:
                pureText.setTextAlignment(Gravity.RIGHT);
                break;
        }

        SettingsActivity.PrintTarget target = SettingsActivity.getPrintTarget(context);

        EscCommand escCommand = pureText.toPrintCommand();

        PrinterUtil.printerButtonHandler(handler, printer);
        // The Wi-Fi path wraps the ESC bytes in an AppPrintBean tagged with the user's id and
        // posts it asynchronously. The other path runs the command locally through
        // executeAndCutter.
        if (target == SettingsActivity.PrintTarget.WIFI) {
            AppPrintBean appPrintBean = new AppPrintBean();
            appPrintBean.setDataType(AppPrintBean.DATA_TYPE_TEXT);
            appPrintBean.setUserInfoId(loginUser.getUserId());
            appPrintBean.addData(AppPrintBean.escToData(escCommand));
            executePrint(appPrintBean);
        } else {
            PrinterUtil.executeAndCutter(escCommand);
        }

        // History is saved right after dispatch, without waiting for the Wi-Fi result. A job
        // reprinted unchanged from history is not stored a second time.
        if (historyPureText == null || !historyPureText.equals(pureText)) {
            saveHistory(pureText);
        }
    }

    /**
     * Reads, changes and rewrites the whole stored list. New entries go to the end, so the newest
     * is last, which is why showHistory scrolls to the final row.
     */
    private void saveHistory(PureText pureText) {
        LinkedList<PureText> history = dataSave.getTextPrintHistory();
        if (history == null || history.size() == 0) {
            history = new LinkedList<>();
            history.add(pureText);
        } else {
            if (history.size() >= MAX_HISTORY) {
                history.removeFirst();
            }
            history.add(pureText);
        }
        dataSave.saveTextPrintHistory(history);
    }

    /**
     * The index is an adapter position. It matches the stored list because the adapter rows are
     * built from that list in the same order. An index at or past the size returns without
     * writing.
     */
    private void removeHistory(int index) {
        LinkedList<PureText> history = dataSave.getTextPrintHistory();
        if (history == null || history.size() == 0 || index >= history.size()) {
            return;
        } else {
            history.remove(index);
        }
        dataSave.saveTextPrintHistory(history);
    }

    /**
     * Returns if the dialog is already visible, and shows a toast when no history is stored. Each
     * PureText is wrapped in a PrintEntity of type 4 for PrinterHistoryAdapter.
     */
    private void showHistory() {

        if (historyDialog != null && historyDialog.isShowing()) {
            return;
        }

        List<PureText> history = dataSave.getTextPrintHistory();
        if (history == null || history.size() == 0) {
            showToastShort("没有记录");
            return;
        }

        List<PrintEntity> printEntities = new ArrayList<>();

        for (int i = 0; i < history.size(); i++) {
            PrintEntity printEntity = new PrintEntity();
            printEntity.setPrintEntityType(4);
            printEntity.setPureText(history.get(i));
            printEntities.add(printEntity);
        }

        // On later opens, the existing adapter gets a list freshly loaded from storage, so
        // deletions and new prints show up.
        if (historyDialog != null) {
            historyAdapter.setAdapterData(printEntities);
            historyDialog.show();
            return;
        }

        View view = LayoutInflater.from(context).inflate(R.layout.printer_linked_list_history, null);
        SwipeMenuListView listView = (SwipeMenuListView) view.findViewById(R.id.listView);
        historyAdapter = new PrinterHistoryAdapter(context, printEntities, listView);
        listView.setAdapter(historyAdapter);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    // 选中
                    case 0:
                        PureText pureText = ((PrintEntity) historyAdapter.getItem(position)).getPureText();
                        // Remembering the pick lets startPrint skip re-saving it if the user
                        // prints it without edits.
                        historyPureText = pureText;
                        inputContent.setText(pureText.getContent());
                        bg.setChecked(pureText.isBg());
                        bk.setChecked(pureText.isBk());
                        jc.setChecked(pureText.isJc());
                        xhx.setChecked(pureText.isXhx());

                        // Maps the stored Gravity value back to both the preview gravity and the
                        // radio button at index 0, 1 or 2, matching how startPrint stored it.
                        switch (pureText.getTextAlignment()) {
                            case Gravity.LEFT:
                                inputContent.setGravity(Gravity.LEFT);
                                ((RadioButton) textAlignment.getChildAt(0)).setChecked(true);
                                break;
                            case Gravity.CENTER:
                                inputContent.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                ((RadioButton) textAlignment.getChildAt(1)).setChecked(true);
                                break;
                            case Gravity.RIGHT:
                                inputContent.setGravity(Gravity.RIGHT);
                                ((RadioButton) textAlignment.getChildAt(2)).setChecked(true);
                                break;
                        }
                        // Moves the cursor to the end of the restored text.
                        inputContent.setSelection(inputContent.length());

                        historyDialog.dismiss();
                        break;
                    // 删除
                    case 1:
                        // Removes the row from the adapter list first, then removes the same
                        // position from storage, keeping the two lists aligned for later deletes.
                        List<PrintEntity> data = historyAdapter.getAdapterData();
                        PrintEntity printEntity = data.get(position);
                        data.remove(printEntity);
                        historyAdapter.setAdapterData(data);
                        historyAdapter.notifyDataSetChanged();
                        removeHistory(position);
                        break;
                }
            }
        });

        // Scrolls to the last row, which holds the newest print.
        listView.setSelection(historyAdapter.getCount() - 1);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showToastShort("左右滑动可操作历史记录");
                return true;
            }
        });

        // The positive button has no listener, so it only closes the dialog. The neutral button
        // asks for confirmation under id 1 before anything is deleted.
        historyDialog = new AlertDialog.Builder(context)
                .setTitle("近期打印记录(左右滑动操作)")
                .setView(view)
                .setPositiveButton("确定", null)
                .setNeutralButton("清空", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        showAlertDialog(1,R.drawable.ic_alert,"提示", "删除不可恢复，是否确定清空？");
                    }
                })
                .create();
        historyDialog.show();
    }

    /**
     * Id 1 is the id passed with the clear-history confirmation in showHistory.
     */
    @Override
    public void dialogPositiveClick(int id) {
        switch (id) {
            case 1:
                clearHistory();
                break;
        }
    }

    /**
     * Empties the adapter's list in place and stores null. showHistory then treats the null list
     * as having no records.
     */
    private void clearHistory() {
        List<PrintEntity> printEntities = historyAdapter.getAdapterData();
        printEntities.clear();
        dataSave.saveTextPrintHistory(null);
        historyAdapter.setAdapterData(printEntities);
        showToastShort("打印历史已清空");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the screen stops.
        hideInputMethod(this);
    }

    /**
     * Shows a progress dialog, then posts the job. Both callbacks dismiss the dialog. Failure
     * shows the description returned in ResultDesc, and success shows a fixed toast.
     */
    protected void executePrint(AppPrintBean appPrintBean) {
        WifiPrintDao wifiPrintDao = new WifiPrintDao(context);
        showProgressDialog("正在提交打印数据, 请稍后...", true);
        wifiPrintDao.wifiPrintln(appPrintBean, new MyBaseDao.HttpCallback<ResultDesc>() {
            @Override
            public void onSuccessCallback(ResultDesc object) {
                dismissProgressDialog();
                MyToast.showToastLong(context, "数据已经提交到打印机");
            }

            @Override
            public void onFailedCallback(ResultDesc resultDesc) {
                dismissProgressDialog();
                MyToast.showToastLong(context, resultDesc.getDesc());
            }
        });
    }
}

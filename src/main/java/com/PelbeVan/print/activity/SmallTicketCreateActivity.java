/*
 * Editor for a receipt template. Header and footer fields surround a list of item rows in one
 * ListView, and buildTicket() copies the whole form into the held SmallTicket before saving or
 * printing. Saving writes JSON to the local table first, inserting for a new name or updating the
 * open row, and then posts it to the server; only a server success returns RESULT_OK. Printing
 * turns the same ticket into ESC commands, sends them over Wi-Fi or to the connected printer, and
 * records a history copy. Products picked from the library are added as rows with quantity 1, and
 * the total is recomputed.
 */
package com.PelbeVan.print.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.Okttp.BaseResult;
import com.PelbeVan.print.Okttp.DialogCallback;
import com.PelbeVan.print.R;
import com.PelbeVan.print.Urls;
import com.PelbeVan.print.adapter.SmallTicketCreateAdapter;
import com.PelbeVan.print.base.MySwipeBackActivity;
import com.PelbeVan.print.bean.AppPrintBean;
import com.PelbeVan.print.bean.EmptyBean;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketDB;
import com.PelbeVan.print.bean.SmallTicketItem;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.db.dao.SmallTicketDBDao;
import com.PelbeVan.print.db.dao.SmallTicketHistoryDao;
import com.PelbeVan.print.main.MainActivity;
import com.PelbeVan.print.remoteDao.MyBaseDao;
import com.PelbeVan.print.remoteDao.WifiPrintDao;
import com.PelbeVan.print.util.MyDataSave;
import com.PelbeVan.print.util.PrinterUtil;
import com.gprinter.command.EscCommand;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.mivonia.base.base.BaseActivity;
import com.mivonia.base.base.MyToast;
import com.mivonia.base.bean.ResultDesc;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.codehaus.jettison.json.JSONObject;

/**
 * 小票编辑: 新建(无 "SmallTicket") 或修改(SmallTicketDB), 保存到本地和服务器, 打印
 */
public class SmallTicketCreateActivity extends MySwipeBackActivity {
    /**
     * Request code for the product library; onActivityResult acts only on this code.
     */
    private final int REQUEST_PRODUCT_LIBRARY = 1;

    private EditText ticketName;
    private EditText topEditor;
    private EditText bigTitle;
    private EditText subtitle;
    private EditText head;
    private EditText total;
    private EditText tail;
    private EditText bottom;
    private EditText bottonRemarks;
    private CheckBox showDate;
    private TextView save;
    private TextView print;

    private SmallTicketCreateAdapter adapter;
    private SmallTicketDBDao smallTicketDBDao;
    /**
     * Local row being edited. Null means a new template, in which case save() inserts a row and
     * reads it back to get the stored row.
     */
    private SmallTicketDB smallTicketDB;
    /**
     * Working ticket reused by buildTicket(). For an opened record it keeps fields the form does
     * not show, such as the logo path and the history flag.
     */
    private SmallTicket smallTicket;
    private User loginUser;
    private Gson gson = new Gson();
    /**
     * Locale.US keeps a dot as the decimal separator, so formatted amounts parse back with
     * Double.parseDouble; e.g. 3.5 becomes 3.50.
     */
    private DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

    /**
     * addRow appends an empty row and removeRow leaves the choice of row to the adapter.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.addRow:
                    adapter.addAdapterData(new SmallTicketItem());
                    break;
                case R.id.removeRow:
                    adapter.subtractData();
                    break;
                case R.id.productLibrary:
                    startActivityForResult(new Intent(context, SmallTicketItemCreateActivity.class), REQUEST_PRODUCT_LIBRARY);
                    break;
                case R.id.save:
                    save();
                    break;
                case R.id.print:
                    print();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_small_ticket_create);
        initTitle("编辑小票", "SMALL TICKET");
        loginUser = new MyDataSave(context).getLoginUser();
        smallTicketDBDao = new SmallTicketDBDao(context);

        ListView listView = (ListView) findViewById(R.id.listView);
        View header = getLayoutInflater().inflate(R.layout.small_ticket_create_header, listView, false);
        View footer = getLayoutInflater().inflate(R.layout.small_ticket_create_footer, listView, false);
        ticketName = (EditText) header.findViewById(R.id.ticketName);
        topEditor = (EditText) header.findViewById(R.id.topEditor);
        bigTitle = (EditText) header.findViewById(R.id.bigTitle);
        subtitle = (EditText) header.findViewById(R.id.subtitle);
        head = (EditText) header.findViewById(R.id.head);
        total = (EditText) footer.findViewById(R.id.total);
        tail = (EditText) footer.findViewById(R.id.tail);
        bottom = (EditText) footer.findViewById(R.id.bottom);
        bottonRemarks = (EditText) footer.findViewById(R.id.bottonRemarks);
        showDate = (CheckBox) footer.findViewById(R.id.showDate);
        footer.findViewById(R.id.addRow).setOnClickListener(clickListener);
        footer.findViewById(R.id.removeRow).setOnClickListener(clickListener);
        footer.findViewById(R.id.productLibrary).setOnClickListener(clickListener);
        save = (TextView) findViewById(R.id.save);
        save.setOnClickListener(clickListener);
        print = (TextView) findViewById(R.id.print);
        print.setOnClickListener(clickListener);

        // The SmallTicket extra holds a SmallTicketDB row, not a SmallTicket; its dataJson is
        // parsed into the working ticket.
        smallTicketDB = (SmallTicketDB) getIntent().getSerializableExtra("SmallTicket");
        List<SmallTicketItem> items = null;
        if (smallTicketDB != null) {
            smallTicket = gson.fromJson(smallTicketDB.getDataJson(), SmallTicket.class);
            // The name comes from the row, while every other field comes from the parsed JSON.
            ticketName.setText(smallTicketDB.getName());
            topEditor.setText(smallTicket.getTopEditor());
            bigTitle.setText(smallTicket.getBigTitle());
            subtitle.setText(smallTicket.getSubtitle());
            head.setText(smallTicket.getHead());
            total.setText(smallTicket.getTotal());
            tail.setText(smallTicket.getTail());
            bottom.setText(smallTicket.getBottom());
            bottonRemarks.setText(smallTicket.getBottonRemarks());
            showDate.setChecked(smallTicket.isShowDate());
            items = smallTicket.getItems();
            // 打印历史打开的是打印记录, 其_id不是模板的: 保存到同名的本地模板(没有则新建)
            smallTicketDB = smallTicketDBDao.find(loginUser.getUserId(), smallTicketDB.getName());
        } else {
            smallTicket = new SmallTicket();
        }
        // The list always starts with at least one row; e.g. a new ticket, or a record with no
        // items, shows one blank item.
        if (items == null || items.size() == 0) {
            items = new ArrayList<SmallTicketItem>();
            items.add(new SmallTicketItem());
        }

        adapter = new SmallTicketCreateAdapter(context, items);
        // Every text edit inside a row recomputes the total field.
        adapter.setTextChangedListener(new SmallTicketCreateAdapter.TextChangedListener() {
            @Override
            public void onTextChanged() {
                updateTotal();
            }
        });
        // Header and footer are added before setAdapter so the ListView wraps the adapter with
        // them.
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
    }

    /**
     * 商品库可能已改变(从商品库返回时): 重建品名提示
     */
    @Override
    protected void onResume() {
        super.onResume();
        adapter.onResume();
        adapter.notifyDataSetChanged();
    }

    /**
     * 合计 = 各条目金额之和
     */
    private void updateTotal() {
        // Each row's edit4 holds its amount, and rows whose text does not parse add nothing; e.g.
        // 12.5, blank and 3 give a total of 15.50.
        double sum = 0;
        for (SmallTicketItem item : adapter.getAdapterData()) {
            try {
                sum += Double.parseDouble(item.getEdit4());
            } catch (Exception e) {
            }
        }
        // Overwrites whatever is in the total field, so a typed total lasts only until the next
        // row edit.
        total.setText("合计: " + df.format(sum));
    }

    /**
     * 商品库选择的商品, 数量 1
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes, cancelled picks and missing data are ignored.
        if (requestCode == REQUEST_PRODUCT_LIBRARY && resultCode == Activity.RESULT_OK && data != null) {
            // selectData holds the picked items as a JSON array of SmallTicketItem.
            List<SmallTicketItem> selectData = gson.fromJson(data.getStringExtra("selectData"),
                    new TypeToken<List<SmallTicketItem>>() {
                    }.getType());
            for (SmallTicketItem item : selectData) {
                // edit3 gets quantity 1 and edit4 gets the price with two decimals, e.g. 8 becomes
                // 8.00; a price that is not numeric is copied unchanged.
                item.setEdit3("1");
                try {
                    item.setEdit4(df.format(Double.parseDouble(item.getProductPrice())));
                } catch (Exception e) {
                    item.setEdit4(item.getProductPrice());
                }
            }
            adapter.insertAdapterData(selectData);
            // The total is recomputed here so it includes the prices just added.
            updateTotal();
        }
    }

    /**
     * Copies every form field into the shared smallTicket and returns that same object, so save()
     * and print() both see the latest edits. The name is trimmed, other text is kept as typed, and
     * items is whatever getAdapterData() returns.
     */
    private SmallTicket buildTicket() {
        smallTicket.setName(ticketName.getText().toString().trim());
        smallTicket.setTopEditor(topEditor.getText().toString());
        smallTicket.setBigTitle(bigTitle.getText().toString());
        smallTicket.setSubtitle(subtitle.getText().toString());
        smallTicket.setHead(head.getText().toString());
        smallTicket.setItems(adapter.getAdapterData());
        smallTicket.setTotal(total.getText().toString());
        smallTicket.setTail(tail.getText().toString());
        smallTicket.setBottom(bottom.getText().toString());
        smallTicket.setBottonRemarks(bottonRemarks.getText().toString());
        smallTicket.setShowDate(showDate.isChecked());
        return smallTicket;
    }

    /**
     * 先保存到本地, 再提交服务器; 服务器保存成功才返回 RESULT_OK(调用者会从服务器重新同步)
     */
    private void save() {
        String name = ticketName.getText().toString().trim();
        // A blank name stops here, before anything is written locally or sent.
        if (isEmpty(name)) {
            ticketName.startAnimation(shakeAnimation(3, 500));
            showToastLong("请输入小票名称");
            ticketName.requestFocus();
            return;
        }
        hideInputMethod(this);
        String dataJson = gson.toJson(buildTicket());
        if (smallTicketDB == null) {
            // For a new template, names are unique per user in the local table, so a clash stops
            // here with a toast and nothing is written.
            if (smallTicketDBDao.find(loginUser.getUserId(), name) != null) {
                showToastLong("小票名称已存在");
                return;
            }
            SmallTicketDB db = new SmallTicketDB();
            db.setUserId(loginUser.getUserId());
            db.setName(name);
            db.setDataJson(dataJson);
            smallTicketDBDao.insert(db);
            // The row is read back after the insert so that later saves update it and saveServer
            // gets its stored dataId.
            smallTicketDB = smallTicketDBDao.find(loginUser.getUserId(), name);
        } else {
            // An existing row is updated in place, including its name.
            smallTicketDB.setName(name);
            smallTicketDB.setDataJson(dataJson);
            smallTicketDBDao.update(smallTicketDB);
        }
        // Runs after either an insert or an update; the local data stays even when the server call
        // fails.
        saveServer(smallTicketDB);
    }

    private void saveServer(SmallTicketDB db) {
        showProgressDialog("正在保存, 请稍后...", false);
        Map<String, String> map = new HashMap<>();
        map.put("userId", loginUser.getUserId() + "");
        // The local row's dataId is sent as a string along with the name and the ticket JSON.
        map.put("dataId", db.getDataId() + "");
        map.put("name", db.getName());
        map.put("dataJson", db.getDataJson());
        JSONObject json = new JSONObject(map);

        OkGo.<BaseResult<EmptyBean>>post(Urls.SAVETICKET_URL)
                .tag(this)
                .upJson(json.toString())
                .isMultipart(false)
                .execute(new DialogCallback<BaseResult<EmptyBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResult<EmptyBean>> response) {
                        dismissProgressDialog();
                        BaseResult<EmptyBean> result = response.body();
                        // This is the only place the screen returns RESULT_OK and closes; a
                        // rejected or failed upload keeps the editor open and shows a toast.
                        if (result.success) {
                            showToastShort("保存成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            showToastLong("已保存到本地, 同步失败: " + result.message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResult<EmptyBean>> response) {
                        dismissProgressDialog();
                        showToastLong("已保存到本地, 同步失败");
                    }
                });
    }

    private void print() {
        // Stops when MainActivity reports no printer connection.
        if (!MainActivity.isPrinterConnection(context)) {
            return;
        }
        // Built from the current form, so printing does not require saving first.
        SmallTicket ticket = buildTicket();
        // The print date is set only when the box is ticked, using the yyyy-MM-dd HH:mm:ss
        // pattern.
        if (ticket.isShowDate()) {
            ticket.setPrintDate(getCurrentTimeString("yyyy-MM-dd HH:mm:ss"));
        }
        // The logo loads synchronously on this thread, and only once, because the bitmap stays on
        // the reused ticket object.
        if (isNotEmpty(ticket.getLogoPath()) && ticket.getLogoBitmap() == null) {
            ticket.setLogoBitmap(ImageLoader.getInstance().loadImageSync(ticket.getLogoPath()));
        }
        // The commands are built once and reused for whichever target is selected.
        EscCommand escCommand = PrinterUtil.printerSmallTicket(ticket);
        PrinterUtil.printerButtonHandler(handler, print);
        if (SettingsActivity.getPrintTarget(context) == SettingsActivity.PrintTarget.WIFI) {
            // For the Wi-Fi target, the ESC commands are wrapped as text data for this user and
            // submitted; other targets receive the commands directly.
            AppPrintBean appPrintBean = new AppPrintBean();
            appPrintBean.setDataType(AppPrintBean.DATA_TYPE_TEXT);
            appPrintBean.setUserInfoId(loginUser.getUserId());
            appPrintBean.addData(AppPrintBean.escToData(escCommand));
            showProgressDialog("正在提交打印数据, 请稍后...", true);
            new WifiPrintDao(context).wifiPrintln(appPrintBean, new MyBaseDao.HttpCallback<ResultDesc>() {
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
        } else {
            PrinterUtil.executeAndCutter(escCommand);
        }
        // History is recorded as soon as the job is sent, without waiting for the Wi-Fi reply.
        savePrintHistory(ticket, context);
    }

    /**
     * 记录打印过的小票; 从打印历史重新打印的(history)不再记录
     */
    public static void savePrintHistory(SmallTicket smallTicket, Context context) {
        if (smallTicket.isHistory()) {
            return;
        }
        // Static, so it reads the login user from storage instead of using the activity's field.
        User user = new MyDataSave(context).getLoginUser();
        SmallTicketDB smallTicketDB = new SmallTicketDB();
        smallTicketDB.setUserId(user.getUserId());
        smallTicketDB.setName(smallTicket.getName());
        smallTicketDB.setDataJson(new Gson().toJson(smallTicket));
        // Remarks holds the print time. No lookup is made, so several history rows can share one
        // ticket name.
        smallTicketDB.setRemarks(BaseActivity.getCurrentTimeString("yyyy-MM-dd HH:mm:ss"));
        new SmallTicketHistoryDao(context).insert(smallTicketDB);
    }
}

/*
 * Lists the logged-in user's locally stored small-ticket print history, filtered by a day spinner,
 * and lets the user delete selected rows, reopen a row for editing or send it to print preview.
 * onCreate injects the views, removes old rows through the DAO, then builds the spinner and list.
 * initData reloads the list from the DAO when the spinner changes, the activity resumes, the query
 * button is tapped or a delete is confirmed. dateSelectPosition is the shared state that decides
 * which DAO query initData runs.
 */
package com.PelbeVan.print.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.adapter.PullDownAdapter;
import com.PelbeVan.print.adapter.SmallTicketPrintHistoryAdapter;
import com.PelbeVan.print.bean.PrintEntity;
import com.PelbeVan.print.bean.SmallTicket;
import com.PelbeVan.print.bean.SmallTicketDB;
import com.PelbeVan.print.bean.User;
import com.PelbeVan.print.db.dao.SmallTicketHistoryDao;
import com.PelbeVan.print.util.MyDataSave;
import com.google.gson.Gson;
import com.mivonia.base.base.BaseSwipeBackActivity;
import com.mivonia.view.swipemenulistview.SwipeMenu;
import com.mivonia.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SmallTicketHistoryActivity extends BaseSwipeBackActivity {


    @ViewInject(R.id.listView)
    private SwipeMenuListView listView;

    @ViewInject(R.id.historyCount)
    private TextView historyCount;

    @ViewInject(R.id.dateSpinner)
    private Spinner dateSpinner;

    private PullDownAdapter pullDownAdapter;
    /**
     * Order matters: initData maps each index to a day offset, with 0 meaning all records.
     */
    List<String> dateList;

    private SmallTicketPrintHistoryAdapter historyAdapter;
    private SmallTicketHistoryDao smallTicketHistoryDao;
    private User loginUser;
    /**
     * Index into dateList; starts at 0, so the list shows all records until another day is picked.
     */
    private int dateSelectPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.small_ticket_print_history);
        x.view().inject(this);
        loginUser = new MyDataSave(context).getLoginUser();
        smallTicketHistoryDao = new SmallTicketHistoryDao(context);
        // Old rows are removed before the first load, so they never reach the list.
        smallTicketHistoryDao.delOldData(loginUser.getUserId());
        initView();
    }

    private void initView() {
        dateList = new ArrayList<String>();
        dateList.add("全部");
        dateList.add("前天");
        dateList.add("昨天");
        dateList.add("今天");
        pullDownAdapter = new PullDownAdapter(context, dateList);
        dateSpinner.setAdapter(pullDownAdapter);
        // Each pick stores the position and reloads the list with the matching filter.
        dateSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                dateSelectPosition = position;
                initData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Starts empty; initData fills it through setAdapterData.
        historyAdapter = new SmallTicketPrintHistoryAdapter(context, new ArrayList<SmallTicketDB>());
        historyAdapter.initMoreMenu(listView);
        listView.setAdapter(historyAdapter);
        listView.setOnMenuItemClickListener(menuItemClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Example: position 2 ("昨天") sets day -1 and calls the dated query; position 0 matches no
     * case, so day keeps the MIN_VALUE marker and the undated query returns every record for the
     * user.
     */
    private void initData() {
        List<SmallTicketDB> resultList;
        int day = Integer.MIN_VALUE;

        switch (dateSelectPosition) {
            case 3:
                day = 0;
                break;
            case 2:
                day = -1;
                break;
            case 1:
                day = -2;
                break;
        }
        if (day == Integer.MIN_VALUE)
            resultList = smallTicketHistoryDao.get(loginUser.getUserId());
        else
            resultList = smallTicketHistoryDao.get(loginUser.getUserId(), day);
        historyAdapter.setAdapterData(resultList);
        // The count shows the size of the filtered list, not the total stored.
        historyCount.setText(resultList.size() + " 条记录");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_printer_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.delete:
                deleteSelect();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * With nothing selected it only shows a prompt; otherwise it opens confirm dialog 1, whose
     * positive button is handled in dialogPositiveClick.
     */
    private void deleteSelect() {
        List<SmallTicketDB> selectData = historyAdapter.getSelectData();
        if (selectData.size() == 0) {
            showToastShort("请选择");
            return;
        }
        int[] btnString = {R.string.define, R.string.cancel};
        showAlertDialog(1, R.drawable.ic_alert, "提示", "删除不可恢复, 是否确定删除? ", btnString);
    }

    /**
     * Case 1 belongs to the dialog opened by deleteSelect.
     */
    @Override
    public void dialogPositiveClick(int id) {
        switch (id) {
            case 1:
                List<SmallTicketDB> selectData = historyAdapter.getSelectData();
                List<String> idList = new ArrayList<>();
                for (int i = 0; i < selectData.size(); i++) {
                    idList.add(selectData.get(i).getId() + "");
                }
                // Row ids are turned into strings because the DAO delete takes a String array.
                String[] ids = idList.toArray(new String[idList.size()]);
                smallTicketHistoryDao.del(ids);
                // Selection is cleared before the reload so that no selection is left pointing at
                // rows that have just been deleted.
                historyAdapter.clearSelectorArray();
                historyAdapter.clearSelectorStatus();
                showToastLong("已删除");
                initData();
                break;
        }
    }

    /**
     * Index 0 opens the row in SmallTicketCreateActivity for editing and index 1 prints it; the
     * menu items come from initMoreMenu.
     */
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClick(int position, SwipeMenu menu, int index) {
            SmallTicketDB data = historyAdapter.getItem(position);
            switch (index) {
                case 0:
                    Intent intent = new Intent(context, SmallTicketCreateActivity.class);
                    intent.putExtra("SmallTicket", data);
                    startActivity(intent);
                    break;
                case 1:
                    //打印
                    SmallTicket smallTicket = new Gson().fromJson(data.getDataJson(), SmallTicket.class);
                    smallTicket.setHistory(true);
                    PrintEntity printEntity = new PrintEntity();
                    // Type 2 marks the entity as a small ticket; the list reaches
                    // PrinterPreviewActivity through its static setter, and the intent carries
                    // only where the call came from.
                    printEntity.setPrintEntityType(2);
                    printEntity.setSmallTicket(smallTicket);
                    Intent intentPrint = new Intent(context, PrinterPreviewActivity.class);
                    intentPrint.putExtra(PrinterPreviewActivity.INTENT_EXTRA_TO_THIS_KEY, PrinterPreviewActivity.ACTIVITY_TO_HISTORY);
                    List<PrintEntity> printEntityList = new ArrayList<>();
                    printEntityList.add(printEntity);
                    PrinterPreviewActivity.setPrintEntity(printEntityList);
                    startActivity(intentPrint);
                    break;
            }
        }
    };

    /**
     * The query button reloads the list with the filter currently chosen.
     */
    @Event(value = {R.id.query})
    private void viewClick(View v) {
        switch (v.getId()) {
            case R.id.query:
                initData();
                break;
        }
    }


}

/*
 * Shows income and expenditure for a date range that a calendar view selects. loadData gets the
 * range totals from RunningAccountDao, then walks the range one day at a time and lists each day
 * that has an entry. initView loads today first, and onHiddenChanged reloads the last range when
 * the fragment is shown again, so entries added elsewhere appear. The chosen range is kept in
 * start and end for that reload.
 */
package com.PelbeVan.print.calendar;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.PelbeVan.print.R;
import com.PelbeVan.print.base.BaseFragment;
import com.PelbeVan.print.bean.RunningAccount;
import com.PelbeVan.print.db.dao.RunningAccountDao;
import com.mivonia.base.base.BaseActivity;
import com.mivonia.view.calendar.MyCalendarView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 日历钱包: 按日/周/月查看记账(RunningAccountDao)的每日收支和汇总
 */
public class CalendarFragment extends BaseFragment {
    private MyCalendarView calendarView;
    private TextView income;
    private TextView expenditure;
    private ListView listView;
    private ArrayAdapter<String> adapter;
    private RunningAccountDao runningAccountDao;
    /**
     * Two decimals, so 12.5 shows as 12.50 and 3 as 3.00.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    /**
     * 当前选择的日期范围 yyyy-MM-dd, 包含两端
     */
    private String start;
    private String end;

    public CalendarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_wallet_fragment);
        runningAccountDao = new RunningAccountDao(context);
    }

    @Override
    public void initView() {
        calendarView = (MyCalendarView) findViewById(R.id.calendarView);
        income = (TextView) findViewById(R.id.income);
        expenditure = (TextView) findViewById(R.id.expenditure);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        calendarView.setOnCalendarSelectListener(new MyCalendarView.OnCalendarSelectListener() {
            @Override
            public void onSelect(String start, String end) {
                // The view passes yyyy-MM-dd strings; loadData parses them with that same pattern.
                loadData(start, end);
            }
        });
        // 日历默认选中"日", 先显示今天
        String today = BaseActivity.getCurrentTimeString("yyyy-MM-dd");
        // The same start and end give a one-day range.
        loadData(today, today);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // start stays null until the first load, so becoming visible before any load does nothing.
        if (!hidden && start != null) {
            loadData(start, end);
        }
    }

    /**
     * 记账的日期存为 "yyyy-MM-dd 00:00:00", 逐日查找范围内的记录
     */
    private void loadData(String start, String end) {
        this.start = start;
        this.end = end;
        int userId = loginUser.getUserId();
        // The sum runs from the start day's 00:00:00 to the end day's 23:59:59, so both end days
        // are counted in full.
        RunningAccount sum = runningAccountDao.sum(userId, start + " 00:00:00", end + " 23:59:59");
        income.setText("收入: " + df.format(sum.getIncome()));
        expenditure.setText("支出: " + df.format(sum.getExpenditure()));

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        List<String> rows = new ArrayList<String>();
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(start));
            Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(format.parse(end));
            // Loops while calendar is on or before the end day, so a 7-day range makes 7 lookups,
            // and a start after the end adds no rows.
            while (!calendar.after(endCalendar)) {
                String date = format.format(calendar.getTime());
                RunningAccount runningAccount = runningAccountDao.find(userId, date + " 00:00:00");
                // Days with no stored entry give null and are left out of the list instead of
                // showing zeros.
                if (runningAccount != null) {
                    rows.add(date + "    收入 " + df.format(runningAccount.getIncome())
                            + "    支出 " + df.format(runningAccount.getExpenditure()));
                }
                calendar.add(Calendar.DATE, 1);
            }
        } catch (ParseException e) {
            // A date string that does not parse surfaces as an unchecked exception rather than as
            // an empty list.
            throw new RuntimeException(e);
        }
        // The adapter is refilled only after every lookup, so the old rows stay on screen until
        // the new list is complete.
        adapter.clear();
        adapter.addAll(rows);
    }
}

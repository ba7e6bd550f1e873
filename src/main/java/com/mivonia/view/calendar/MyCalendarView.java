/*
 * A tabbed date picker that reports a start and end date, both formatted yyyy-MM-dd, to an
 * OnCalendarSelectListener. Tab 0 picks a month and a day, tab 1 picks a month and a
 * Monday-to-Sunday week, and tab 2 picks a year and a month. Each tab is a pair of horizontal
 * lists driven by CalendarAdapter instances. The year and month lists are built first because the
 * week and day tabs parse the year and yearMonth strings when they are built. After that,
 * switching tab or tapping an item recomputes the range from the adapters' selections and passes
 * it through loadData.
 */
package com.mivonia.view.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mivonia.view.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MyCalendarView extends LinearLayout {
    private Context context;
    private TabLayout tabLayout;
    private View rootView;
    private LinearLayout tab1Layout;
    /**
     * day1 holds tab 0's month list and day2 its day list; week1 and week2 below do the same for
     * tab 1's months and weeks.
     */
    private RecyclerView day1;
    private RecyclerView day2;
    private LinearLayout tab2Layout;
    private RecyclerView week1;
    private RecyclerView week2;
    /**
     * Despite the names, month1 holds tab 2's year list and month2 its month list.
     */
    private RecyclerView month1;
    private RecyclerView month2;
    private LinearLayout tab3Layout;
    private CalendarAdapter yearAdapter;
    /**
     * The selected year as text, parsed by getMaxWeek, getMaxDay and the week and day
     * initializers.
     */
    private String year;
    private CalendarAdapter monthAdapter;
    /**
     * The month as a 0-based string, for example "2" for March; initWeekMonth and initDay use it
     * as a list position.
     */
    private String yearMonth;
    /**
     * The week tab's last tapped month as 1-based digits.
     */
    private String weekMonth;
    private CalendarAdapter weekMonthAdapter;
    private CalendarAdapter weekAdapter;
    private CalendarAdapter dayMonthAdapter;
    private CalendarAdapter dayAdapter;
    private String week;
    private String day;
    private String dayMonth;
    /**
     * Runs the delayed scrolls to the selected items.
     */
    private Handler handler = new Handler();
    /**
     * These are public so CalendarAdapter can read them when it creates and binds rows.
     */
    public Drawable itemBackground;
    public Drawable itemSelectBackground;
    public float itemMinWidth;
    public float itemMinHeight;
    /**
     * Tab index selected at the end of initView. It must name an existing tab, because getTabAt
     * returns null otherwise.
     */
    public int defaultTabSelect;

    public MyCalendarView(Context context) {
        super(context);
        initView(context, null);
    }

    public MyCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MyCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MyCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        // Inflated without a parent, then added below with full width and wrapped height.
        rootView = LayoutInflater.from(context).inflate(R.layout.calendar_view, null, false);

        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
        );

        this.tabLayout = rootView.findViewById(R.id.tabLayout);
        this.tab1Layout = rootView.findViewById(R.id.tab1Layout);
        this.day1 = rootView.findViewById(R.id.day1);
        this.day2 = rootView.findViewById(R.id.day2);
        this.tab2Layout = rootView.findViewById(R.id.tab2Layout);
        this.week1 = rootView.findViewById(R.id.week1);
        this.week2 = rootView.findViewById(R.id.week2);
        this.tab3Layout = rootView.findViewById(R.id.tab3Layout);
        this.month1 = rootView.findViewById(R.id.month1);
        this.month2 = rootView.findViewById(R.id.month2);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyCalendarView);
        itemBackground = typedArray.getDrawable(R.styleable.MyCalendarView_itemNoSelectedBackground);
        if (itemBackground == null) {
            // A missing drawable attribute falls back to a color resource.
            itemBackground = getResources().getDrawable(R.color.yellow_item);
        }

        itemSelectBackground = typedArray.getDrawable(R.styleable.MyCalendarView_itemSelectedBackground);
        if (itemSelectBackground == null) {
            itemSelectBackground = getResources().getDrawable(R.color.grgray);
        }

        // A missing dimension attribute falls back to a dimension resource.
        itemMinWidth = typedArray.getDimension(R.styleable.MyCalendarView_itemMinWidth, getResources().getDimension(R.dimen.itemMinWidth));
        itemMinHeight = typedArray.getDimension(R.styleable.MyCalendarView_itemMinHeight, getResources().getDimension(R.dimen.itemMinHeight));
        defaultTabSelect = typedArray.getInt(R.styleable.MyCalendarView_defaultTabSelect, 0);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                onSelected(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

        });


        addView(rootView, layoutParams);

        // Order matters: initYear sets year and yearMonth, which initWeekMonth and initDay parse.
        initYear();
        initWeekMonth();
        initDay();
        // The tab listener is registered above, so a tab change made here runs onSelected and
        // shows the matching panel.
        tabLayout.getTabAt(defaultTabSelect).select();
        // Recycled only after every attribute has been read.
        typedArray.recycle();

    }

    /**
     * Each tab builds its lists if needed, reports its current range and shows only its own panel.
     * Any other position does nothing.
     */
    private void onSelected(int position) {
        switch (position) {
            case 0://day
                initDay();
                loadDay();
                this.tab1Layout.setVisibility(VISIBLE);
                this.tab2Layout.setVisibility(GONE);
                this.tab3Layout.setVisibility(GONE);
                break;
            case 1://week
                initWeekMonth();
                loadWeek();
                this.tab1Layout.setVisibility(GONE);
                this.tab2Layout.setVisibility(VISIBLE);
                this.tab3Layout.setVisibility(GONE);
                break;
            // initView always builds the year and month lists through initYear, so no init call is
            // needed here.
            case 2://month
                this.tab1Layout.setVisibility(GONE);
                this.tab2Layout.setVisibility(GONE);
                this.tab3Layout.setVisibility(VISIBLE);
                loadMonth();
                break;
        }
    }

    private void initYear() {
        List<String> years = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int selectYear = calendar.get(Calendar.YEAR);
        year = String.valueOf(selectYear);
        // Six years, from five years back up to the current one, which is selected as the last
        // item.
        for (int i = selectYear - 5; i <= selectYear; i++) {
            years.add(i + "");
        }
        int selectPosition = years.size() - 1;
        yearAdapter = new CalendarAdapter(this, years);
        yearAdapter.setSelectPosition(selectPosition);
        yearAdapter.setCalendarSelectListener(new CalendarAdapter.CalendarSelectListener() {
            @Override
            public void onSelectItem(String selectedYear) {
                year = selectedYear;
                loadMonth();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        month1.setLayoutManager(layoutManager);
        month1.setAdapter(yearAdapter);

        List<String> months = new ArrayList<>();
        int selectMonth = -1;
        int now = calendar.get(Calendar.MONTH);
        for (int month = 1; month <= 12; month++) {
            months.add(month + "");
            // Calendar.MONTH is 0-based, so selectMonth ends up as the current month's list
            // position, for example 2 for the label "3".
            if (month - 1 == now) {
                selectMonth = month - 1;
            }
        }
        yearMonth = String.valueOf(selectMonth);
        monthAdapter = new CalendarAdapter(this, months);
        monthAdapter.setSelectPosition(selectMonth);
        monthAdapter.setCalendarSelectListener(new CalendarAdapter.CalendarSelectListener() {
            @Override
            public void onSelectItem(String selectedMonth) {
                // Stored 0-based, as initWeekMonth and initDay read it.
                yearMonth = String.valueOf(Integer.parseInt(selectedMonth.replaceAll("\\D+", "")) - 1);
                loadMonth();
            }
        });

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        month2.setLayoutManager(layoutManager1);
        month2.setAdapter(monthAdapter);
        // Both scrolls run 200 ms later. getSelectPosition maps an unset selection to 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                month1.scrollToPosition(yearAdapter.getSelectPosition());
                month2.scrollToPosition(monthAdapter.getSelectPosition());
            }
        }, 200);
    }

    private void initWeekMonth() {
        // The lists are built only once; later calls keep the existing lists and selections.
        if (weekMonthAdapter != null) {
            return;
        }
        List<String> months = new ArrayList<>();
        int month = Integer.parseInt(yearMonth);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        // Weeks start on Monday, so maxWeekInMonth counts Monday-to-Sunday rows.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.MONTH, month);
        int maxWeekInMonth = calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
        for (int i = 1; i <= 12; i++) {
            months.add(i + "月");
        }
        weekMonthAdapter = new CalendarAdapter(this, months);
        weekMonthAdapter.setCalendarSelectListener(new CalendarAdapter.CalendarSelectListener() {
            @Override
            public void onSelectItem(String selectedMonth) {
                // Only the digits are kept, so "3月" becomes "3", the 1-based form getMaxWeek
                // expects.
                weekMonth = selectedMonth.replaceAll("\\D+", "");
                int maxWeek = getMaxWeek(weekMonth);
                List<String> adapterData = getAdapterData(maxWeek);
                int selectPosition = weekAdapter.getSelectPosition();
                // The week position is clamped to the new month's week count. For example,
                // position 5 in a month with 5 weeks becomes 4.
                if (selectPosition >= maxWeek) {
                    selectPosition = maxWeek - 1;
                }
                // Set before setAdapterData, whose refresh then draws the clamped selection.
                weekAdapter.setSelectPosition(selectPosition);
                weekAdapter.setAdapterData(adapterData);
                loadWeek();
            }
        });


        // yearMonth is 0-based, which matches the position of its "n月" label.
        weekMonthAdapter.setSelectPosition(month);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        week1.setLayoutManager(layoutManager);
        week1.setAdapter(weekMonthAdapter);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                week1.scrollToPosition(weekMonthAdapter.getSelectPosition());
            }
        }, 200);

        // Labels run from "1" to maxWeekInMonth. loadWeek parses the selected label as the index
        // passed to CalendarUtil.getWeekRange.
        List<String> weeks = getAdapterData(maxWeekInMonth);
        weekAdapter = new CalendarAdapter(this, weeks);
        weekAdapter.setCalendarSelectListener(new CalendarAdapter.CalendarSelectListener() {
            @Override
            public void onSelectItem(String selectedWeek) {
                loadWeek();
            }
        });
        // When this runs from initView, year and yearMonth are still current, so the calendar
        // holds today's date. This is therefore today's week, made 0-based for the list.
        int nowWeek = calendar.get(Calendar.WEEK_OF_MONTH);
        weekAdapter.setSelectPosition(nowWeek - 1);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        week2.setLayoutManager(layoutManager1);
        week2.setAdapter(weekAdapter);
    }

    private void initDay() {
        // The lists are built only once; later calls keep the existing lists and selections.
        if (dayMonthAdapter != null) {
            return;
        }
        List<String> months = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            months.add(i + "月");
        }
        int selectDayMonth = Integer.parseInt(yearMonth);
        dayMonthAdapter = new CalendarAdapter(this, months);
        dayMonthAdapter.setSelectPosition(selectDayMonth);
        dayMonthAdapter.setCalendarSelectListener(new CalendarAdapter.CalendarSelectListener() {
            @Override
            public void onSelectItem(String dayMonth) {
                // Strips the label to digits, so "2月" becomes "2", the 1-based form getMaxDay
                // expects.
                dayMonth = dayMonth.replaceAll("\\D+", "");
                MyCalendarView.this.dayMonth = dayMonth;
                int maxDay = getMaxDay(dayMonth);
                List<String> dayData = getAdapterData(maxDay);
                int selectPosition = dayAdapter.getSelectPosition();
                // The day position is clamped to the new month. For example, day 31 (position 30)
                // followed by February in a 28-day year gives position 27.
                if (selectPosition >= maxDay) {
                    selectPosition = maxDay - 1;
                }
                // Set before setAdapterData, whose refresh then draws the clamped selection.
                dayAdapter.setSelectPosition(selectPosition);
                dayAdapter.setAdapterData(dayData);
                loadDay();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        day1.setLayoutManager(layoutManager);
        day1.setAdapter(dayMonthAdapter);

        // The initial list is sized for the selected month (getMaxDay takes it 1-based).
        List<String> days = getAdapterData(getMaxDay(String.valueOf(selectDayMonth + 1)));
        dayAdapter = new CalendarAdapter(this, days);
        dayAdapter.setCalendarSelectListener(new CalendarAdapter.CalendarSelectListener() {
            @Override
            public void onSelectItem(String day) {
                MyCalendarView.this.day = day;
                loadDay();
            }
        });
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        calendar.set(Calendar.MONTH, selectDayMonth);
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Only the year and the current month were set, so this is today's day of the month.
        int nowDay = calendar.get(Calendar.DATE);
        dayAdapter.setSelectPosition(nowDay - 1);

        LinearLayoutManager layoutManager1 = new LinearLayoutManager(context);
        layoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        day2.setLayoutManager(layoutManager1);
        day2.setAdapter(dayAdapter);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                day1.scrollToPosition(dayMonthAdapter.getSelectPosition());
                day2.scrollToPosition(dayAdapter.getSelectPosition());
            }
        }, 200);
    }

    private void loadMonth() {
        try {
            // Year and month come from tab 2's lists. Month labels are 1-based, so label "3"
            // formats as "-03-01".
            String start = String.format("%d-%02d-%02d", yearAdapter.getSelectItemData(), monthAdapter.getSelectItemData(), 1);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, yearAdapter.getSelectItemData());
            // Day 1 is set before the month. When the fields are resolved for getActualMaximum,
            // today's day of month then cannot carry a shorter month into the next one.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Calendar.MONTH is 0-based, hence the minus one on the 1-based label.
            calendar.set(Calendar.MONTH, monthAdapter.getSelectItemData() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DATE));
            String end = CalendarUtil.format(calendar.getTime());
            loadData(new CalendarUtil.WeekRange(start, end));
        } catch (Exception e) {
            // Any parse or lookup failure is printed, and no range is reported.
            e.printStackTrace();
        }
    }

    private void loadWeek() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, yearAdapter.getSelectItemData());
            // Day 1 is set first for the same reason as in loadMonth, so the month resolved is the
            // one selected.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, weekMonthAdapter.getSelectItemData() - 1);

            // This is a 1-based week number, the key CalendarUtil.getWeekRange uses for its
            // Monday-to-Sunday weeks.
            int week = weekAdapter.getSelectItemData();
            // getWeekRange returns null for a week the month lacks. The exception that loadData
            // then throws is caught below, and nothing is reported.
            loadData(CalendarUtil.getWeekRange(calendar.getTime(), week));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadDay() {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, yearAdapter.getSelectItemData());
            calendar.set(Calendar.MONTH, dayMonthAdapter.getSelectItemData() - 1);
            calendar.set(Calendar.DAY_OF_MONTH, dayAdapter.getSelectItemData());
            String day = CalendarUtil.format(calendar.getTime());
            // Start and end are the same day.
            loadData(new CalendarUtil.WeekRange(day, day));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts the Monday-start weeks of a 1-based month in the selected year.
     */
    private int getMaxWeek(String month) {
        int mon = Integer.parseInt(month);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, mon - 1);
        return calendar.getActualMaximum(Calendar.WEEK_OF_MONTH);
    }

    /**
     * Days in a 1-based month of the selected year, for example 29 for "2" in a leap year. Day 1
     * is set first so the month does not roll over.
     */
    private int getMaxDay(String month) {
        int mon = Integer.parseInt(month);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, mon - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * Returns the labels "1" to "n"; an n of 0 or less gives an empty list.
     */
    private List<String> getAdapterData(int n) {
        List<String> strings = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            strings.add(String.valueOf(i));
        }
        return strings;
    }

    /**
     * Formats both ends as yyyy-MM-dd and does nothing when no listener is set.
     */
    private void loadData(CalendarUtil.WeekRange range) {
        String begin = CalendarUtil.format(range.getBegin());
        String end = CalendarUtil.format(range.getEnd());
        if (onCalendarSelectListener != null) {
            onCalendarSelectListener.onSelect(begin, end);
        }
    }

    private OnCalendarSelectListener onCalendarSelectListener;

    public void setOnCalendarSelectListener(OnCalendarSelectListener onCalendarSelectListener) {
        this.onCalendarSelectListener = onCalendarSelectListener;
    }

    public void selectTab(int position) {
        // Selecting a different tab runs onSelected through the tab listener.
        tabLayout.getTabAt(position).select();
    }

    public interface OnCalendarSelectListener {
        void onSelect(String start, String end);
    }
}

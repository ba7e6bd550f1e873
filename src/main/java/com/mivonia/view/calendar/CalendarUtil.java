/*
 * Date helpers for the calendar view: first and last day of a month, day of week, next day,
 * yyyy-MM-dd formatting and parsing, and splitting a month into numbered weeks that end on Sunday.
 * getWeekRange moves the date to the 1st and lets getWeekBeginAndEnd walk the month day by day
 * into a map keyed from 1. It returns the range for the requested index, or null when the month
 * has no such week.
 */
package com.mivonia.view.calendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarUtil {

    /**
     * One pattern is shared by WeekRange's string constructor and by format, so a formatted date
     * parses back to the same day.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static WeekRange getWeekRange(Date date, int index) {
        date = firstMonthDate(date);
        Map<Integer, WeekRange> rangeMap = new HashMap<>();
        getWeekBeginAndEnd(1, date, rangeMap);
        return rangeMap.get(index);
    }

    public static Date firstMonthDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    public static Date lastMonthDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Like firstMonthDate, this keeps the input's time of day, which lets getWeekBeginAndEnd
        // find the last day with equals.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    public static int dayOfWeek(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.SUNDAY is 1, so Sunday maps to 0 and Saturday to 6.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public static Date nextDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    /**
     * Recurses once per remaining day of the month, so the depth is at most 31. A Sunday (day of
     * week 0) closes the current index, and the next day opens index + 1.
     */
    public static void getWeekBeginAndEnd(int index, Date date, Map<Integer, WeekRange> rangeMap) {
        Date lastDay = lastMonthDate(date);
        int dayOfWeek = dayOfWeek(date);
        if (rangeMap == null) {
            WeekRange week0 = new WeekRange(date, date);
            rangeMap = new HashMap<>();
            rangeMap.put(index, week0);
        } else {
            WeekRange weekRange = rangeMap.get(index);
            if (weekRange == null) {
                // The first day seen for an index becomes its begin, and each later day only moves
                // the end. For example, if the 1st is a Wednesday, index 1 runs from the 1st to
                // Sunday the 5th, and index 2 begins on Monday the 6th.
                weekRange = new WeekRange(date);
            }
            weekRange.setEnd(date);
            rangeMap.put(index, weekRange);
        }
        // nextDate keeps the time of day, so this equality holds exactly on the month's last date.
        if (date.equals(lastDay)) {
            return;
        }
        getWeekBeginAndEnd(dayOfWeek == 0 ? index + 1 : index, nextDate(date), rangeMap);
    }

    public static class WeekRange {
        Date begin;
        Date end;

        public WeekRange() {
        }

        public WeekRange(String begin, String end) {
            try {
                this.begin = dateFormat.parse(begin);
                this.end = dateFormat.parse(end);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public WeekRange(Date begin) {
            this.begin = begin;
        }

        public WeekRange(Date begin, Date end) {
            this.begin = begin;
            this.end = end;
        }

        public Date getBegin() {
            return begin;
        }

        public void setBegin(Date begin) {
            this.begin = begin;
        }

        public Date getEnd() {
            return end;
        }

        public void setEnd(Date end) {
            this.end = end;
        }
    }

    public static String format(Date date) {
        return dateFormat.format(date);
    }

}

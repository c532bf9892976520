/*
 * Keeps a date range, shows it as text and lets the user pick a new one through two
 * DatePickerDialogs in sequence. open shows the start dialog, and its callback opens the end
 * dialog with the start day as the earliest allowed date. Cancelling either dialog reports
 * onDismiss and leaves the range unchanged.
 */
package com.briterel.aa.ui.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a date range ("yyyy-MM-dd 至 yyyy-MM-dd"). A tap picks a new one: first the start day, then
 * the end day (not before the start). The listener hears when picking opens, the range picked
 * (start at 00:00:00 of its day, end at 23:59:59.999 of its day) and when picking ends.
 */
public class CalendarSelector extends TextView {

    public interface OnCalendarSelectedListener {
        void onOpen(long startTime, long endTime);

        void onSelected(long startTime, long endTime);

        void onDismiss();
    }

    private static final String PATTERN = "yyyy-MM-dd";

    /**
     * Both bounds start at the current moment, not at a day boundary, until a range is picked or
     * set.
     */
    private long startTime = System.currentTimeMillis();
    private long endTime = System.currentTimeMillis();
    private OnCalendarSelectedListener listener;

    public CalendarSelector(Context context) {
        this(context, null);
    }

    public CalendarSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> open());
        showRange();
    }

    public void setOnCalendarSelectedListener(OnCalendarSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the values as given, with no check that start comes before end.
     */
    public void setRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        showRange();
    }

    private void showRange() {
        // Formats in the default time zone, with a new formatter on each call.
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
        setText(format.format(new Date(startTime)) + " 至 " + format.format(new Date(endTime)));
    }

    private void open() {
        if (listener != null) {
            listener.onOpen(startTime, endTime);
        }
        pick("开始日期", startTime, 0, start -> {
            long dayStart = dayBoundary(start, false);
            // The end dialog opens on the later of the old end and the new start, so its first day
            // is never before the allowed minimum.
            pick("结束日期", Math.max(endTime, dayStart), dayStart, end -> {
                // Picking the same day twice gives that day from 00:00:00.000 to 23:59:59.999.
                setRange(dayStart, dayBoundary(end, true));
                if (listener != null) {
                    listener.onSelected(startTime, endTime);
                    listener.onDismiss();
                }
            });
        });
    }

    private interface DayPicked {
        void onPicked(long day);
    }

    /**
     * The day passed to picked is local midnight, because the calendar is cleared before the date
     * is set. If the end dialog is cancelled, the start just picked is dropped.
     */
    private void pick(String title, long shown, long minDay, DayPicked picked) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(shown);
        DatePickerDialog dialog = new DatePickerDialog(getContext(), (view, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            chosen.clear();
            chosen.set(year, month, day);
            picked.onPicked(chosen.getTimeInMillis());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);
        // A minDay of 0, as the start dialog passes, means no lower limit.
        if (minDay > 0) {
            dialog.getDatePicker().setMinDate(minDay);
        }
        dialog.setOnCancelListener(d -> {
            if (listener != null) {
                listener.onDismiss();
            }
        });
        dialog.show();
    }

    /**
     * Moves time to the first or last millisecond of its day in the default time zone.
     */
    private static long dayBoundary(long time, boolean end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, end ? 23 : 0);
        calendar.set(Calendar.MINUTE, end ? 59 : 0);
        calendar.set(Calendar.SECOND, end ? 59 : 0);
        calendar.set(Calendar.MILLISECOND, end ? 999 : 0);
        return calendar.getTimeInMillis();
    }
}

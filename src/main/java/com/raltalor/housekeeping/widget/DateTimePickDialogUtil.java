/*
 * Builds a dialog with a date picker and a 24-hour time picker, starting from a given time, and
 * writes the chosen time into a text view on OK. The instance holds the pickers, the dialog and
 * the latest formatted value. dateTimePickDialog sets these up and registers this object on both
 * pickers. Each picker change then recomputes the value and retitles the dialog, and the OK button
 * copies the value out. The pickers exist only after dateTimePickDialog runs, so the change
 * callbacks depend on it having been called first.
 */
package com.raltalor.housekeeping.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltalor.housekeeping.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：从给定的 "yyyy-MM-dd HH:mm" 时间开始，选好后把同样格式的时间写回调用方的文本框
 */
public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    /**
     * The same pattern reads the start value and writes results, so text written back can be
     * passed in as the start value next time.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";
    private final Activity activity;
    private final String initDateTime;
    private DatePicker datePicker;
    private TimePicker timePicker;
    private AlertDialog dialog;
    /**
     * The latest selection as text. The OK handler reads it at the moment of the press, not when
     * the dialog was built.
     */
    private String dateTime;

    /**
     * @param initDateTime the time the pickers start at, as "yyyy-MM-dd HH:mm"; an empty or
     *                     unreadable value starts at the current time
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
        this.initDateTime = initDateTime;
    }

    /**
     * Shows the dialog. On OK the chosen time is written into inputText; cancel leaves it as it
     * was.
     */
    public AlertDialog dateTimePickDialog(final TextView inputText) {
        View dateTimeLayout = activity.getLayoutInflater().inflate(R.layout.dialog_date_time_pick, null);
        datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.date_pick_picker);
        timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.time_pick_picker);

        Calendar calendar = Calendar.getInstance();
        if (initDateTime != null && initDateTime.length() > 0) {
            try {
                calendar.setTime(new SimpleDateFormat(FORMAT, Locale.getDefault()).parse(initDateTime));
            } catch (ParseException e) {
                // Unreadable text falls back to the current time instead of failing.
                calendar = Calendar.getInstance();
            }
        }
        // Calendar months are zero-based, as DatePicker expects, so the month passes through
        // unchanged. Passing this object here makes later date changes call onDateChanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), this);
        timePicker.setIs24HourView(true);
        // HOUR_OF_DAY gives 0 to 23, matching the 24-hour view.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(this);
        // dateTime is set before the dialog exists, so pressing OK without touching either picker
        // writes the start time.
        dateTime = format(calendar);

        // dialog is assigned only after show() returns, which is why onChanged checks it for null.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(dateTime)
                .setView(dateTimeLayout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A 9:05 pm pick is written as 21:05 after the chosen date, because the
                        // pattern uses HH.
                        inputText.setText(dateTime);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        return dialog;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        onChanged();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        onChanged();
    }

    /**
     * Reads both pickers into dateTime and shows it as the dialog title.
     */
    private void onChanged() {
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to 0, and the minute-level format hides anything below the minute.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        dateTime = format(calendar);
        if (dialog != null) {
            dialog.setTitle(dateTime);
        }
    }

    private static String format(Calendar calendar) {
        return new SimpleDateFormat(FORMAT, Locale.getDefault()).format(calendar.getTime());
    }
}

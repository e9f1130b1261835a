/*
 * Shows a two-wheel picker for a service slot: the day wheel lists relative day labels and the
 * hour wheel lists whole-hour times from 10 to 21 for the chosen day. OK passes the chosen time,
 * in epoch milliseconds, to the ITimeSel callback. initList fills days and hours as parallel
 * lists, one hour list per day label, by walking a single Calendar forward day by day. Changing
 * the day swaps in a new hour adapter through updateHour, but while the day wheel is being dragged
 * the swap waits until the scroll ends. Any button click closes the dialog.
 */
package com.raltalor.housekeeping.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltalor.housekeeping.R;
import com.zongyou.library.util.ArraysUtils;
import com.zongyou.library.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class TimeSelectDialog extends Dialog implements View.OnClickListener {
    private Activity mContext;
    private WheelView mWvDay;
    private WheelView mWvHour;
    /**
     * True while the day wheel is being dragged; onChanged then skips rebuilding the hour wheel
     * for each passing item, and onScrollingFinished rebuilds it once.
     */
    private boolean scrolling = false;
    public final static int REQUEST_CODE = 0x301;
    /**
     * Milliseconds in one hour, 3,600,000.
     */
    private final long HOUR = 60 * 60 * 1000;
    /**
     * May be null; OK then closes the dialog without reporting a value.
     */
    private ITimeSel mTimeSel;

    public interface ITimeSel {
        public void onSelValue(long value);
    }

    public TimeSelectDialog(Activity context, ITimeSel timeSel) {
        super(context, R.style.mydialog);
        mContext = context;
        mTimeSel = timeSel;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_select);
        DisplayMetrics dm = new DisplayMetrics();
        mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width is the screen width less 100 pixels, e.g. 1080 becomes 980; height follows the
        // content.
        getWindow().setLayout(dm.widthPixels - 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    protected void initView() {
        View v = findViewById(R.id.btn_cancel);
        v.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        initList();
    }

    /**
     * Moves the given calendar, in place, to midnight of the following day and returns the same
     * object. The millis are cut to a whole hour, 24 hours are added and the hour field is set to
     * 0: 14:20 on one day becomes 14:00, then 14:00 the next day, then 00:00 the next day.
     */
    protected Calendar nextDay(Calendar calendar) {
        long time = calendar.getTimeInMillis();
        time = time / HOUR;
        time = time * HOUR + HOUR * 24;
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar;
    }

    /**
     * Lists the bookable hours still ahead on the calendar's day: from the next full hour, never
     * before 10, up to 21 inclusive. Example: at 14:20 this gives 15..21 (7 entries); at 08:00,
     * 10..21 (12); at 21:xx or later, an empty list. The calendar's hour, minute, second and
     * millisecond fields are changed along the way.
     */
    protected List<Long> getHours(Calendar calendar) {
        List<Long> list = new ArrayList<>();
        // The first slot is the next full hour; at 23:xx this gives 24, which fails the test
        // below.
        int hour = calendar.get(Calendar.HOUR_OF_DAY) + 1;
        if (hour <= 21) {
            if (hour < 10) {
                hour = 10;
            }
            for (int i = hour; i <= 21; i++) {
                calendar.set(Calendar.HOUR_OF_DAY, i);
                // Clearing the fields drops the minutes, seconds and millis left over from the
                // current time on the local clock, whatever the zone's offset.
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                list.add(calendar.getTimeInMillis());
            }
        }
        return list;
    }

    /**
     * Labels for the day wheel, index-aligned with hours.
     */
    String[] days;
    /**
     * One list of slot times per day label, so hours.get(i) belongs to days[i].
     */
    List<List<Long>> hours = new ArrayList<>();

    protected void initList() {
        mWvDay = (WheelView) findViewById(R.id.wv_date);
        mWvDay.setVisibleItems(3);
        Calendar calendar = Calendar.getInstance();
        // This calendar is reused for every day: getHours leaves it on today's last slot or
        // untouched, and each nextDay then moves it to the next midnight.
        List<Long> dayHour = getHours(calendar);
        // Today is listed only while a slot remains; otherwise both lists start at tomorrow, so
        // their indices stay aligned.
        if (!ArraysUtils.isEmpty(dayHour)) {
            days = new String[]{"今天", "明天", "后天", "大后天"};
            hours.add(dayHour);
        } else {
            days = new String[]{"明天", "后天", "大后天"};
        }
        // Each following day starts at midnight, so each gets the full 10..21 range of 12 entries.
        hours.add(getHours(nextDay(calendar)));
        hours.add(getHours(nextDay(calendar)));
        hours.add(getHours(nextDay(calendar)));
        DatesAdapter adapter = new DatesAdapter(getContext(), days);
        mWvDay.setViewAdapter(adapter);
        mWvHour = (WheelView) findViewById(R.id.wv_time);
        mWvHour.setVisibleItems(3);
        mWvDay.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                if (!scrolling) {
                    updateHour(newValue);
                }
            }
        });
        mWvDay.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                scrolling = false;
                updateHour(mWvDay.getCurrentItem());
            }
        });
        // Fills the hour wheel for the first day before any scroll happens.
        updateHour(0);
        mWvDay.setCurrentItem(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ok:
                if (mTimeSel != null) {
                    try {
                        // The two wheel positions index the parallel lists; an exception from the
                        // lookup or the callback is caught and ignored, and the dialog still
                        // closes.
                        long value = hours.get(mWvDay.getCurrentItem()).get(mWvHour.getCurrentItem());
                        mTimeSel.onSelValue(value);
                    } catch (Exception ex) {
                    }
                }
                break;
        }
        dismiss();
    }

    /**
     * Builds a fresh adapter for the day's slots and resets the selection to 0, since an old
     * position can exceed the new list, e.g. 11 from a 12-slot day against a 7-slot today.
     */
    private void updateHour(int index) {
        TimesAdapter adapter = new TimesAdapter(getContext(), hours.get(index));
        mWvHour.setViewAdapter(adapter);
        mWvHour.setCurrentItem(0);
    }

    /**
     * Shows each slot time as its hour, formatted with the pattern HH点.
     */
    private class TimesAdapter extends AbstractWheelTextAdapter {
        List<Long> mHours;

        protected TimesAdapter(Context context, List<Long> hours) {
            super(context, R.layout.item_time_select, NO_RESOURCE);
            mHours = hours;
            setItemTextResource(R.id.tv_time);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView v = (TextView) view.findViewById(R.id.tv_time);
            // The text colour is set on every bind, including recycled views.
            v.setTextColor(mContext.getResources().getColor(R.color.black));
            return view;
        }

        @Override
        public int getItemsCount() {
            return mHours.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return DateUtil.formatDate("HH点", mHours.get(index));
        }
    }

    private class DatesAdapter extends AbstractWheelTextAdapter {
        String[] mTimes;

        protected DatesAdapter(Context context, String[] times) {
            super(context, R.layout.item_time_select, NO_RESOURCE);
            mTimes = times;
            setItemTextResource(R.id.tv_time);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            TextView v = (TextView) view.findViewById(R.id.tv_time);
            v.setTextColor(mContext.getResources().getColor(R.color.black));
            return view;
        }

        @Override
        public int getItemsCount() {
            return mTimes.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return mTimes[index];
        }
    }
}

/*
 * Stand-in for the pickerview library (org.jaaksi.pickerview), written for this project; it is not
 * the library. Only the members the project calls, plus what makes them work.
 */
package org.jaaksi.pickerview.picker;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import org.jaaksi.pickerview.widget.PickerView;

import java.util.Calendar;
import java.util.Date;

/**
 * A year / month / day wheel picker (android.widget.DatePicker in spinner mode) held inline in the
 * caller's layout. Every change of the date, by the wheels or by DatePicker.updateDate, is reported
 * at once through OnTimeSelectListener with that day at 00:00 local time. Only the date type the
 * project uses (type 7: year, month and day) is provided, and no dialog.
 */
public class TimePicker {
    private final DatePicker mDatePicker;

    public interface OnTimeSelectListener {
        void onTimeSelect(TimePicker picker, Date date);
    }

    private TimePicker(Builder builder) {
        mDatePicker = new DatePicker(builder.mContext, null, 0, android.R.style.Widget_DatePicker);
        mDatePicker.setCalendarViewShown(false);
        mDatePicker.setMinDate(builder.mStartDate);
        mDatePicker.setMaxDate(builder.mEndDate);
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(Math.max(builder.mStartDate, Math.min(builder.mSelectedDate, builder.mEndDate)));
        final OnTimeSelectListener listener = builder.mListener;
        mDatePicker.init(selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> {
                    Calendar date = Calendar.getInstance();
                    date.clear();
                    date.set(year, month, day);
                    listener.onTimeSelect(TimePicker.this, date.getTime());
                });
        applyStyle(mDatePicker);
    }

    private static void applyStyle(View view) {
        if (view instanceof NumberPicker) {
            NumberPicker wheel = (NumberPicker) view;
            wheel.setTextColor(PickerView.sCenterColor);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, PickerView.sCenterTextSize,
                    view.getResources().getDisplayMetrics()));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyStyle(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The picker's view, to add to a layout. */
    public View view() {
        return mDatePicker;
    }

    public static class Builder {
        private final Context mContext;
        private final OnTimeSelectListener mListener;
        private long mSelectedDate = System.currentTimeMillis();
        private long mStartDate = -2208988800000L; // 1900-01-01 UTC
        private long mEndDate = 4102444800000L; // 2100-01-01 UTC

        /** type: only 7 (year, month and day) is provided. */
        public Builder(Context context, int type, OnTimeSelectListener listener) {
            mContext = context;
            mListener = listener;
        }

        /** The stand-in has no dialog; the picker is always the inline view. */
        public Builder setHasNeedDialog(boolean needDialog) {
            return this;
        }

        public Builder setSelectedDate(long millis) {
            mSelectedDate = millis;
            return this;
        }

        public Builder setRangDate(long startMillis, long endMillis) {
            mStartDate = startMillis;
            mEndDate = endMillis;
            return this;
        }

        public TimePicker create() {
            return new TimePicker(this);
        }
    }
}

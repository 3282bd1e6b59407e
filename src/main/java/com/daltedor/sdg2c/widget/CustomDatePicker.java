/*
 * Builds a bottom-sheet time picker in code and keeps one Calendar, selectedCalendar, as the
 * shared state of its three wheels. The constructor parses the bounds and lists every day between
 * them. show clamps the requested time into range, fills the day wheel and calls updateHour, which
 * calls updateMinute. Each wheel's listener writes its field into selectedCalendar and rebuilds
 * the wheels to its right, since the first and last day cut the hours and the first and last hour
 * cut the minutes. Confirm formats selectedCalendar for the handler.
 */
package com.daltedor.sdg2c.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.daltedor.sdg2c.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Bottom dialog with day, hour and minute wheels limited to the range [startDate, endDate]. Both
 * bounds and the result use "yyyy-MM-dd HH:mm". The chosen time goes to the ResultHandler when
 * "确定" is tapped.
 */
public class CustomDatePicker {

    /**
     * Receives the chosen time as "yyyy-MM-dd HH:mm".
     */
    public interface ResultHandler {
        void handle(String time);
    }

    /**
     * Used to parse both bounds and the show argument and to format the result, each time with the
     * China locale.
     */
    private static final String FORMAT = "yyyy-MM-dd HH:mm";

    private Context context;
    private ResultHandler handler;
    private Calendar startCalendar;
    private Calendar endCalendar;
    /**
     * Holds the current choice; wheel indexes are turned into its fields through firstHour and
     * firstMinute.
     */
    private Calendar selectedCalendar;
    // Midnight of each day from the start day to the end day, inclusive.
    private List<Calendar> days = new ArrayList<>();
    private boolean isLoop = true;
    private boolean showSpecificTime = true;

    private Dialog dialog;
    private NumberPicker dayPicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    public CustomDatePicker(Context context, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.handler = resultHandler;
        startCalendar = parse(startDate);
        endCalendar = parse(endDate);
        // The choice starts at the lower bound until show replaces it.
        selectedCalendar = (Calendar) startCalendar.clone();
        Calendar day = (Calendar) startCalendar.clone();
        // Starting from midnight lets the loop reach a last day whose end time is earlier than the
        // start time; e.g. start 14:30 and end 09:15 two days later lists three days, whereas from
        // 14:30 the third day would fall after the end and be dropped.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        while (!day.after(endCalendar)) {
            days.add((Calendar) day.clone());
            day.add(Calendar.DATE, 1);
        }
        initDialog();
    }

    private static Calendar parse(String time) {
        Calendar calendar = Calendar.getInstance();
        try {
            // If the text does not parse, the calendar keeps the current time, with seconds
            // cleared below, instead of failing.
            calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Clearing seconds and milliseconds makes the before and after checks compare at minute
        // precision.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    private void initDialog() {
        dialog = new Dialog(context, R.style.BottomDialog);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView cancel = newButton("取消");
        TextView title = new TextView(context);
        title.setText("选择用车时间");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(context.getResources().getColor(R.color.black));
        TextView confirm = newButton("确定");
        bar.addView(cancel);
        // Weight 1 with zero width gives the title all the width left between the two buttons.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        View line = new View(context);
        line.setBackgroundColor(context.getResources().getColor(R.color.line));
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(1)));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        dayPicker = new NumberPicker(context);
        hourPicker = new NumberPicker(context);
        minutePicker = new NumberPicker(context);
        for (NumberPicker picker : new NumberPicker[]{dayPicker, hourPicker, minutePicker}) {
            // Blocking descendant focus stops each picker's inner text field from taking focus and
            // raising the keyboard.
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        // Weights 2:1:1 give the day wheel half the row and the hour and minute wheels a quarter
        // each.
        wheels.addView(dayPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        wheels.addView(hourPicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(minutePicker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        dayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                Calendar day = days.get(newVal);
                // Only the date changes; hour and minute carry over and are then clamped by
                // updateHour to what the new day allows.
                selectedCalendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
                updateHour();
            }
        });
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Wheel values are indexes, so the hour is the first allowed hour plus the index;
                // e.g. on the start day with a start of 14:30, index 2 means 16.
                selectedCalendar.set(Calendar.HOUR_OF_DAY, firstHour() + newVal);
                // Minutes depend on the hour, as the start and end hours are cut at their minute.
                updateMinute();
            }
        });
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // firstMinute already sees the hour set by the hour listener, so in the start hour
                // of a 14:30 start, index 0 means minute 30.
                selectedCalendar.set(Calendar.MINUTE, newVal + firstMinute());
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.handle(new SimpleDateFormat(FORMAT, Locale.CHINA).format(selectedCalendar.getTime()));
                dialog.dismiss();
            }
        });
    }

    private TextView newButton(String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(dp(15), 0, dp(15), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(context.getResources().getColor(R.color.croci));
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return textView;
    }

    /**
     * Compares year and day of year, ignoring the time of day.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Only the start day is cut below; any other day begins at hour 0.
     */
    private int firstHour() {
        return sameDay(selectedCalendar, startCalendar) ? startCalendar.get(Calendar.HOUR_OF_DAY) : 0;
    }

    private int lastHour() {
        return sameDay(selectedCalendar, endCalendar) ? endCalendar.get(Calendar.HOUR_OF_DAY) : 23;
    }

    /**
     * The minute floor applies only in the start hour of the start day; elsewhere it is 0.
     */
    private int firstMinute() {
        return sameDay(selectedCalendar, startCalendar)
                && selectedCalendar.get(Calendar.HOUR_OF_DAY) == startCalendar.get(Calendar.HOUR_OF_DAY)
                ? startCalendar.get(Calendar.MINUTE) : 0;
    }

    private int lastMinute() {
        return sameDay(selectedCalendar, endCalendar)
                && selectedCalendar.get(Calendar.HOUR_OF_DAY) == endCalendar.get(Calendar.HOUR_OF_DAY)
                ? endCalendar.get(Calendar.MINUTE) : 59;
    }

    /**
     * Shows values[0..] on the picker (picker values are indexes) and selects index, clamped.
     */
    private void setValues(NumberPicker picker, String[] values, int index) {
        // Clearing the labels first keeps the picker from using the old array, which may be
        // shorter than the new range, while min and max change.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        // The index is clamped to the new array, so a value from a longer list stays valid.
        picker.setValue(Math.max(0, Math.min(index, values.length - 1)));
        picker.setWrapSelectorWheel(isLoop);
    }

    private void updateHour() {
        int first = firstHour();
        int last = lastHour();
        String[] values = new String[last - first + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.format(Locale.CHINA, "%02d时", first + i);
        }
        // The current hour is kept when the day allows it, otherwise pulled to the nearest end;
        // e.g. moving to the start day of a 14:30 start while 09 was chosen gives 14, index 0, and
        // ten labels from 14时 to 23时.
        int hour = Math.max(first, Math.min(last, selectedCalendar.get(Calendar.HOUR_OF_DAY)));
        selectedCalendar.set(Calendar.HOUR_OF_DAY, hour);
        setValues(hourPicker, values, hour - first);
        // Called after the hour is fixed, since the minute range depends on it.
        updateMinute();
    }

    private void updateMinute() {
        int first = firstMinute();
        int last = lastMinute();
        String[] values = new String[last - first + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = String.format(Locale.CHINA, "%02d分", first + i);
        }
        // Same clamping for minutes; in the start hour of a 14:30 start, a chosen 10 becomes 30
        // and the wheel lists 30分 to 59分.
        int minute = Math.max(first, Math.min(last, selectedCalendar.get(Calendar.MINUTE)));
        selectedCalendar.set(Calendar.MINUTE, minute);
        setValues(minutePicker, values, minute - first);
    }

    /**
     * Opens the dialog with time ("yyyy-MM-dd HH:mm") selected, moved into the allowed range.
     */
    public void show(String time) {
        Calendar calendar = parse(time);
        // A time outside the range is replaced by the nearest bound.
        if (calendar.before(startCalendar)) {
            calendar = (Calendar) startCalendar.clone();
        } else if (calendar.after(endCalendar)) {
            calendar = (Calendar) endCalendar.clone();
        }
        selectedCalendar = calendar;
        String[] values = new String[days.size()];
        int index = 0;
        SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日 E", Locale.CHINA);
        for (int i = 0; i < values.length; i++) {
            values[i] = dayFormat.format(days.get(i).getTime());
            if (sameDay(days.get(i), selectedCalendar)) {
                index = i;
            }
        }
        setValues(dayPicker, values, index);
        updateHour();
        // Hidden wheels keep their values; selectedCalendar still holds the time set above.
        hourPicker.setVisibility(showSpecificTime ? View.VISIBLE : View.GONE);
        minutePicker.setVisibility(showSpecificTime ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    /**
     * Whether the hour and minute wheels are shown; when hidden, the time of day is kept as it is.
     */
    public void showSpecificTime(boolean show) {
        // Takes effect at the next show, which sets the wheel visibility.
        showSpecificTime = show;
    }

    /**
     * Whether the wheels wrap around at their ends.
     */
    public void setIsLoop(boolean isLoop) {
        // Takes effect the next time setValues fills a wheel, that is at the next show or wheel
        // change.
        this.isLoop = isLoop;
    }
}

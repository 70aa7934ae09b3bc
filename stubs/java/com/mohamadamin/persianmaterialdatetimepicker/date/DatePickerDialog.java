/*
 * Stand-in for the Persian date picker library's DatePickerDialog, which no registry serves: a
 * small working picker (year, month and day wheels of the Persian calendar, as android.icu counts
 * it) that hands the picked date to the listener, with only the members the app calls.
 */
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Typeface;
import android.icu.text.DateFormatSymbols;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        /** monthOfYear is zero-based. */
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    /**
     * The chosen date is kept only in these fields and is not saved with the instance state,
     * unlike the library, which stores the selected year, month and day in onSaveInstanceState and
     * restores them when the dialog is recreated.
     */
    private int year, month, day;
    private boolean themeDark;
    private String typefaceName;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    /** The name of a font in the app's assets, fonts/NAME.ttf. */
    public void setTypeface(String typefaceName) {
        this.typefaceName = typefaceName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        Calendar calendar = Calendar.getInstance(PersianCalendar.PERSIAN);
        final NumberPicker yearPicker = wheel(context, year - 100, year + 20, year);
        final NumberPicker monthPicker = wheel(context, 0, 11, month);
        monthPicker.setDisplayedValues(new DateFormatSymbols(calendar, PersianCalendar.PERSIAN).getMonths());
        final NumberPicker dayPicker = wheel(context, 1, 31, day);
        NumberPicker.OnValueChangeListener daysOfMonth = (picker, oldValue, newValue) -> {
            calendar.clear();
            calendar.set(yearPicker.getValue(), monthPicker.getValue(), 1);
            dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        };
        yearPicker.setOnValueChangedListener(daysOfMonth);
        monthPicker.setOnValueChangedListener(daysOfMonth);
        daysOfMonth.onValueChange(null, 0, 0);

        LinearLayout wheels = new LinearLayout(context);
        wheels.addView(yearPicker, new LinearLayout.LayoutParams(0, -2, 1));
        wheels.addView(monthPicker, new LinearLayout.LayoutParams(0, -2, 1));
        wheels.addView(dayPicker, new LinearLayout.LayoutParams(0, -2, 1));

        TextView title = new TextView(context);
        title.setText("انتخاب تاریخ");
        title.setTextSize(18);
        title.setPadding(32, 32, 32, 16);
        if (typefaceName != null)
            title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceName + ".ttf"));

        return new AlertDialog.Builder(context, themeDark ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : 0)
                .setCustomTitle(title)
                .setView(wheels)
                .setPositiveButton("تایید", (dialog, which) ->
                        listener.onDateSet(this, yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue()))
                .setNegativeButton("انصراف", null)
                .create();
    }

    private static NumberPicker wheel(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }
}

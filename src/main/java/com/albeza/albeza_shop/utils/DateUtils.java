/*
 * Formats the current date, and wires a TextView to date and time dialogs that write the chosen
 * value back as text in the fixed patterns FORMAT_YMD or FORMAT_YMD_HM.
 */
package com.albeza.albeza_shop.utils;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具: 当前日期文本、日期时间选择
 */
public class DateUtils {

    public static final String FORMAT_YMD = "yyyy-MM-dd";
    public static final String FORMAT_YMD_HM = "yyyy-MM-dd HH:mm";

    /**
     * 当前日期的 format 格式文本
     */
    public static String getCurDateStr(String format) {
        // Uses the device's current time zone, with Locale.CHINA fixing the digits and names in
        // the output.
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date());
    }

    /**
     * 点击 textView 时弹出选择框, 选好后把结果写进 textView
     *
     * @param type 0 只选日期(yyyy-MM-dd), 2 选日期和时间(yyyy-MM-dd HH:mm)
     */
    public static void newDateTimePicker(final Context context, final TextView textView, final int type) {
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Calendar on each click starts every dialog at the current date and time,
                // not at the text already shown.
                final Calendar calendar = Calendar.getInstance();
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // month is zero-based both here and in the picker, so it passes straight
                        // through; the hour and minute keep the time of the click.
                        calendar.set(year, month, dayOfMonth);
                        // Any type other than 2, not only 0, stops after the date. Cancelling a
                        // dialog leaves the text unchanged.
                        if (type != 2) {
                            textView.setText(new SimpleDateFormat(FORMAT_YMD, Locale.CHINA).format(calendar.getTime()));
                            return;
                        }
                        new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                                calendar.set(Calendar.MINUTE, minute);
                                textView.setText(new SimpleDateFormat(FORMAT_YMD_HM, Locale.CHINA).format(calendar.getTime()));
                            }
                        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
}

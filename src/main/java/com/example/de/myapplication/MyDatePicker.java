/*
 * Builds and shows the dialog inside the constructor, so each pick needs a new instance. The
 * picker starts at the date parsed from initDateTime, and the time part of that string is not
 * used. Because the dialog is not cancelable, only its two buttons close it.
 */
package com.example.de.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Bottom-anchored, screen-wide dialog with a DatePicker; OK reports the chosen date as
 * "yyyy年MM月dd日" through ResultHandler, cancel reports nothing.
 */
public class MyDatePicker {
    private Dialog datePickerDialog;
    private DatePicker mdatePicker;
    private Context context;
    private ResultHandler handler;
    private TextView mdate_ok,mdate_cancle;
    private String initDateTime;

    /**
     * initDateTime is "yyyy年MM月dd日    HH:mm"; construction shows the dialog at once.
     */
    public MyDatePicker(Context mContext, ResultHandler resultHandler,String initDateTime) {
        this.context = mContext;
        this.handler = resultHandler;
        this.initDateTime=initDateTime;
        this.initDialog();
    }

    private void initDialog() {
        datePickerDialog = new Dialog(context, R.style.mytime_dialog);
        // Back and outside touches cannot close it, so the caller hears either a date from OK or
        // nothing from cancel.
        datePickerDialog.setCancelable(false);
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setContentView(R.layout.dialog_date);                             //加载datepicker页面

        final Window window = datePickerDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);                                              //底部显示
        window.setWindowAnimations(R.style.mytime_dialog);

        WindowManager windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        // The width is set through the window attributes after setContentView; on a screen 1080
        // pixels wide the dialog is 1080 pixels wide.
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = dm.widthPixels;                                                       //宽度赋为屏幕宽度
        window.setAttributes(params);

        mdatePicker = (DatePicker) datePickerDialog.findViewById(R.id.datePicker);
        mdate_ok = (TextView) datePickerDialog.findViewById(R.id.date_ok);
        mdate_cancle = (TextView) datePickerDialog.findViewById(R.id.date_cancle);
        mdate_cancle.setOnClickListener(new View.OnClickListener() {                            //取消按钮事件
            @Override
            public void onClick(View v) {
                datePickerDialog.dismiss();
            }
        });
        mdate_ok.setOnClickListener(new View.OnClickListener() {                              //确定按钮事件
            @Override
            public void onClick(View v) {
                // Starts from now, so today's hour and minute stay in the Calendar but the
                // date-only format drops them. Months are zero-based in both DatePicker and
                // Calendar: updateDate(2031, 1, 3) yields "2031年02月03日".
                Calendar c = Calendar.getInstance();
                c.set(mdatePicker.getYear(), mdatePicker.getMonth(), mdatePicker.getDayOfMonth());
                handler.handle(new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime()));
                datePickerDialog.dismiss();
            }
        });
        // If parsing fails, for example on null, the stack trace is printed and the picker opens
        // on today's date.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy年MM月dd日    HH:mm").parse(initDateTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mdatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    public interface ResultHandler {   //回调接口，重写handle方法，即可获得用户选择的日期
        public void handle(String time);
    }
}

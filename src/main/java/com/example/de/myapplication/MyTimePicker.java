/*
 * Opens a bottom-anchored, full-width dialog with a 24-hour TimePicker as soon as it is
 * constructed, and hands the chosen time back as "HH:mm" text. The constructor calls initDialog,
 * which builds the window and then calls initView, which wires the buttons, shows the dialog and
 * presets the picker through initDate. The preset is parsed from the caller's text by
 * getCalendarByInitData and splitString when that text is non-empty, and taken from the current
 * clock otherwise. OK calls ResultHandler.handle and then dismisses; cancel only dismisses.
 */
package com.example.de.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyTimePicker implements TimePicker.OnTimeChangedListener {
    private Dialog timePickerDialog;
    private TimePicker mtimePicker;
    private Context context;
    private ResultHandler handler;
    private TextView mtime_ok,mtime_cancle;
    private String initDateTime;
    private String dateTime;

    /**
     * Constructing the object shows the dialog; there is no separate show call.
     */
    public MyTimePicker(Context mContext, ResultHandler resultHandler,String initDateTime) {
        this.context = mContext;
        this.handler = resultHandler;
        this.initDateTime=initDateTime;
        this.initDialog();

    }

    private void initDialog() {
        if (timePickerDialog==null) {
            timePickerDialog = new Dialog(context, R.style.mytime_dialog);
            // With cancelling off, the back key does not close the dialog, so the two buttons are
            // the way out.
            timePickerDialog.setCancelable(false);
            // FEATURE_NO_TITLE must be requested before setContentView or the window rejects it.
            timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            timePickerDialog.setContentView(R.layout.dialog_time);                             //加载timepicker页面

            final Window window = timePickerDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);                                              //调节时钟位置，底部显示
            window.setWindowAnimations(R.style.mytime_dialog);                         //在style中设置动画

            WindowManager windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);                                  //获取屏幕的宽高

            WindowManager.LayoutParams params = window.getAttributes();
            // Only the width changes, to the screen's pixel width, so the bottom-gravity dialog
            // spans edge to edge.
            params.width = dm.widthPixels;                                                       //timepicker宽度赋为屏幕宽度
            window.setAttributes(params);
        }
        this.initView();   //如果已经初始化了，那么直接加载界面，否则要先初始化
    }

    private void initView() {
        mtimePicker = (TimePicker) this.timePickerDialog.findViewById(R.id.timePicker);
        mtime_ok = (TextView) timePickerDialog.findViewById(R.id.time_ok);
        mtime_cancle=(TextView)timePickerDialog.findViewById(R.id.time_cancle);

        mtime_cancle.setOnClickListener(new View.OnClickListener(){                            //取消按钮事件

            @Override
            public void onClick(View v) {
                     timePickerDialog.dismiss();
            }
        });

        mtime_ok.setOnClickListener(new View.OnClickListener() {                              //确定按钮事件
            @Override
            public void onClick(View v) {
                Calendar c = Calendar.getInstance();
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                // The zeroed date parts don't matter, since the "HH:mm" pattern prints only hour
                // and minute: hour 9 and minute 5 give "09:05".
                c.set(0,0,0,mtimePicker.getCurrentHour(),mtimePicker.getCurrentMinute());
                dateTime = format.format(c.getTime());
                if (null==dateTime){
                    timePickerDialog.dismiss();
                }else {
                    handler.handle(dateTime);
                    timePickerDialog.dismiss();
                }
            }
        });

        mtimePicker.setIs24HourView(true);                                                     //设置timepicker是否为24小时制

        timePickerDialog.show();

        this.initDate(mtimePicker);                                                      //dialog的初始时间，当前时间。。。
    }
    public void initDate(TimePicker timePicker) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from zero, so the month in the stored text is one below the
        // calendar month; only the calendar's hour and minute reach the picker.
        if (initDateTime==null||"".equals(initDateTime)){
            initDateTime= calendar.get(Calendar.YEAR)+"年"//获取当前年月日
                    +calendar.get(Calendar.MONTH)+"月"
                    +calendar.get(Calendar.DAY_OF_MONTH)+"日"
                    +" "+calendar.get(Calendar.HOUR_OF_DAY)+":"
                    +calendar.get(Calendar.MINUTE);
        }else {
            calendar = this.getCalendarByInitData(initDateTime);  //初始日期为用户传入的日期作为默认日期
        }
        mtimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mtimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
    }

    @Override
    public void onTimeChanged(TimePicker timePicker, int h, int m) {
    }

    public interface ResultHandler {   //回调接口，重写handle方法，即可获得用户选择的时间
        public void handle(String time);
    }

    /**
     * Hour is the trimmed text before the first colon and minute is the trimmed text after it, so
     * " 08 : 30" gives 8 and 30. "08:30:15" leaves "30:15" as the minute, and text without a colon
     * leaves both parts empty; either case makes Integer.valueOf throw NumberFormatException.
     */
    public Calendar getCalendarByInitData(String initDateTime) {                                           //初始日期
        Calendar calendar = Calendar.getInstance();
        String hour=splitString(initDateTime, ":","index", "front"); 									// HH:mm
        String minute=splitString(initDateTime, ":", "index", "back");
        int currentHour=Integer.valueOf(hour.trim()).intValue();
        int currentminute=Integer.valueOf(minute.trim()).intValue();
        calendar.set(0,0,0, currentHour, currentminute);
        return calendar;
    }

    /**
     * Cuts srcStr at the first ("index") or last (any other flag) match of pattern and returns the
     * part before it ("front") or after it (any other flag); ("12:45:00", ":", "last", "back")
     * gives "00". The after-part starts one character past the match, which fits one-character
     * patterns, and a missing pattern yields an empty string.
     */
    public static String splitString(String srcStr, String pattern, String indexOrLast,
                                      String frontOrBack) {
        String result = "";
        int loc = -1;
        if (indexOrLast.equalsIgnoreCase("index")) {
            loc = srcStr.indexOf(pattern); 													// 取得字符串第一次出现的位置
        } else {
            loc = srcStr.lastIndexOf(pattern); 												// 最后一个匹配串的位置
        }
        if (frontOrBack.equalsIgnoreCase("front")) {
            if (loc != -1)
                result = srcStr.substring(0, loc); 											// 截取子串
        } else {
            if (loc != -1)
                result = srcStr.substring(loc + 1, srcStr.length()); 				// 截取子串
        }
        return result;
    }
}

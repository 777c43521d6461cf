/*
 * Shows a date, weekday and time, lets the user change them through picker dialogs or reload them
 * from the phone clock, and exchanges them as byte frames with a device through
 * MyMessengerService. onCreate binds to the service, and a background thread waits for the
 * service's Messenger before asking for the service data; a callback in MyClientHandler replaces
 * mServiceData and sets the online indicator. The check button sends a query frame. The set button
 * sends a frame built from the YearNow to MinNow fields, which GetNowTime, both pickers and a
 * query reply all overwrite. bl_Check records which kind of frame was sent last, and so how the
 * next device reply is read.
 */
package com.example.de.myapplication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ClockActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mtextView_Data;
    private TextView mtextView_Week;
    private TextView mtextView_Time;
    private Button mbutton_clockBack;
    private ImageButton mimagebutton_clockchecktime;
    private ImageButton mimagebutton_clockcheck;
    private ImageButton mimagebutton_clockset;
    private ImageView mimageView_ClockOnline;
    private TextView mtextView_ClockOnline;
    /**
     * The "年", "月" and "日" markers in this pattern are what GetNowTime and the date picker
     * callback split on to get the numbers back.
     */
    private SimpleDateFormat Data = new SimpleDateFormat("yyyy年MM月dd日");
    private SimpleDateFormat Week = new SimpleDateFormat("EEEE");
    private SimpleDateFormat Time = new SimpleDateFormat("HH:mm");
    private Intent UpdataGroupIntent;
    MyTimePicker myTimePicker;
    MyDatePicker myDatePicker;
    TextView mDateTextView;
    TextView mTimeTextView;
    /**
     * Year, month, day, weekday (1 = Monday to 7 = Sunday), hour and minute that the set button
     * sends; the labels show the same values.
     */
    private int YearNow;
    private int MonthNow;
    private int DayNow;
    private int WeekNow;
    private int HourNow;
    private int MinNow;
    /**
     * True after a query frame and false after a set frame; a device reply is parsed as a time
     * only while true.
     */
    private boolean bl_Check;
    private ImageButton mimagebutton_ClockSetGroup;
    public static final String TAG = "ConnectActivity";
    private ServiceConnection mServiceConnection;
    /**
     * Written by onServiceConnected on the main thread and polled by the startup thread; volatile
     * makes the write visible to that thread.
     */
    private volatile Messenger mServerMessenger;
    private Messenger mClientMessenger;
    private Handler mClientHandler;
    private boolean mBound;
    /**
     * Replaced by the service's callback object; its connect state gates every send, and it
     * carries the outgoing bytes.
     */
    private ServiceData mServiceData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        mServiceConnection = new MyServiceConnection();
        mClientHandler = new MyClientHandler();
        mClientMessenger = new Messenger(mClientHandler);
        mServiceData = new ServiceData();
        // The fields start null, so each lookup runs once per activity instance.
        if(mtextView_Week == null)
        {
            mtextView_Week = (TextView)findViewById(R.id.textView_Week);
        }
        if(mtextView_Time == null)
        {
            mtextView_Time = (TextView)findViewById(R.id.textView_Time);
            mtextView_Time.setOnClickListener(this);
        }
        if(mtextView_Data == null)
        {
            mtextView_Data = (TextView)findViewById(R.id.textView_Data);
            mtextView_Data.setOnClickListener(this);
        }
        if(mbutton_clockBack == null)
        {
            mbutton_clockBack = (Button)findViewById(R.id.button_ClockBack);
            mbutton_clockBack.setOnClickListener(this);
        }
        if(mimagebutton_clockchecktime == null)
        {
            mimagebutton_clockchecktime  = (ImageButton)findViewById(R.id.imagebutton_ClockCheckTime);
            mimagebutton_clockchecktime.setOnClickListener(this);
        }
        if(mimagebutton_clockcheck == null)
        {
            mimagebutton_clockcheck  = (ImageButton)findViewById(R.id.imagebutton_ClockCheck);
            mimagebutton_clockcheck.setOnClickListener(this);
        }
        if(mimagebutton_clockset == null)
        {
            mimagebutton_clockset  = (ImageButton)findViewById(R.id.imagebutton_ClockSet);
            mimagebutton_clockset.setOnClickListener(this);
        }
        if(mimageView_ClockOnline == null)
        {
            mimageView_ClockOnline  = (ImageView)findViewById(R.id.imageView_ClockOnline);
        }
        if(mtextView_ClockOnline == null)
        {
            mtextView_ClockOnline  = (TextView)findViewById(R.id.textView_ClockOnline);
        }
        GetNowTime();

        Intent mIntent = new Intent(this, MyMessengerService.class);
        // Keeps the bind result so executeUnbindService only unbinds a registered binding.
        mBound = bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        Log.w(TAG, "bindService");
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                Message msgC = new Message();
                msgC.what = MyMessengerService.MSG_FROM_CLIENT_CHECKSERVICEDATA;
                msgC.replyTo = mClientMessenger;
                try {
                    // Polls every 100 ms until onServiceConnected sets the Messenger; until then
                    // nothing can be sent to the service.
                    while (mServerMessenger == null) {
                        try { Thread.sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
                    }
                    // replyTo lets the service answer through mClientHandler, whose callback case
                    // updates mServiceData and the online indicator.
                    mServerMessenger.send(msgC);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.textView_Data: {
                initMyDatePicker(mtextView_Data);
                break;
            }
            case R.id.textView_Time: {
                initMyTimePicker(mtextView_Time);
                break;
            }
            case R.id.imagebutton_ClockCheckTime: {
                GetNowTime();
                break;
            }
            case R.id.button_ClockBack:
            {
                super.finish();
                break;
            }
            case R.id.imagebutton_ClockCheck:
            {
                byte PSend[] = new byte[5];
                PSend[0] = (byte)0xAA;
                // Integer.parseInt throws on a non-numeric address; the byte cast keeps only the
                // low 8 bits, so "300" becomes 44.
                PSend[1] = (byte) Integer.parseInt(mServiceData.DeviceAddress);
                PSend[2] = (byte)0xBB;
                PSend[3] = 84;//T
                PSend[4] = 71;//G
                SendDatatoDevice(PSend);
                // Set even when SendDatatoDevice drops the frame while offline; replies are
                // handled later on the main thread, so setting it after the send is still in time.
                bl_Check = true;
                break;
            }
            case R.id.imagebutton_ClockSet:
            {
                int BWYear_H,BWYear_L;
                // Packs the year as BCD digits: for 2024 the high byte is 0x20 and the low byte
                // 0x24.
                BWYear_H = (YearNow/1000)<<4|((YearNow%1000)/100);
                BWYear_L = ((YearNow%100)/10)<<4|((YearNow%100)%10);

                byte PSend[] = new byte[14];
                PSend[0] = (byte)0xAA;
                PSend[1] = (byte) Integer.parseInt(mServiceData.DeviceAddress);
                PSend[2] = (byte)0xBB;
                PSend[3] = 84;//T
                PSend[4] = 83;//S
                // Each field is one BCD byte, so 9 becomes 0x09 and 45 becomes 0x45; seconds are
                // always sent as 0 and the year's high byte goes last.
                PSend[5] = (byte)BWYear_L;
                PSend[6] = (byte)ConvertNum(MonthNow);
                PSend[7] = (byte)ConvertNum(DayNow);
                PSend[8] = (byte)ConvertNum(WeekNow);
                PSend[9] = (byte)ConvertNum(HourNow);
                PSend[10] = (byte)ConvertNum(MinNow);
                PSend[11] = (byte)ConvertNum(0);
                PSend[12] = (byte)BWYear_H;
                // XOR checksum over bytes 5 to 12. Bytes are sign-extended to int here, but the
                // cast back to byte keeps only the low 8 bits, which equal an XOR of the raw
                // bytes.
                int num = PSend[5];
                for(int cnt=6;cnt<13;cnt++)
                {
                    num ^= PSend[cnt];
                }
                PSend[13] = (byte)num;
                SendDatatoDevice(PSend);
                bl_Check = false;
                break;
            }
        }
    }
    private void SendDatatoDevice(byte senddata[])
    {
        //在线才可以发消息 (1 = connected)
        if(mServiceData.NowModeConnectState != mServiceData.CONNECTED)
        {
            //未连接
            Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT).show();
            return ;
        }
        // The frame travels inside mServiceData, the object last received from the service, so it
        // is sent together with that object's state fields.
        mServiceData.SendCurrentData = senddata;
        Message msg = new Message();
        msg.what = MyMessengerService.MSG_FROM_CLIENT_SENDDATA;
        msg.obj = mServiceData;
        msg.replyTo = mClientMessenger;
        try {
            mServerMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    private void GetNowTime()
    {
        Calendar cal = Calendar.getInstance();
        // All three strings come from one Calendar reading, so date and time cannot straddle a
        // minute change.
        String textView_DataStr = Data.format(cal.getTime());
        String textView_WeekStr = Week.format(cal.getTime());
        String textView_TimeStr = Time.format(cal.getTime());
        mtextView_Data.setText(textView_DataStr);
        mtextView_Week.setText(textView_WeekStr);
        mtextView_Time.setText(textView_TimeStr);
        // Parses the label back: "2024年03月05日" gives "2024", then "03月05日", "03", "05日" and "05";
        // "09:07" gives hour 9 and minute 7.
        String yearStr = splitString(textView_DataStr,"年","index","front");
        String afterYearStr = splitString(textView_DataStr,"年","index","back");
        String monthStr = splitString(afterYearStr,"月","index","front");
        String afterMonthStr = splitString(afterYearStr,"月","index","back");
        String dayStr = splitString(afterMonthStr,"日","index","front");
        String hourStr = splitString(textView_TimeStr,":","index","front");
        String minuteStr = splitString(textView_TimeStr,":","index","back");
        YearNow = Integer.parseInt(yearStr);
        MonthNow = Integer.parseInt(monthStr);
        DayNow = Integer.parseInt(dayStr);
        // The weekday is computed from the numbers instead of read from the weekday label, whose
        // text is a locale-formatted name.
        WeekNow = ReturnWeekDay(YearNow,MonthNow,DayNow);
        HourNow = Integer.parseInt(hourStr);
        MinNow = Integer.parseInt(minuteStr);
        // Shown on every call, including the first one from onCreate.
        Toast.makeText(this,"校时成功", Toast.LENGTH_SHORT).show();
    }
    private void initMyDatePicker(TextView textview) {
        mDateTextView = textview;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm");
        Date curDate2;
        String TimeStr = mDateTextView.getText().toString();
        // Appends a fixed time so the label matches the formatter's "date    HH:mm" pattern; the
        // formatted result passes the label's date to the picker.
        TimeStr = TimeStr + "    00:00";
        curDate2 = null;
        try {
            curDate2 = formatter.parse(TimeStr);
        } catch (Exception e1) { }
        // curDate2转换为String类型日期
        String currentDate = formatter.format(curDate2);
        myDatePicker = new MyDatePicker(this, new MyDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                mDateTextView.setText(time);
                String yearStr = splitString(time,"年","index","front");
                String afterYearStr = splitString(time,"年","index","back");
                String monthStr = splitString(afterYearStr,"月","index","front");
                String afterMonthStr = splitString(afterYearStr,"月","index","back");
                // splitString returns "" when a marker is missing, so the picked string must
                // contain 年, 月 and 日 or parseInt throws.
                String dayStr = splitString(afterMonthStr,"日","index","front");
                YearNow = Integer.parseInt(yearStr);
                MonthNow = Integer.parseInt(monthStr);
                DayNow = Integer.parseInt(dayStr);
                WeekNow = ReturnWeekDay(YearNow,MonthNow,DayNow);
                // Only the weekday label is set here; the date label already got the picked text.
                mtextView_Week.setText(ClockActivity.ReturnWeekDaytoStr(WeekNow));
            }
        }, currentDate);
    }

    private void initMyTimePicker(TextView textview) {
        mTimeTextView = textview;
        String TextStr;
        TextStr = mTimeTextView.getText().toString();
        myTimePicker = new MyTimePicker(this, new MyTimePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                mTimeTextView.setText(time);
                String hourStr = splitString(time,":","index","front");
                String minuteStr = splitString(time,":","index","back");
                // trim removes surrounding whitespace that Integer.valueOf would reject with
                // NumberFormatException.
                HourNow=Integer.valueOf(hourStr.trim());
                MinNow=Integer.valueOf(minuteStr.trim());
            }
        }, TextStr);
    }
    /**
     * Maps 1 to Monday through 7 to Sunday, matching ReturnWeekDay; any other value gives null.
     */
    public static String ReturnWeekDaytoStr(int wweek)
    {
        if(wweek == 1)
        {
            return "星期一";
        }
        else if(wweek == 2)
        {
            return "星期二";
        }
        else if(wweek == 3)
        {
            return "星期三";
        }
        else if(wweek == 4)
        {
            return "星期四";
        }
        else if(wweek == 5)
        {
            return "星期五";
        }
        else if(wweek == 6)
        {
            return "星期六";
        }
        else if(wweek == 7)
        {
            return "星期日";
        }
        else
        {
            return null;
        }
    }
    // Zeller-style weekday: 1 = Monday ... 7 = Sunday
    public static int ReturnWeekDay(int iYear, int iMonth, int iDay)
    {
        int c,y,m,d;
        // January and February count as months 13 and 14 of the previous year; the pre-decrement
        // makes both c and y come from that year.
        if(iMonth==1||iMonth==2)
        {
            c=--iYear/100;
            y=iYear%100;
            m=iMonth+12;
            d=iDay;
        }
        else
        {
            c=iYear/100;
            y=iYear%100;
            m=iMonth;
            d=iDay;
        }
        // For 5 March 2024: c=20, y=24, m=3, so 24+6+5-40+104/10+5-1 = 9, and 9%7 = 2, Tuesday.
        int iWeek = (y+y/4+c/4-2*c+26*(m+1)/10+d-1)%7;
        // Java's % keeps the sign of the dividend, so the -2*c term can leave a negative
        // remainder, which this shifts into 0..6.
        if(iWeek<0)
        {
            iWeek = iWeek + 7;
        }
        // Remainder 0 stands for Sunday and is moved to 7, so the range is 1..7.
        if(iWeek == 0)
        {
            iWeek = 7;
        }
        return iWeek;
    }
    public static String splitString(String srcStr, String pattern, String indexOrLast, String frontOrBack)
    {
        String result = "";
        int loc=-1;
        // "index" selects the first occurrence of the pattern; any other value selects the last.
        if(indexOrLast.equalsIgnoreCase("index"))
        {
            loc = srcStr.indexOf(pattern);
        }
        else
        {
            loc = srcStr.lastIndexOf(pattern);
        }
        // "front" returns the text before the match and any other value the text after it; both
        // give "" when the pattern is absent.
        if(frontOrBack.equalsIgnoreCase("front"))
        {
            if(loc != -1)
                result = srcStr.substring(0, loc);
        }
        else
        {
            // Skips one character past the match, so only a single-character pattern is cut out
            // completely; every call here uses one.
            if(loc != -1)
                result = srcStr.substring(loc+1, srcStr.length());
        }
        return result;
    }
    // int -> BCD (last two decimal digits)
    private int ConvertNum( int snum)
    {
        // Keeps the last two decimal digits as two BCD nibbles: 45 becomes 0x45 and 2024 becomes
        // 0x24.
        return (((snum%100)/10)<<4)|((snum%100)%10);
    }
    // BCD -> int
    private int ConvertNum16toint( byte snum)
    {
        // Masking with 0xF0 before the shift avoids sign extension of the byte: 0x59 becomes 59.
        return ((snum&0xF0)>>4)*10+(snum&0x0F);
    }
    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.w(TAG, "in MyServiceConnection onServiceConnected");
            // Setting this releases the polling thread started in onCreate.
            mServerMessenger = new Messenger(binder);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Leaves mServerMessenger and mBound as they are.
            Log.w(TAG, "in MyServiceConnection onServiceDisconnected");
        }
    }
    private class MyClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MyMessengerService.RecCurrentData: {
                    byte[] realData = (byte[]) msg.obj;
                    // A reply before any check or set button press is read as a set
                    // acknowledgment, since bl_Check starts false.
                    if(bl_Check)
                    {
                        if(realData.length<8)
                            Toast.makeText(ClockActivity.this,"接收数据错误", Toast.LENGTH_SHORT).show();
                        else {
                            // Layout read here: byte 0 year low, 1 month, 2 day, 4 hour, 5 minute,
                            // 6 second, 7 year high, each BCD; byte 3 is skipped and the weekday
                            // is recomputed. For byte 7 = 0x20 and byte 0 = 0x24 the year is 2024.
                            YearNow = ConvertNum16toint(realData[7])*100 + ConvertNum16toint(realData[0]);
                            MonthNow = ConvertNum16toint(realData[1]);
                            DayNow = ConvertNum16toint(realData[2]);
                            WeekNow = ReturnWeekDay(YearNow, MonthNow, DayNow);
                            mtextView_Week.setText(ClockActivity.ReturnWeekDaytoStr(WeekNow));
                            HourNow = ConvertNum16toint(realData[4]);
                            MinNow = ConvertNum16toint(realData[5]);
                            int Second = ConvertNum16toint(realData[6]);
                            Calendar calendar = Calendar.getInstance();
                            // Calendar months are zero-based, hence MonthNow-1.
                            calendar.set(YearNow,MonthNow-1,DayNow);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                            mtextView_Data.setText(sdf.format(calendar.getTime()));
                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat Time = new SimpleDateFormat("HH:mm");
                            // Only hour and minute matter, because the formatter prints just
                            // HH:mm.
                            cal.set(0,0,0,HourNow,MinNow);
                            mtextView_Time.setText(Time.format(cal.getTime()));
                            Toast.makeText(ClockActivity.this,"查询成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        // A first byte equal to 0x1B is taken as success; any other value shows
                        // the failure message.
                        if(realData[0] == 0x1B){
                            Toast.makeText(ClockActivity.this,"更新成功", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            Toast.makeText(ClockActivity.this,"更新失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                case MyMessengerService.MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK: {
                    // Replaces the whole object, so SendDatatoDevice checks the state carried by
                    // this latest callback.
                    mServiceData = (ServiceData) msg.obj;
                    // 1 = connected
                    if(mServiceData.NowModeConnectState == mServiceData.CONNECTED)
                    {
                        mimageView_ClockOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.online));
                        mtextView_ClockOnline.setTextColor(Color.GREEN);
                        mtextView_ClockOnline.setText("在线");

                    }
                    else
                    {
                        mimageView_ClockOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.offline));
                        mtextView_ClockOnline.setTextColor(Color.BLACK);
                        mtextView_ClockOnline.setText("离线");
                    }
                    break;
                }
            }
        }
    }
    private void executeUnbindService() {
        // mBound is what bindService returned; the binding stays registered until this unbind,
        // even before onServiceConnected or after a disconnect. An unbind without it would throw.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "in onDestroy");
        // Unbinds after the base class teardown, releasing the service binding together with the
        // activity.
        executeUnbindService();
    }

}

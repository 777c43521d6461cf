/*
 * Provides a screen for reading and changing a dot-matrix display device's settings: font size,
 * eight daily time slots each with a brightness level from 0 to 7, which weekdays are active, and
 * an over-temperature limit, plus a readout of the device's current temperature. onCreate binds to
 * MyMessengerService and exchanges Message objects with it through a pair of Messengers, and
 * MyClientHandler receives every reply on the main thread. The Query and Set buttons each start a
 * worker thread that sends one command packet at a time through SendDatatoDevice. Before each send
 * the thread sets RecNowFlag to name the expected reply, then polls waitingrec, which the handler
 * sets to 1 once it has processed that reply. The fields ZLum, ZLWeekWork, ZXWordSizeMode,
 * SetOverTempMode and OverTempValue mirror the widgets: widget listeners write them, packets are
 * built from them, and query replies overwrite them and redraw the widgets.
 */
package com.example.de.myapplication;

import android.app.Activity;
import android.content.ComponentName;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implementing both listener interfaces lets a single onClick and a single onProgressChanged serve
 * every button, time label, radio button and brightness bar, with each dispatching on the view id.
 */
public class DisplayControlActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

    private Button   mbutton_dispalycontrolBack;
    private ImageButton   mimagebutton_dispalycontrolCheck;                  //查询
    private ImageButton   mimagebutton_dispalycontrolSet;                            //设置
    private ImageButton   mimagebutton_dispalycontrolSetGroup;                   //组控制

    /**
     * Bar ctrgN and its label show the brightness level of slot N-1 in ZLum. Both are written by
     * SetAllSeekBar when data arrives and by onseekProgressTouch when the user drags the bar.
     */
    private SeekBar mseekBar_ctrg8;                                                   //时间段亮度条
    private TextView mtextView_ctrg8;                                                 //时间段亮度显示
    private SeekBar mseekBar_ctrg7;                                                   //时间段亮度条
    private TextView mtextView_ctrg7;                                                 //时间段亮度显示
    private SeekBar mseekBar_ctrg6;                                                   //时间段亮度条
    private TextView mtextView_ctrg6;                                                 //时间段亮度显示
    private SeekBar mseekBar_ctrg5;                                                   //时间段亮度条
    private TextView mtextView_ctrg5;                                                 //时间段亮度显示
    private SeekBar mseekBar_ctrg4;                                                   //时间段亮度条
    private TextView mtextView_ctrg4;                                                 //时间段亮度显示
    private SeekBar mseekBar_ctrg3;                                                   //时间段亮度条
    private TextView mtextView_ctrg3;                                                 //时间段亮度显示
    private SeekBar mseekBar_ctrg2;                                                   //时间段亮度条
    private TextView mtextView_ctrg2;                                                 //时间段亮度显示
    private SeekBar mseekBar_ctrg1;                                                   //时间段亮度条
    private TextView mtextView_ctrg1;                                                 //时间段亮度显示

    /**
     * Time label N shows slot N-1's hour and minute as HH:mm, and tapping it opens a time picker
     * through initMyTimePicker. Labels 1 and 8 are disabled in onCreate, so those two slots cannot
     * be edited.
     */
    private TextView mtextView_Timectrg1;
    private TextView mtextView_Timectrg2;
    private TextView mtextView_Timectrg3;
    private TextView mtextView_Timectrg4;
    private TextView mtextView_Timectrg5;
    private TextView mtextView_Timectrg6;
    private TextView mtextView_Timectrg7;
    private TextView mtextView_Timectrg8;

    private RadioButton mradioButton_DisplayControlSize16;                 //点阵为16模式
    private RadioButton mradioButton_DisplayControlSize24;                 //点阵为24模式
    private RadioButton mradioButton_DisplayControlSize32;                 //点阵为32模式

    /**
     * Check boxes DspCtrz1 to DspCtrz7 correspond to ZLWeekWork[0] to ZLWeekWork[6], running from
     * Sunday to Saturday.
     */
    private CheckBox mcheckBox_DspCtrz1;                                             //周日
    private CheckBox mcheckBox_DspCtrz2;                                             //周一
    private CheckBox mcheckBox_DspCtrz3;                                             //周二
    private CheckBox mcheckBox_DspCtrz4;                                             //周三
    private CheckBox mcheckBox_DspCtrz5;                                             //周四
    private CheckBox mcheckBox_DspCtrz6;                                             //周五
    private CheckBox mcheckBox_DspCtrz7;                                             //周六

    private CheckBox mcheckBox_DispControl;                                                //高温控制使能

    private Spinner mspinner_OverTemp;                                              //温度上限

    private EditText meditText_TempNow;                                              //实时温度显示

    private ImageView mimageView_ControlOnline;                                      //在线图标
    private TextView mtextView_ControlOnline;                                        //在线文字

    /**
     * Holds 0x10, 0x18 or 0x20 (16, 24 or 32). The radio buttons set it, a size query reply
     * overwrites it, and the size-set packet carries it twice.
     */
    byte ZXWordSizeMode = 32;                      //16,24,32点阵模式
    /**
     * Eight time slots, each stored as {hour, minute, brightness level}. The Set packet sends them
     * row by row as 24 bytes, and the time-slot query reply is read back in the same order.
     */
    byte[][] ZLum = new byte[8][3];
    /**
     * One byte per weekday, index 0 for Sunday through index 6 for Saturday. 0x01 means active and
     * 0x00 means inactive, and SetWeekDisplay treats any value other than 0x01 as inactive.
     */
    byte[] ZLWeekWork= new byte[7];
    /**
     * Written as 0x01 or 0x00 by the over-temperature check box and sent as byte 5 of the
     * temperature-limit packet.
     */
    byte SetOverTempMode = 0x00;                          //温度控制使能
    /**
     * Always set as spinner position + 60, so it stays within 60..99. The initial value of 60
     * matches the spinner's starting position 0.
     */
    byte OverTempValue = 60;                              //温度超限制

    private ServiceConnection mServiceConnection = new MyServiceConnection();

    //定义这个成员变量messenger表示客户端，设置其接收服务器回复消息的handler
    private Handler mClientHandler = new MyClientHandler();
    /**
     * Marked volatile because onServiceConnected writes it on the main thread while the startup
     * thread and the worker threads read it.
     */
    private volatile Messenger mServerMessenger;
    /**
     * Passed as replyTo with every request, so the service's answers are delivered to
     * MyClientHandler.
     */
    private Messenger mClientMessenger = new Messenger(mClientHandler);
    /**
     * Replaced by the object the service returns in MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK.
     * Connection checks read NowModeConnectState from it, packets read DeviceAddress from it, and
     * SendDatatoDevice puts the outgoing bytes into it.
     */
    private ServiceData mServiceData = new ServiceData();
    private boolean mBound;

    /**
     * Written by a worker thread just before each send and read by MyClientHandler to decide how
     * to parse the next RecCurrentData reply. Query codes are 0 to 4 and set codes are 5 to 9.
     */
    private volatile int RecNowFlag;
    private final int RECTEXTSIZE = 0;
    private final int RECOVERTEMP = 1;
    private final int RECTEMPNOW = 2;
    private final int RECDSPTIME = 3;
    private final int RECDSPWEEK = 4;

    private final int RECTEXTSIZESET = 5;
    private final int RECOVERTEMPSET = 6;
    private final int RECTEMPNOWSET = 7;
    private final int RECDSPTIMESET = 8;
    private final int RECDSPWEEKSET = 9;
    /**
     * Assigned when a wait times out, so that a reply arriving later matches none of the query or
     * set branches.
     */
    private final int RECNULL = 100;


    /**
     * A handshake flag: a worker thread clears it before a send, and the handler sets it to 1
     * after processing the matching reply, which ends the worker's polling loop.
     */
    private volatile int waitingrec =0;                 //0 未收到，1 已收到
    /**
     * Counts 200 ms sleeps in the current wait. Exceeding 15 ends the wait after 16 sleeps, about
     * 3.2 s.
     */
    private int waitingrectimecount = 0;

    public static final String TAG = "ContentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated first, because every findViewById below depends on it.
        setContentView(R.layout.activity_display_control);

        // Every view field is null on a new activity instance, so each of these blocks runs once
        // and attaches its listener once.
        if (mbutton_dispalycontrolBack == null)
        {
            mbutton_dispalycontrolBack = (Button)findViewById(R.id.button_dispalycontrolBack);
            mbutton_dispalycontrolBack.setOnClickListener(this);
        }
        if (mimagebutton_dispalycontrolCheck == null)
        {
            mimagebutton_dispalycontrolCheck = (ImageButton)findViewById(R.id.imagebutton_dispalycontrolCheck);
            mimagebutton_dispalycontrolCheck.setOnClickListener(this);
        }
        if (mimagebutton_dispalycontrolSet == null)
        {
            mimagebutton_dispalycontrolSet = (ImageButton)findViewById(R.id.imagebutton_dispalycontrolSet);
            mimagebutton_dispalycontrolSet.setOnClickListener(this);
        }
        if (mseekBar_ctrg1 == null)
        {
            mseekBar_ctrg1 = (SeekBar)findViewById(R.id.seekBar_ctrg1);
            mseekBar_ctrg1.setOnSeekBarChangeListener(this);
        }
        if (mtextView_ctrg1 == null)
        {
            mtextView_ctrg1 = (TextView)findViewById(R.id.textView_ctrg1);
        }

        if (mseekBar_ctrg2 == null)
        {
            mseekBar_ctrg2 = (SeekBar)findViewById(R.id.seekBar_ctrg2);
            mseekBar_ctrg2.setOnSeekBarChangeListener(this);
        }
        if (mtextView_ctrg2 == null)
        {
            mtextView_ctrg2 = (TextView)findViewById(R.id.textView_ctrg2);
        }

        if (mseekBar_ctrg3 == null)
        {
            mseekBar_ctrg3 = (SeekBar)findViewById(R.id.seekBar_ctrg3);
            mseekBar_ctrg3.setOnSeekBarChangeListener(this);
        }
        if (mtextView_ctrg3 == null)
        {
            mtextView_ctrg3 = (TextView)findViewById(R.id.textView_ctrg3);
        }

        if (mseekBar_ctrg4 == null)
        {
            mseekBar_ctrg4 = (SeekBar)findViewById(R.id.seekBar_ctrg4);
            mseekBar_ctrg4.setOnSeekBarChangeListener(this);
        }
        if (mtextView_ctrg4 == null)
        {
            mtextView_ctrg4 = (TextView)findViewById(R.id.textView_ctrg4);
        }

        if (mseekBar_ctrg5 == null)
        {
            mseekBar_ctrg5 = (SeekBar)findViewById(R.id.seekBar_ctrg5);
            mseekBar_ctrg5.setOnSeekBarChangeListener(this);
        }
        if (mtextView_ctrg5 == null)
        {
            mtextView_ctrg5 = (TextView)findViewById(R.id.textView_ctrg5);
        }

        if (mseekBar_ctrg6 == null)
        {
            mseekBar_ctrg6 = (SeekBar)findViewById(R.id.seekBar_ctrg6);
            mseekBar_ctrg6.setOnSeekBarChangeListener(this);
        }
        if (mtextView_ctrg6 == null)
        {
            mtextView_ctrg6 = (TextView)findViewById(R.id.textView_ctrg6);
        }

        if (mseekBar_ctrg7 == null)
        {
            mseekBar_ctrg7 = (SeekBar)findViewById(R.id.seekBar_ctrg7);
            mseekBar_ctrg7.setOnSeekBarChangeListener(this);
        }
        if (mtextView_ctrg7 == null)
        {
            mtextView_ctrg7 = (TextView)findViewById(R.id.textView_ctrg7);
        }

        if (mseekBar_ctrg8 == null)
        {
            mseekBar_ctrg8 = (SeekBar)findViewById(R.id.seekBar_ctrg8);
            mseekBar_ctrg8.setOnSeekBarChangeListener(this);
        }
        if (mtextView_ctrg8 == null)
        {
            mtextView_ctrg8 = (TextView)findViewById(R.id.textView_ctrg8);
        }

        if (mtextView_Timectrg1 == null)
        {
            mtextView_Timectrg1 = (TextView)findViewById(R.id.textView_Timectrg1);
            mtextView_Timectrg1.setOnClickListener(this);
        }
        if (mtextView_Timectrg2 == null)
        {
            mtextView_Timectrg2 = (TextView)findViewById(R.id.textView_Timectrg2);
            mtextView_Timectrg2.setOnClickListener(this);
        }
        if (mtextView_Timectrg3 == null)
        {
            mtextView_Timectrg3 = (TextView)findViewById(R.id.textView_Timectrg3);
            mtextView_Timectrg3.setOnClickListener(this);
        }
        if (mtextView_Timectrg4 == null)
        {
            mtextView_Timectrg4 = (TextView)findViewById(R.id.textView_Timectrg4);
            mtextView_Timectrg4.setOnClickListener(this);
        }
        if (mtextView_Timectrg5 == null)
        {
            mtextView_Timectrg5 = (TextView)findViewById(R.id.textView_Timectrg5);
            mtextView_Timectrg5.setOnClickListener(this);
        }
        if (mtextView_Timectrg6 == null)
        {
            mtextView_Timectrg6 = (TextView)findViewById(R.id.textView_Timectrg6);
            mtextView_Timectrg6.setOnClickListener(this);
        }
        if (mtextView_Timectrg7 == null)
        {
            mtextView_Timectrg7 = (TextView)findViewById(R.id.textView_Timectrg7);
            mtextView_Timectrg7.setOnClickListener(this);
        }
        if (mtextView_Timectrg8 == null)
        {
            mtextView_Timectrg8 = (TextView)findViewById(R.id.textView_Timectrg8);
            mtextView_Timectrg8.setOnClickListener(this);
        }

        if (mradioButton_DisplayControlSize16 == null)
        {
            mradioButton_DisplayControlSize16 = (RadioButton)findViewById(R.id.radioButton_DisplayControlSize16);
            mradioButton_DisplayControlSize16.setOnClickListener(this);
        }
        if (mradioButton_DisplayControlSize24 == null)
        {
            mradioButton_DisplayControlSize24 = (RadioButton)findViewById(R.id.radioButton_DisplayControlSize24);
            mradioButton_DisplayControlSize24.setOnClickListener(this);
        }
        if (mradioButton_DisplayControlSize32 == null)
        {
            mradioButton_DisplayControlSize32 = (RadioButton)findViewById(R.id.radioButton_DisplayControlSize32);
            mradioButton_DisplayControlSize32.setOnClickListener(this);
        }
        // This choice is only temporary: further down onCreate switches the selection to 32 so
        // that it matches ZXWordSizeMode.
        mradioButton_DisplayControlSize16.setChecked(true);

        if (mcheckBox_DspCtrz1 == null) {            //Sunday
            mcheckBox_DspCtrz1 = (CheckBox) findViewById(R.id.checkBox_DspCtrz1);
            mcheckBox_DspCtrz1.setOnCheckedChangeListener(listener);
         }
        if (mcheckBox_DspCtrz2 == null) {            //Monday
            mcheckBox_DspCtrz2 = (CheckBox) findViewById(R.id.checkBox_DspCtrz2);
            mcheckBox_DspCtrz2.setOnCheckedChangeListener(listener);
        }
        if (mcheckBox_DspCtrz3 == null) {            //Tuesday
            mcheckBox_DspCtrz3 = (CheckBox) findViewById(R.id.checkBox_DspCtrz3);
            mcheckBox_DspCtrz3.setOnCheckedChangeListener(listener);
        }
        if (mcheckBox_DspCtrz4 == null) {            //Wednesday
            mcheckBox_DspCtrz4 = (CheckBox) findViewById(R.id.checkBox_DspCtrz4);
            mcheckBox_DspCtrz4.setOnCheckedChangeListener(listener);
        }
        if (mcheckBox_DspCtrz5 == null) {            //Thursday
            mcheckBox_DspCtrz5 = (CheckBox) findViewById(R.id.checkBox_DspCtrz5);
            mcheckBox_DspCtrz5.setOnCheckedChangeListener(listener);
        }
        if (mcheckBox_DspCtrz6 == null) {            //Friday
            mcheckBox_DspCtrz6 = (CheckBox) findViewById(R.id.checkBox_DspCtrz6);
            mcheckBox_DspCtrz6.setOnCheckedChangeListener(listener);
        }
        if (mcheckBox_DspCtrz7 == null) {            //Saturday
            mcheckBox_DspCtrz7 = (CheckBox) findViewById(R.id.checkBox_DspCtrz7);
            mcheckBox_DspCtrz7.setOnCheckedChangeListener(listener);
        }

        if (mcheckBox_DispControl == null) {            //over temp
            mcheckBox_DispControl = (CheckBox) findViewById(R.id.checkBox_DispControl);
            // The over-temperature enable box shares the weekday listener, which tells them apart
            // by id and sets SetOverTempMode.
            mcheckBox_DispControl.setOnCheckedChangeListener(listener);
        }

        if (mspinner_OverTemp == null) {            //over temp
            mspinner_OverTemp = (Spinner) findViewById(R.id.spinner_OverTemp);

            // Builds the 40 entries "60" to "99". Position p therefore stands for p + 60 degrees;
            // for example, position 15 is 75.
            List list = new ArrayList();
            for (int degree = 60; degree < 100; degree++) {
                list.add(String.valueOf(degree));
            }
            ArrayAdapter arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            //设置样式
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //加载适配器
            mspinner_OverTemp.setAdapter(arr_adapter);
            // Position 0 ("60") agrees with the initial OverTempValue, so the field and the
            // spinner start out consistent.
            mspinner_OverTemp.setSelection(0);
            mspinner_OverTemp.setOnItemSelectedListener(sellistener);
        }

        if(meditText_TempNow == null){                                                  //实时温度
            meditText_TempNow = (EditText)findViewById(R.id.editText_TempNow);
        }
        if(mimageView_ControlOnline == null){                                            //在线图标
            mimageView_ControlOnline = (ImageView)findViewById(R.id.imageView_ControlOnline);
        }
        if(mtextView_ControlOnline == null){                                             //在线文字
            mtextView_ControlOnline = (TextView)findViewById(R.id.textView_ControlOnline);
        }

        //绑定到MessengerService
        Intent mIntent = new  Intent(this, MyMessengerService.class);
        // mBound takes bindService's return value; onServiceConnected sets it to true again later.
        // executeUnbindService relies on it to avoid unbinding when nothing is bound.
        mBound = bindService(mIntent, mServiceConnection,Activity.BIND_AUTO_CREATE);
        Log.w(TAG, "bindService");

        // These are the default slots shown before any query. For example, row 1 {0x07, 0x00,
        // 0x04} means from 07:00 at level 4, and row 7 {0x17, 0x3B, 0x07} means 23:59 at level 7.
        ZLum[0][0]= 0x00;                 //时间段一 0：00
        ZLum[0][1]= 0x00;
        ZLum[0][2]= 0x00;

        ZLum[1][0]= 0x07;                 //时间段二 7：00
        ZLum[1][1]= 0x00;
        ZLum[1][2]= 0x04;

        ZLum[2][0]= 0x08;                 //时间段三 8：00
        ZLum[2][1]= 0x00;
        ZLum[2][2]= 0x01;

        ZLum[3][0]= 0x0C;                 //时间段四 12：00
        ZLum[3][1]= 0x00;
        ZLum[3][2]= 0x00;

        ZLum[4][0]= 0x0D;                 //时间段五 13：00
        ZLum[4][1]= 0x00;
        ZLum[4][2]= 0x01;

        ZLum[5][0]= 0x13;                 //时间段六 19：00
        ZLum[5][1]= 0x00;
        ZLum[5][2]= 0x04;

        ZLum[6][0]= 0x16;                 //时间段七 22：00
        ZLum[6][1]= 0x00;
        ZLum[6][2]= 0x07;

        ZLum[7][0]= 0x17;                 //时间段八 23：59
        ZLum[7][1]= 0x3B;
        ZLum[7][2]= 0x07;

        // Disabled views do not deliver clicks, so slots 1 and 8 keep their times of 00:00 and
        // 23:59. The time-slot query handler also forces these two times back after it copies a
        // reply.
        mtextView_Timectrg1.setEnabled(false);
        mtextView_Timectrg8.setEnabled(false);
        // Draws the default ZLum on the eight bars, level labels and time labels. Each bar's
        // setProgress triggers onProgressChanged, which writes the same level back into ZLum.
        SetSelectDataDisplay(ZLum);     //显示数据

        // Sets the default size and its radio button together. These calls go through setChecked
        // rather than a click, so onClick does not run and ZXWordSizeMode is not touched.
        ZXWordSizeMode = 32;
        mradioButton_DisplayControlSize16.setChecked(false);
        mradioButton_DisplayControlSize24.setChecked(false);
        mradioButton_DisplayControlSize32.setChecked(true);

        // All seven days start as active. The setChecked calls below fire the check listener,
        // which writes the same 0x01 values again.
        ZLWeekWork[0]= 0x01;
        ZLWeekWork[1]= 0x01;
        ZLWeekWork[2]= 0x01;
        ZLWeekWork[3]= 0x01;
        ZLWeekWork[4]= 0x01;
        ZLWeekWork[5]= 0x01;
        ZLWeekWork[6]= 0x01;

        mcheckBox_DspCtrz1.setChecked(true);
        mcheckBox_DspCtrz2.setChecked(true);
        mcheckBox_DspCtrz3.setChecked(true);
        mcheckBox_DspCtrz4.setChecked(true);
        mcheckBox_DspCtrz5.setChecked(true);
        mcheckBox_DspCtrz6.setChecked(true);
        mcheckBox_DspCtrz7.setChecked(true);

        //向服务端发送客户端的Messenger
        Thread thread = new Thread(){
            public void run()  {
                super.run();
                Message msgC = new Message();
                msgC.what = MyMessengerService.MSG_FROM_CLIENT_CHECKSERVICEDATA;
                msgC.replyTo = mClientMessenger;
                try {
                    //等待服务连接
                    while(mServerMessenger == null) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    mServerMessenger.send(msgC);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Converts the selected spinner position into the temperature limit, for example position 5 to
     * 65. The id check ignores any other AdapterView that might share this listener.
     */
    public AdapterView.OnItemSelectedListener sellistener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            if (arg0.getId() == R.id.spinner_OverTemp) {
                OverTempValue = (byte)(mspinner_OverTemp.getSelectedItemPosition() + 60);
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Shared by the seven weekday boxes and the over-temperature box. Each case stores 0x01 for
     * checked and 0x00 for unchecked. The listener fires on user taps and also on setChecked calls
     * from SetWeekDisplay and onCreate.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked){
            switch (buttonView.getId()){
                case R.id.checkBox_DspCtrz1:                          //Sunday
                    if(isChecked) {
                        ZLWeekWork[0] = 0x01;
                    }
                    else{
                        ZLWeekWork[0] = 0x00;
                    }
                    break;
                case R.id.checkBox_DspCtrz2:                          //Monday
                    if(isChecked) {
                        ZLWeekWork[1] = 0x01;
                    }
                    else{
                        ZLWeekWork[1] = 0x00;
                    }
                    break;
                case R.id.checkBox_DspCtrz3:                          //Tuesday
                    if(isChecked) {
                        ZLWeekWork[2] = 0x01;
                    }
                    else{
                        ZLWeekWork[2] = 0x00;
                    }
                    break;
                case R.id.checkBox_DspCtrz4:                          //Wednesday
                    if(isChecked) {
                        ZLWeekWork[3] = 0x01;
                    }
                    else{
                        ZLWeekWork[3] = 0x00;
                    }
                    break;
                case R.id.checkBox_DspCtrz5:                          //Thursday
                    if(isChecked) {
                        ZLWeekWork[4] = 0x01;
                    }
                    else{
                        ZLWeekWork[4] = 0x00;
                    }
                    break;
                case R.id.checkBox_DspCtrz6:                          //Friday
                    if(isChecked) {
                        ZLWeekWork[5] = 0x01;
                    }
                    else{
                        ZLWeekWork[5] = 0x00;
                    }
                    break;
                case R.id.checkBox_DspCtrz7:                          //Saturday
                    if(isChecked) {
                        ZLWeekWork[6] = 0x01;
                    }
                    else{
                        ZLWeekWork[6] = 0x00;
                    }
                    break;
                case R.id.checkBox_DispControl:                          //over temp en
                    if(isChecked) {
                        SetOverTempMode = 0x01;
                    }
                    else{
                        SetOverTempMode = 0x00;
                    }
                    break;
            }
        }
    };

    /**
     * Sends one command packet to the service for delivery to the device. When the cached state is
     * not connected, it shows a toast and returns without sending anything, so a waiting worker
     * then simply times out.
     */
    private void SendDatatoDevice(byte[] senddata) {
        if(mServiceData.NowModeConnectState != mServiceData.CONNECTED){
            // Called from the worker threads, so the toast is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // The bytes are placed in the shared ServiceData object, which becomes the message
        // payload. The service therefore reads the packet from SendCurrentData.
        mServiceData.SendCurrentData = senddata;
        Message msg = new Message();
        msg.what = MyMessengerService.MSG_FROM_CLIENT_SENDDATA;
        msg.obj = mServiceData;
        msg.replyTo = mClientMessenger;
        try {
            // If the binding has not completed, mServerMessenger can still be null here. The
            // buttons only start threads once a state callback has reported a connection, and that
            // callback follows the binding.
            mServerMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created in a field initializer while the activity is being constructed on the main thread,
     * so its messages are handled on that thread and it may update views directly.
     */
    private class MyClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            byte[] realData;

            switch (msg.what) {
                // A device reply carries no indication of which request it answers, so the meaning
                // of realData comes entirely from RecNowFlag as set by the worker thread that sent
                // the last packet.
                case MyMessengerService.RecCurrentData:
                    realData = (byte[]) msg.obj;
                    if(RecNowFlag == RECTEXTSIZE){
                        if(realData.length<1){
                            Toast.makeText(DisplayControlActivity.this, "返回字号数据错误", Toast.LENGTH_SHORT).show();
                        }else{
                            // Only 0x10, 0x18 and 0x20 change the mode and the radio buttons. Any
                            // other first byte is ignored, yet waitingrec is still set so the
                            // query moves on to its next step.
                            if(realData[0] == 0x10) {
                                ZXWordSizeMode = realData[0];
                                mradioButton_DisplayControlSize16.setChecked(true);
                                mradioButton_DisplayControlSize24.setChecked(false);
                                mradioButton_DisplayControlSize32.setChecked(false);
                            }
                            else if(realData[0] == 0x18) {
                                ZXWordSizeMode = realData[0];
                                mradioButton_DisplayControlSize16.setChecked(false);
                                mradioButton_DisplayControlSize24.setChecked(true);
                                mradioButton_DisplayControlSize32.setChecked(false);
                            }
                            else if(realData[0] == 0x20) {
                                ZXWordSizeMode = realData[0];
                                mradioButton_DisplayControlSize16.setChecked(false);
                                mradioButton_DisplayControlSize24.setChecked(false);
                                mradioButton_DisplayControlSize32.setChecked(true);
                            }
                            waitingrec = 1;
                        }
                    }else if(RecNowFlag == RECOVERTEMP){
                        if(realData.length<1){
                            Toast.makeText(DisplayControlActivity.this, "返回超限温度数据错误", Toast.LENGTH_SHORT).show();
                        }else{
                            // Accepts only values the spinner can show: for example, 75 selects
                            // position 15. A value outside 60..99 leaves the spinner unchanged but
                            // still completes the wait.
                            if((realData[0]>=60) && (realData[0]<100)) {
                                mspinner_OverTemp.setSelection(realData[0]-60);
                            }
                            waitingrec = 1;
                        }
                    }else if(RecNowFlag == RECTEMPNOW){
                     if(realData.length<1){
                         Toast.makeText(DisplayControlActivity.this, "返回实时温度数据错误", Toast.LENGTH_SHORT).show();
                     }else{
                         // The byte is signed, so a reply byte of 0xF6 displays as -10, and values
                         // from 0x80 upward show as negative.
                         meditText_TempNow.setText(Integer.toString(realData[0]));
                         waitingrec = 1;
                     }
                }else if(RecNowFlag == RECDSPTIME){
                    // Needs at least 24 bytes, three per slot for eight slots. Any bytes beyond
                    // the first 24 are ignored.
                    if(realData.length<24){
                        Toast.makeText(DisplayControlActivity.this, "返回时段数据错误", Toast.LENGTH_SHORT).show();
                    }else{
                        for(int cnt =0;cnt <8;cnt++) {
                            ZLum[cnt][0] = realData[cnt*3+0];
                            ZLum[cnt][1] = realData[cnt*3+1];
                            ZLum[cnt][2] = realData[cnt*3+2];
                        }
                        // Whatever the device returns, the first slot's time is kept at 00:00 and
                        // the last slot's at 23:59, matching the disabled labels. The levels of
                        // those two slots are still taken from the reply.
                        ZLum[0][0]= 0x00;                 //时间段一 0：00
                        ZLum[0][1]= 0x00;

                        ZLum[7][0]= 0x17;                 //时间段八 23：59
                        ZLum[7][1]= 0x3B;

                        // Redraws all bars and labels from the new ZLum. The time-slot query is
                        // the last step of the query sequence, so the completion toast is shown
                        // here.
                        SetSelectDataDisplay(ZLum);     //显示数据
                        waitingrec = 1;
                        Toast.makeText(DisplayControlActivity.this, "查询数据完成", Toast.LENGTH_SHORT).show();
                    }
                }else if(RecNowFlag == RECDSPWEEK){
                    // Copies the first seven bytes in Sunday-to-Saturday order. SetWeekDisplay
                    // then updates the boxes, and their listener rewrites each value as 0x01 or
                    // 0x00.
                    if(realData.length<7){
                        Toast.makeText(DisplayControlActivity.this, "返回周工作数据错误", Toast.LENGTH_SHORT).show();
                    }else{
                        for(int cnt = 0;cnt <7;cnt++){
                            ZLWeekWork[cnt] = realData[cnt];
                        }
                        SetWeekDisplay();
                        waitingrec = 1;
                    }
                }else{
                    // Handles acknowledgements for the set commands, along with any reply received
                    // while RecNowFlag is RECNULL. A first byte of 0x1B counts as success, and any
                    // other value shows the failure toast.
                    if(realData.length < 1){
                        Toast.makeText(DisplayControlActivity.this, "接收数据错误", Toast.LENGTH_SHORT).show();
                    }else if(RecNowFlag == RECDSPTIMESET){
                        if(realData[0] == 0x1B){
                            Toast.makeText(DisplayControlActivity.this, "时段更新成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(DisplayControlActivity.this, "时段更新失败", Toast.LENGTH_SHORT).show();
                        }
                        waitingrec = 1;
                    }else if(RecNowFlag == RECDSPWEEKSET){
                        if(realData[0] == 0x1B){
                            Toast.makeText(DisplayControlActivity.this, "周工作更新成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(DisplayControlActivity.this, "周工作更新失败", Toast.LENGTH_SHORT).show();
                        }
                        waitingrec = 1;
                    }else if(RecNowFlag == RECOVERTEMPSET){
                        if(realData[0] == 0x1B){
                            Toast.makeText(DisplayControlActivity.this, "温度控制更新成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(DisplayControlActivity.this, "温度控制更新失败", Toast.LENGTH_SHORT).show();
                        }
                        waitingrec = 1;
                    }else if(RecNowFlag == RECTEXTSIZESET){
                        if(realData[0] == 0x1B){
                            Toast.makeText(DisplayControlActivity.this, "字号更新成功", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(DisplayControlActivity.this, "字号更新失败", Toast.LENGTH_SHORT).show();
                        }
                        waitingrec = 1;
                    }
                }
                break;

                // Takes the service's ServiceData object, so later connection checks and
                // DeviceAddress reads use it. It then switches the online icon and label between
                // green "在线" and black "离线".
                case MyMessengerService.MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK:
                    mServiceData = (ServiceData) msg.obj;
                    if(mServiceData.NowModeConnectState == mServiceData.CONNECTED){
                        mimageView_ControlOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.online));
                        mtextView_ControlOnline.setTextColor(Color.GREEN);
                        mtextView_ControlOnline.setText("在线");
                    }else{
                        mimageView_ControlOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.offline));
                        mtextView_ControlOnline.setTextColor(Color.BLACK);
                        mtextView_ControlOnline.setText("离线");
                    }
                    break;
            }
        }
    }

    private class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.w(TAG, "in MyServiceConnection onServiceConnected");

            // Wraps the binder to get a Messenger. This assignment is what releases the startup
            // thread's polling loop.
            mServerMessenger = new Messenger(service);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs: mServerMessenger keeps the old Messenger and mBound is left unchanged.
            Log.w(TAG, "in MyServiceConnection onServiceDisconnected");
        }
    }

    /**
     * The mBound check prevents unbindService from being called when the bind failed or has
     * already been undone.
     */
    private void executeUnbindService() {
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "in onDestroy");
        // Unbinds when the activity is destroyed. Worker threads that are still running are not
        // stopped.
        executeUnbindService();
    }

    /**
     * Turns each ZLWeekWork byte into a check state; only 0x01 counts as checked. Any box whose
     * state changes triggers the check listener, which then normalises the byte.
     */
    private void SetWeekDisplay(){
        if(ZLWeekWork[0]==0x01){
            mcheckBox_DspCtrz1.setChecked(true);
        }else{
            mcheckBox_DspCtrz1.setChecked(false);
        }
        if(ZLWeekWork[1]==0x01){
            mcheckBox_DspCtrz2.setChecked(true);
        }else{
            mcheckBox_DspCtrz2.setChecked(false);
        }
        if(ZLWeekWork[2]==0x01){
            mcheckBox_DspCtrz3.setChecked(true);
        }else{
            mcheckBox_DspCtrz3.setChecked(false);
        }
        if(ZLWeekWork[3]==0x01){
            mcheckBox_DspCtrz4.setChecked(true);
        }else{
            mcheckBox_DspCtrz4.setChecked(false);
        }
        if(ZLWeekWork[4]==0x01){
            mcheckBox_DspCtrz5.setChecked(true);
        }else{
            mcheckBox_DspCtrz5.setChecked(false);
        }
        if(ZLWeekWork[5]==0x01){
            mcheckBox_DspCtrz6.setChecked(true);
        }else{
            mcheckBox_DspCtrz6.setChecked(false);
        }
        if(ZLWeekWork[6]==0x01){
            mcheckBox_DspCtrz7.setChecked(true);
        }else{
            mcheckBox_DspCtrz7.setChecked(false);
        }
    }

    /**
     * Draws column 2 of each ZLum row as a bar level and columns 0 and 1 as an HH:mm label,
     * covering all eight slots.
     */
    private void SetSelectDataDisplay(byte [][] mWTimerTime){
        SetAllSeekBar(mseekBar_ctrg1,mtextView_ctrg1,mWTimerTime[0][2]);
        SetAllSeekBar(mseekBar_ctrg2,mtextView_ctrg2,mWTimerTime[1][2]);
        SetAllSeekBar(mseekBar_ctrg3,mtextView_ctrg3,mWTimerTime[2][2]);
        SetAllSeekBar(mseekBar_ctrg4,mtextView_ctrg4,mWTimerTime[3][2]);
        SetAllSeekBar(mseekBar_ctrg5,mtextView_ctrg5,mWTimerTime[4][2]);
        SetAllSeekBar(mseekBar_ctrg6,mtextView_ctrg6,mWTimerTime[5][2]);
        SetAllSeekBar(mseekBar_ctrg7,mtextView_ctrg7,mWTimerTime[6][2]);
        SetAllSeekBar(mseekBar_ctrg8,mtextView_ctrg8,mWTimerTime[7][2]);

        mtextView_Timectrg1.setText(FormatDisplayTime(mWTimerTime[0][0],mWTimerTime[0][1]));
        mtextView_Timectrg2.setText(FormatDisplayTime(mWTimerTime[1][0],mWTimerTime[1][1]));
        mtextView_Timectrg3.setText(FormatDisplayTime(mWTimerTime[2][0],mWTimerTime[2][1]));
        mtextView_Timectrg4.setText(FormatDisplayTime(mWTimerTime[3][0],mWTimerTime[3][1]));
        mtextView_Timectrg5.setText(FormatDisplayTime(mWTimerTime[4][0],mWTimerTime[4][1]));
        mtextView_Timectrg6.setText(FormatDisplayTime(mWTimerTime[5][0],mWTimerTime[5][1]));
        mtextView_Timectrg7.setText(FormatDisplayTime(mWTimerTime[6][0],mWTimerTime[6][1]));
        mtextView_Timectrg8.setText(FormatDisplayTime(mWTimerTime[7][0],mWTimerTime[7][1]));
    }

    /**
     * Formats an hour and minute as HH:mm through Calendar and SimpleDateFormat; for example,
     * (0x07, 0x00) gives "07:00".
     */
    private String FormatDisplayTime(byte mHour,byte mMin){
        Calendar cal=Calendar.getInstance();
        SimpleDateFormat Time=new SimpleDateFormat("HH:mm");//格式化时间
        // Calendar is lenient by default, so out-of-range values roll over into the next field: an
        // hour of 25 would show as "01:00". Only the hour and minute appear in the output.
        cal.set(0,0,0,mHour,mMin);
        return Time.format(cal.getTime());
    }

    /**
     * Maps a level from 0 to 7 onto the bar's fixed positions 0, 13, 25, 38, 50, 63, 75 and 100.
     * convertSeekBar performs the reverse mapping.
     */
    private void SetAllSeekBar(SeekBar seekBar,TextView  textView,int seekvalue){
        int seekProgress;
        // Scales the level by 13 and then snaps it into a band. For example, level 3 gives 39,
        // which falls in band 38..49, so the bar shows 38 with "3级"; level 7 gives 91, which snaps
        // to 100. A negative level falls into the first band and shows 0.
        seekProgress = seekvalue * 13;

        if(seekProgress<13){
            seekBar.setProgress(0);
            textView.setText("0级");
        }else if((seekProgress>=13)&&(seekProgress<25)){
            seekBar.setProgress(13);
            textView.setText("1级");
        }else if((seekProgress>=25)&&(seekProgress<38)){
            seekBar.setProgress(25);
            textView.setText("2级");
        }else if((seekProgress>=38)&&(seekProgress<50)){
            seekBar.setProgress(38);
            textView.setText("3级");
        }else if((seekProgress>=50)&&(seekProgress<63)){
            seekBar.setProgress(50);
            textView.setText("4级");
        }else if((seekProgress>=63)&&(seekProgress<75)){
            seekBar.setProgress(63);
            textView.setText("5级");
        }else if((seekProgress>=75)&&(seekProgress<88)){
            seekBar.setProgress(75);
            textView.setText("6级");
        }else if(seekProgress>=88){
            seekBar.setProgress(100);
            textView.setText("7级");
        }
    }

    /**
     * Dispatches the back button, the Query and Set buttons, the three size radio buttons and the
     * eight time labels. All of these are registered in onCreate with this class as listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_dispalycontrolBack:
                super.finish();
                break;
            // Checks the cached connection state before starting any thread. The worker then sends
            // five queries in order: font size, temperature limit, current temperature, week table
            // and time slots.
            case R.id.imagebutton_dispalycontrolCheck:
                if(mServiceData.NowModeConnectState != mServiceData.CONNECTED){
                    Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT).show();
                }else {
                    Thread mthread;
                    mthread = new Thread() {
                        // Each packet is five bytes: 0xAA, the device address, 0xBB, a command
                        // byte and 'G'. Only the command byte changes from one query to the next.
                        byte[] PSend;

                        public void run() {
                            super.run();
                            //查询字号
                            RecNowFlag = RECTEXTSIZE;
                            PSend = new byte[5];
                            PSend[0] = (byte) 0xAA;
                            // DeviceAddress is parsed as a decimal string and reduced to its low 8
                            // bits; for example, "3" becomes 0x03 and "200" becomes 0xC8. A
                            // non-numeric address makes parseInt throw and ends the worker thread.
                            PSend[1] = (byte) (Integer.parseInt(mServiceData.DeviceAddress));
                            PSend[2] = (byte) 0xBB;
                            PSend[3] = (byte) 'F';
                            PSend[4] = (byte) 'G';
                            // Reset before sending, so a reply handled before the loop starts
                            // still counts.
                            waitingrec = 0;
                            SendDatatoDevice(PSend);
                            waitingrectimecount = 0;
                            // Sleeps 200 ms per pass. After the 16th pass the count exceeds 15, so
                            // the wait gives up after about 3.2 s, sets RECNULL and moves on to
                            // the next query anyway.
                            while(waitingrec == 0){         //约3s超时
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                waitingrectimecount++;
                                if(waitingrectimecount>15){
                                    RecNowFlag = RECNULL;
                                    break;
                                }
                            }
                            //查询超温度限制
                            PSend = new byte[5];
                            PSend[0] = (byte) 0xAA;
                            PSend[1] = (byte) (Integer.parseInt(mServiceData.DeviceAddress));
                            PSend[2] = (byte) 0xBB;
                            PSend[3] = (byte) 'X';
                            PSend[4] = (byte) 'G';
                            // Here the flag is set before waitingrec is cleared, which keeps a
                            // stale 1 from the previous step from ending this wait early.
                            RecNowFlag = RECOVERTEMP;
                            waitingrec = 0;
                            SendDatatoDevice(PSend);
                            waitingrectimecount = 0;
                            while(waitingrec == 0){         //约3s超时
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                waitingrectimecount++;
                                if(waitingrectimecount>15){
                                    RecNowFlag = RECNULL;
                                    break;
                                }
                            }
                            //查询当前温度
                            PSend = new byte[5];
                            PSend[0] = (byte) 0xAA;
                            PSend[1] = (byte) (Integer.parseInt(mServiceData.DeviceAddress));
                            PSend[2] = (byte) 0xBB;
                            PSend[3] = (byte) 'W';
                            PSend[4] = (byte) 'G';
                            RecNowFlag = RECTEMPNOW;
                            waitingrec = 0;
                            SendDatatoDevice(PSend);
                            waitingrectimecount = 0;
                            while(waitingrec == 0){         //约3s超时
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                waitingrectimecount++;
                                if(waitingrectimecount>15){
                                    RecNowFlag = RECNULL;
                                    break;
                                }
                            }
                            //查询周工作表
                            PSend = new byte[5];
                            PSend[0] = (byte) 0xAA;
                            PSend[1] = (byte) (Integer.parseInt(mServiceData.DeviceAddress));
                            PSend[2] = (byte) 0xBB;
                            PSend[3] = (byte) 0x09;
                            PSend[4] = (byte) 'G';
                            RecNowFlag = RECDSPWEEK;
                            waitingrec = 0;
                            SendDatatoDevice(PSend);
                            waitingrectimecount = 0;
                            while(waitingrec == 0){         //约3s超时
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                waitingrectimecount++;
                                if(waitingrectimecount>15){
                                    RecNowFlag = RECNULL;
                                    break;
                                }
                            }
                            //查询时段数据
                            RecNowFlag = RECDSPTIME;
                            PSend = new byte[5];
                            PSend[0] = (byte) 0xAA;
                            PSend[1] = (byte) (Integer.parseInt(mServiceData.DeviceAddress));
                            PSend[2] = (byte) 0xBB;
                            PSend[3] = (byte) 0x06;
                            PSend[4] = (byte) 'G';
                            SendDatatoDevice(PSend);
                        }
                    };
                    mthread.start();
                }
                break;
            // Checks the connection first, then sends four set commands in order: font size,
            // temperature control, week table and time slots. Each command waits up to about 3.2 s
            // for its acknowledgement, except the last.
            case R.id.imagebutton_dispalycontrolSet:
                if(mServiceData.NowModeConnectState != mServiceData.CONNECTED){
                    Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT).show();
                }else {
                    Thread mthread;
                    mthread = new Thread() {
                        byte[] PSend;
                        int num, cnt;

                        public void run() {
                            super.run();
                            //设置字号
                            RecNowFlag = RECTEXTSIZESET;
                            PSend = new byte[7];
                            PSend[0] = (byte) 0xAA;
                            PSend[1] = (byte) (Integer.parseInt(mServiceData.DeviceAddress));
                            PSend[2] = (byte) 0xBB;
                            PSend[3] = (byte) 0x46;
                            PSend[4] = (byte) 0x53;
                            PSend[5] = ZXWordSizeMode;
                            PSend[6] = ZXWordSizeMode;
                            waitingrec = 0;
                            SendDatatoDevice(PSend);
                            waitingrectimecount = 0;
                            while (waitingrec == 0) {         //约3s超时
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                waitingrectimecount++;
                                if (waitingrectimecount > 15) {
                                    RecNowFlag = RECNULL;
                                    break;
                                }
                            }
                            //设置高温度限制
                            RecNowFlag = RECOVERTEMPSET;
                            PSend = new byte[8];
                            PSend[0] = (byte) 0xAA;
                            PSend[1] = (byte) (Integer.parseInt(mServiceData.DeviceAddress));
                            PSend[2] = (byte) 0xBB;
                            PSend[3] = (byte) 0x58;
                            PSend[4] = (byte) 0x53;
                            PSend[5] = SetOverTempMode;
                            PSend[6] = OverTempValue;
                            PSend[7] = OverTempValue;
                            waitingrec = 0;
                            SendDatatoDevice(PSend);
                            waitingrectimecount = 0;
                            while (waitingrec == 0) {         //约3s超时
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                waitingrectimecount++;
                                if (waitingrectimecount > 15) {
                                    RecNowFlag = RECNULL;
                                    break;
                                }
                            }
                            //设置周工作数据
                            RecNowFlag = RECDSPWEEKSET;
                            PSend = new byte[13];
                            PSend[0] = (byte) 0xAA;
                            PSend[1] = (byte) (Integer.parseInt(mServiceData.DeviceAddress));
                            PSend[2] = (byte) 0xBB;
                            PSend[3] = (byte) 0x09;
                            PSend[4] = (byte) 0x53;
                            for (cnt = 0; cnt < 7; cnt++) {
                                PSend[cnt + 5] = ZLWeekWork[cnt];
                            }
                            // The check byte is the XOR of bytes 5 to 11, the seven day bytes.
                            // With all days active, 1 XOR'd seven times gives 0x01; with only
                            // Sunday active it is also 0x01.
                            num = PSend[5];
                            for (cnt = 6; cnt < 12; cnt++) {
                                num ^= PSend[cnt];
                            }
                            PSend[12] = (byte) num;
                            waitingrec = 0;
                            SendDatatoDevice(PSend);
                            waitingrectimecount = 0;
                            while (waitingrec == 0) {         //约3s超时
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                waitingrectimecount++;
                                if (waitingrectimecount > 15) {
                                    RecNowFlag = RECNULL;
                                    break;
                                }
                            }
                            //设置时段数据
                            RecNowFlag = RECDSPTIMESET;
                            PSend = new byte[30];
                            PSend[0] = (byte) 0xAA;
                            PSend[1] = (byte) (Integer.parseInt(mServiceData.DeviceAddress));
                            PSend[2] = (byte) 0xBB;
                            PSend[3] = (byte) 0x07;
                            PSend[4] = (byte) 0x53;
                            for (cnt = 0; cnt < 8; cnt++) {
                                PSend[5 + cnt * 3] = ZLum[cnt][0];
                                PSend[6 + cnt * 3] = ZLum[cnt][1];
                                PSend[7 + cnt * 3] = ZLum[cnt][2];
                            }
                            // XORs bytes 5 to 28, which are all 24 slot bytes. Every hour, minute
                            // and level therefore affects the check byte written at index 29.
                            num = PSend[5];
                            for (cnt = 6; cnt < 29; cnt++) {
                                num ^= PSend[cnt];
                            }
                            PSend[29] = (byte) num;
                            SendDatatoDevice(PSend);

                        }
                    };
                    mthread.start();
                }
                break;
            // Each size button stores its mode and clears the other two buttons, so that only one
            // remains checked.
            case R.id.radioButton_DisplayControlSize16:    //字体16
                ZXWordSizeMode = 0x10;
                mradioButton_DisplayControlSize24.setChecked(false);
                mradioButton_DisplayControlSize32.setChecked(false);
                break;
            case R.id.radioButton_DisplayControlSize24:    //字体24
                ZXWordSizeMode = 0x18;
                mradioButton_DisplayControlSize16.setChecked(false);
                mradioButton_DisplayControlSize32.setChecked(false);
                break;
            case R.id.radioButton_DisplayControlSize32:    //字体32
                ZXWordSizeMode = 0x20;
                mradioButton_DisplayControlSize16.setChecked(false);
                mradioButton_DisplayControlSize24.setChecked(false);
                break;
            // The number passed is the ZLum row that the picker result will update.
            case R.id.textView_Timectrg1:
                initMyTimePicker(mtextView_Timectrg1,0);
                break;
            case R.id.textView_Timectrg2:
                initMyTimePicker(mtextView_Timectrg2,1);
                break;
            case R.id.textView_Timectrg3:
                initMyTimePicker(mtextView_Timectrg3,2);
                break;
            case R.id.textView_Timectrg4:
                initMyTimePicker(mtextView_Timectrg4,3);
                break;
            case R.id.textView_Timectrg5:
                initMyTimePicker(mtextView_Timectrg5,4);
                break;
            case R.id.textView_Timectrg6:
                initMyTimePicker(mtextView_Timectrg6,5);
                break;
            case R.id.textView_Timectrg7:
                initMyTimePicker(mtextView_Timectrg7,6);
                break;
            case R.id.textView_Timectrg8:
                initMyTimePicker(mtextView_Timectrg8,7);
                break;
        }
    }

    /**
     * Snaps the dragged bar to its band position and then stores the level for that position.
     * setProgress calls this method again, but a snapped value stays in its own band, so the
     * second pass changes nothing.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBar_ctrg1:
                onseekProgressTouch(mseekBar_ctrg1,mtextView_ctrg1);
                // The cast to byte is safe because a snapped progress never exceeds 100.
                ZLum[0][2] = convertSeekBar((byte)mseekBar_ctrg1.getProgress());
                break;
            case R.id.seekBar_ctrg2:
                onseekProgressTouch(mseekBar_ctrg2,mtextView_ctrg2);
                ZLum[1][2] = convertSeekBar((byte)mseekBar_ctrg2.getProgress());
                break;
            case R.id.seekBar_ctrg3:
                onseekProgressTouch(mseekBar_ctrg3,mtextView_ctrg3);
                ZLum[2][2] = convertSeekBar((byte)mseekBar_ctrg3.getProgress());
                break;
            case R.id.seekBar_ctrg4:
                onseekProgressTouch(mseekBar_ctrg4,mtextView_ctrg4);
                ZLum[3][2] = convertSeekBar((byte)mseekBar_ctrg4.getProgress());
                break;
            case R.id.seekBar_ctrg5:
                onseekProgressTouch(mseekBar_ctrg5,mtextView_ctrg5);
                ZLum[4][2] = convertSeekBar((byte)mseekBar_ctrg5.getProgress());
                break;
            case R.id.seekBar_ctrg6:
                onseekProgressTouch(mseekBar_ctrg6,mtextView_ctrg6);
                ZLum[5][2] = convertSeekBar((byte)mseekBar_ctrg6.getProgress());
                break;
            case R.id.seekBar_ctrg7:
                onseekProgressTouch(mseekBar_ctrg7,mtextView_ctrg7);
                ZLum[6][2] = convertSeekBar((byte)mseekBar_ctrg7.getProgress());
                break;
            case R.id.seekBar_ctrg8:
                onseekProgressTouch(mseekBar_ctrg8,mtextView_ctrg8);
                ZLum[7][2] = convertSeekBar((byte)mseekBar_ctrg8.getProgress());
                break;
        }
    }

    /**
     * Reverses SetAllSeekBar's positions: 0, 13, 25, 38, 50, 63, 75 and 100 map to levels 0
     * through 7. For example, 0x26 (38) gives 3.
     */
    private byte convertSeekBar(byte srcnum)
    {
        if(srcnum == 0x00){
            return 0x00;
        }else if(srcnum == 0x0D){
            return 0x01;
        }else if(srcnum == 0x19) {
            return 0x02;
        }else if(srcnum == 0x26){
            return 0x03;
        }else if(srcnum == 0x32){
            return 0x04;
        }else if(srcnum == 0x3F){
            return 0x05;
        }else if(srcnum == 0x4B){
            return 0x06;
        }else if(srcnum == 0x64){
            return 0x07;
        }
        // Any progress that is not a snap position maps to level 0. The caller always snaps first,
        // so in practice only the eight listed values reach this method.
        return 0x00;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Uses the same bands as SetAllSeekBar, but starts from the raw progress rather than level ×
     * 13. For example, a drag to 30 snaps to 25 and shows "2级", and anything from 88 up snaps to
     * 100.
     */
    private void onseekProgressTouch(SeekBar seekBar,TextView textView){
        int seekProgress;
        seekProgress = seekBar.getProgress();

        if(seekProgress<13){
            seekBar.setProgress(0);
            textView.setText("0级");
        }else if((seekProgress>=13)&&(seekProgress<25)){
            seekBar.setProgress(13);
            textView.setText("1级");
        }else if((seekProgress>=25)&&(seekProgress<38)){
            seekBar.setProgress(25);
            textView.setText("2级");
        }else if((seekProgress>=38)&&(seekProgress<50)){
            seekBar.setProgress(38);
            textView.setText("3级");
        }else if((seekProgress>=50)&&(seekProgress<63)){
            seekBar.setProgress(50);
            textView.setText("4级");
        }else if((seekProgress>=63)&&(seekProgress<75)){
            seekBar.setProgress(63);
            textView.setText("5级");
        }else if((seekProgress>=75)&&(seekProgress<88)){
            seekBar.setProgress(75);
            textView.setText("6级");
        }else if(seekProgress>=88){
            seekBar.setProgress(100);
            textView.setText("7级");
        }
    }

    /**
     * Together these fields hold the most recently opened picker, its target label and the ZLum
     * row it edits.
     */
    private MyTimePicker myTimePicker;
    private TextView mTimeTextView;
    private  int  mgnum;

    /**
     * Records the target label and row in fields and passes the label's current text to
     * MyTimePicker. The result handler reads the fields when it runs, so it always applies to the
     * most recently opened slot.
     */
    private void initMyTimePicker(TextView mtextView,int gnum){
        mTimeTextView = mtextView;
        mgnum = gnum;

        String TextStr = mtextView.getText().toString();
        myTimePicker = new MyTimePicker(DisplayControlActivity.this, new MyTimePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                // Updates the label first, then parses the same string into the slot's hour and
                // minute in ZLum.
                mTimeTextView.setText(time);
                RefreshTimeArrayData(time,mgnum);
            }
        },TextStr);
    }

    /**
     * Takes the text before the first colon as the hour and the text after it as the minute; for
     * example, "08:30" gives hour 8 and minute 30. If the string has no colon, both parts are
     * empty and parseInt throws a NumberFormatException.
     */
    private void RefreshTimeArrayData(String mtime,int gnum){
        String hourStr = splitString(mtime,":","index","front");
        String minuteStr = splitString(mtime,":","index","back");

        ZLum[gnum][0] = (byte)Integer.parseInt(hourStr);
        ZLum[gnum][1] = (byte)Integer.parseInt(minuteStr);
    }

    /**
     * Returns the part of srcStr before or after the first ("index") or last occurrence of
     * pattern. The back part skips exactly one character after the match position, so it assumes a
     * one-character pattern. When the pattern is absent, the result is an empty string.
     */
    public static String splitString(String srcStr, String pattern, String indexOrLast, String frontOrBack) {
        String result = "";
        int loc = -1;
        if (indexOrLast.equalsIgnoreCase("index")) {
            loc = srcStr.indexOf(pattern); // 取得字符串第一次出现的位置
        } else {
            loc = srcStr.lastIndexOf(pattern); // 最后一个匹配串的位置
        }
        // Any frontOrBack value other than "front", ignoring case, selects the part after the
        // match.
        if (frontOrBack.equalsIgnoreCase("front")) {
            if (loc != -1)
                result = srcStr.substring(0, loc); // 截取子串
        } else {
            if (loc != -1)
                result = srcStr.substring(loc + 1, srcStr.length()); // 截取子串
        }
            return result;
    }
}

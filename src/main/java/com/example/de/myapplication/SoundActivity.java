/*
 * Edits a device's volume timetable of eight time and volume groups, held either as one shared
 * schedule or as seven per-day schedules, plus seven day-enable check boxes. Changes from the seek
 * bars, the time picker, the preset buttons and the check boxes go straight into WTimerTimeSingle,
 * WTimerTime and BSCWeekWork and are saved at once to SharedPreferences as JSON, which onCreate
 * reads back. Device traffic goes through a bound MyMessengerService: a worker thread builds each
 * byte frame, sets RecNowFlag to name the reply it expects, sends the frame and polls waitingrec.
 * MyClientHandler receives the reply on the main thread, picks the branch from RecNowFlag, updates
 * arrays and views, and sets waitingrec to release the worker. The connection state comes from the
 * ServiceData the service returns after a status request that is sent once the binding arrives.
 */
package com.example.de.myapplication;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;

/**
 * Acts as the click listener for the buttons, the time labels and the radio buttons, and as the
 * change listener for the eight volume seek bars; the day check boxes use the separate listener
 * field instead.
 */
public class SoundActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private Button mbutton_SoundBack;                                      //返回按钮
    private ImageButton mimagebutton_SoundCheck;                           //核对按钮
    private ImageButton mimagebutton_SoundSet;                             //设置按钮
    private ImageButton mimageButton_SmallVolume;                          //小音量模式
    private ImageButton mimageButton_MediumVolume;                         //中等音量模式
    private ImageButton mimageButton_BigVolume;                            //大音量模式
    private ImageButton mimageButton_CustomVolume;                         //自定义模式
    private ImageButton mimageButton_default;                              //默认模式

    /**
     * Bar gN edits group N-1 of the shown schedule; onseekProgressTouch snaps its progress to 0,
     * 10, 20 and so on up to 80, or to 99, and the stored level is progress divided by 10, so 0 to
     * 9.
     */
    private SeekBar mseekBar_g1,mseekBar_g2,mseekBar_g3,mseekBar_g4,mseekBar_g5,mseekBar_g6,mseekBar_g7,mseekBar_g8;
    /**
     * Level labels, one per bar, whose text SetAllSeekBar and onseekProgressTouch set from the
     * same bucket as the bar.
     */
    private TextView mtextView_g1,mtextView_g2,mtextView_g3,mtextView_g4,mtextView_g5,mtextView_g6,mtextView_g7,mtextView_g8;
    /**
     * Time labels for the eight groups; a click opens the time picker for that group, and a
     * disabled label takes no clicks, so its time cannot be edited.
     */
    private TextView mtextView_Timeg1,mtextView_Timeg2,mtextView_Timeg3,mtextView_Timeg4,mtextView_Timeg5,mtextView_Timeg6,mtextView_Timeg7,mtextView_Timeg8;

    /**
     * Sz1 to Sz7 mirror BSCWeekWork[0] to BSCWeekWork[6]; checked means the byte is 1.
     */
    private CheckBox mcheckBox_Sz1,mcheckBox_Sz2,mcheckBox_Sz3,mcheckBox_Sz4,mcheckBox_Sz5,mcheckBox_Sz6,mcheckBox_Sz7;
    /**
     * Online indicator image and text, switched by the status callback in MyClientHandler.
     */
    private ImageView mimageView_SoundOnline;
    private TextView mtextView_SoundOnline;

    public static final String TAG = "ConnectActivity";
    /**
     * Set from the result of bindService and again when the connection arrives; only
     * executeUnbindService clears it, and it decides whether unbinding is done.
     */
    private boolean mBound;
    private ServiceConnection mServiceConnection = new MyServiceConnection();
    /**
     * Volatile because the start-up worker thread polls it for null while onServiceConnected sets
     * it on the main thread.
     */
    private volatile Messenger mServerMessenger;
    /**
     * Created along with the activity, so it runs handleMessage on the main thread, where every
     * device reply and status callback is handled.
     */
    private Handler mClientHandler = new MyClientHandler();
    /**
     * Given as replyTo on each message to the service, so its answers reach MyClientHandler.
     */
    private Messenger mClientMessenger = new Messenger(mClientHandler);
    /**
     * Replaced as a whole by the ServiceData in the status callback; its connection state gates
     * every send, and SendDatatoDevice puts each outgoing frame into it.
     */
    private ServiceData mServiceData = new ServiceData();


    /**
     * Chooses the preset that SelectVolumeMode applies.
     */
    private enum emSELECTVOLMODE
    {
        SMALL,MEDIUM,BIG,CUSTOM,DEFAULT
    }

    /**
     * Single mode flag persisted under "ControlYesNoData": 1 when the per-day schedule (Week No)
     * is selected, 0 for the shared schedule (Week Yes). The RECVOLUME reply branch reads it to
     * choose the reply layout.
     */
    int[] yesno = new int[1];

    /**
     * Kept only so the latest picker stays referenced; its result callback reads mTimeTextView and
     * mgnum.
     */
    private MyTimePicker myTimePicker;      //时间显示
    private TextView mTimeTextView;   //显示时间的控件
    /**
     * Group index 0 to 7 of the label that opened the picker; opening another label before the
     * callback runs overwrites it and the label reference.
     */
    private int mgnum;              //时间变化的组号


    /**
     * Day enable bytes, 1 or 0, indexed 0 to 6 to match the check boxes; sent as bytes 5 to 11 of
     * the week set frame and filled from a week query reply.
     */
    byte[] BSCWeekWork = new byte[7];   //每天是否工作

    /**
     * Int form of the saved day flags, copied into BSCWeekWork by onCreate.
     */
    int[] mBSCWeekWork = new int[7];    //每日是否工作（用于初始化数据）

    /**
     * Codes for RecNowFlag, one per request type; the worker sets RecNowFlag before each send, and
     * the handler uses it to decide how to read the next reply.
     */
    private final int RECVOLUME = 0;
    private final int RECWEEK = 1;
    private final int RECVOLUMESET = 2;
    private final int RECWEEKSET = 3;
    private final int RECYESNO = 4;
    private final int RECYESNOSET = 5;
    /**
     * Volatile because the worker thread writes it and the main-thread handler reads it.
     */
    private volatile int RecNowFlag;

    /**
     * Handshake between a worker thread and the handler: the worker sets 0 before a send and
     * polls, and the handler sets 1 after a reply it accepts.
     */
    private volatile int waitingrec = 0;
    /**
     * Poll counter used only by the worker threads to bound each wait.
     */
    private int waitingrectimecount = 0;

    /**
     * Per-day schedule: 56 rows, that is 7 days of 8 groups, row day*8+group, with columns hour,
     * minute and level 0 to 9. For day index 2 and group 3 the row is 2*8+3 = 19.
     */
    byte[][] WTimerTime = new byte[56][3];

    /**
     * Flat load buffer, three ints per row; onCreate reuses it for the 8*3 values of the shared
     * schedule.
     */
    int[] mmWTimerTime = new int[56*3];

    private RadioButton mradioButton_SoundWeekYes,mradioButton_SoundWeekNo;
    private RadioButton mradioButton_SoundWeekOne,mradioButton_SoundWeektwo,mradioButton_SoundWeekThree,mradioButton_SoundWeekFour,mradioButton_SoundWeekfive,mradioButton_SoundWeekSix,mradioButton_SoundWeekSeven;
    /**
     * Day index 0 to 6 of the selected day button; it picks rows WeekFlag*8 to WeekFlag*8+7 in
     * WTimerTime for display and editing.
     */
    private int WeekFlag = 0;

    /**
     * Shared schedule: 8 rows of hour, minute, level, used while Week Yes is checked.
     */
    byte[][] WTimerTimeSingle = new byte[8][3];

    private Intent UpdataGroupIntent;

    /**
     * Device clock from the first three bytes of a RECVOLUME reply, clamped there to valid hours,
     * minutes and seconds.
     */
    byte BTHour,BTMin,BTSec;

    /**
     * Finds and wires every view, restores the mode, the schedules and the day flags from
     * SharedPreferences, binds the service, and starts a thread that asks the service for the
     * connection state. Restoring happens after the listeners are registered, so the restored
     * values also pass through the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound);

        // Each view field is still null when onCreate runs, so every one of these blocks runs once
        // and registers its listener.
        if(mbutton_SoundBack == null)
        {
            mbutton_SoundBack = (Button)findViewById(R.id.button_SoundBack);     //返回按钮
            mbutton_SoundBack.setOnClickListener(this);
        }

        if(mimagebutton_SoundCheck == null)
        {
            mimagebutton_SoundCheck = (ImageButton)findViewById(R.id.imagebutton_SoundCheck);     //核对
            mimagebutton_SoundCheck.setOnClickListener(this);
        }

        if(mimagebutton_SoundSet == null)
        {
            mimagebutton_SoundSet = (ImageButton)findViewById(R.id.imagebutton_SoundSet);         //设置
            mimagebutton_SoundSet.setOnClickListener(this);
        }

        if(mimageButton_SmallVolume == null)
        {
            mimageButton_SmallVolume = (ImageButton)findViewById(R.id.imageButton_SmallVolume);
            mimageButton_SmallVolume.setOnClickListener(this);
        }

        if(mimageButton_MediumVolume == null)
        {
            mimageButton_MediumVolume = (ImageButton)findViewById(R.id.imageButton_MediumVolume);
            mimageButton_MediumVolume.setOnClickListener(this);
        }

        if(mimageButton_BigVolume == null)
        {
            mimageButton_BigVolume = (ImageButton)findViewById(R.id.imageButton_BigVolume);
            mimageButton_BigVolume.setOnClickListener(this);
        }

        if(mimageButton_CustomVolume == null)
        {
            mimageButton_CustomVolume = (ImageButton)findViewById(R.id.imageButton_CustomVolume);
            mimageButton_CustomVolume.setOnClickListener(this);
        }

        if(mimageButton_default == null)
        {
            mimageButton_default = (ImageButton)findViewById(R.id.imageButton_default);
            mimageButton_default.setOnClickListener(this);
        }

        // Registering the bars before the schedules are loaded means the setProgress calls made
        // while displaying saved data also reach onProgressChanged.
        if(mseekBar_g1 == null)
        {
            mseekBar_g1 = (SeekBar)findViewById(R.id.seekBar_g1);
            mseekBar_g1.setOnSeekBarChangeListener(this);

        }
        if(mtextView_g1 == null)
        {
            mtextView_g1 = (TextView)findViewById(R.id.textView_g1);
        }

        if(mseekBar_g2 == null)
        {
            mseekBar_g2 = (SeekBar)findViewById(R.id.seekBar_g2);
            mseekBar_g2.setOnSeekBarChangeListener(this);
        }
        if(mtextView_g2 == null)
        {
            mtextView_g2 = (TextView)findViewById(R.id.textView_g2);
        }

        if(mseekBar_g3 == null)
        {
            mseekBar_g3 = (SeekBar)findViewById(R.id.seekBar_g3);
            mseekBar_g3.setOnSeekBarChangeListener(this);
        }
        if(mtextView_g3 == null)
        {
            mtextView_g3 = (TextView)findViewById(R.id.textView_g3);
        }


        if(mseekBar_g4 == null)
        {
            mseekBar_g4 = (SeekBar)findViewById(R.id.seekBar_g4);
            mseekBar_g4.setOnSeekBarChangeListener(this);
        }
        if(mtextView_g4 == null)
        {
            mtextView_g4 = (TextView)findViewById(R.id.textView_g4);
        }


        if(mseekBar_g5 == null)
        {
            mseekBar_g5 = (SeekBar)findViewById(R.id.seekBar_g5);
            mseekBar_g5.setOnSeekBarChangeListener(this);
        }
        if(mtextView_g5 == null)
        {
            mtextView_g5 = (TextView)findViewById(R.id.textView_g5);
        }


        if(mseekBar_g6 == null)
        {
            mseekBar_g6 = (SeekBar)findViewById(R.id.seekBar_g6);
            mseekBar_g6.setOnSeekBarChangeListener(this);
        }
        if(mtextView_g6 == null)
        {
            mtextView_g6 = (TextView)findViewById(R.id.textView_g6);
        }


        if(mseekBar_g7 == null)
        {
            mseekBar_g7 = (SeekBar)findViewById(R.id.seekBar_g7);
            mseekBar_g7.setOnSeekBarChangeListener(this);
        }
        if(mtextView_g7 == null)
        {
            mtextView_g7 = (TextView)findViewById(R.id.textView_g7);
        }

        if(mseekBar_g8 == null)
        {
            mseekBar_g8 = (SeekBar)findViewById(R.id.seekBar_g8);
            mseekBar_g8.setOnSeekBarChangeListener(this);
        }
        if(mtextView_g8 == null)
        {
            mtextView_g8 = (TextView)findViewById(R.id.textView_g8);
        }

        // The time labels use the activity's onClick, which opens the picker with the group index
        // of the label.
        if(mtextView_Timeg1==null)
        {
            mtextView_Timeg1 = (TextView)findViewById(R.id.textView_Timeg1);
            mtextView_Timeg1.setOnClickListener(this);
        }

        if(mtextView_Timeg2==null)
        {
            mtextView_Timeg2 = (TextView)findViewById(R.id.textView_Timeg2);
            mtextView_Timeg2.setOnClickListener(this);
        }

        if(mtextView_Timeg3==null)
        {
            mtextView_Timeg3 = (TextView)findViewById(R.id.textView_Timeg3);
            mtextView_Timeg3.setOnClickListener(this);
        }

        if(mtextView_Timeg4==null)
        {
            mtextView_Timeg4 = (TextView)findViewById(R.id.textView_Timeg4);
            mtextView_Timeg4.setOnClickListener(this);
        }

        if(mtextView_Timeg5==null)
        {
            mtextView_Timeg5 = (TextView)findViewById(R.id.textView_Timeg5);
            mtextView_Timeg5.setOnClickListener(this);
        }

        if(mtextView_Timeg6==null)
        {
            mtextView_Timeg6 = (TextView)findViewById(R.id.textView_Timeg6);
            mtextView_Timeg6.setOnClickListener(this);
        }

        if(mtextView_Timeg7==null)
        {
            mtextView_Timeg7 = (TextView)findViewById(R.id.textView_Timeg7);
            mtextView_Timeg7.setOnClickListener(this);
        }

        if(mtextView_Timeg8==null)
        {
            mtextView_Timeg8 = (TextView)findViewById(R.id.textView_Timeg8);
            mtextView_Timeg8.setOnClickListener(this);
        }


        // The check boxes use the listener field, which saves BSCWeekWork on every change,
        // including the ones caused by restoring saved flags further down.
        if(mcheckBox_Sz1==null)
        {
            mcheckBox_Sz1 = (CheckBox)findViewById(R.id.checkBox_Sz1);
            mcheckBox_Sz1.setOnCheckedChangeListener(listener);
        }

        if(mcheckBox_Sz2==null)
        {
            mcheckBox_Sz2 = (CheckBox)findViewById(R.id.checkBox_Sz2);
            mcheckBox_Sz2.setOnCheckedChangeListener(listener);
        }

        if(mcheckBox_Sz3==null)
        {
            mcheckBox_Sz3 = (CheckBox)findViewById(R.id.checkBox_Sz3);
            mcheckBox_Sz3.setOnCheckedChangeListener(listener);
        }

        if(mcheckBox_Sz4==null)
        {
            mcheckBox_Sz4 = (CheckBox)findViewById(R.id.checkBox_Sz4);
            mcheckBox_Sz4.setOnCheckedChangeListener(listener);
        }

        if(mcheckBox_Sz5==null)
        {
            mcheckBox_Sz5 = (CheckBox)findViewById(R.id.checkBox_Sz5);
            mcheckBox_Sz5.setOnCheckedChangeListener(listener);
        }

        if(mcheckBox_Sz6==null)
        {
            mcheckBox_Sz6 = (CheckBox)findViewById(R.id.checkBox_Sz6);
            mcheckBox_Sz6.setOnCheckedChangeListener(listener);
        }

        if(mcheckBox_Sz7==null)
        {
            mcheckBox_Sz7 = (CheckBox)findViewById(R.id.checkBox_Sz7);
            mcheckBox_Sz7.setOnCheckedChangeListener(listener);
        }

        // The online indicator is not set here; it changes when the status callback arrives.
        if(mimageView_SoundOnline==null)
        {
            mimageView_SoundOnline = (ImageView)findViewById(R.id.imageView_SoundOnline);
        }

        if(mtextView_SoundOnline==null)
        {
            mtextView_SoundOnline = (TextView)findViewById(R.id.textView_SoundOnline);
        }

        // Yes and No are unchecked by hand in each other's click handler, which keeps only one of
        // them checked.
        if(mradioButton_SoundWeekYes == null)
        {
            mradioButton_SoundWeekYes = (RadioButton)findViewById(R.id.radioButton_SoundWeekYes);
            mradioButton_SoundWeekYes.setOnClickListener(this);
        }

        if(mradioButton_SoundWeekNo == null)
        {
            mradioButton_SoundWeekNo = (RadioButton)findViewById(R.id.radioButton_SoundWeekNo);
            mradioButton_SoundWeekNo.setOnClickListener(this);
        }

        mradioButton_SoundWeekNo.setChecked(false);



        {
            // Day buttons for days 0 to 6; the click handler for each sets WeekFlag to its index
            // and unchecks the other six.
            if(mradioButton_SoundWeekOne == null)
            {
                mradioButton_SoundWeekOne = (RadioButton)findViewById(R.id.radioButton_SoundWeekOne);
                mradioButton_SoundWeekOne.setOnClickListener(this);
            }

            if(mradioButton_SoundWeektwo == null)
            {
                mradioButton_SoundWeektwo = (RadioButton)findViewById(R.id.radioButton_SoundWeektwo);
                mradioButton_SoundWeektwo.setOnClickListener(this);
            }

            if(mradioButton_SoundWeekThree == null)
            {
                mradioButton_SoundWeekThree = (RadioButton)findViewById(R.id.radioButton_SoundWeekThree);
                mradioButton_SoundWeekThree.setOnClickListener(this);
            }

            if(mradioButton_SoundWeekFour == null)
            {
                mradioButton_SoundWeekFour = (RadioButton)findViewById(R.id.radioButton_SoundWeekFour);
                mradioButton_SoundWeekFour.setOnClickListener(this);
            }

            if(mradioButton_SoundWeekfive == null)
            {
                mradioButton_SoundWeekfive = (RadioButton)findViewById(R.id.radioButton_SoundWeekfive);
                mradioButton_SoundWeekfive.setOnClickListener(this);
            }

            if(mradioButton_SoundWeekSix == null)
            {
                mradioButton_SoundWeekSix = (RadioButton)findViewById(R.id.radioButton_SoundWeekSix);
                mradioButton_SoundWeekSix.setOnClickListener(this);
            }

            if(mradioButton_SoundWeekSeven == null)
            {
                mradioButton_SoundWeekSeven = (RadioButton)findViewById(R.id.radioButton_SoundWeekSeven);
                mradioButton_SoundWeekSeven.setOnClickListener(this);
            }

            // Returns [0] when nothing is saved yet, so a first launch selects Week Yes, the
            // shared schedule.
            yesno = getControlYesNoData(this,1);

            // A saved 1 selects the per-day schedule; any other saved value selects the shared
            // one.
            if(yesno[0] == 1)
            {
                mradioButton_SoundWeekNo.setChecked(true);
            }

            else
            {
                mradioButton_SoundWeekYes.setChecked(true);
            }

            // In per-day mode the seven day buttons are enabled so a day can be chosen.
            if(mradioButton_SoundWeekNo.isChecked())
            {
                mradioButton_SoundWeekYes.setChecked(false);
                mradioButton_SoundWeekOne.setEnabled(true);
                mradioButton_SoundWeektwo.setEnabled(true);
                mradioButton_SoundWeekThree.setEnabled(true);
                mradioButton_SoundWeekFour.setEnabled(true);
                mradioButton_SoundWeekfive.setEnabled(true);
                mradioButton_SoundWeekSix.setEnabled(true);
                mradioButton_SoundWeekSeven.setEnabled(true);
            }

            // In shared mode the day buttons are disabled, because the eight groups apply to every
            // day.
            if(mradioButton_SoundWeekYes.isChecked())
            {
                mradioButton_SoundWeekNo.setChecked(false);
                mradioButton_SoundWeekOne.setEnabled(false);
                mradioButton_SoundWeektwo.setEnabled(false);
                mradioButton_SoundWeekThree.setEnabled(false);
                mradioButton_SoundWeekFour.setEnabled(false);
                mradioButton_SoundWeekfive.setEnabled(false);
                mradioButton_SoundWeekSix.setEnabled(false);
                mradioButton_SoundWeekSeven.setEnabled(false);
            }

        }



        {
            // With nothing saved the loader returns all zeros, so every group starts at 00:00 with
            // level 0.
            mmWTimerTime = getApkEnableArray(this,56*3);

            // Row r takes flat entries 3r, 3r+1 and 3r+2; for row 1 that is entries 3, 4 and 5.
            for(int row=0;row<56;row++)
            {
                WTimerTime[row][0] = (byte)mmWTimerTime[row*3];
                WTimerTime[row][1] = (byte)mmWTimerTime[row*3+1];
                WTimerTime[row][2] = (byte)mmWTimerTime[row*3+2];
            }

            // Loads the 24 values of the shared schedule into the same buffer, after the per-day
            // copy above has finished with it.
            mmWTimerTime = getApkEnableArraySingle(this,8*3);

            for(int group=0;group<8;group++)
            {
                WTimerTimeSingle[group][0] = (byte)mmWTimerTime[group*3];
                WTimerTimeSingle[group][1] = (byte)mmWTimerTime[group*3+1];
                WTimerTimeSingle[group][2] = (byte)mmWTimerTime[group*3+2];
            }

            // Shows whichever schedule the restored mode selects; the display methods also save
            // that schedule again.
            if(mradioButton_SoundWeekYes.isChecked())
            {
                SetSelectDataDisplaySingle(WTimerTimeSingle);
            }
            if(mradioButton_SoundWeekNo.isChecked())
            {
                SetSelectDataDisplay(WTimerTime);
            }

                // Starts on day index 0, matching the default value of WeekFlag that the display
                // call above already used.
                WeekFlag = 0;
                mradioButton_SoundWeekOne.setChecked(true);
                mradioButton_SoundWeektwo.setChecked(false);
                mradioButton_SoundWeekThree.setChecked(false);
                mradioButton_SoundWeekFour.setChecked(false);
                mradioButton_SoundWeekfive.setChecked(false);
                mradioButton_SoundWeekSix.setChecked(false);
                mradioButton_SoundWeekSeven.setChecked(false);

        }

        // BIND_AUTO_CREATE starts the service if it is not running; a true result only means the
        // request was accepted, and the Messenger arrives later in onServiceConnected.
        Intent mIntent = new Intent(SoundActivity.this,MyMessengerService.class);
        mBound = bindService(mIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        Log.w(TAG, "bindService");

        // The status request cannot be sent until mServerMessenger exists, so this thread waits
        // for it off the main thread, checking every 100 ms.
        new Thread(){
            @Override
            public void run() {
                super.run();
                Message msgC = new Message();
                msgC.what = MyMessengerService.MSG_FROM_CLIENT_CHECKSERVICEDATA;
                msgC.replyTo = mClientMessenger;
                // The loop has no limit, so if the binding never arrives the thread keeps waiting.
                try {
                    // 等待服务绑定完成
                    while(mServerMessenger==null)
                    {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The service answers with MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK, which
                    // sets mServiceData and the online indicator; until then the connection checks
                    // use a fresh ServiceData.
                    mServerMessenger.send(msgC);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // With nothing saved all seven flags are 0, so every check box starts unchecked.
        mBSCWeekWork = getApkEnableArrayWeek(this,7);
        for(int day=0;day<7;day++)
        {
            BSCWeekWork[day] = (byte)mBSCWeekWork[day];
        }

        // setChecked fires the check box listener only when the state changes, and that listener
        // saves BSCWeekWork, which already holds the loaded flags, so the saved data stays the
        // same.
        if(BSCWeekWork[0] == 1)
            mcheckBox_Sz1.setChecked(true);
        else
            mcheckBox_Sz1.setChecked(false);

        if(BSCWeekWork[1] == 1)
            mcheckBox_Sz2.setChecked(true);
        else
            mcheckBox_Sz2.setChecked(false);

        if(BSCWeekWork[2] == 1)
            mcheckBox_Sz3.setChecked(true);
        else
            mcheckBox_Sz3.setChecked(false);

        if(BSCWeekWork[3] == 1)
            mcheckBox_Sz4.setChecked(true);
        else
            mcheckBox_Sz4.setChecked(false);

        if(BSCWeekWork[4] == 1)
            mcheckBox_Sz5.setChecked(true);
        else
            mcheckBox_Sz5.setChecked(false);

        if(BSCWeekWork[5] == 1)
            mcheckBox_Sz6.setChecked(true);
        else
            mcheckBox_Sz6.setChecked(false);

        if(BSCWeekWork[6] == 1)
            mcheckBox_Sz7.setChecked(true);
        else
            mcheckBox_Sz7.setChecked(false);

    }

    /**
     * Keeps BSCWeekWork in step with the seven check boxes and saves all seven bytes after each
     * change. It also runs when SetWeekDisplay restores flags from a device reply, so replies are
     * saved too.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The boolean b is the new checked state; checked is stored as 1 and unchecked as 0 at
            // the box's index.
            switch (compoundButton.getId()){
                case R.id.checkBox_Sz1:
                    if (b) {
                        BSCWeekWork[0] = 1;
                    } else {
                        BSCWeekWork[0] = 0;
                    }
                    saveApkEnableArrayWeek(SoundActivity.this,BSCWeekWork);
                    break;
                case R.id.checkBox_Sz2:
                    if (b) {
                        BSCWeekWork[1] = 1;
                    } else {
                        BSCWeekWork[1] = 0;
                    }
                    saveApkEnableArrayWeek(SoundActivity.this,BSCWeekWork);
                    break;
                case R.id.checkBox_Sz3:
                    if (b) {
                        BSCWeekWork[2] = 1;
                    } else {
                        BSCWeekWork[2] = 0;
                    }
                    saveApkEnableArrayWeek(SoundActivity.this,BSCWeekWork);
                    break;
                case R.id.checkBox_Sz4:
                    if (b) {
                        BSCWeekWork[3] = 1;
                    } else {
                        BSCWeekWork[3] = 0;
                    }
                    saveApkEnableArrayWeek(SoundActivity.this,BSCWeekWork);
                    break;
                case R.id.checkBox_Sz5:
                    if (b) {
                        BSCWeekWork[4] = 1;
                    } else {
                        BSCWeekWork[4] = 0;
                    }
                    saveApkEnableArrayWeek(SoundActivity.this,BSCWeekWork);
                    break;
                case R.id.checkBox_Sz6:
                    if (b) {
                        BSCWeekWork[5] = 1;
                    } else {
                        BSCWeekWork[5] = 0;
                    }
                    saveApkEnableArrayWeek(SoundActivity.this,BSCWeekWork);
                    break;
                case R.id.checkBox_Sz7:
                    if (b) {
                        BSCWeekWork[6] = 1;
                    } else {
                        BSCWeekWork[6] = 0;
                    }
                    saveApkEnableArrayWeek(SoundActivity.this,BSCWeekWork);
                    break;
            }
        }
    };


    /**
     * Routes clicks by view id: back, device query and device set, the five presets, the eight
     * time labels, the mode pair and the seven day buttons.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_SoundBack:       //返回按钮
                // Closing the activity leads to onDestroy, which unbinds the service.
                super.finish();
                break;
            case R.id.imagebutton_SoundCheck:       //核对设置
                // mServiceData is the copy from the last status callback, so the state shown here
                // is the one the service last reported.
                if (mServiceData.NowModeConnectState != mServiceData.CONNECTED)    //判断是否连接
                {
                    Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT).show();
                } else       //已经连接了
                {
                    // Runs three queries in order on a worker thread so the waits do not block the
                    // main thread: week flags, then mode, then the schedule. Each reply updates
                    // arrays and views in MyClientHandler.
                    new Thread() {
                        byte[] PSend;
                        @Override
                        public void run() {
                            super.run();
                            // RecNowFlag must be set before the send, or the handler would read
                            // the reply with the previous request's layout.
                            RecNowFlag = RECWEEK;
                            PSend = new byte[5];
                            // Query frames are five bytes: a fixed first byte, the device address,
                            // a fixed third byte and two command bytes.
                            PSend[0] = (byte) 0xAA;
                            // DeviceAddress is parsed as a decimal int and cast to a byte, so "12"
                            // gives 12 and 300 wraps to 44; text that is not a number throws
                            // NumberFormatException, which ends the thread unhandled.
                            PSend[1] = (byte) Integer.parseInt(mServiceData.DeviceAddress);
                            PSend[2] = (byte) 0xbb;
                            PSend[3] = (byte) 0x05;
                            PSend[4] = (byte) 0x47;               //查询周工作

                            // Cleared before sending so a 1 left over from an earlier reply does
                            // not end this wait at once.
                            waitingrec = 0;
                            SendDatatoDevice(PSend);
                            waitingrectimecount = 0;
                            // Stops when the handler sets waitingrec to 1 or after 16 sleeps of
                            // 200 ms, about 3.2 s, because the counter must pass 15. On a timeout
                            // the next query is still sent.
                            while (waitingrec == 0) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // Each pass adds one 200 ms step to the bound.
                                waitingrectimecount++;
                                if (waitingrectimecount > 15)
                                    break;
                            }


                            // The handler's RECYESNO branch sets the mode buttons and yesno from
                            // this reply.
                            RecNowFlag = RECYESNO;
                            PSend = new byte[5];
                            PSend[0] = (byte) 0xAA;
                            PSend[1] = (byte) Integer.parseInt(mServiceData.DeviceAddress);
                            PSend[2] = (byte) 0xbb;
                            PSend[3] = (byte) 0x59;
                            PSend[4] = (byte) 0x47;         //查询是否为单周模式
                            waitingrec = 0;
                            SendDatatoDevice(PSend);
                            waitingrectimecount = 0;
                            while (waitingrec == 0) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                waitingrectimecount++;
                                if (waitingrectimecount > 15)
                                    break;
                            }

                            // The handler's RECVOLUME branch processes this reply.
                            RecNowFlag = RECVOLUME;
                            // The radio state read here may have just been changed by the mode
                            // reply above. The handler picks the reply layout from yesno[0], which
                            // that same reply set.
                            if(mradioButton_SoundWeekYes.isChecked()) {
                                PSend = new byte[5];
                                PSend[0] = (byte) 0xAA;
                                PSend[1] = (byte) Integer.parseInt(mServiceData.DeviceAddress);
                                PSend[2] = (byte) 0xbb;
                                PSend[3] = (byte) 0x03;
                                PSend[4] = (byte) 0x47;                //查询音量设置
                                // No wait follows this last query; the thread ends and the reply
                                // is handled whenever it arrives.
                                SendDatatoDevice(PSend);
                            }
                            else
                            {
                                PSend = new byte[5];
                                PSend[0] = (byte) 0xAA;
                                PSend[1] = (byte) Integer.parseInt(mServiceData.DeviceAddress);
                                PSend[2] = (byte) 0xbb;
                                PSend[3] = (byte) 0x02;
                                PSend[4] = (byte) 0x48;                //查询音量设置
                                SendDatatoDevice(PSend);
                            }
                        }
                    }.start();

                }
                break;
            case R.id.imagebutton_SoundSet:         //设置
                if (mServiceData.NowModeConnectState != mServiceData.CONNECTED)    //判断是否连接
                {
                    Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT).show();
                } else       //已经连接了
                {
                    // Sends mode, schedule and week flags in that order, waiting for the first two
                    // replies; each wait gives up after 21 sleeps of 200 ms, about 4.2 s, and the
                    // next frame is sent anyway.
                    new Thread() {
                        byte[] PSend;
                        int cnt;
                        int num;
                        @Override
                        public void run() {
                            super.run();
                            // The mode frame carries two payload bytes, both 0 for the shared
                            // schedule or both 1 for the per-day one.
                            RecNowFlag = RECYESNOSET;
                            if(mradioButton_SoundWeekYes.isChecked()) {
                                PSend = new byte[7];
                                PSend[0] = (byte) 0xAA;
                                PSend[1] = (byte) Integer.parseInt(mServiceData.DeviceAddress);
                                PSend[2] = (byte) 0xbb;
                                PSend[3] = (byte) 0x59;
                                PSend[4] = (byte) 0x53;                //设置成单周模式
                                PSend[5] = (byte) 0x00;
                                PSend[6] = (byte) 0x00;
                            }
                            else
                            {
                                PSend = new byte[7];
                                PSend[0] = (byte) 0xAA;
                                PSend[1] = (byte) Integer.parseInt(mServiceData.DeviceAddress);
                                PSend[2] = (byte) 0xbb;
                                PSend[3] = (byte) 0x59;
                                PSend[4] = (byte) 0x53;
                                PSend[5] = (byte) 0x01;
                                PSend[6] = (byte) 0x01;
                            }
                            // Reset before the send for the same reason as in the query thread.
                            waitingrec = 0;
                            SendDatatoDevice(PSend);
                            waitingrectimecount = 0;
                            // The counter must pass 20, so the longest wait is 21 steps of 200 ms.
                            while (waitingrec == 0) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                waitingrectimecount++;
                                if (waitingrectimecount > 20)
                                    break;
                            }

                            // The shared schedule frame is 33 bytes: 5 header bytes, the phone's
                            // time in 3 bytes, 8 groups of 3 bytes, and 1 check byte, 5+3+24+1 =
                            // 33.
                            if(mradioButton_SoundWeekYes.isChecked()) {
                                RecNowFlag = RECVOLUMESET;
                                PSend = new byte[33];
                                Calendar calendar = Calendar.getInstance();

                                PSend[0] = (byte) 0xAA;
                                PSend[1] = (byte) Integer.parseInt(mServiceData.DeviceAddress);
                                PSend[2] = (byte) 0xbb;
                                PSend[3] = (byte) 0x03;
                                PSend[4] = (byte) 0x53;

                                // HOUR_OF_DAY gives 0 to 23, so the phone's local time fits each
                                // byte as is.
                                PSend[5] = (byte)calendar.get(Calendar.HOUR_OF_DAY);
                                PSend[6] = (byte)calendar.get(Calendar.MINUTE);
                                PSend[7] = (byte)calendar.get(Calendar.SECOND);


                                // Group cnt occupies bytes 8+3cnt to 10+3cnt, so group 2 is at
                                // bytes 14, 15 and 16, and group 7 ends at byte 31.
                                for(cnt = 0;cnt<8;cnt++)
                                {
                                    PSend[8+cnt*3+0] = WTimerTimeSingle[cnt][0];  //时
                                    PSend[8+cnt*3+1] = WTimerTimeSingle[cnt][1];  //分
                                    PSend[8+cnt*3+2] = WTimerTimeSingle[cnt][2];  //音量
                                }
                                // The check byte is the XOR of bytes 5 to 31. The bytes widen to
                                // int with sign extension, but the cast keeps only the low 8 bits,
                                // which equal the XOR of the raw bytes.
                                num = PSend[5];
                                for(cnt=6;cnt<32;cnt++)
                                {
                                    num^= PSend[cnt];
                                }
                                PSend[32] = (byte)num;

                            }
                            else
                            {
                                // The per-day frame is 177 bytes: 5 header bytes, 3 time bytes, 56
                                // rows of 3 bytes, then the check byte, 8+168+1 = 177.
                                RecNowFlag = RECVOLUMESET;
                                PSend = new byte[177];
                                Calendar calendar = Calendar.getInstance();

                                PSend[0] = (byte) 0xAA;
                                PSend[1] = (byte) Integer.parseInt(mServiceData.DeviceAddress);
                                PSend[2] = (byte) 0xbb;
                                PSend[3] = (byte) 0x03;
                                PSend[4] = (byte) 0x54;

                                PSend[5] = (byte)calendar.get(Calendar.HOUR_OF_DAY);
                                PSend[6] = (byte)calendar.get(Calendar.MINUTE);
                                PSend[7] = (byte)calendar.get(Calendar.SECOND);


                                // Row cnt goes to bytes 8+3cnt onward; row 55, the last group of
                                // day index 6, fills bytes 173 to 175.
                                for(cnt = 0;cnt<56;cnt++)
                                {
                                    PSend[8+cnt*3+0] = WTimerTime[cnt][0];  //时
                                    PSend[8+cnt*3+1] = WTimerTime[cnt][1];  //分
                                    PSend[8+cnt*3+2] = WTimerTime[cnt][2];  //音量
                                }
                                // Same XOR check as the shared frame, over bytes 5 to 175, stored
                                // at 176.
                                num = PSend[5];
                                for(cnt=6;cnt<176;cnt++)
                                {
                                    num^= PSend[cnt];
                                }
                                PSend[176] = (byte)num;
                            }
                            waitingrec = 0;
                            SendDatatoDevice(PSend);
                            waitingrectimecount = 0;
                            while (waitingrec == 0) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                waitingrectimecount++;
                                if (waitingrectimecount > 20)
                                    break;
                            }

                            // The week frame is 13 bytes: 5 header bytes, the seven day flags at
                            // bytes 5 to 11, and the check byte.
                            RecNowFlag = RECWEEKSET;
                            PSend = new byte[13];

                            PSend[0] = (byte)0xAA;
                            PSend[1] = (byte)Integer.parseInt(mServiceData.DeviceAddress);
                            PSend[2] = (byte)0xbb;
                            PSend[3] = (byte)0x05;
                            PSend[4] = (byte)0x53;
                            // Day cnt goes to byte 5+cnt, in the same order as the check boxes.
                            for(cnt= 0;cnt<7;cnt++)
                            {
                                PSend[5+cnt] = BSCWeekWork[cnt];
                            }
                            // XOR of bytes 5 to 11; for flags 1,1,1,1,1,0,0 five ones give 1, so
                            // byte 12 is 1.
                            num = PSend[5];
                            for(cnt=6;cnt<12;cnt++)
                            {
                                num^= PSend[cnt];
                            }

                            PSend[12] = (byte)num;

                            // No wait follows; the RECWEEKSET branch shows the outcome as a toast
                            // when the reply arrives.
                            SendDatatoDevice(PSend);
                        }
                    }.start();
                }
                break;
            case R.id.imageButton_SmallVolume:     //小音量模式
                // Each preset changes only the arrays and the screen, and saves them; nothing
                // reaches the device until the set button is used.
                SelectVolumeMode(emSELECTVOLMODE.SMALL);
                Toast.makeText(this,"小音量模式",Toast.LENGTH_SHORT).show();
                break;
            case R.id.imageButton_MediumVolume:    //中等音量模式
                SelectVolumeMode(emSELECTVOLMODE.MEDIUM);
                Toast.makeText(this,"中音量模式",Toast.LENGTH_SHORT).show();
                break;
            case R.id.imageButton_BigVolume:          //大音量模式
                SelectVolumeMode(emSELECTVOLMODE.BIG);
                Toast.makeText(this,"大音量模式",Toast.LENGTH_SHORT).show();
                break;
            case R.id.imageButton_CustomVolume:       //自定义模式
                SelectVolumeMode(emSELECTVOLMODE.CUSTOM);
                Toast.makeText(this,"自定义模式",Toast.LENGTH_SHORT).show();
                break;
            case R.id.imageButton_default:
                SelectVolumeMode(emSELECTVOLMODE.DEFAULT);
                Toast.makeText(this,"默认模式",Toast.LENGTH_SHORT).show();
                break;
            // The second argument is the group index, 0 for the first label through 7 for the
            // eighth.
            case R.id.textView_Timeg1:
                initMyTimePicker(mtextView_Timeg1,0);
                break;
            case R.id.textView_Timeg2:
                initMyTimePicker(mtextView_Timeg2,1);
                break;
            case R.id.textView_Timeg3:
                initMyTimePicker(mtextView_Timeg3,2);
                break;
            case R.id.textView_Timeg4:
                initMyTimePicker(mtextView_Timeg4,3);
                break;
            case R.id.textView_Timeg5:
                initMyTimePicker(mtextView_Timeg5,4);
                break;
            case R.id.textView_Timeg6:
                initMyTimePicker(mtextView_Timeg6,5);
                break;
            case R.id.textView_Timeg7:
                initMyTimePicker(mtextView_Timeg7,6);
                break;
            case R.id.textView_Timeg8:
                initMyTimePicker(mtextView_Timeg8,7);
                break;
            // Choosing the shared schedule locks the day buttons, shows WTimerTimeSingle and saves
            // 0 as the mode.
            case R.id.radioButton_SoundWeekYes:
                if(mradioButton_SoundWeekYes.isChecked())
                {
                    mradioButton_SoundWeekNo.setChecked(false);
                    mradioButton_SoundWeekOne.setEnabled(false);
                    mradioButton_SoundWeektwo.setEnabled(false);
                    mradioButton_SoundWeekThree.setEnabled(false);
                    mradioButton_SoundWeekFour.setEnabled(false);
                    mradioButton_SoundWeekfive.setEnabled(false);
                    mradioButton_SoundWeekSix.setEnabled(false);
                    mradioButton_SoundWeekSeven.setEnabled(false);
                    SetSelectDataDisplaySingle(WTimerTimeSingle);
                    // Written to yesno before saving, so the next launch and the RECVOLUME reply
                    // branch both see the shared mode.
                    yesno[0] = 0;
                    saveControlYesNoData(this,yesno);
                }
                break;
            // Choosing the per-day schedule unlocks the day buttons, shows the selected day of
            // WTimerTime and saves 1 as the mode.
            case R.id.radioButton_SoundWeekNo:
                if(mradioButton_SoundWeekNo.isChecked())
                {
                    mradioButton_SoundWeekYes.setChecked(false);
                    mradioButton_SoundWeekOne.setEnabled(true);
                    mradioButton_SoundWeektwo.setEnabled(true);
                    mradioButton_SoundWeekThree.setEnabled(true);
                    mradioButton_SoundWeekFour.setEnabled(true);
                    mradioButton_SoundWeekfive.setEnabled(true);
                    mradioButton_SoundWeekSix.setEnabled(true);
                    mradioButton_SoundWeekSeven.setEnabled(true);
                    SetSelectDataDisplay(WTimerTime);
                    yesno[0] = 1;
                    saveControlYesNoData(this,yesno);
                }
                break;
            // Each day button sets WeekFlag to its index, 0 to 6, and redraws the eight groups
            // from rows WeekFlag*8 to WeekFlag*8+7.
            case R.id.radioButton_SoundWeekOne:
                if(mradioButton_SoundWeekOne.isChecked())
                {
                    mradioButton_SoundWeektwo.setChecked(false);
                    mradioButton_SoundWeekThree.setChecked(false);
                    mradioButton_SoundWeekFour.setChecked(false);
                    mradioButton_SoundWeekfive.setChecked(false);
                    mradioButton_SoundWeekSix.setChecked(false);
                    mradioButton_SoundWeekSeven.setChecked(false);
                    WeekFlag = 0;
                    SetSelectDataDisplay(WTimerTime);
                }
                break;
            case R.id.radioButton_SoundWeektwo:
                if(mradioButton_SoundWeektwo.isChecked())
                {
                    mradioButton_SoundWeekOne.setChecked(false);
                    mradioButton_SoundWeekThree.setChecked(false);
                    mradioButton_SoundWeekFour.setChecked(false);
                    mradioButton_SoundWeekfive.setChecked(false);
                    mradioButton_SoundWeekSix.setChecked(false);
                    mradioButton_SoundWeekSeven.setChecked(false);
                    WeekFlag = 1;
                    SetSelectDataDisplay(WTimerTime);
                }
                break;
            case R.id.radioButton_SoundWeekThree:
                if(mradioButton_SoundWeekThree.isChecked())
                {
                    mradioButton_SoundWeekOne.setChecked(false);
                    mradioButton_SoundWeektwo.setChecked(false);
                    mradioButton_SoundWeekFour.setChecked(false);
                    mradioButton_SoundWeekfive.setChecked(false);
                    mradioButton_SoundWeekSix.setChecked(false);
                    mradioButton_SoundWeekSeven.setChecked(false);
                    WeekFlag = 2;
                    SetSelectDataDisplay(WTimerTime);
                }
                break;
            case R.id.radioButton_SoundWeekFour:
                if(mradioButton_SoundWeekFour.isChecked())
                {
                    mradioButton_SoundWeekOne.setChecked(false);
                    mradioButton_SoundWeektwo.setChecked(false);
                    mradioButton_SoundWeekThree.setChecked(false);
                    mradioButton_SoundWeekfive.setChecked(false);
                    mradioButton_SoundWeekSix.setChecked(false);
                    mradioButton_SoundWeekSeven.setChecked(false);
                    WeekFlag = 3;
                    SetSelectDataDisplay(WTimerTime);
                }
                break;
            case R.id.radioButton_SoundWeekfive:
                if(mradioButton_SoundWeekfive.isChecked())
                {
                    mradioButton_SoundWeekOne.setChecked(false);
                    mradioButton_SoundWeektwo.setChecked(false);
                    mradioButton_SoundWeekThree.setChecked(false);
                    mradioButton_SoundWeekFour.setChecked(false);
                    mradioButton_SoundWeekSix.setChecked(false);
                    mradioButton_SoundWeekSeven.setChecked(false);
                    WeekFlag = 4;
                    SetSelectDataDisplay(WTimerTime);
                }
                break;
            case R.id.radioButton_SoundWeekSix:
                if(mradioButton_SoundWeekSix.isChecked())
                {
                    mradioButton_SoundWeekOne.setChecked(false);
                    mradioButton_SoundWeektwo.setChecked(false);
                    mradioButton_SoundWeekThree.setChecked(false);
                    mradioButton_SoundWeekFour.setChecked(false);
                    mradioButton_SoundWeekfive.setChecked(false);
                    mradioButton_SoundWeekSeven.setChecked(false);
                    WeekFlag = 5;
                    SetSelectDataDisplay(WTimerTime);
                }
                break;
            case R.id.radioButton_SoundWeekSeven:
                if(mradioButton_SoundWeekSeven.isChecked())
                {
                    mradioButton_SoundWeekOne.setChecked(false);
                    mradioButton_SoundWeektwo.setChecked(false);
                    mradioButton_SoundWeekThree.setChecked(false);
                    mradioButton_SoundWeekFour.setChecked(false);
                    mradioButton_SoundWeekfive.setChecked(false);
                    mradioButton_SoundWeekSix.setChecked(false);
                    WeekFlag = 6;
                    SetSelectDataDisplay(WTimerTime);
                }
                break;


        }
    }

    //选择音量模式
    private void SelectVolumeMode(emSELECTVOLMODE em) {
        // Applies a preset to the schedule shown now and sets which controls can be edited. SMALL,
        // MEDIUM, BIG and DEFAULT lock all time labels and bars; CUSTOM unlocks the bars and the
        // middle six labels and keeps the data. Every preset sets group 1 to 00:00 and group 8 to
        // 23:59, written as 0x17 and 0x3b.
        int day;
        // The times are hour and minute bytes in hex, so 0x0d with 0x1e is 13:30 and 0x08 with
        // 0x1e is 08:30; the third column is the level, 0 to 9.
        switch(em)
        {
            case SMALL:    //小音量模式
                // Disabled time labels take no clicks, so their times cannot be changed while a
                // fixed preset is active.
                mtextView_Timeg1.setEnabled(false);
                mtextView_Timeg2.setEnabled(false);
                mtextView_Timeg3.setEnabled(false);
                mtextView_Timeg4.setEnabled(false);
                mtextView_Timeg5.setEnabled(false);
                mtextView_Timeg6.setEnabled(false);
                mtextView_Timeg7.setEnabled(false);
                mtextView_Timeg8.setEnabled(false);

                mseekBar_g1.setEnabled(false);
                mseekBar_g2.setEnabled(false);
                mseekBar_g3.setEnabled(false);
                mseekBar_g4.setEnabled(false);
                mseekBar_g4.setEnabled(false);
                mseekBar_g5.setEnabled(false);
                mseekBar_g6.setEnabled(false);
                mseekBar_g7.setEnabled(false);
                mseekBar_g8.setEnabled(false);
                // The preset goes into whichever schedule the mode buttons select.
                if(mradioButton_SoundWeekYes.isChecked()) {
                    WTimerTimeSingle[0][0] = 0x00;
                    WTimerTimeSingle[0][1] = 0x00;
                    WTimerTimeSingle[0][2] = 0x00;

                    WTimerTimeSingle[1][0] = 0x07;
                    WTimerTimeSingle[1][1] = 0x00;
                    WTimerTimeSingle[1][2] = 0x00;

                    WTimerTimeSingle[2][0] = 0x08;
                    WTimerTimeSingle[2][1] = 0x1e;
                    WTimerTimeSingle[2][2] = 0x07;

                    WTimerTimeSingle[3][0] = 0x0c;
                    WTimerTimeSingle[3][1] = 0x00;
                    WTimerTimeSingle[3][2] = 0x04;

                    WTimerTimeSingle[4][0] = 0x0d;
                    WTimerTimeSingle[4][1] = 0x1e;
                    WTimerTimeSingle[4][2] = 0x07;

                    WTimerTimeSingle[5][0] = 0x13;
                    WTimerTimeSingle[5][1] = 0x00;
                    WTimerTimeSingle[5][2] = 0x00;

                    WTimerTimeSingle[6][0] = 0x16;
                    WTimerTimeSingle[6][1] = 0x00;
                    WTimerTimeSingle[6][2] = 0x00;

                    WTimerTimeSingle[7][0] = 0x17;
                    WTimerTimeSingle[7][1] = 0x3b;
                    WTimerTimeSingle[7][2] = 0x00;

                    // The display call saves the shared schedule and moves the bars; each bar that
                    // changes position runs onProgressChanged, which writes progress/10 back, the
                    // same value for levels 0 to 9.
                    SetSelectDataDisplaySingle(WTimerTimeSingle);
                }
                else
                {
                    // Only day indexes 0 to 4, rows 0 to 39, are overwritten here; rows 40 to 55
                    // keep their current values.
                    for(day=0;day<5;day++) {
                        // Row day*8+g is group g of that day, so day index 4, group 7 is row 39,
                        // the last row this loop writes.
                        WTimerTime[day * 8 + 0][0] = 0x00;
                        WTimerTime[day * 8 + 0][1] = 0x00;
                        WTimerTime[day * 8 + 0][2] = 0x00;

                        WTimerTime[day * 8 + 1][0] = 0x07;
                        WTimerTime[day * 8 + 1][1] = 0x00;
                        WTimerTime[day * 8 + 1][2] = 0x00;

                        WTimerTime[day * 8 + 2][0] = 0x08;
                        WTimerTime[day * 8 + 2][1] = 0x1e;
                        WTimerTime[day * 8 + 2][2] = 0x07;

                        WTimerTime[day * 8 + 3][0] = 0x0c;
                        WTimerTime[day * 8 + 3][1] = 0x00;
                        WTimerTime[day * 8 + 3][2] = 0x04;

                        WTimerTime[day * 8 + 4][0] = 0x0d;
                        WTimerTime[day * 8 + 4][1] = 0x1e;
                        WTimerTime[day * 8 + 4][2] = 0x07;

                        WTimerTime[day * 8 + 5][0] = 0x13;
                        WTimerTime[day * 8 + 5][1] = 0x00;
                        WTimerTime[day * 8 + 5][2] = 0x00;

                        WTimerTime[day * 8 + 6][0] = 0x16;
                        WTimerTime[day * 8 + 6][1] = 0x00;
                        WTimerTime[day * 8 + 6][2] = 0x00;

                        WTimerTime[day * 8 + 7][0] = 0x17;
                        WTimerTime[day * 8 + 7][1] = 0x3b;
                        WTimerTime[day * 8 + 7][2] = 0x00;
                    }

                    SetSelectDataDisplay(WTimerTime);
                }
                break;
            // Same times as SMALL; only the levels of groups 2 to 5 differ.
            case MEDIUM:   //中等音量模式
                mtextView_Timeg1.setEnabled(false);
                mtextView_Timeg2.setEnabled(false);
                mtextView_Timeg3.setEnabled(false);
                mtextView_Timeg4.setEnabled(false);
                mtextView_Timeg5.setEnabled(false);
                mtextView_Timeg6.setEnabled(false);
                mtextView_Timeg7.setEnabled(false);
                mtextView_Timeg8.setEnabled(false);

                mseekBar_g1.setEnabled(false);
                mseekBar_g2.setEnabled(false);
                mseekBar_g3.setEnabled(false);
                mseekBar_g4.setEnabled(false);
                mseekBar_g4.setEnabled(false);
                mseekBar_g5.setEnabled(false);
                mseekBar_g6.setEnabled(false);
                mseekBar_g7.setEnabled(false);
                mseekBar_g8.setEnabled(false);

                // The shared schedule gets the MEDIUM levels directly; per-day mode writes the
                // same rows for day indexes 0 to 4.
                if(mradioButton_SoundWeekYes.isChecked())
                {
                    WTimerTimeSingle[0][0] = 0x00;
                    WTimerTimeSingle[0][1] = 0x00;
                    WTimerTimeSingle[0][2] = 0x00;

                    WTimerTimeSingle[1][0] = 0x07;
                    WTimerTimeSingle[1][1] = 0x00;
                    WTimerTimeSingle[1][2] = 0x04;

                    WTimerTimeSingle[2][0] = 0x08;
                    WTimerTimeSingle[2][1] = 0x1e;
                    WTimerTimeSingle[2][2] = 0x08;

                    WTimerTimeSingle[3][0] = 0x0c;
                    WTimerTimeSingle[3][1] = 0x00;
                    WTimerTimeSingle[3][2] = 0x06;

                    WTimerTimeSingle[4][0] = 0x0d;
                    WTimerTimeSingle[4][1] = 0x1e;
                    WTimerTimeSingle[4][2] = 0x08;

                    WTimerTimeSingle[5][0] = 0x13;
                    WTimerTimeSingle[5][1] = 0x00;
                    WTimerTimeSingle[5][2] = 0x00;

                    WTimerTimeSingle[6][0] = 0x16;
                    WTimerTimeSingle[6][1] = 0x00;
                    WTimerTimeSingle[6][2] = 0x00;

                    WTimerTimeSingle[7][0] = 0x17;
                    WTimerTimeSingle[7][1] = 0x3b;
                    WTimerTimeSingle[7][2] = 0x00;

                    SetSelectDataDisplaySingle(WTimerTimeSingle);
                }
                else
                {
                    for(day=0;day<5;day++) {
                        WTimerTime[day * 8 + 0][0] = 0x00;
                        WTimerTime[day * 8 + 0][1] = 0x00;
                        WTimerTime[day * 8 + 0][2] = 0x00;

                        WTimerTime[day * 8 + 1][0] = 0x07;
                        WTimerTime[day * 8 + 1][1] = 0x00;
                        WTimerTime[day * 8 + 1][2] = 0x04;

                        WTimerTime[day * 8 + 2][0] = 0x08;
                        WTimerTime[day * 8 + 2][1] = 0x1e;
                        WTimerTime[day * 8 + 2][2] = 0x08;

                        WTimerTime[day * 8 + 3][0] = 0x0c;
                        WTimerTime[day * 8 + 3][1] = 0x00;
                        WTimerTime[day * 8 + 3][2] = 0x06;

                        WTimerTime[day * 8 + 4][0] = 0x0d;
                        WTimerTime[day * 8 + 4][1] = 0x1e;
                        WTimerTime[day * 8 + 4][2] = 0x08;

                        WTimerTime[day * 8 + 5][0] = 0x13;
                        WTimerTime[day * 8 + 5][1] = 0x00;
                        WTimerTime[day * 8 + 5][2] = 0x00;

                        WTimerTime[day * 8 + 6][0] = 0x16;
                        WTimerTime[day * 8 + 6][1] = 0x00;
                        WTimerTime[day * 8 + 6][2] = 0x00;

                        WTimerTime[day * 8 + 7][0] = 0x17;
                        WTimerTime[day * 8 + 7][1] = 0x3b;
                        WTimerTime[day * 8 + 7][2] = 0x00;
                    }
                    SetSelectDataDisplay(WTimerTime);
                }
                break;
            // Same times as SMALL and MEDIUM with the BIG levels; again only day indexes 0 to 4 in
            // per-day mode.
            case BIG:       //大音量模式
                mtextView_Timeg1.setEnabled(false);
                mtextView_Timeg2.setEnabled(false);
                mtextView_Timeg3.setEnabled(false);
                mtextView_Timeg4.setEnabled(false);
                mtextView_Timeg5.setEnabled(false);
                mtextView_Timeg6.setEnabled(false);
                mtextView_Timeg7.setEnabled(false);
                mtextView_Timeg8.setEnabled(false);

                mseekBar_g1.setEnabled(false);
                mseekBar_g2.setEnabled(false);
                mseekBar_g3.setEnabled(false);
                mseekBar_g4.setEnabled(false);
                mseekBar_g4.setEnabled(false);
                mseekBar_g5.setEnabled(false);
                mseekBar_g6.setEnabled(false);
                mseekBar_g7.setEnabled(false);
                mseekBar_g8.setEnabled(false);
                if(mradioButton_SoundWeekYes.isChecked()) {
                    WTimerTimeSingle[0][0] = 0x00;
                    WTimerTimeSingle[0][1] = 0x00;
                    WTimerTimeSingle[0][2] = 0x00;

                    WTimerTimeSingle[1][0] = 0x07;
                    WTimerTimeSingle[1][1] = 0x00;
                    WTimerTimeSingle[1][2] = 0x06;

                    WTimerTimeSingle[2][0] = 0x08;
                    WTimerTimeSingle[2][1] = 0x1e;
                    WTimerTimeSingle[2][2] = 0x08;

                    WTimerTimeSingle[3][0] = 0x0c;
                    WTimerTimeSingle[3][1] = 0x00;
                    WTimerTimeSingle[3][2] = 0x08;

                    WTimerTimeSingle[4][0] = 0x0d;
                    WTimerTimeSingle[4][1] = 0x1e;
                    WTimerTimeSingle[4][2] = 0x08;

                    WTimerTimeSingle[5][0] = 0x13;
                    WTimerTimeSingle[5][1] = 0x00;
                    WTimerTimeSingle[5][2] = 0x00;

                    WTimerTimeSingle[6][0] = 0x16;
                    WTimerTimeSingle[6][1] = 0x00;
                    WTimerTimeSingle[6][2] = 0x00;

                    WTimerTimeSingle[7][0] = 0x17;
                    WTimerTimeSingle[7][1] = 0x3b;
                    WTimerTimeSingle[7][2] = 0x00;

                    SetSelectDataDisplaySingle(WTimerTimeSingle);
                }
                else
                {
                    for(day=0;day<5;day++) {
                        WTimerTime[day * 8 + 0][0] = 0x00;
                        WTimerTime[day * 8 + 0][1] = 0x00;
                        WTimerTime[day * 8 + 0][2] = 0x00;

                        WTimerTime[day * 8 + 1][0] = 0x07;
                        WTimerTime[day * 8 + 1][1] = 0x00;
                        WTimerTime[day * 8 + 1][2] = 0x06;

                        WTimerTime[day * 8 + 2][0] = 0x08;
                        WTimerTime[day * 8 + 2][1] = 0x1e;
                        WTimerTime[day * 8 + 2][2] = 0x08;

                        WTimerTime[day * 8 + 3][0] = 0x0c;
                        WTimerTime[day * 8 + 3][1] = 0x00;
                        WTimerTime[day * 8 + 3][2] = 0x08;

                        WTimerTime[day * 8 + 4][0] = 0x0d;
                        WTimerTime[day * 8 + 4][1] = 0x1e;
                        WTimerTime[day * 8 + 4][2] = 0x08;

                        WTimerTime[day * 8 + 5][0] = 0x13;
                        WTimerTime[day * 8 + 5][1] = 0x00;
                        WTimerTime[day * 8 + 5][2] = 0x00;

                        WTimerTime[day * 8 + 6][0] = 0x16;
                        WTimerTime[day * 8 + 6][1] = 0x00;
                        WTimerTime[day * 8 + 6][2] = 0x00;

                        WTimerTime[day * 8 + 7][0] = 0x17;
                        WTimerTime[day * 8 + 7][1] = 0x3b;
                        WTimerTime[day * 8 + 7][2] = 0x00;
                    }
                    SetSelectDataDisplay(WTimerTime);
                }
                break;
            // Groups 1 and 8 keep their labels disabled, so their times stay at what a preset or a
            // device reply set, while all eight levels become editable.
            case CUSTOM:    //自定义模式
                mtextView_Timeg1.setEnabled(false);
                mtextView_Timeg2.setEnabled(true);
                mtextView_Timeg3.setEnabled(true);
                mtextView_Timeg4.setEnabled(true);
                mtextView_Timeg5.setEnabled(true);
                mtextView_Timeg6.setEnabled(true);
                mtextView_Timeg7.setEnabled(true);
                mtextView_Timeg8.setEnabled(false);

                // Seek bar g4 is enabled like the others; the data is left as it is and only
                // redrawn.
                mseekBar_g1.setEnabled(true);
                mseekBar_g2.setEnabled(true);
                mseekBar_g3.setEnabled(true);
                mseekBar_g4.setEnabled(true);
                mseekBar_g4.setEnabled(true);
                mseekBar_g5.setEnabled(true);
                mseekBar_g6.setEnabled(true);
                mseekBar_g7.setEnabled(true);
                mseekBar_g8.setEnabled(true);

                if(mradioButton_SoundWeekYes.isChecked()) {
                    SetSelectDataDisplaySingle(WTimerTimeSingle);
                }
                else
                {
                    SetSelectDataDisplay(WTimerTime);
                }

                break;
            // DEFAULT uses its own times, on the hour, unlike the other presets.
            case DEFAULT:   //默认模式
                mtextView_Timeg1.setEnabled(false);
                mtextView_Timeg2.setEnabled(false);
                mtextView_Timeg3.setEnabled(false);
                mtextView_Timeg4.setEnabled(false);
                mtextView_Timeg5.setEnabled(false);
                mtextView_Timeg6.setEnabled(false);
                mtextView_Timeg7.setEnabled(false);
                mtextView_Timeg8.setEnabled(false);

                mseekBar_g1.setEnabled(false);
                mseekBar_g2.setEnabled(false);
                mseekBar_g3.setEnabled(false);
                mseekBar_g4.setEnabled(false);
                mseekBar_g4.setEnabled(false);
                mseekBar_g5.setEnabled(false);
                mseekBar_g6.setEnabled(false);
                mseekBar_g7.setEnabled(false);
                mseekBar_g8.setEnabled(false);

                // The shared schedule gets the DEFAULT times and levels.
                if(mradioButton_SoundWeekYes.isChecked()) {
                    WTimerTimeSingle[0][0] = 0x00;
                    WTimerTimeSingle[0][1] = 0x00;
                    WTimerTimeSingle[0][2] = 0x00;

                    WTimerTimeSingle[1][0] = 0x07;
                    WTimerTimeSingle[1][1] = 0x00;
                    WTimerTimeSingle[1][2] = 0x00;

                    WTimerTimeSingle[2][0] = 0x08;
                    WTimerTimeSingle[2][1] = 0x00;
                    WTimerTimeSingle[2][2] = 0x08;

                    WTimerTimeSingle[3][0] = 0x09;
                    WTimerTimeSingle[3][1] = 0x00;
                    WTimerTimeSingle[3][2] = 0x08;

                    WTimerTimeSingle[4][0] = 0x0b;
                    WTimerTimeSingle[4][1] = 0x00;
                    WTimerTimeSingle[4][2] = 0x00;

                    WTimerTimeSingle[5][0] = 0x0e;
                    WTimerTimeSingle[5][1] = 0x00;
                    WTimerTimeSingle[5][2] = 0x08;

                    WTimerTimeSingle[6][0] = 0x14;
                    WTimerTimeSingle[6][1] = 0x00;
                    WTimerTimeSingle[6][2] = 0x00;

                    WTimerTimeSingle[7][0] = 0x17;
                    WTimerTimeSingle[7][1] = 0x3b;
                    WTimerTimeSingle[7][2] = 0x00;

                    SetSelectDataDisplaySingle(WTimerTimeSingle);
                }
                else
                {
                    for(day=0;day<5;day++) {
                        WTimerTime[day * 8 + 0][0] = 0x00;
                        WTimerTime[day * 8 + 0][1] = 0x00;
                        WTimerTime[day * 8 + 0][2] = 0x00;

                        WTimerTime[day * 8 + 1][0] = 0x07;
                        WTimerTime[day * 8 + 1][1] = 0x00;
                        WTimerTime[day * 8 + 1][2] = 0x00;

                        WTimerTime[day * 8 + 2][0] = 0x08;
                        WTimerTime[day * 8 + 2][1] = 0x00;
                        WTimerTime[day * 8 + 2][2] = 0x08;

                        WTimerTime[day * 8 + 3][0] = 0x09;
                        WTimerTime[day * 8 + 3][1] = 0x00;
                        WTimerTime[day * 8 + 3][2] = 0x08;

                        WTimerTime[day * 8 + 4][0] = 0x0b;
                        WTimerTime[day * 8 + 4][1] = 0x00;
                        WTimerTime[day * 8 + 4][2] = 0x00;

                        WTimerTime[day * 8 + 5][0] = 0x0e;
                        WTimerTime[day * 8 + 5][1] = 0x00;
                        WTimerTime[day * 8 + 5][2] = 0x08;

                        WTimerTime[day * 8 + 6][0] = 0x14;
                        WTimerTime[day * 8 + 6][1] = 0x00;
                        WTimerTime[day * 8 + 6][2] = 0x00;

                        WTimerTime[day * 8 + 7][0] = 0x17;
                        WTimerTime[day * 8 + 7][1] = 0x3b;
                        WTimerTime[day * 8 + 7][2] = 0x00;
                    }

                    // Unlike the other presets, DEFAULT also writes day indexes 5 and 6, rows 40
                    // to 55; their third group gets level 0 where days 0 to 4 get 8.
                    for(day=5;day<7;day++) {
                        WTimerTime[day * 8 + 0][0] = 0x00;
                        WTimerTime[day * 8 + 0][1] = 0x00;
                        WTimerTime[day * 8 + 0][2] = 0x00;

                        WTimerTime[day * 8 + 1][0] = 0x07;
                        WTimerTime[day * 8 + 1][1] = 0x00;
                        WTimerTime[day * 8 + 1][2] = 0x00;

                        WTimerTime[day * 8 + 2][0] = 0x08;
                        WTimerTime[day * 8 + 2][1] = 0x00;
                        WTimerTime[day * 8 + 2][2] = 0x00;

                        WTimerTime[day * 8 + 3][0] = 0x09;
                        WTimerTime[day * 8 + 3][1] = 0x00;
                        WTimerTime[day * 8 + 3][2] = 0x08;

                        WTimerTime[day * 8 + 4][0] = 0x0b;
                        WTimerTime[day * 8 + 4][1] = 0x00;
                        WTimerTime[day * 8 + 4][2] = 0x00;

                        WTimerTime[day * 8 + 5][0] = 0x0e;
                        WTimerTime[day * 8 + 5][1] = 0x00;
                        WTimerTime[day * 8 + 5][2] = 0x08;

                        WTimerTime[day * 8 + 6][0] = 0x14;
                        WTimerTime[day * 8 + 6][1] = 0x00;
                        WTimerTime[day * 8 + 6][2] = 0x00;

                        WTimerTime[day * 8 + 7][0] = 0x17;
                        WTimerTime[day * 8 + 7][1] = 0x3b;
                        WTimerTime[day * 8 + 7][2] = 0x00;
                    }
                    // The display shows the day given by WeekFlag and saves all 56 rows.
                    SetSelectDataDisplay(WTimerTime);
                }
                break;
            default:break;

        }
    }
    /**
     * Snaps the moved bar to its bucket, stores progress/10 as that group's level in the schedule
     * of the current mode, and saves the whole schedule. It also runs for setProgress calls made
     * by the display methods and by onseekProgressTouch itself, not only for user drags.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Bar g1 to g8 maps to group 0 to 7; in per-day mode the row is WeekFlag*8 plus that
        // group.
        switch(seekBar.getId())
        {
            case R.id.seekBar_g1:
                // A snap that changes the progress runs this method again with the snapped value,
                // which is already on a bucket, so it stops there; both passes store the same
                // level.
                onseekProgressTouch(mseekBar_g1,mtextView_g1);
                // The level is read after the snap, so progress 57 becomes 50 and is stored as 5.
                if(mradioButton_SoundWeekYes.isChecked()) {
                    WTimerTimeSingle[0][2] = convertSeekBar((byte) (mseekBar_g1.getProgress()));
                    saveApkEnableArraySingle(this,WTimerTimeSingle);
                }
                else
                {
                    // With WeekFlag 3, bar g1 writes row 24, group 0 of day index 3.
                    WTimerTime[WeekFlag*8+0][2] = convertSeekBar((byte) (mseekBar_g1.getProgress()));
                    saveApkEnableArray(this,WTimerTime);
                }
                break;
            case R.id.seekBar_g2:
                onseekProgressTouch(mseekBar_g2,mtextView_g2);
                if(mradioButton_SoundWeekYes.isChecked()) {
                    WTimerTimeSingle[1][2] = convertSeekBar((byte) (mseekBar_g2.getProgress()));
                    saveApkEnableArraySingle(this,WTimerTimeSingle);
                }
                else
                {
                    WTimerTime[WeekFlag*8+1][2] = convertSeekBar((byte) (mseekBar_g2.getProgress()));
                    saveApkEnableArray(this,WTimerTime);
                }
                break;
            case R.id.seekBar_g3:
                onseekProgressTouch(mseekBar_g3,mtextView_g3);
                if(mradioButton_SoundWeekYes.isChecked()) {
                    WTimerTimeSingle[2][2] = convertSeekBar((byte) (mseekBar_g3.getProgress()));
                    saveApkEnableArraySingle(this,WTimerTimeSingle);
                }
                else
                {
                    WTimerTime[WeekFlag*8+2][2] = convertSeekBar((byte) (mseekBar_g3.getProgress()));
                    saveApkEnableArray(this,WTimerTime);
                }
                break;
            case R.id.seekBar_g4:
                onseekProgressTouch(mseekBar_g4,mtextView_g4);
                if(mradioButton_SoundWeekYes.isChecked()) {
                    WTimerTimeSingle[3][2] = convertSeekBar((byte) (mseekBar_g4.getProgress()));
                    saveApkEnableArraySingle(this,WTimerTimeSingle);
                }
                else
                {
                    WTimerTime[WeekFlag*8+3][2] = convertSeekBar((byte) (mseekBar_g4.getProgress()));
                    saveApkEnableArray(this,WTimerTime);
                }
                break;
            case R.id.seekBar_g5:
                onseekProgressTouch(mseekBar_g5,mtextView_g5);
                if(mradioButton_SoundWeekYes.isChecked()) {
                    WTimerTimeSingle[4][2] = convertSeekBar((byte) (mseekBar_g5.getProgress()));
                    saveApkEnableArraySingle(this,WTimerTimeSingle);
                }
                else
                {
                    WTimerTime[WeekFlag*8+4][2] = convertSeekBar((byte) (mseekBar_g5.getProgress()));
                    saveApkEnableArray(this,WTimerTime);
                }
                break;
            case R.id.seekBar_g6:
                onseekProgressTouch(mseekBar_g6,mtextView_g6);
                if(mradioButton_SoundWeekYes.isChecked()) {
                    WTimerTimeSingle[5][2] = convertSeekBar((byte) (mseekBar_g6.getProgress()));
                    saveApkEnableArraySingle(this,WTimerTimeSingle);
                }
                else
                {
                    WTimerTime[WeekFlag*8+5][2] = convertSeekBar((byte) (mseekBar_g6.getProgress()));
                    saveApkEnableArray(this,WTimerTime);
                }
                break;
            case R.id.seekBar_g7:
                onseekProgressTouch(mseekBar_g7,mtextView_g7);
                if(mradioButton_SoundWeekYes.isChecked()) {
                    WTimerTimeSingle[6][2] = convertSeekBar((byte) (mseekBar_g7.getProgress()));
                    saveApkEnableArraySingle(this,WTimerTimeSingle);
                }
                else
                {
                    WTimerTime[WeekFlag*8+6][2] = convertSeekBar((byte) (mseekBar_g7.getProgress()));
                    saveApkEnableArray(this,WTimerTime);
                }
                break;
            case R.id.seekBar_g8:
                onseekProgressTouch(mseekBar_g8,mtextView_g8);
                if(mradioButton_SoundWeekYes.isChecked()) {
                    WTimerTimeSingle[7][2] = convertSeekBar((byte) (mseekBar_g8.getProgress()));
                    saveApkEnableArraySingle(this,WTimerTimeSingle);
                }
                else
                {
                    WTimerTime[WeekFlag*8+7][2] = convertSeekBar((byte) (mseekBar_g8.getProgress()));
                    saveApkEnableArray(this,WTimerTime);
                }
                break;

        }

    }
    /**
     * Both tracking callbacks are empty; all the work is done in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    //显示数据转换为实际发送数据(收发的时候只传送0~9这个数字)
    private byte convertSeekBar(byte srcnum)
    {
        // Integer division by 10 maps a snapped progress to a level: 0 gives 0, 80 gives 8, and 99
        // gives 9.
        return (byte)(srcnum/10);
    }

    //设置音量相关数据显示
    private void SetSelectDataDisplay(byte[][] mWTimerTime)
    {
        // Saves the per-day schedule, then shows the eight groups of day WeekFlag. Each bar that
        // changes position runs onProgressChanged, which writes progress/10 back into the same row
        // and saves again.
        saveApkEnableArray(this,mWTimerTime);
        // Group g of the shown day is row WeekFlag*8+g; with WeekFlag 1 the bars show rows 8 to
        // 15.
        SetAllSeekBar(mseekBar_g1,mtextView_g1,mWTimerTime[WeekFlag*8+0][2]);
        SetAllSeekBar(mseekBar_g2,mtextView_g2,mWTimerTime[WeekFlag*8+1][2]);
        SetAllSeekBar(mseekBar_g3,mtextView_g3,mWTimerTime[WeekFlag*8+2][2]);
        SetAllSeekBar(mseekBar_g4,mtextView_g4,mWTimerTime[WeekFlag*8+3][2]);
        SetAllSeekBar(mseekBar_g5,mtextView_g5,mWTimerTime[WeekFlag*8+4][2]);
        SetAllSeekBar(mseekBar_g6,mtextView_g6,mWTimerTime[WeekFlag*8+5][2]);
        SetAllSeekBar(mseekBar_g7,mtextView_g7,mWTimerTime[WeekFlag*8+6][2]);
        SetAllSeekBar(mseekBar_g8,mtextView_g8,mWTimerTime[WeekFlag*8+7][2]);

        // Times are formatted as HH:mm, so row bytes 8 and 30 show as "08:30".
        mtextView_Timeg1.setText(FormatDisplayTime(mWTimerTime[WeekFlag*8+0][0] ,mWTimerTime[WeekFlag*8+0][1] ));
        mtextView_Timeg2.setText(FormatDisplayTime(mWTimerTime[WeekFlag*8+1][0] ,mWTimerTime[WeekFlag*8+1][1] ));
        mtextView_Timeg3.setText(FormatDisplayTime(mWTimerTime[WeekFlag*8+2][0] ,mWTimerTime[WeekFlag*8+2][1] ));
        mtextView_Timeg4.setText(FormatDisplayTime(mWTimerTime[WeekFlag*8+3][0] ,mWTimerTime[WeekFlag*8+3][1] ));
        mtextView_Timeg5.setText(FormatDisplayTime(mWTimerTime[WeekFlag*8+4][0] ,mWTimerTime[WeekFlag*8+4][1] ));
        mtextView_Timeg6.setText(FormatDisplayTime(mWTimerTime[WeekFlag*8+5][0] ,mWTimerTime[WeekFlag*8+5][1] ));
        mtextView_Timeg7.setText(FormatDisplayTime(mWTimerTime[WeekFlag*8+6][0] ,mWTimerTime[WeekFlag*8+6][1] ));
        mtextView_Timeg8.setText(FormatDisplayTime(mWTimerTime[WeekFlag*8+7][0] ,mWTimerTime[WeekFlag*8+7][1] ));
    }

    /**
     * Shared schedule counterpart of SetSelectDataDisplay: it saves the eight rows, then sets the
     * bars from column 2 and the labels from columns 0 and 1.
     */
    private void SetSelectDataDisplaySingle(byte[][] mWTimerTime)
    {
        saveApkEnableArraySingle(this,mWTimerTime);
        SetAllSeekBar(mseekBar_g1,mtextView_g1,mWTimerTime[0][2]);
        SetAllSeekBar(mseekBar_g2,mtextView_g2,mWTimerTime[1][2]);
        SetAllSeekBar(mseekBar_g3,mtextView_g3,mWTimerTime[2][2]);
        SetAllSeekBar(mseekBar_g4,mtextView_g4,mWTimerTime[3][2]);
        SetAllSeekBar(mseekBar_g5,mtextView_g5,mWTimerTime[4][2]);
        SetAllSeekBar(mseekBar_g6,mtextView_g6,mWTimerTime[5][2]);
        SetAllSeekBar(mseekBar_g7,mtextView_g7,mWTimerTime[6][2]);
        SetAllSeekBar(mseekBar_g8,mtextView_g8,mWTimerTime[7][2]);
        mtextView_Timeg1.setText(FormatDisplayTime(mWTimerTime[0][0] ,mWTimerTime[0][1]));
        mtextView_Timeg2.setText(FormatDisplayTime(mWTimerTime[1][0] ,mWTimerTime[1][1]));
        mtextView_Timeg3.setText(FormatDisplayTime(mWTimerTime[2][0] ,mWTimerTime[2][1]));
        mtextView_Timeg4.setText(FormatDisplayTime(mWTimerTime[3][0] ,mWTimerTime[3][1]));
        mtextView_Timeg5.setText(FormatDisplayTime(mWTimerTime[4][0] ,mWTimerTime[4][1]));
        mtextView_Timeg6.setText(FormatDisplayTime(mWTimerTime[5][0] ,mWTimerTime[5][1]));
        mtextView_Timeg7.setText(FormatDisplayTime(mWTimerTime[6][0] ,mWTimerTime[6][1]));
        mtextView_Timeg8.setText(FormatDisplayTime(mWTimerTime[7][0] ,mWTimerTime[7][1]));
    }

    //按格式显示时间
    private String FormatDisplayTime(byte mHour,byte mMin)
    {
        // The date is set to a fixed value and only the hour and minute fields matter for the
        // "HH:mm" output; hour 13 and minute 5 give "13:05".
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat Time = new SimpleDateFormat("HH:mm");

        cal.set(0,0,0,mHour,mMin);
        return Time.format(cal.getTime());
    }

    //设置所有的seekbar
    private void SetAllSeekBar(SeekBar seekBar,TextView textView,int seekvalue)
    {
        // A stored level is scaled by 10 to pick a bucket, so level 4 gives 40, which sets
        // progress 40 and the "40db" label.
        int seekProgress = seekvalue*10;

        // A level below 1, including a negative byte, shows progress 0 with the mute label.
        if(seekProgress < 10)
        {
            seekBar.setProgress(0);
            textView.setText("静音");
        }
        else if (seekProgress >=10 && seekProgress < 20)
        {
            seekBar.setProgress(10);
            textView.setText("25db");
        }
        else if (seekProgress >=20 && seekProgress < 30)
        {
            seekBar.setProgress(20);
            textView.setText("30db");
        }
        else if (seekProgress >=30 && seekProgress < 40)
        {
            seekBar.setProgress(30);
            textView.setText("35db");
        }
        else if (seekProgress >=40 && seekProgress < 50)
        {
            seekBar.setProgress(40);
            textView.setText("40db");
        }
        else if (seekProgress >=50 && seekProgress < 60)
        {
            seekBar.setProgress(50);
            textView.setText("45db");
        }
        else if (seekProgress >=60 && seekProgress < 70)
        {
            seekBar.setProgress(60);
            textView.setText("50db");
        }
        else if (seekProgress >=70 && seekProgress < 80)
        {
            seekBar.setProgress(70);
            textView.setText("55db");
        }
        else if (seekProgress >=80 && seekProgress < 90)
        {
            seekBar.setProgress(80);
            textView.setText("60db");
        }
        else if (seekProgress >=90)
        {
            // Level 9 or more goes to progress 99 rather than 90, and convertSeekBar turns 99 back
            // into 9.
            seekBar.setProgress(99);
            textView.setText("80db");
        }
    }

    //seek拉动时的最小单位
    private void onseekProgressTouch(SeekBar seekBar,TextView textView)
    {
        // Buckets are 10 wide: 0 to 9 snaps to 0, and 10 to 19 snaps to 10, and so on up to 89;
        // anything from 90 up snaps to 99.
        int seekProgress = seekBar.getProgress();

        // Uses the same buckets and labels as SetAllSeekBar, so a dragged bar and a loaded level
        // show the same text for the same level.
        if(seekProgress < 10)
        {
            seekBar.setProgress(0);
            textView.setText("静音");
        }
        else if (seekProgress >=10 && seekProgress < 20)
        {
            seekBar.setProgress(10);
            textView.setText("25db");
        }
        else if (seekProgress >=20 && seekProgress < 30)
        {
            seekBar.setProgress(20);
            textView.setText("30db");
        }
        else if (seekProgress >=30 && seekProgress < 40)
        {
            seekBar.setProgress(30);
            textView.setText("35db");
        }
        else if (seekProgress >=40 && seekProgress < 50)
        {
            seekBar.setProgress(40);
            textView.setText("40db");
        }
        else if (seekProgress >=50 && seekProgress < 60)
        {
            seekBar.setProgress(50);
            textView.setText("45db");
        }
        else if (seekProgress >=60 && seekProgress < 70)
        {
            seekBar.setProgress(60);
            textView.setText("50db");
        }
        else if (seekProgress >=70 && seekProgress < 80)
        {
            seekBar.setProgress(70);
            textView.setText("55db");
        }
        else if (seekProgress >=80 && seekProgress < 90)
        {
            seekBar.setProgress(80);
            textView.setText("60db");
        }
        else if (seekProgress >=90)
        {
            seekBar.setProgress(99);
            textView.setText("80db");
        }
    }

    //初始化时间选择控件
    private void initMyTimePicker(TextView mtextView,int gnum) {
        // Stored in fields because the picker calls back later, and the callback reads them to
        // know which label and group to update.
        mTimeTextView = mtextView;
        mgnum = gnum;

        String TextStr;

        // The label's current text, such as "08:30", is passed to the picker as its starting time.
        TextStr = mtextView.getText().toString();   //将之前修改的文本传入进去,也就是为之前选的显示在界面上

        // The callback receives the chosen time as a string, shows it on the label, and writes it
        // into the schedule of the current mode.
        myTimePicker = new MyTimePicker(this, new MyTimePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                //选择器获取选择的时间后回调显示在一级界面上
                mTimeTextView.setText(time);
                // mgnum is read when the callback runs, so it is the group of the label opened
                // last.
                RefreshTimeArrayData(time,mgnum);
            }
        }, TextStr);
    }

    //重置时间组数据
    private void RefreshTimeArrayData(String mtime,int gnum)
    {
        // Splits "HH:mm" at the first colon, so "08:30" gives "08" and "30", which parse to 8 and
        // 30.
        String hourStr,minuteStr;
        // With no colon both parts are empty strings, and Integer.parseInt throws
        // NumberFormatException on them.
        hourStr = splitString(mtime,":","index","front");
        minuteStr = splitString(mtime,":","index","back");
        if(mradioButton_SoundWeekYes.isChecked()) {
            // In shared mode gnum is the row itself; in per-day mode the row is WeekFlag*8+gnum.
            WTimerTimeSingle[gnum][0] = (byte) Integer.parseInt(hourStr);
            WTimerTimeSingle[gnum][1] = (byte) Integer.parseInt(minuteStr);
            saveApkEnableArraySingle(this,WTimerTimeSingle);
        }
        else
        {
            // A time change is saved at once, like a volume change.
            WTimerTime[WeekFlag*8+gnum][0] = (byte) Integer.parseInt(hourStr);
            WTimerTime[WeekFlag*8+gnum][1] = (byte) Integer.parseInt(minuteStr);
            saveApkEnableArray(this,WTimerTime);
        }
    }

    /**
     * Sets the seven check boxes from BSCWeekWork after a week query reply. A box that changes
     * state runs the check box listener, which saves BSCWeekWork, so the reply is also stored.
     */
    private void SetWeekDisplay()
    {
        if(BSCWeekWork[0] == 1)
            mcheckBox_Sz1.setChecked(true);
        else
            mcheckBox_Sz1.setChecked(false);

        if(BSCWeekWork[1] == 1)
            mcheckBox_Sz2.setChecked(true);
        else
            mcheckBox_Sz2.setChecked(false);

        if(BSCWeekWork[2] == 1)
            mcheckBox_Sz3.setChecked(true);
        else
            mcheckBox_Sz3.setChecked(false);

        if(BSCWeekWork[3] == 1)
            mcheckBox_Sz4.setChecked(true);
        else
            mcheckBox_Sz4.setChecked(false);

        if(BSCWeekWork[4] == 1)
            mcheckBox_Sz5.setChecked(true);
        else
            mcheckBox_Sz5.setChecked(false);

        if(BSCWeekWork[5] == 1)
            mcheckBox_Sz6.setChecked(true);
        else
            mcheckBox_Sz6.setChecked(false);

        if(BSCWeekWork[6] == 1)
            mcheckBox_Sz7.setChecked(true);
        else
            mcheckBox_Sz7.setChecked(false);
    }

    /**
     * @param srcStr 源字符串
     * @param pattern 匹配字符串
     * @param indexOrLast 查找的是第一个出现的索引或者是最后出现的索引。这是两个值("index", "last")
     * @param frontOrBack 指定删除匹配字符串的前面或后面内容。
     * @return String
     */
    public static String splitString(String srcStr, String pattern,
                                      String indexOrLast, String frontOrBack) {
        // Returns "" when the pattern is not found. For "a:b:c" with ":", "index" plus "front"
        // gives "a" and "last" plus "back" gives "c".
        String result = "";
        int loc = -1;
        // Any value other than "index", ignoring case, is treated as "last".
        if (indexOrLast.equalsIgnoreCase("index")) {
            loc = srcStr.indexOf(pattern);// 取得字符串第一次出现的位置
        } else {
            loc = srcStr.lastIndexOf(pattern);// 最后一个匹配串的位置
        }
        // Any value other than "front", ignoring case, keeps the text after the match. It skips
        // exactly one character past the match, so it suits only one-character patterns.
        if (frontOrBack.equalsIgnoreCase("front")) {
            if(loc != -1 ) result = srcStr.substring(0, loc); // 截取匹配串之前的
        } else {
            if (loc != -1 ) result = srcStr.substring(loc + 1, srcStr.length()); // 截取匹配串之后的
        }
        return result;
    }


    /**
     * 将bintArray保存到手机
     *
     * @param context
     * @param byteArray
     */
    public static void saveApkEnableArray(Context context, byte[][] byteArray) {
        // Flattens the 56 rows into 168 bytes, row r at 3r to 3r+2, the layout getApkEnableArray
        // reads back into a flat array of the same size.
        byte[] SaveWTimerTime = new byte[56*3];
        int cnt;
        for(cnt = 0;cnt<56;cnt++)
        {
            SaveWTimerTime[cnt*3+0] = byteArray[cnt][0];  //时
            SaveWTimerTime[cnt*3+1] = byteArray[cnt][1];  //分
            SaveWTimerTime[cnt*3+2] = byteArray[cnt][2];  //音量
        }
        // The preferences file and the key are both "soundweekdata"; getApkEnableArray reads the
        // same pair.
        SharedPreferences prefs = context.getSharedPreferences(
                "soundweekdata", Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        // Each byte widens to an int, so the JSON holds numbers from -128 to 127 and the loader's
        // (byte) cast gives back the same bytes.
        for (int b : SaveWTimerTime) {
            jsonArray.put(b);  //变成了85 59这样的数字
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("soundweekdata", jsonArray.toString());
        // commit writes synchronously on the calling thread; its boolean result is ignored, so a
        // failed write goes unnoticed here.
        editor.commit();
    }


    /**
     * Same as saveApkEnableArray for the eight-row shared schedule, stored as 24 numbers under
     * "soundweekdataSingle" in a file of the same name.
     */
    public static void saveApkEnableArraySingle(Context context, byte[][] byteArray) {
        byte[] SaveWTimerTime = new byte[8*3];
        int cnt;
        for(cnt = 0;cnt<8;cnt++)
        {
            SaveWTimerTime[cnt*3+0] = byteArray[cnt][0];  //时
            SaveWTimerTime[cnt*3+1] = byteArray[cnt][1];  //分
            SaveWTimerTime[cnt*3+2] = byteArray[cnt][2];  //音量
        }
        SharedPreferences prefs = context.getSharedPreferences(
                "soundweekdataSingle", Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (int b : SaveWTimerTime) {
            jsonArray.put(b);  //变成了85 59这样的数字
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("soundweekdataSingle", jsonArray.toString());
        editor.commit();
    }

    /**
     * Stores the whole int array as JSON under "ControlYesNoData"; the activity passes the
     * one-element yesno array.
     */
    public static void saveControlYesNoData(Context context, int[] byteArray) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ControlYesNoData", Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (int b : byteArray) {
            jsonArray.put(b);  //变成了85 59这样的数字
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ControlYesNoData", jsonArray.toString());
        editor.commit();
    }

    /**
     * Returns an array of arrayLength ints filled from the saved JSON; entries not stored stay 0.
     */
    public static int[] getControlYesNoData(Context context, int arrayLength) {
        SharedPreferences prefs = context.getSharedPreferences(
                "ControlYesNoData", Context.MODE_PRIVATE);

        // Missing data reads as "[]", so the result is all zeros.
        int[] resArray = new int[arrayLength];
        try {
            JSONArray jsonArray = new JSONArray(prefs.getString(
                    "ControlYesNoData", "[]"));
            // If more values are stored than arrayLength, the index past the end throws, the catch
            // logs it, and the entries filled up to that point are returned.
            for (int i = 0; i < jsonArray.length(); i++) {
                resArray[i] = jsonArray.getInt(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resArray;
    }


    /**
     * 获取保存的bytearray
     *
     * @param context
     * @return
     */
    public static int[] getApkEnableArray(Context context, int arrayLength) {
        // Loads the per-day schedule as a flat array; with nothing stored or unreadable JSON it
        // returns all zeros, and extra stored values end the copy at arrayLength as in
        // getControlYesNoData.
        SharedPreferences prefs = context.getSharedPreferences(
                "soundweekdata", Context.MODE_PRIVATE);

        // onCreate asks for 56*3 entries, matching the 168 numbers saveApkEnableArray writes.
        int[] resArray = new int[arrayLength];
        try {
            JSONArray jsonArray = new JSONArray(prefs.getString(
                    "soundweekdata", "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                resArray[i] = jsonArray.getInt(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resArray;
    }

    /**
     * Shared schedule counterpart of getApkEnableArray; onCreate asks for 8*3 entries.
     */
    public static int[] getApkEnableArraySingle(Context context, int arrayLength) {
        SharedPreferences prefs = context.getSharedPreferences(
                "soundweekdataSingle", Context.MODE_PRIVATE);

        int[] resArray = new int[arrayLength];
        try {
            JSONArray jsonArray = new JSONArray(prefs.getString(
                    "soundweekdataSingle", "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                resArray[i] = jsonArray.getInt(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resArray;
    }

    /**
     * 将bintArray保存到手机
     *
     * @param context
     * @param byteArray
     */
    public static void saveApkEnableArrayWeek(Context context, byte[] byteArray) {
        // Stores the seven day flags as JSON numbers under "Weekdata"; getApkEnableArrayWeek reads
        // them back.
        SharedPreferences prefs = context.getSharedPreferences(
                "Weekdata", Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (int b : byteArray) {
            jsonArray.put(b);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Weekdata", jsonArray.toString());
        editor.commit();
    }

    /**
     * 获取保存的bytearray
     *
     * @param context
     * @return
     */
    public static int[] getApkEnableArrayWeek(Context context, int arrayLength) {
        // Loads the day flags; missing or unreadable data gives all zeros, so every check box
        // starts unchecked.
        SharedPreferences prefs = context.getSharedPreferences(
                "Weekdata", Context.MODE_PRIVATE);

        int[] resArray = new int[arrayLength];
        try {
            JSONArray jsonArray = new JSONArray(prefs.getString(
                    "Weekdata", "[]"));
            for (int i = 0; i < jsonArray.length(); i++) {
                resArray[i] = jsonArray.getInt(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return resArray;
    }






    /**
     * Runs on the worker threads. When the last reported state is connected, it puts the frame
     * into mServiceData.SendCurrentData and sends that object to the service with replyTo set, so
     * the device's answer comes back as RecCurrentData. Otherwise it only shows a toast, nothing
     * is sent, and the caller's wait runs to its timeout.
     */
    private void SendDatatoDevice(byte[] senddata) {      //传输数据
        if (mServiceData.NowModeConnectState == mServiceData.CONNECTED)    //判断是否连接
        {
            // The frame travels inside the shared mServiceData object rather than as its own
            // message field.
            mServiceData.SendCurrentData = senddata;
            Message msg = new Message();
            msg.what = MyMessengerService.MSG_FROM_CLIENT_SENDDATA;
            // A RemoteException from send is only logged, and the caller then waits out its poll
            // limit.
            msg.obj = mServiceData;
            msg.replyTo = mClientMessenger;
            try {
                mServerMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else
        {
            // Called from the worker threads, so the toast is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Receives the binding result; only the Messenger is needed from it.
     */
    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.w(TAG,"in MyServiceConnection onServiceConnected");
            // Wrapping the binder gives the Messenger that the start-up thread is polling for and
            // that SendDatatoDevice uses.
            mServerMessenger = new Messenger(binder);
            mBound = true;
        }

        /**
         * Only logs the loss; mServerMessenger keeps the old Messenger and mBound stays true.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG,"in MyServiceConnection onServiceDisconnected");
        }
    }

    /**
     * Handles device replies and the connection status from the service on the main thread, so it
     * can update views directly. Replies are matched to requests only through RecNowFlag, so a
     * reply that arrives after its worker has timed out and moved on is read as the next request's
     * reply.
     */
    private class MyClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only RecCurrentData and MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK are handled; other
            // codes are ignored.
            switch(msg.what)
            {
                case MyMessengerService.RecCurrentData:    //接收到了数据
                    // The reply must hold at least one byte, because several branches read
                    // realData[0] without a length check.
                    byte[] realData = (byte[])msg.obj;

                    // A week reply needs at least 7 bytes; bytes 0 to 6 become the day flags in
                    // check box order.
                    if(RecNowFlag==RECWEEK)      //周工作
                    {
                        // On a short reply waitingrec is not set, so the query thread waits out
                        // its full timeout before going on.
                        if(realData.length < 7)
                        {
                            Toast.makeText(SoundActivity.this,"接收周工作数据错误",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            // SetWeekDisplay then changes the check boxes, and the check box
                            // listener saves the new flags.
                            for(int cnt =0;cnt<7;cnt++)
                                BSCWeekWork[cnt] = realData[cnt];
                            SetWeekDisplay();
                            waitingrec = 1;
                            Toast.makeText(SoundActivity.this,"查询成功",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else if(RecNowFlag==RECVOLUMESET)
                    {
                        // Set replies are judged by their first byte alone: 0x1b gives the success
                        // toast and any other value the failure toast.
                        if(realData[0] == 0x1b)
                        {
                            Toast.makeText(SoundActivity.this,"音量更新成功",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(SoundActivity.this,"音量更新失败",Toast.LENGTH_SHORT).show();
                        }
                        // Either outcome sets waitingrec, so the set thread goes on to the week
                        // frame without waiting out its timeout.
                        waitingrec = 1;
                    }
                    else if(RecNowFlag==RECWEEKSET)
                    {
                        if(realData[0] == 0x1b)
                        {
                            Toast.makeText(SoundActivity.this,"周工作更新成功",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(SoundActivity.this,"周工作更新失败",Toast.LENGTH_SHORT).show();
                        }
                        waitingrec = 1;
                    }
                    else if(RecNowFlag==RECYESNO) {
                        // A first byte of 1 selects the per-day schedule and saves 1; any other
                        // value selects the shared schedule and saves 0. setChecked does not
                        // trigger the click handlers, so the shown schedule is not redrawn here.
                        if (realData[0] == 0x01) {
                            mradioButton_SoundWeekYes.setChecked(false);
                            mradioButton_SoundWeekNo.setChecked(true);
                            mradioButton_SoundWeekOne.setEnabled(true);
                            mradioButton_SoundWeektwo.setEnabled(true);
                            mradioButton_SoundWeekThree.setEnabled(true);
                            mradioButton_SoundWeekFour.setEnabled(true);
                            mradioButton_SoundWeekfive.setEnabled(true);
                            mradioButton_SoundWeekSix.setEnabled(true);
                            mradioButton_SoundWeekSeven.setEnabled(true);
                            yesno[0] = 1;
                            saveControlYesNoData(SoundActivity.this,yesno);
                        } else {
                            // Same handling as the shared-mode click, except that the display is
                            // left as it is.
                            mradioButton_SoundWeekYes.setChecked(true);
                            mradioButton_SoundWeekNo.setChecked(false);
                            mradioButton_SoundWeekOne.setEnabled(false);
                            mradioButton_SoundWeektwo.setEnabled(false);
                            mradioButton_SoundWeekThree.setEnabled(false);
                            mradioButton_SoundWeekFour.setEnabled(false);
                            mradioButton_SoundWeekfive.setEnabled(false);
                            mradioButton_SoundWeekSix.setEnabled(false);
                            mradioButton_SoundWeekSeven.setEnabled(false);
                            yesno[0] = 0;
                            saveControlYesNoData(SoundActivity.this,yesno);
                        }
                        waitingrec = 1;
                    }
                    else if(RecNowFlag==RECYESNOSET)
                    {
                        // Result of the mode frame; as with the other set replies, only the first
                        // byte is checked.
                        if(realData[0] == 0x1b)
                        {
                            Toast.makeText(SoundActivity.this,"周模式更新成功",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(SoundActivity.this,"周模式更新失败",Toast.LENGTH_SHORT).show();
                        }
                        waitingrec = 1;
                    }
                    else if(RecNowFlag==RECVOLUME)
                    {
                        // yesno[0] selects the layout: 0 means 3 clock bytes plus 8 groups, 27
                        // bytes in all; 1 means 3 plus 56 rows, 171 bytes.
                        if(yesno[0] == 0)
                        {
                            // A reply shorter than 27 bytes only gives a toast and leaves
                            // waitingrec at 0.
                            if(realData.length < 27)
                            {
                                Toast.makeText(SoundActivity.this,"接收数据错误",Toast.LENGTH_SHORT).show();
                            }
                            else {

                                // The device clock is clamped: a minute or second of 60 or more
                                // becomes 0, and an hour of 24 or more sets 23:59:59.
                                if (realData[1] < 60)
                                    BTMin = realData[1];
                                else
                                    BTMin = 0;

                                if (realData[2] < 60)
                                    BTSec = realData[2];
                                else
                                    BTSec = 0;

                                // The hour test comes last so that an invalid hour overrides the
                                // minute and second set just above.
                                if (realData[0] < 24)
                                    BTHour = realData[0];
                                else {
                                    BTHour = 23;
                                    BTMin = 59;
                                    BTSec = 59;
                                }

                                // Group cnt sits at bytes 3+3cnt hour, 4+3cnt minute and 5+3cnt
                                // level, so group 2 is bytes 9, 10 and 11.
                                for (int cnt = 0; cnt < 8; cnt++) {
                                    // The minute is taken first because an hour of 24 or more
                                    // below replaces it with 59.
                                    if (realData[cnt * 3 + 4] < 60)
                                        WTimerTimeSingle[cnt][1] = realData[cnt * 3 + 4];
                                    else
                                        WTimerTimeSingle[cnt][1] = 0;

                                    // Levels of 10 or more are stored as 0, keeping the 0 to 9
                                    // range the bars expect.
                                    if (realData[cnt * 3 + 5] < 10)
                                        WTimerTimeSingle[cnt][2] = realData[cnt * 3 + 5];
                                    else
                                        WTimerTimeSingle[cnt][2] = 0;

                                    // An hour of 24 or more makes the group 23:59.
                                    if (realData[cnt * 3 + 3] < 24)
                                        WTimerTimeSingle[cnt][0] = realData[cnt * 3 + 3];
                                    else {
                                        WTimerTimeSingle[cnt][0] = 23;
                                        WTimerTimeSingle[cnt][1] = 59;
                                    }
                                    // Group 1 is forced to 00:00 and group 8 to 23:59 whatever the
                                    // reply holds, matching the two time labels that stay locked
                                    // in every mode.
                                    WTimerTimeSingle[0][0] = 0x00;
                                    WTimerTimeSingle[0][1] = 0x00;
                                    WTimerTimeSingle[7][0] = 0x17;
                                    WTimerTimeSingle[7][1] = 0x3b;
                                }
                                // Saves the shared schedule and redraws it; bars that change
                                // position also run onProgressChanged, which writes the same
                                // levels back.
                                SetSelectDataDisplaySingle(WTimerTimeSingle);

                                waitingrec = 1;
                            }
                        }
                        else {
                            // The per-day layout needs 56*3+3 = 171 bytes; row 55 ends at byte
                            // 170.
                            if (realData.length < 56 * 3 + 3)
                            {
                                Toast.makeText(SoundActivity.this,"接收数据错误",Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                if (realData[1] < 60)
                                    BTMin = realData[1];
                                else
                                    BTMin = 0;

                                if (realData[2] < 60)
                                    BTSec = realData[2];
                                else
                                    BTSec = 0;

                                if (realData[0] < 24)
                                    BTHour = realData[0];
                                else
                                {
                                    BTHour = 23;
                                    BTMin = 59;
                                    BTSec = 59;
                                }

                                // Row cnt uses the same offsets as a shared group, so row 8, group
                                // 0 of day index 1, is bytes 27, 28 and 29. Unlike the shared
                                // branch, no row has its time forced.
                                for(int cnt = 0;cnt<56;cnt++) {
                                    if (realData[cnt * 3 + 4] < 60)
                                        WTimerTime[cnt][1] = realData[cnt * 3 + 4];
                                    else
                                        WTimerTime[cnt][1] = 0;

                                    if (realData[cnt * 3 + 5] < 10)
                                        WTimerTime[cnt][2] = realData[cnt * 3 + 5];
                                    else
                                        WTimerTime[cnt][2] = 0;

                                    if (realData[cnt * 3 + 3] < 24)
                                        WTimerTime[cnt][0] = realData[cnt * 3 + 3];
                                    else
                                    {
                                        WTimerTime[cnt][0] = 23;
                                        WTimerTime[cnt][1] = 59;
                                    }
                                }

                                // Shows day WeekFlag of the new data and saves all 56 rows.
                                SetSelectDataDisplay(WTimerTime);
                                waitingrec = 1;
                            }
                        }
                    }
                    break;
                // Answer to the status request that the start-up thread sends once the binding
                // exists.
                case MyMessengerService.MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK:    //连接状态
                    // The received object replaces mServiceData, so later connection checks and
                    // sends use the state and address it carries.
                    mServiceData = (ServiceData) msg.obj;
                    // Green with the online drawable when connected, black with the offline
                    // drawable otherwise.
                    if (mServiceData.NowModeConnectState == mServiceData.CONNECTED)    //判断是否连接
                    {
                        mimageView_SoundOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.online));
                        mtextView_SoundOnline.setTextColor(Color.GREEN);
                        mtextView_SoundOnline.setText("在线");
                    }
                    else
                    {
                        mimageView_SoundOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.offline));
                        mtextView_SoundOnline.setTextColor(Color.BLACK);
                        mtextView_SoundOnline.setText("离线");
                    }
                    break;
            }
        }
    }


    /**
     * Unbinds as the activity is destroyed so the service connection is not kept after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "in onDestroy");
        executeUnbindService();
    }
    /**
     * Clears mBound after unbinding, so a second call does nothing instead of unbinding twice.
     */
    private void executeUnbindService() {
        // mBound is set from bindService's result, so the binding is released even when the
        // connection never arrived or was lost.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }
}

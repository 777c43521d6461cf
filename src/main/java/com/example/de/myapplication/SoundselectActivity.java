/*
 * Lets the user read and change two settings on a connected device through a bound service: a
 * two-way voice choice kept in SoundSelectManOrWoman and a nine-way option kept in
 * SoundSelectNowNum, each mirrored by radio buttons. onCreate binds MyMessengerService, and a
 * worker thread waits for the service Messenger and then asks for the service's ServiceData, which
 * drives the online indicator. The query and set buttons start worker threads that build short
 * byte frames, pass them to SendDatatoDevice and poll waitingrec. MyClientHandler runs on the main
 * thread, decodes each reply according to RecNowFlag and sets waitingrec to 1. All replies come
 * back through mClientMessenger.
 */
package com.example.de.myapplication;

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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The activity registers itself as the one click listener for every button and radio button, so
 * onClick dispatches purely on the view id.
 */
public class SoundselectActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tag shared by the Log.w calls in onCreate, the service connection callbacks and onDestroy.
     */
    public static final  String TAG = "ConnectActivity";
    /**
     * Set from the return value of bindService and again in onServiceConnected;
     * executeUnbindService unbinds only while it is true and then clears it.
     */
    private boolean mBound;
    private ServiceConnection mServiceConnection
            = new MyServiceConnection();
    /**
     * Null until onServiceConnected runs; volatile because the worker threads started in onCreate
     * and onClick read it while the main thread writes it.
     */
    private volatile Messenger mServerMessenger;
    /**
     * Created while the activity is constructed on the main thread, so it is tied to the main
     * looper and handleMessage may update views directly.
     */
    private Handler mClientHandler = new MyClientHandler();
    /**
     * Declared after mClientHandler so that field is already set when this initializer runs; it is
     * attached as replyTo on every outgoing message so that service replies reach MyClientHandler.
     */
    private Messenger mClientMessenger = new Messenger(mClientHandler);

    //全局变量定义
    private Button mbutton_SoundSelectBack;
    private Button mbutton_SoundSelectDefault;

    private ImageButton mimagebutton_SoundSelectCheck;
    private ImageButton mimagebutton_SoundSelectSet;
    private ImageButton mimagebutton_SoundSelectSetGroup; //支持群组更新

    /**
     * Two voice radios; onClick and the reply handler keep only one checked by clearing the other
     * one by hand.
     */
    RadioButton mradioButton_SoundSelectMan;
    RadioButton mradioButton_SoundSelectWoman;

    /**
     * Nine option radios; NumK stands for SoundSelectNowNum value K-1, so Num1 is 0 and Num9 is 8.
     */
    RadioButton mradioButton_SoundSelectNum1;
    RadioButton mradioButton_SoundSelectNum2;
    RadioButton mradioButton_SoundSelectNum3;
    RadioButton mradioButton_SoundSelectNum4;
    RadioButton mradioButton_SoundSelectNum5;
    RadioButton mradioButton_SoundSelectNum6;
    RadioButton mradioButton_SoundSelectNum7;
    RadioButton mradioButton_SoundSelectNum8;
    RadioButton mradioButton_SoundSelectNum9;

    private ImageView mimageView_SoundSelectOnline;
    private TextView mtextView_SoundSelectOnline;

    /**
     * Starts as a fresh local object and is replaced by the service's instance when
     * MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK arrives; its connection state gates every query
     * and every set.
     */
    private ServiceData mServiceData=new ServiceData();

    /**
     * Tells MyClientHandler how to read the next RecCurrentData reply; a worker thread sets it
     * before each send, and a reply is decoded by whatever value the flag holds when the reply is
     * handled.
     */
    private volatile int RecNowFlag;
    /**
     * Flag values are 0 and 1 for the two queries and 3 and 4 for the two set commands; the value
     * 2 is not assigned.
     */
    private final int RECMANORWOMAN=0;
    private final int RECVOICENUM=1;
    private final int RECMANORWOMANSET=3;
    private final int RECVOICENUMSET=4;

    /**
     * Holds 0 while a worker thread waits for a reply and is set to 1 by MyClientHandler once it
     * handles one; volatile so the polling loop sees the write made on the main thread.
     */
    private volatile int waitingrec=0;
    /**
     * Counts the 200 ms sleeps in the polling loops; only the worker threads read or write it.
     */
    private int waitingrectimecount=0;

    /**
     * 0 means the man radio and any other value means the woman radio; the value is sent unchanged
     * as a frame byte.
     */
    private int SoundSelectManOrWoman=0;
    /**
     * Zero-based index of the checked option radio, 0 to 8 when set from the radios, and sent as a
     * single frame byte.
     */
    private int SoundSelectNowNum=0;

    /**
     * Built on the first click of the group-update button and reused on later clicks.
     */
    private Intent UpdataGroupIntent;//支持群组更新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundselect);

        // The view fields are null on a fresh instance, so each of these blocks looks up its view
        // and registers this activity as its click listener.
        if(mbutton_SoundSelectBack==null)
        {
            mbutton_SoundSelectBack=(Button) findViewById(R.id.button_SoundSelectBack);
            mbutton_SoundSelectBack.setOnClickListener(this);
        }
        if(mbutton_SoundSelectDefault==null)
        {
            mbutton_SoundSelectDefault=(Button) findViewById(R.id.button_SoundSelectDefault);
            mbutton_SoundSelectDefault.setOnClickListener(this);
        }
        if(mimagebutton_SoundSelectCheck==null)
        {
            mimagebutton_SoundSelectCheck=(ImageButton) findViewById(R.id.imagebutton_SoundSelectCheck);
            mimagebutton_SoundSelectCheck.setOnClickListener(this);
        }
        if(mimagebutton_SoundSelectSet==null)
        {
            mimagebutton_SoundSelectSet=(ImageButton) findViewById(R.id.imagebutton_SoundSelectSet);
            mimagebutton_SoundSelectSet.setOnClickListener(this);
        }
        if(mimagebutton_SoundSelectSetGroup==null)//支持群组更新
        {
            mimagebutton_SoundSelectSetGroup=(ImageButton) findViewById(R.id.imagebutton_SoundSelectSetGroup);
            mimagebutton_SoundSelectSetGroup.setOnClickListener(this);
        }
        if(mradioButton_SoundSelectMan==null)
        {
            mradioButton_SoundSelectMan=(RadioButton) findViewById(R.id.radioButton_SoundSelectMan);
            mradioButton_SoundSelectMan.setOnClickListener(this);
        }
        if(mradioButton_SoundSelectWoman==null)
        {
            mradioButton_SoundSelectWoman=(RadioButton) findViewById(R.id.radioButton_SoundSelectWoman);
            mradioButton_SoundSelectWoman.setOnClickListener(this);
        }

        if(mradioButton_SoundSelectNum1==null)
        {
            mradioButton_SoundSelectNum1=(RadioButton) findViewById(R.id.radioButton_SoundSelectNum1);
            mradioButton_SoundSelectNum1.setOnClickListener(this);
        }
        // Checks Num1 so the radios match the initial SoundSelectNowNum of 0.
        mradioButton_SoundSelectNum1.setChecked(true);

        if(mradioButton_SoundSelectNum2==null)
        {
            mradioButton_SoundSelectNum2=(RadioButton) findViewById(R.id.radioButton_SoundSelectNum2);
            mradioButton_SoundSelectNum2.setOnClickListener(this);
        }
        if(mradioButton_SoundSelectNum3==null)
        {
            mradioButton_SoundSelectNum3=(RadioButton) findViewById(R.id.radioButton_SoundSelectNum3);
            mradioButton_SoundSelectNum3.setOnClickListener(this);
        }
        if(mradioButton_SoundSelectNum4==null)
        {
            mradioButton_SoundSelectNum4=(RadioButton) findViewById(R.id.radioButton_SoundSelectNum4);
            mradioButton_SoundSelectNum4.setOnClickListener(this);
        }
        if(mradioButton_SoundSelectNum5==null)
        {
            mradioButton_SoundSelectNum5=(RadioButton) findViewById(R.id.radioButton_SoundSelectNum5);
            mradioButton_SoundSelectNum5.setOnClickListener(this);
        }
        if(mradioButton_SoundSelectNum6==null)
        {
            mradioButton_SoundSelectNum6=(RadioButton) findViewById(R.id.radioButton_SoundSelectNum6);
            mradioButton_SoundSelectNum6.setOnClickListener(this);
        }
        if(mradioButton_SoundSelectNum7==null)
        {
            mradioButton_SoundSelectNum7=(RadioButton) findViewById(R.id.radioButton_SoundSelectNum7);
            mradioButton_SoundSelectNum7.setOnClickListener(this);
        }
        if(mradioButton_SoundSelectNum8==null)
        {
            mradioButton_SoundSelectNum8=(RadioButton) findViewById(R.id.radioButton_SoundSelectNum8);
            mradioButton_SoundSelectNum8.setOnClickListener(this);
        }
        if(mradioButton_SoundSelectNum9==null)
        {
            mradioButton_SoundSelectNum9=(RadioButton) findViewById(R.id.radioButton_SoundSelectNum9);
            mradioButton_SoundSelectNum9.setOnClickListener(this);
        }

        // Shows the initial SoundSelectManOrWoman, which is 0 on a new instance, so the man radio
        // starts checked.
        if(SoundSelectManOrWoman==0)
        {
            mradioButton_SoundSelectMan.setChecked(true);
            mradioButton_SoundSelectWoman.setChecked(false);
        }
        else
        {
            mradioButton_SoundSelectMan.setChecked(false);
            mradioButton_SoundSelectWoman.setChecked(true);
        }

        // The online image and text get no listener; only the service-data callback updates them.
        if(mimageView_SoundSelectOnline==null)
        {
            mimageView_SoundSelectOnline=(ImageView) findViewById(R.id.imageView_SoundSelectOnline);
        }
        if(mtextView_SoundSelectOnline==null)
        {
            mtextView_SoundSelectOnline=(TextView) findViewById(R.id.textView_SoundSelectOnline);
        }
        // BIND_AUTO_CREATE starts the service if it is not already running; the connection arrives
        // later through MyServiceConnection, so mServerMessenger is still null when this call
        // returns.
        Intent mIntent = new Intent(this, MyMessengerService.class);
        mBound = bindService(mIntent, mServiceConnection, BIND_AUTO_CREATE);
        Log.w(TAG, "bindService");

        // Waits off the main thread for the binding by polling every 100 ms, then asks the service
        // for its current ServiceData; the answer comes back through mClientMessenger as
        // MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK. The loop keeps polling for as long as
        // mServerMessenger stays null.
        new Thread() {
            @Override
            public void run() {
                super.run();
                Message msgC = new Message();
                msgC.what = MyMessengerService.MSG_FROM_CLIENT_CHECKSERVICEDATA;
                msgC.replyTo = mClientMessenger;
                try {
                    while (mServerMessenger == null) {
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
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // finish ends the activity; onDestroy then unbinds the service.
            case  R.id.button_SoundSelectBack://返回按钮
                SoundselectActivity.super.finish();
                break;
            // Resets only the local selection, to the woman voice and the second option (index 1);
            // nothing is sent to the device until the set button is pressed.
            case R.id.button_SoundSelectDefault://默认按钮
                SoundSelectManOrWoman=1;
                mradioButton_SoundSelectWoman.setChecked(true);
                mradioButton_SoundSelectMan.setChecked(false);
                SoundSelectNowNum=1;
                mradioButton_SoundSelectNum1.setChecked(false);
                mradioButton_SoundSelectNum2.setChecked(true);
                mradioButton_SoundSelectNum3.setChecked(false);
                mradioButton_SoundSelectNum4.setChecked(false);
                mradioButton_SoundSelectNum5.setChecked(false);
                mradioButton_SoundSelectNum6.setChecked(false);
                mradioButton_SoundSelectNum7.setChecked(false);
                mradioButton_SoundSelectNum8.setChecked(false);
                mradioButton_SoundSelectNum9.setChecked(false);
                break;
            case R.id.imagebutton_SoundSelectCheck://查询选择数据  
                // Uses the connection state from the last service callback and refuses to start an
                // exchange when it is not connected.
                if(mServiceData.NowModeConnectState!=mServiceData.CONNECTED)
                {
                    Toast.makeText(getApplicationContext(),"未连接",Toast.LENGTH_SHORT).show();
                    break;
                }
                // Runs both queries one after the other on a worker thread, which leaves the main
                // thread free to deliver the replies that end each wait.
                new Thread(){
                    byte[] PSend;
                    @Override
                    public void run() {
                        super.run();
                        //1.查询男女声
                        RecNowFlag=RECMANORWOMAN;
                        // Five-byte query frame made of fixed bytes around the device address in
                        // byte 1; only byte 3 differs between the two queries, 0x70 here and 0x71
                        // below.
                        PSend =new byte[5];
                        PSend[0]=(byte)0xAA;
                        // DeviceAddress is parsed as a decimal number and narrowed to its low 8
                        // bits, so "12" gives 0x0C and "300" gives 0x2C; text that is not a number
                        // makes parseInt throw NumberFormatException, which nothing in this thread
                        // catches.
                        PSend[1]=(byte)Integer.parseInt(mServiceData.DeviceAddress);
                        PSend[2]=(byte)0xBB;
                        PSend[3]=(byte)0x70;
                        PSend[4]=(byte)0x47;
                        // The reply flag is reset before the send, so a reply handled before
                        // the loop starts still counts.
                        waitingrec=0;
                        SendDatatoDevice(PSend);
                        waitingrectimecount=0;
                        // Polls every 200 ms; the count passes 15 after the 16th sleep, so the
                        // thread stops waiting after about 3.2 s and goes on to the next query
                        // even if no reply came.
                        while (waitingrec==0)
                        {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            waitingrectimecount++;
                            if(waitingrectimecount>15)
                            {
                                break;
                            }
                        }
                        //2.查询语种
                        RecNowFlag=RECVOICENUM;
                        PSend =new byte[5];
                        PSend[0]=(byte)0xAA;
                        PSend[1]=(byte)Integer.parseInt(mServiceData.DeviceAddress);
                        PSend[2]=(byte)0xBB;
                        PSend[3]=(byte)0x71;
                        PSend[4]=(byte)0x47;
                        waitingrec=0;
                        SendDatatoDevice(PSend);
                        waitingrectimecount=0;
                        while (waitingrec==0)
                        {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            waitingrectimecount++;
                            if(waitingrectimecount>15)
                            {
                                break;
                            }
                        }
                    }
                }.start();
                break;
            case R.id.imagebutton_SoundSelectSet://设置男女声和语种数据
                if(mServiceData.NowModeConnectState!=mServiceData.CONNECTED)
                {
                    Toast.makeText(getApplicationContext(),"未连接",Toast.LENGTH_SHORT).show();
                    break;
                }
                // Sends the two set commands on a worker thread, using the local selection as it
                // stands when the thread runs.
                new Thread(){
                    byte[] PSend;
                    int num,cnt;
                    @Override
                    public void run() {
                        super.run();
                        //1.设置男女声
                        RecNowFlag=RECMANORWOMANSET;
                        // Seven-byte set frame with the same header as the queries, 0x53 in byte 4
                        // and the chosen value repeated in bytes 5 and 6; for the woman voice both
                        // bytes are 0x01.
                        PSend=new byte[7];
                        PSend[0]=(byte)0xAA;
                        PSend[1]=(byte)Integer.parseInt(mServiceData.DeviceAddress);
                        PSend[2]=(byte)0xBB;
                        PSend[3]=(byte)0x70;
                        PSend[4]=(byte)0x53;
                        PSend[5]=(byte)SoundSelectManOrWoman;
                        PSend[6]=(byte)SoundSelectManOrWoman;
                        waitingrec=0;
                        SendDatatoDevice(PSend);
                        waitingrectimecount=0;
                        while (waitingrec==0)
                        {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            waitingrectimecount++;
                            // This wait allows more than 20 sleeps, about 4.2 s, before it moves
                            // on.
                            if(waitingrectimecount>20)
                            {
                                break;
                            }
                        }
                        //2.设置语种
                        RecNowFlag=RECVOICENUMSET;
                        PSend[0]=(byte)0xAA;
                        PSend[1]=(byte)Integer.parseInt(mServiceData.DeviceAddress);
                        PSend[2]=(byte)0xBB;
                        PSend[3]=(byte)0x71;
                        PSend[4]=(byte)0x53;
                        PSend[5]=(byte)SoundSelectNowNum;
                        PSend[6]=(byte)SoundSelectNowNum;
                        SendDatatoDevice(PSend);
                    }
                }.start();
                break;
                // Opens UpdatagroupActivity with a title extra; the extra is put again on the
                // reused intent at each click.
                case R.id.imagebutton_SoundSelectSetGroup:
                    if(UpdataGroupIntent==null)
                    {
                        UpdataGroupIntent=new Intent(SoundselectActivity.this,UpdatagroupActivity.class);
                        UpdataGroupIntent.putExtra("title", "声音类型更新模式");
                        startActivity(UpdataGroupIntent);
                    }
                    else
                    {
                        UpdataGroupIntent.putExtra("title", "声音类型更新模式");
                        startActivity(UpdataGroupIntent);
                    }
                    // Zero enter and exit animations make the switch to the group screen happen at
                    // once.
                    this.overridePendingTransition(0,0);
                    break;
            // Each voice radio click stores its value even when the click leaves the radio
            // unchecked, and clears the other radio only when the clicked one is checked.
            case R.id.radioButton_SoundSelectMan:
                SoundSelectManOrWoman=0;
                if(mradioButton_SoundSelectMan.isChecked()==true)
                {
                    mradioButton_SoundSelectWoman.setChecked(false);
                }
                break;
            case R.id.radioButton_SoundSelectWoman:
                SoundSelectManOrWoman=1;
                if(mradioButton_SoundSelectWoman.isChecked()==true)
                {
                    mradioButton_SoundSelectMan.setChecked(false);
                }
                break;

            // Each option radio click stores its zero-based index, then clears the other eight
            // radios and checks the clicked one again, so only one option stays checked.
            case R.id.radioButton_SoundSelectNum1:
                SoundSelectNowNum=0;
                if(mradioButton_SoundSelectNum1.isChecked()==true)
                {
                    mradioButton_SoundSelectNum2.setChecked(false);
                    mradioButton_SoundSelectNum3.setChecked(false);
                    mradioButton_SoundSelectNum4.setChecked(false);
                    mradioButton_SoundSelectNum5.setChecked(false);
                    mradioButton_SoundSelectNum6.setChecked(false);
                    mradioButton_SoundSelectNum7.setChecked(false);
                    mradioButton_SoundSelectNum8.setChecked(false);
                    mradioButton_SoundSelectNum9.setChecked(false);
                    mradioButton_SoundSelectNum1.setChecked(true);
                }
                break;
            case R.id.radioButton_SoundSelectNum2:
                SoundSelectNowNum=1;
                if(mradioButton_SoundSelectNum2.isChecked()==true)
                {
                    mradioButton_SoundSelectNum1.setChecked(false);
                    mradioButton_SoundSelectNum3.setChecked(false);
                    mradioButton_SoundSelectNum4.setChecked(false);
                    mradioButton_SoundSelectNum5.setChecked(false);
                    mradioButton_SoundSelectNum6.setChecked(false);
                    mradioButton_SoundSelectNum7.setChecked(false);
                    mradioButton_SoundSelectNum8.setChecked(false);
                    mradioButton_SoundSelectNum9.setChecked(false);
                    mradioButton_SoundSelectNum2.setChecked(true);
                }
                break;
            case R.id.radioButton_SoundSelectNum3:
                SoundSelectNowNum=2;
                if(mradioButton_SoundSelectNum3.isChecked()==true)
                {
                    mradioButton_SoundSelectNum2.setChecked(false);
                    mradioButton_SoundSelectNum1.setChecked(false);
                    mradioButton_SoundSelectNum4.setChecked(false);
                    mradioButton_SoundSelectNum5.setChecked(false);
                    mradioButton_SoundSelectNum6.setChecked(false);
                    mradioButton_SoundSelectNum7.setChecked(false);
                    mradioButton_SoundSelectNum8.setChecked(false);
                    mradioButton_SoundSelectNum9.setChecked(false);
                    mradioButton_SoundSelectNum3.setChecked(true);
                }
                break;
            case R.id.radioButton_SoundSelectNum4:
                SoundSelectNowNum=3;
                if(mradioButton_SoundSelectNum4.isChecked()==true)
                {
                    mradioButton_SoundSelectNum2.setChecked(false);
                    mradioButton_SoundSelectNum3.setChecked(false);
                    mradioButton_SoundSelectNum1.setChecked(false);
                    mradioButton_SoundSelectNum5.setChecked(false);
                    mradioButton_SoundSelectNum6.setChecked(false);
                    mradioButton_SoundSelectNum7.setChecked(false);
                    mradioButton_SoundSelectNum8.setChecked(false);
                    mradioButton_SoundSelectNum9.setChecked(false);
                    mradioButton_SoundSelectNum4.setChecked(true);
                }
                break;
            case R.id.radioButton_SoundSelectNum5:
                SoundSelectNowNum=4;
                if(mradioButton_SoundSelectNum5.isChecked()==true)
                {
                    mradioButton_SoundSelectNum2.setChecked(false);
                    mradioButton_SoundSelectNum3.setChecked(false);
                    mradioButton_SoundSelectNum4.setChecked(false);
                    mradioButton_SoundSelectNum1.setChecked(false);
                    mradioButton_SoundSelectNum6.setChecked(false);
                    mradioButton_SoundSelectNum7.setChecked(false);
                    mradioButton_SoundSelectNum8.setChecked(false);
                    mradioButton_SoundSelectNum9.setChecked(false);
                    mradioButton_SoundSelectNum5.setChecked(true);
                }
                break;
            case R.id.radioButton_SoundSelectNum6:
                SoundSelectNowNum=5;
                if(mradioButton_SoundSelectNum6.isChecked()==true)
                {
                    mradioButton_SoundSelectNum2.setChecked(false);
                    mradioButton_SoundSelectNum3.setChecked(false);
                    mradioButton_SoundSelectNum4.setChecked(false);
                    mradioButton_SoundSelectNum5.setChecked(false);
                    mradioButton_SoundSelectNum1.setChecked(false);
                    mradioButton_SoundSelectNum7.setChecked(false);
                    mradioButton_SoundSelectNum8.setChecked(false);
                    mradioButton_SoundSelectNum9.setChecked(false);
                    mradioButton_SoundSelectNum6.setChecked(true);
                }
                break;
            case R.id.radioButton_SoundSelectNum7:
                SoundSelectNowNum=6;
                if(mradioButton_SoundSelectNum7.isChecked()==true)
                {
                    mradioButton_SoundSelectNum2.setChecked(false);
                    mradioButton_SoundSelectNum3.setChecked(false);
                    mradioButton_SoundSelectNum4.setChecked(false);
                    mradioButton_SoundSelectNum5.setChecked(false);
                    mradioButton_SoundSelectNum6.setChecked(false);
                    mradioButton_SoundSelectNum1.setChecked(false);
                    mradioButton_SoundSelectNum8.setChecked(false);
                    mradioButton_SoundSelectNum9.setChecked(false);
                    mradioButton_SoundSelectNum7.setChecked(true);
                }
                break;
            case R.id.radioButton_SoundSelectNum8:
                SoundSelectNowNum=7;
                if(mradioButton_SoundSelectNum8.isChecked()==true)
                {
                    mradioButton_SoundSelectNum2.setChecked(false);
                    mradioButton_SoundSelectNum3.setChecked(false);
                    mradioButton_SoundSelectNum4.setChecked(false);
                    mradioButton_SoundSelectNum5.setChecked(false);
                    mradioButton_SoundSelectNum6.setChecked(false);
                    mradioButton_SoundSelectNum7.setChecked(false);
                    mradioButton_SoundSelectNum1.setChecked(false);
                    mradioButton_SoundSelectNum9.setChecked(false);
                    mradioButton_SoundSelectNum8.setChecked(true);
                }
                break;
            // Same pattern as the cases above; calling setChecked in a different order does not
            // change the final state.
            case R.id.radioButton_SoundSelectNum9:
                SoundSelectNowNum=8;
                if(mradioButton_SoundSelectNum9.isChecked()==true)
                {
                    mradioButton_SoundSelectNum2.setChecked(false);
                    mradioButton_SoundSelectNum3.setChecked(false);
                    mradioButton_SoundSelectNum4.setChecked(false);
                    mradioButton_SoundSelectNum5.setChecked(false);
                    mradioButton_SoundSelectNum6.setChecked(false);
                    mradioButton_SoundSelectNum7.setChecked(false);
                    mradioButton_SoundSelectNum8.setChecked(false);
                    mradioButton_SoundSelectNum9.setChecked(true);
                    mradioButton_SoundSelectNum1.setChecked(false);
                }
                break;
            default:
                break;

        }
    }

    //发送字节数组到设备
    private void SendDatatoDevice(byte[] senddata)
    {
        // The check is made for each frame against the state from the last service callback; when
        // not connected the frame is dropped and the caller's polling loop just runs until its
        // timeout.
        if(mServiceData.NowModeConnectState!=mServiceData.CONNECTED)
        {
            // This can be reached from the worker threads in onClick, so the toast is posted to
            // the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),"未连接",Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // The frame travels inside mServiceData as SendCurrentData, and the whole ServiceData
        // object goes out as msg.obj; replyTo lets the service answer with RecCurrentData to
        // MyClientHandler.
        mServiceData.SendCurrentData =senddata;
        Message msg = new Message();
        msg.what = MyMessengerService.MSG_FROM_CLIENT_SENDDATA;  //设置消息类型
        msg.obj = mServiceData;
        msg.replyTo = mClientMessenger;
        try {
            // A RemoteException is only printed, so a failed send also ends with the caller's
            // timeout.
            mServerMessenger.send(msg); //传递消息
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the binding result on the main thread and turns the binder into the Messenger that
     * the worker threads wait for.
     */
    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.w(TAG, "in MyServiceConnection onServiceConnected");
            // Setting this volatile field releases the polling loop in the thread started by
            // onCreate.
            mServerMessenger = new Messenger(binder);
            mBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "in MyServiceConnection onServiceDisconnected");
            // mServerMessenger keeps its old value after a disconnect, and the binding stays
            // until onDestroy unbinds it.
        }
    }

    /**
     * Decodes replies on the main thread; what a RecCurrentData payload means depends only on
     * RecNowFlag at the moment the message is handled.
     */
    private class MyClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            byte[] realData;
            switch (msg.what){
                case MyMessengerService.RecCurrentData://接收数据
                    // The payload is cast to a byte array, and only its first byte is read.
                    realData=(byte[])msg.obj;
                    if(RecNowFlag==RECMANORWOMAN)
                    {
                        // An empty reply shows a failure toast and returns before waitingrec is
                        // set, so the waiting thread runs until its timeout.
                        if(realData.length<1)
                        {
                            Toast.makeText(SoundselectActivity.this,"接收男声女声数据失败",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The signed first byte becomes the voice value: 0 checks the man radio,
                        // and any other value, for example 1 or -1 from 0xFF, checks the woman
                        // radio.
                        SoundSelectManOrWoman=realData[0];
                        if(SoundSelectManOrWoman==0)
                        {
                            mradioButton_SoundSelectMan.setChecked(true);
                            mradioButton_SoundSelectWoman.setChecked(false);
                        }
                        else
                        {
                            mradioButton_SoundSelectMan.setChecked(false);
                            mradioButton_SoundSelectWoman.setChecked(true);
                        }
                        waitingrec=1;
                        Toast.makeText(SoundselectActivity.this,"男声女声查询成功",Toast.LENGTH_SHORT).show();
                    }

                    if(RecNowFlag==RECVOICENUM)
                    {
                        if(realData.length<1)
                        {
                            Toast.makeText(SoundselectActivity.this,"接收语言数据失败",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The first byte maps straight to a radio, so 3 checks Num4; values
                        // outside 0 to 8, such as 9 or a negative byte, fall to the default case
                        // and leave the radios unchanged while SoundSelectNowNum still keeps the
                        // received value.
                        SoundSelectNowNum=realData[0];
                        switch (SoundSelectNowNum)
                        {
                            case 0:
                                mradioButton_SoundSelectNum1.setChecked(true);
                                mradioButton_SoundSelectNum2.setChecked(false);
                                mradioButton_SoundSelectNum3.setChecked(false);
                                mradioButton_SoundSelectNum4.setChecked(false);
                                mradioButton_SoundSelectNum5.setChecked(false);
                                mradioButton_SoundSelectNum6.setChecked(false);
                                mradioButton_SoundSelectNum7.setChecked(false);
                                mradioButton_SoundSelectNum8.setChecked(false);
                                mradioButton_SoundSelectNum9.setChecked(false);
                                break;
                            case 1:
                                mradioButton_SoundSelectNum1.setChecked(false);
                                mradioButton_SoundSelectNum2.setChecked(true);
                                mradioButton_SoundSelectNum3.setChecked(false);
                                mradioButton_SoundSelectNum4.setChecked(false);
                                mradioButton_SoundSelectNum5.setChecked(false);
                                mradioButton_SoundSelectNum6.setChecked(false);
                                mradioButton_SoundSelectNum7.setChecked(false);
                                mradioButton_SoundSelectNum8.setChecked(false);
                                mradioButton_SoundSelectNum9.setChecked(false);
                                break;
                            case 2:
                                mradioButton_SoundSelectNum1.setChecked(false);
                                mradioButton_SoundSelectNum2.setChecked(false);
                                mradioButton_SoundSelectNum3.setChecked(true);
                                mradioButton_SoundSelectNum4.setChecked(false);
                                mradioButton_SoundSelectNum5.setChecked(false);
                                mradioButton_SoundSelectNum6.setChecked(false);
                                mradioButton_SoundSelectNum7.setChecked(false);
                                mradioButton_SoundSelectNum8.setChecked(false);
                                mradioButton_SoundSelectNum9.setChecked(false);
                                break;
                            case 3:
                                mradioButton_SoundSelectNum1.setChecked(false);
                                mradioButton_SoundSelectNum2.setChecked(false);
                                mradioButton_SoundSelectNum3.setChecked(false);
                                mradioButton_SoundSelectNum4.setChecked(true);
                                mradioButton_SoundSelectNum5.setChecked(false);
                                mradioButton_SoundSelectNum6.setChecked(false);
                                mradioButton_SoundSelectNum7.setChecked(false);
                                mradioButton_SoundSelectNum8.setChecked(false);
                                mradioButton_SoundSelectNum9.setChecked(false);
                                break;
                            case 4:
                                mradioButton_SoundSelectNum1.setChecked(false);
                                mradioButton_SoundSelectNum2.setChecked(false);
                                mradioButton_SoundSelectNum3.setChecked(false);
                                mradioButton_SoundSelectNum4.setChecked(false);
                                mradioButton_SoundSelectNum5.setChecked(true);
                                mradioButton_SoundSelectNum6.setChecked(false);
                                mradioButton_SoundSelectNum7.setChecked(false);
                                mradioButton_SoundSelectNum8.setChecked(false);
                                mradioButton_SoundSelectNum9.setChecked(false);
                                break;
                            case 5:
                                mradioButton_SoundSelectNum1.setChecked(false);
                                mradioButton_SoundSelectNum2.setChecked(false);
                                mradioButton_SoundSelectNum3.setChecked(false);
                                mradioButton_SoundSelectNum4.setChecked(false);
                                mradioButton_SoundSelectNum5.setChecked(false);
                                mradioButton_SoundSelectNum6.setChecked(true);
                                mradioButton_SoundSelectNum7.setChecked(false);
                                mradioButton_SoundSelectNum8.setChecked(false);
                                mradioButton_SoundSelectNum9.setChecked(false);
                                break;
                            case 6:
                                mradioButton_SoundSelectNum1.setChecked(false);
                                mradioButton_SoundSelectNum2.setChecked(false);
                                mradioButton_SoundSelectNum3.setChecked(false);
                                mradioButton_SoundSelectNum4.setChecked(false);
                                mradioButton_SoundSelectNum5.setChecked(false);
                                mradioButton_SoundSelectNum6.setChecked(false);
                                mradioButton_SoundSelectNum7.setChecked(true);
                                mradioButton_SoundSelectNum8.setChecked(false);
                                mradioButton_SoundSelectNum9.setChecked(false);
                                break;
                            case 7:
                                mradioButton_SoundSelectNum1.setChecked(false);
                                mradioButton_SoundSelectNum2.setChecked(false);
                                mradioButton_SoundSelectNum3.setChecked(false);
                                mradioButton_SoundSelectNum4.setChecked(false);
                                mradioButton_SoundSelectNum5.setChecked(false);
                                mradioButton_SoundSelectNum6.setChecked(false);
                                mradioButton_SoundSelectNum7.setChecked(false);
                                mradioButton_SoundSelectNum8.setChecked(true);
                                mradioButton_SoundSelectNum9.setChecked(false);
                                break;
                            case 8:
                                mradioButton_SoundSelectNum1.setChecked(false);
                                mradioButton_SoundSelectNum2.setChecked(false);
                                mradioButton_SoundSelectNum3.setChecked(false);
                                mradioButton_SoundSelectNum4.setChecked(false);
                                mradioButton_SoundSelectNum5.setChecked(false);
                                mradioButton_SoundSelectNum6.setChecked(false);
                                mradioButton_SoundSelectNum7.setChecked(false);
                                mradioButton_SoundSelectNum8.setChecked(false);
                                mradioButton_SoundSelectNum9.setChecked(true);
                                break;
                            default:
                                break;

                        }
                        // Any non-empty reply counts as handled, including one that matched no
                        // radio.
                        waitingrec=1;
                        Toast.makeText(SoundselectActivity.this,"查询语言成功",Toast.LENGTH_SHORT).show();
                    }
                    else if(RecNowFlag==RECMANORWOMANSET)
                    {
                        // A set reply counts as success only when its first byte is 0x1B; every
                        // reply, empty ones included, sets waitingrec so the set thread stops
                        // waiting.
                        if(realData.length>0 && realData[0]==0x1B)
                        {
                            Toast.makeText(SoundselectActivity.this,"男女声更新成功",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(SoundselectActivity.this,"男女声更新失败",Toast.LENGTH_SHORT).show();
                        }
                        waitingrec=1;
                    }
                    else if(RecNowFlag==RECVOICENUMSET)
                    {
                        // The set thread does not wait for this reply, so this toast is the only
                        // report of whether the option update worked.
                        if(realData.length>0 && realData[0]==0x1B)
                        {
                            Toast.makeText(SoundselectActivity.this,"语言选择更新成功",Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(SoundselectActivity.this,"语言选择更新失败",Toast.LENGTH_SHORT).show();
                        }
                        waitingrec=1;
                    }

                    break;
                // Message codes 1 and 6 are taken here and cause no action.
                case 1:

                    break;
                case 6:

                    break;
                case MyMessengerService.MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK:
                    // Adopts the service's ServiceData, so later connection checks and
                    // SendDatatoDevice use its state and device address.
                    mServiceData=(ServiceData) msg.obj;
                    // The connected state shows the online icon with green text; any other state
                    // shows the offline icon with black text.
                    if(mServiceData.NowModeConnectState==mServiceData.CONNECTED)
                    {
                        mimageView_SoundSelectOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.online));//绘图
                        mtextView_SoundSelectOnline.setTextColor(Color.GREEN);
                        mtextView_SoundSelectOnline.setText("在线");
                    }
                    else
                    {
                        mimageView_SoundSelectOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(),R.drawable.offline));//绘图
                        mtextView_SoundSelectOnline.setTextColor(Color.BLACK);
                        mtextView_SoundSelectOnline.setText("离线");
                    }


                    break;
                default:
                    // Any other message code goes to the base Handler.
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "in onDestroy");
        // Releasing the binding here ties the service connection's lifetime to this activity.
        executeUnbindService();
    }

    private void executeUnbindService() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // call is guarded by mBound, and clearing the flag makes later calls do nothing.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

}

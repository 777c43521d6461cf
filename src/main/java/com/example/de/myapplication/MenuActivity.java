/*
 * Main menu screen that opens one sub-screen per image button and shows whether the device link is
 * online. On creation it starts and binds MyMessengerService. A worker thread then waits until the
 * binding yields the service's Messenger and sends a status request whose replyTo is this
 * activity's own Messenger. The service's reply reaches MyClientHandler on the main thread, which
 * replaces the cached ServiceData and repaints the online indicator. Each onResume repeats the
 * request, so the indicator refreshes whenever the menu returns to the foreground. Pressing back
 * twice within three seconds stops the service and ends the process.
 */
package com.example.de.myapplication;

import android.app.Service;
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
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class MenuActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "ContentActivity";
    private ImageButton mimagebutton_About;  //关于
    private ImageButton mimagebutton_Connect;  //网络连接
    private ImageButton mimagebutton_Clock;  //时钟设置
    private ImageButton mimagebutton_Sound;  //声音设置
    private ImageButton mimagebutton_DisplayContent;     //显示内容
    private ImageButton mimagebutton_DisplayControl;    //显示控制
    private ImageButton mimagebutton_TestMode;   //测试模式
    private ImageButton mimagebutton_SoundSelect;   //选歌
    private ImageButton mimagebutton_SetNet;    //设置IP
    private ImageView mimageView_MenuOnline;
    private TextView mtextView_MenuOnline;
    private Intent AboutMsgIntent;             //关于
    private Intent ConnectIntent;
    private Intent SoundSelectIntent;
    private Intent SetNetIntent;
    private Intent ClockIntent;
    private Intent SoundIntent;
    private Intent DisplayContentIntent;
    private Intent DisplayControlIntent;
    private Intent TestModeIntent;
    /**
     * One Intent is used for startService, bindService and later unbinding, so all three refer to
     * the same service component.
     */
    private Intent mIntent;
    private ServiceConnection mServiceConnection = new MyServiceConnection();
    /**
     * The no-argument Handler constructor binds to the Looper of the thread creating the activity,
     * which is the main thread, so handleMessage may touch views directly.
     */
    private Handler mClientHandler = new MyClientHandler();
    /**
     * Sent as replyTo on every request so the service can answer; every reply lands in
     * mClientHandler.
     */
    private Messenger mClientMessenger = new Messenger(mClientHandler);
    /**
     * Holds bindService's return value first, then is set true again in onServiceConnected.
     */
    private boolean mBound;
    /**
     * Written on the main thread in onServiceConnected and read by the polling worker threads;
     * volatile makes that write visible to them so their wait loops can end.
     */
    private volatile Messenger mServerMessenger;
    /**
     * Starts as a fresh instance and is replaced by each status reply, so SendDatatoDevice always
     * checks the most recently reported connection state.
     */
    private ServiceData mServiceData= new ServiceData();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        //绑定新的监听
        if (mimagebutton_About == null)
        {
            mimagebutton_About = (ImageButton) findViewById(R.id.imagebutton_About);
            mimagebutton_About.setOnClickListener(this);
        }
        if (mimagebutton_Connect == null)
        {
            mimagebutton_Connect = (ImageButton) findViewById(R.id.imagebutton_Connect);
            mimagebutton_Connect.setOnClickListener(this);
        }
        if (mimagebutton_Clock == null)
        {
            mimagebutton_Clock = (ImageButton) findViewById(R.id.imagebutton_Clock);
            mimagebutton_Clock.setOnClickListener(this);
        }
        if (mimagebutton_Sound == null)
        {
            mimagebutton_Sound = (ImageButton) findViewById(R.id.imagebutton_Sound);
            mimagebutton_Sound.setOnClickListener(this);
        }
        if (mimagebutton_DisplayContent == null)
        {
            mimagebutton_DisplayContent = (ImageButton) findViewById(R.id.imagebutton_DisplayContent);
            mimagebutton_DisplayContent.setOnClickListener(this);
        }
        if (mimagebutton_DisplayControl == null)
        {
            mimagebutton_DisplayControl = (ImageButton) findViewById(R.id.imagebutton_DisplayControl);
            mimagebutton_DisplayControl.setOnClickListener(this);
        }
        if (mimagebutton_TestMode == null)
        {
            mimagebutton_TestMode = (ImageButton) findViewById(R.id.imagebutton_TestMode);
            mimagebutton_TestMode.setOnClickListener(this);
        }
        if (mimagebutton_SoundSelect == null)
        {
            mimagebutton_SoundSelect = (ImageButton) findViewById(R.id.imagebutton_SoundSelect);
            mimagebutton_SoundSelect.setOnClickListener(this);
        }
        if (mimagebutton_SetNet == null)
        {
            mimagebutton_SetNet = (ImageButton) findViewById(R.id.imagebutton_SetNet);
            mimagebutton_SetNet.setOnClickListener(this);
        }
        // The two status views get no listener; only MyClientHandler changes them.
        if (mimageView_MenuOnline == null)
        {
            mimageView_MenuOnline = (ImageView)(findViewById(R.id.imageView_MenuOnline));
        }
        if (mtextView_MenuOnline == null)
        {
            mtextView_MenuOnline = (TextView)(findViewById(R.id.textView_MenuOnline));
        }


        // startService comes before bindService so the service stays running after onDestroy
        // unbinds it; only onBackPressed stops it.
        mIntent = new Intent(this, MyMessengerService.class);
        startService(mIntent);
        mBound = bindService(mIntent, mServiceConnection, BIND_AUTO_CREATE);
        Log.w(TAG, "bindService") ;

        // The wait must run off the main thread because onServiceConnected is delivered on the
        // main thread, and blocking there would stop the messenger from ever being set.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                //发送客户单的messenger给进程2
                Message msgC = new Message();
                msgC.what = MyMessengerService.MSG_FROM_CLIENT_CHECKSERVICEDATA;
                // Without replyTo the service would have no Messenger to return the status to.
                msgC.replyTo = mClientMessenger;
                try {
                    // Polls every 100 ms until onServiceConnected stores the messenger; an
                    // interrupt is only printed and the loop keeps waiting.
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
        };
        thread.start();

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; any view without a matching case is ignored.
        switch (v.getId()) {
            case R.id.imagebutton_About: //关于
                // Each Intent is built on the first click of its button and kept in a field, so
                // later clicks relaunch the same Intent object; every case below follows this
                // pattern.
                if ( AboutMsgIntent== null) {
                    AboutMsgIntent = new Intent(this, AboutMsgActivity.class);
                    startActivity(AboutMsgIntent);
                } else {
                    startActivity(AboutMsgIntent );
                }
                break;
            case R.id.imagebutton_Connect: //网络连接
                if ( ConnectIntent== null) {
                    ConnectIntent = new Intent(this, ConnectActivity.class);
                    startActivity( ConnectIntent);
                } else {
                    startActivity(ConnectIntent);
                }
                break;

            case R.id.imagebutton_Clock: //时钟设置
                if ( ClockIntent== null) {
                    ClockIntent = new Intent(this, ClockActivity.class);
                    startActivity(ClockIntent);
                } else {
                    startActivity(ClockIntent );
                }
                break;
            case R.id.imagebutton_Sound: //声音设置
                if ( SoundIntent== null) {
                    SoundIntent = new Intent(this, SoundActivity.class);
                    startActivity(SoundIntent);
                } else {
                    startActivity(SoundIntent );
                }
                break;
            case R.id.imagebutton_DisplayContent: //显示内容
                if ( DisplayContentIntent== null) {
                    DisplayContentIntent = new Intent(this, DisplayContentActivity.class);
                    startActivity(DisplayContentIntent);
                } else {
                    startActivity(DisplayContentIntent );
                }
                break;
            case R.id.imagebutton_DisplayControl: //显示控制
                if ( DisplayControlIntent== null) {
                    DisplayControlIntent = new Intent(this, DisplayControlActivity.class);
                    startActivity(DisplayControlIntent);
                } else {
                    startActivity(DisplayControlIntent );
                }
                break;
            case R.id.imagebutton_SetNet: //设置IP
                if ( SetNetIntent== null) {
                    SetNetIntent = new Intent(this, setnetActivity.class);
                    startActivity(SetNetIntent);
                } else {
                    startActivity(SetNetIntent );
                }
                break;
            case R.id.imagebutton_SoundSelect: //选歌
                if ( SoundSelectIntent== null) {
                    SoundSelectIntent = new Intent(this, SoundselectActivity.class);
                    startActivity(SoundSelectIntent);
                } else {
                    startActivity(SoundSelectIntent );
                }
                break;
            case R.id.imagebutton_TestMode: //测试模式
                if ( TestModeIntent== null) {
                    TestModeIntent = new Intent(this, TestModeActivity.class);
                    startActivity(TestModeIntent);
                } else {
                    startActivity(TestModeIntent );
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends a payload only when the last reported state equals CONNECTED; otherwise it shows a
     * toast and sends nothing. It relies on the cached mServiceData, so it reflects the most
     * recent reply rather than a fresh query.
     */
    private void SendDatatoDevice(byte[] senddata) {

        // 1 表示已连接
        if(mServiceData.NowModeConnectState != mServiceData.CONNECTED )
        {
            Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT).show();
        }
        else{
            // The payload travels inside the shared ServiceData instead of as a separate message
            // field, so the service receives it together with the cached state.
            mServiceData.SendCurrentData = senddata;
            //构建消息,相当于包一层用的
            Message msg = new Message();
            msg.what = MyMessengerService.MSG_FROM_CLIENT_SENDDATA;
            // The whole ServiceData object is attached, including the SendCurrentData just set
            // above.
            msg.obj = mServiceData;
            //指定监听器用来回收子线程的消息
            msg.replyTo = mClientMessenger;
            try {
                //发送消息
                mServerMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Receives the service's replies on the main thread; messages with any other what value are
     * dropped without effect.
     */
    private class MyClientHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Only the status callback is handled here, which answers the CHECKSERVICEDATA
            // requests sent from onCreate and onResume.
            if(msg.what == MyMessengerService.MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK) {


                // Replaces the cached ServiceData with the service's copy, so later connection
                // checks use this state.
                mServiceData = (ServiceData) msg.obj ;
                // Any state other than CONNECTED shows the offline drawable with black text;
                // CONNECTED shows the online drawable with green text.
                if( mServiceData.NowModeConnectState == mServiceData.CONNECTED)
                {
                    mimageView_MenuOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.online));
                    mtextView_MenuOnline.setTextColor(Color.GREEN);
                    mtextView_MenuOnline.setText("在线");
                }
                else{
                    mimageView_MenuOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.offline));
                    mtextView_MenuOnline.setTextColor(Color.BLACK);
                    mtextView_MenuOnline.setText("离线");
                }

            }
        }
    }
    /**
     * mBound tracks whether unbindService may be called; a disconnect keeps the binding, so it
     * stays set, and mServerMessenger keeps pointing at the dead binder.
     */
    private class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.w(TAG, "in MyServiceConnection onServiceConnected") ;
            mServerMessenger = new Messenger(service);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "in MyServiceConnection onServiceDisconnected") ;
        }

    }

    private void executeUnbindService() {
        // Guards against unbinding twice or unbinding when bindService failed, which would throw.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "in onDestroy") ;
        // Only unbinds; because the service was also started, it keeps running after this activity
        // is destroyed.
        executeUnbindService();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the status request from onCreate each time the activity resumes. On first launch
        // onResume follows onCreate, so two requests are sent, and both replies just repaint the
        // indicator. If the binding is already up, the loop is skipped and the request goes out at
        // once.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                //发送客户单的messenger给进程2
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
        };
        thread.start();
    }
    /**
     * Time of the last back press that showed the exit prompt; 0 means no prompt yet, so the first
     * press always shows it.
     */
    private long exitTime = 0;

    @Override
    public void onBackPressed() {
        // Exits only if the previous prompt was at most 3000 ms ago. For example, a prompt at
        // t=10000 followed by a press at 11500 gives 1500, which exits; a press at 13001 gives
        // 3001, which prompts again and resets the timer.
        if ((System.currentTimeMillis() - exitTime) > 3000) {
            Toast.makeText(getApplicationContext(), "再按一次退出提示宝",
                    Toast.LENGTH_SHORT).show();

            exitTime = System.currentTimeMillis();
            Vibrator vibrator=(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
            // The pattern alternates off and on durations in milliseconds: no initial delay, then
            // three 50 ms pulses separated by 50 ms pauses.
            long[] pattern={0,50,50,50,50,50};  //修改延迟启动，时长
            vibrator.vibrate(pattern,-1);//-1表示不循环，第二次传递的参数是重复震动的索引
        } else {

            // Stops the started service before leaving, because unbinding alone would leave it
            // running.
            Intent serviceIntent = new Intent(this, MyMessengerService.class);
            stopService(serviceIntent);
            super.onBackPressed();
            // Ends the whole process right after finishing the activity, so other activities and
            // threads in the process stop too.
            System.exit(0);
        }
    }

}

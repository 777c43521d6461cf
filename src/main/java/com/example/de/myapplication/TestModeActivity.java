/*
 * Provides a test screen that turns spinner and radio selections into short byte packets, hands
 * them to a bound messenger service for delivery to a device, and then reads the device's reply.
 * onCreate fills the widgets, restores ten stored volume levels from shared preferences and binds
 * the service. Once the service messenger arrives, a background thread requests the current
 * service data. Each send path records in RecNowFlag which command went out, and MyClientHandler
 * uses that flag to decide how to read the next reply. The ten volume levels live in TestData, are
 * saved on every change, and reach the device only through a code-checked dialog.
 */
package com.example.de.myapplication;

import android.app.Dialog;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Handles every button and radio click itself through onClick. Spinner selections go through
 * sellistener and device replies through MyClientHandler, all on the main thread.
 */
public class TestModeActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Records which command was sent last, as one of the four REC constants, so the reply handler
     * knows how to read the next RecCurrentData message. It is set just before each send.
     */
    private int RecNowFlag;
    public static final String TAG = "ConnectActivity";
    /**
     * True once bindService accepts the request or the connection arrives; executeUnbindService
     * checks it before unbinding.
     */
    private boolean mBound;
    /**
     * Written on the main thread by onServiceConnected and polled by the request thread started in
     * onCreate. Volatile makes that write visible to the polling loop.
     */
    private volatile Messenger mServerMessenger;
    private ServiceConnection mServiceConnection = new MyServiceConnection();
    private Handler mClientHandler = new MyClientHandler();
    /**
     * Passed as replyTo on outgoing messages so the service's replies reach MyClientHandler.
     */
    private Messenger mClientMessenger = new Messenger(mClientHandler);
    /**
     * Starts as a fresh instance and is replaced by the object the service returns. Its
     * DeviceAddress and connection state feed every packet and every connection check.
     */
    private ServiceData mServiceData = new ServiceData();
    private Button mbutton_TestModeBack;

    /**
     * Values stored in RecNowFlag, one for each command whose reply the handler can interpret.
     */
    private final int RECSOUNDTESTSET = 0;
    private final int RECDISPTESTSET = 1;
    private final int RECTENTESTCHECK = 2;
    private final int RECTENTESTSET = 3;

    private Button mbutton_SoundTestTurn;
    private RadioButton mradioButton_SoundTestOnly;
    private RadioButton mradioButton_SoundTestAll;
    private Spinner mspinner_SoundTestVol,mspinner_DisplayTestNum,mspinner_DisplayTestLium;
    private List<String> list;
    private ArrayAdapter<String> arr_adapter;
    private Button mbutton_SoundTestNum;
    MyNumPicker mMyNumPicker;

    private RadioButton mradioButton_DisplayTestOnly,mradioButton_DisplayTestAll;
    private Button mbuttonradio_DisplayTestTurn;

    private ImageButton mimagebutton_TestModeCheck,mimagebutton_TestModeSet, mimagebutton_TestModeSetGroup;
    private Spinner mspinner_TenVolume0,mspinner_TenVolume1,mspinner_TenVolume2,mspinner_TenVolume3,mspinner_TenVolume4,mspinner_TenVolume5,mspinner_TenVolume6,
                    mspinner_TenVolume7,mspinner_TenVolume8,mspinner_TenVolume9;
    private Button mbutton_TenDefault;
    private TenPasswordDialog mTenPasswordDialog;
    /**
     * Loop counter reused by each spinner-filling loop in onCreate.
     */
    private int dateaddcnt;
    private Intent UpdataGroupIntent;

    /**
     * Holds the ten volume levels as spinner positions 0 to 31. It is kept in step with the ten
     * volume spinners and saved to preferences after each change.
     */
    private int TestData[] = new int[10];

    /**
     * Sound number chosen with the number picker. It starts at 1 to match the button label set in
     * onCreate.
     */
    private int mSoundTestNum = 1;

    private TextView mtextView_TestOnline;
    private ImageView mimageView_TestOnline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_mode);

        // Each view is looked up and wired once; clicks on these buttons land in this activity's
        // onClick.
        if(mbutton_TestModeBack==null){
            mbutton_TestModeBack = (Button)findViewById(R.id.button_TestModeBack);
            mbutton_TestModeBack.setOnClickListener(this);
        }

        if(mbutton_SoundTestTurn==null){
            mbutton_SoundTestTurn = (Button)findViewById(R.id.button_SoundTestTurn);
            mbutton_SoundTestTurn.setOnClickListener(this);
        }

        if(mbuttonradio_DisplayTestTurn==null){
            mbuttonradio_DisplayTestTurn = (Button)findViewById(R.id.buttonradio_DisplayTestTurn);
            mbuttonradio_DisplayTestTurn.setOnClickListener(this);
        }

        if(mimagebutton_TestModeCheck==null){
            mimagebutton_TestModeCheck = (ImageButton)findViewById(R.id.imagebutton_TestModeCheck);
            mimagebutton_TestModeCheck.setOnClickListener(this);
        }

        if(mimagebutton_TestModeSet==null){
            mimagebutton_TestModeSet = (ImageButton)findViewById(R.id.imagebutton_TestModeSet);
            mimagebutton_TestModeSet.setOnClickListener(this);
        }

        if(mbutton_SoundTestNum==null){
            mbutton_SoundTestNum = (Button) findViewById(R.id.button_spinner_SoundTestNum);
            mbutton_SoundTestNum.setOnClickListener(this);
        }

        // The picker later parses this label as an int, so it must hold digits.
        mbutton_SoundTestNum.setText("1");
        mSoundTestNum = 1;

        if(mspinner_SoundTestVol==null) {
            mspinner_SoundTestVol = (Spinner)findViewById(R.id.spinner_SoundTestVol);
            // Nine choices, and onClick sends position plus one: the first entry sends 1, and 80db
            // at position 8 sends 9.
            list = new ArrayList<String>();
            list.add("静音");
            list.add("30db");
            list.add("35db");
            list.add("40db");
            list.add("45db");
            list.add("50db");
            list.add("55db");
            list.add("60db");
            list.add("80db");

            arr_adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mspinner_SoundTestVol.setAdapter(arr_adapter);
            mspinner_SoundTestVol.setSelection(0);
            mspinner_SoundTestVol.setOnItemSelectedListener(sellistener);
        }

        if(mspinner_DisplayTestNum==null){
            mspinner_DisplayTestNum = (Spinner)findViewById(R.id.spinner_DisplayTestNum);
            list = new ArrayList<String>();
            // Items 0 to 7, and onClick sends position plus one, so choosing 0 sends 1 and 7 sends
            // 8.
            for(dateaddcnt=0;dateaddcnt<8;dateaddcnt++){
                list.add(String.valueOf(dateaddcnt));
            }
            arr_adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mspinner_DisplayTestNum.setAdapter(arr_adapter);
            mspinner_DisplayTestNum.setSelection(0);
            mspinner_DisplayTestNum.setOnItemSelectedListener(sellistener);
        }

        if(mbutton_TenDefault==null){
            mbutton_TenDefault = (Button)findViewById(R.id.button_TenDefault);
            mbutton_TenDefault.setOnClickListener(this);
        }

        // Restores the ten stored levels before the spinners below are positioned from them. With
        // nothing saved, every entry is 0.
        TestData = getApkEnableArray(this,10);


        if(mspinner_TenVolume0==null){
            mspinner_TenVolume0 = (Spinner)findViewById(R.id.spinner_TenVolume0);
            mspinner_TenVolume1 = (Spinner)findViewById(R.id.spinner_TenVolume1);
            mspinner_TenVolume2 = (Spinner)findViewById(R.id.spinner_TenVolume2);
            mspinner_TenVolume3 = (Spinner)findViewById(R.id.spinner_TenVolume3);
            mspinner_TenVolume4 = (Spinner)findViewById(R.id.spinner_TenVolume4);
            mspinner_TenVolume5 = (Spinner)findViewById(R.id.spinner_TenVolume5);
            mspinner_TenVolume6 = (Spinner)findViewById(R.id.spinner_TenVolume6);
            mspinner_TenVolume7 = (Spinner)findViewById(R.id.spinner_TenVolume7);
            mspinner_TenVolume8 = (Spinner)findViewById(R.id.spinner_TenVolume8);
            mspinner_TenVolume9 = (Spinner)findViewById(R.id.spinner_TenVolume9);
            list = new ArrayList<String>();
            // Thirty-two hex labels from 00 to 1F, so a spinner position equals the level it
            // shows; for example, position 26 reads 1A.
            for(dateaddcnt=0;dateaddcnt<32;dateaddcnt++){
                list.add(String.format("%02X",dateaddcnt&0xFF)+" ");
            }
            // One adapter is shared by all ten volume spinners.
            arr_adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mspinner_TenVolume0.setAdapter(arr_adapter);
            // sellistener is a field initialized when the activity is constructed, so it already
            // exists here even though it is declared further down.
            mspinner_TenVolume0.setSelection(TestData[0]);
            mspinner_TenVolume0.setOnItemSelectedListener(sellistener);
            mspinner_TenVolume1.setAdapter(arr_adapter);
            mspinner_TenVolume1.setSelection(TestData[1]);
            mspinner_TenVolume1.setOnItemSelectedListener(sellistener);
            mspinner_TenVolume2.setAdapter(arr_adapter);
            mspinner_TenVolume2.setSelection(TestData[2]);
            mspinner_TenVolume2.setOnItemSelectedListener(sellistener);
            mspinner_TenVolume3.setAdapter(arr_adapter);
            mspinner_TenVolume3.setSelection(TestData[3]);
            mspinner_TenVolume3.setOnItemSelectedListener(sellistener);
            mspinner_TenVolume4.setAdapter(arr_adapter);
            mspinner_TenVolume4.setSelection(TestData[4]);
            mspinner_TenVolume4.setOnItemSelectedListener(sellistener);
            mspinner_TenVolume5.setAdapter(arr_adapter);
            mspinner_TenVolume5.setSelection(TestData[5]);
            mspinner_TenVolume5.setOnItemSelectedListener(sellistener);
            mspinner_TenVolume6.setAdapter(arr_adapter);
            mspinner_TenVolume6.setSelection(TestData[6]);
            mspinner_TenVolume6.setOnItemSelectedListener(sellistener);
            mspinner_TenVolume7.setAdapter(arr_adapter);
            mspinner_TenVolume7.setSelection(TestData[7]);
            mspinner_TenVolume7.setOnItemSelectedListener(sellistener);
            mspinner_TenVolume8.setAdapter(arr_adapter);
            mspinner_TenVolume8.setSelection(TestData[8]);
            mspinner_TenVolume8.setOnItemSelectedListener(sellistener);
            mspinner_TenVolume9.setAdapter(arr_adapter);
            mspinner_TenVolume9.setSelection(TestData[9]);
            mspinner_TenVolume9.setOnItemSelectedListener(sellistener);
        }

        if(mspinner_DisplayTestLium==null) {
            mspinner_DisplayTestLium = (Spinner) findViewById(R.id.spinner_DisplayTestLium);
            list = new ArrayList<String>();
            // Items 1 to 8, but onClick sends the raw position, so choosing 1 sends 0 and choosing
            // 8 sends 7.
            for(dateaddcnt=1;dateaddcnt<9;dateaddcnt++){
                list.add(String.valueOf(dateaddcnt));
            }
            arr_adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mspinner_DisplayTestLium.setAdapter(arr_adapter);
            mspinner_DisplayTestLium.setSelection(0);
            mspinner_DisplayTestLium.setOnItemSelectedListener(sellistener);
        }

        if(mradioButton_SoundTestOnly==null){
            mradioButton_SoundTestOnly = (RadioButton)findViewById(R.id.radioButton_SoundTestOnly);
            mradioButton_SoundTestOnly.setOnClickListener(this);
        }

        if(mradioButton_SoundTestAll==null){
            mradioButton_SoundTestAll = (RadioButton)findViewById(R.id.radioButton_SoundTestAll);
            mradioButton_SoundTestAll.setOnClickListener(this);
        }

        if(mradioButton_DisplayTestOnly==null){
            mradioButton_DisplayTestOnly = (RadioButton)findViewById(R.id.radioButton_DisplayTestOnly);
            mradioButton_DisplayTestOnly.setOnClickListener(this);
        }

        if(mradioButton_DisplayTestAll==null){
            mradioButton_DisplayTestAll = (RadioButton)findViewById(R.id.radioButton_DisplayTestAll);
            mradioButton_DisplayTestAll.setOnClickListener(this);
        }

        // Both tests start in single mode; clicking a radio button later clears its partner in
        // onClick.
        mradioButton_SoundTestOnly.setChecked(true);
        mradioButton_DisplayTestOnly.setChecked(true);

        if(mimageView_TestOnline==null){
            mimageView_TestOnline = (ImageView)findViewById(R.id.imageView_TestOnline);
        }

        if(mtextView_TestOnline==null){
            mtextView_TestOnline = (TextView)findViewById(R.id.textView_TestOnline);
        }

        // BIND_AUTO_CREATE starts the service if needed. The Messenger arrives later through
        // MyServiceConnection.
        Intent mIntent = new Intent(TestModeActivity.this, MyMessengerService.class);
        mBound = bindService(mIntent, mServiceConnection, BIND_AUTO_CREATE);
        Log.w(TAG, "bindService");


        // Runs off the main thread because it waits for the connection, checking every 100 ms
        // until onServiceConnected sets mServerMessenger. It then asks for the current service
        // data, and the answer comes back as MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK.
        new Thread() {
            @Override
            public void run() {
                super.run();

                Message msgC = new Message();
                // 6: request the current service data
                msgC.what = MyMessengerService.MSG_FROM_CLIENT_CHECKSERVICEDATA;
                // replyTo tells the service where to send the callback.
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
        // Send paths set RecNowFlag before sending so the reply handler matches the response to
        // this command.
        switch(v.getId()){
            case R.id.button_TestModeBack:
                // Closing the screen leads to onDestroy, which releases the service binding.
                super.finish();
                break;

            case R.id.button_SoundTestTurn:
                // The flag changes even when neither radio button is checked and nothing is sent.
                RecNowFlag = RECSOUNDTESTSET;
                //构造数据，包头，包尾
                if(mradioButton_SoundTestOnly.isChecked()){
                    // Eight bytes: fixed bytes around the device address, the values 11 and 0x53,
                    // the chosen sound number, then the volume byte twice. Integer.parseInt runs
                    // before SendDatatoDevice checks the connection, so DeviceAddress must hold a
                    // decimal int. The byte cast keeps only its low eight bits, so 300 becomes 44.
                    byte[] PSend={(byte)0xAA,(byte)Integer.parseInt(mServiceData.DeviceAddress),(byte)0xBB,(byte)11,(byte)0x53,
                            (byte)mSoundTestNum,(byte)(mspinner_SoundTestVol.getSelectedItemPosition()+1),(byte)(mspinner_SoundTestVol.getSelectedItemPosition()+1)};
                    //发送
                    SendDatatoDevice(PSend);
                }else if(mradioButton_SoundTestAll.isChecked()){
                    // All mode puts 0x00 where single mode puts the sound number; the other bytes
                    // match.
                    byte[] PSend={(byte)0xAA,(byte)Integer.parseInt(mServiceData.DeviceAddress),(byte)0xBB,(byte)11,(byte)0x53,
                            (byte)0x00,(byte)(mspinner_SoundTestVol.getSelectedItemPosition()+1),(byte)(mspinner_SoundTestVol.getSelectedItemPosition()+1)};
                    //发送
                    SendDatatoDevice(PSend);
                }
                break;

            case R.id.radioButton_SoundTestOnly:
                // Clearing the partner keeps one sound mode selected at a time.
                mradioButton_SoundTestAll.setChecked(false);
                break;

            case R.id.radioButton_SoundTestAll:
                mradioButton_SoundTestOnly.setChecked(false);
                break;

            case R.id.button_spinner_SoundTestNum:
                // Builds the number picker with the current label as its start value. The callback
                // stores the picked number and rewrites the label, so the two stay equal.
                mMyNumPicker = new MyNumPicker(TestModeActivity.this, new MyNumPicker.ResultHandler() {
                    @Override
                    public void handle(int num) {
                        mSoundTestNum = num;
                        mbutton_SoundTestNum.setText(String.valueOf(num));
                    }
                }, Integer.parseInt(mbutton_SoundTestNum.getText().toString()));
                break;

            case R.id.buttonradio_DisplayTestTurn:
                RecNowFlag = RECDISPTESTSET;
                //构造数据，包头，包尾
                if(mradioButton_DisplayTestOnly.isChecked()){
                    // Single mode sends the display number as position plus one, then the
                    // brightness position twice. For example, items 3 and 5 give the bytes 4, 4,
                    // 4.
                    byte[] PSend={(byte)0xAA,(byte)Integer.parseInt(mServiceData.DeviceAddress),(byte)0xBB,(byte)12,(byte)0x53,
                            (byte)(mspinner_DisplayTestNum.getSelectedItemPosition()+1),(byte)mspinner_DisplayTestLium.getSelectedItemPosition(),(byte)mspinner_DisplayTestLium.getSelectedItemPosition()};
                    //发送
                    SendDatatoDevice(PSend);
                }else{
                    // All mode sends 0x00 for the display number and in the last slot, keeping
                    // only the brightness byte. This branch runs whenever single mode is not
                    // checked.
                    byte[] PSend={(byte)0xAA,(byte)Integer.parseInt(mServiceData.DeviceAddress),(byte)0xBB,(byte)12,(byte)0x53,
                            (byte)0x00,(byte)mspinner_DisplayTestLium.getSelectedItemPosition(),(byte)0x00};
                    //发送
                    SendDatatoDevice(PSend);
                }
                break;
            case R.id.radioButton_DisplayTestOnly:
                mradioButton_DisplayTestAll.setChecked(false);
                break;
            case R.id.radioButton_DisplayTestAll:
                mradioButton_DisplayTestOnly.setChecked(false);
                break;

            case R.id.imagebutton_TestModeCheck:
                // Checked here so an offline tap leaves RecNowFlag unchanged. SendDatatoDevice
                // would also refuse, but only after the flag had been set.
                if(mServiceData.NowModeConnectState != mServiceData.CONNECTED)
                {
                    Toast.makeText(getApplicationContext(),"未连接" , Toast.LENGTH_SHORT).show();
                    break;
                }
                // Five-byte query with no payload. MyClientHandler reads its reply as ten level
                // bytes.
                RecNowFlag = RECTENTESTCHECK;
                //构造数据，包头，包尾
                byte[] PSend={(byte)0xAA,(byte)Integer.parseInt(mServiceData.DeviceAddress),(byte)0xBB,(byte)0x52,(byte)0x44};
                //发送
                SendDatatoDevice(PSend);
                break;
            case R.id.imagebutton_TestModeSet:
                // The code dialog opens only while connected; the set packet itself is built in
                // TenPasswordDialog.
                if(mServiceData.NowModeConnectState != mServiceData.CONNECTED)
                {
                    Toast.makeText(getApplicationContext(),"未连接" , Toast.LENGTH_SHORT).show();
                    break;
                }
                mTenPasswordDialog = new TenPasswordDialog(this);//构造函数里的this参数为上下文的Activity
                mTenPasswordDialog.show();
                break;

            case R.id.button_TenDefault:
                // Resets the spinners and TestData to levels 0 to 9 and saves them locally.
                // Nothing is sent to the device from this button.
                mspinner_TenVolume0.setSelection(0);
                mspinner_TenVolume1.setSelection(1);
                mspinner_TenVolume2.setSelection(2);
                mspinner_TenVolume3.setSelection(3);
                mspinner_TenVolume4.setSelection(4);
                mspinner_TenVolume5.setSelection(5);
                mspinner_TenVolume6.setSelection(6);
                mspinner_TenVolume7.setSelection(7);
                mspinner_TenVolume8.setSelection(8);
                mspinner_TenVolume9.setSelection(9);
                int incnt;
                for(incnt=0;incnt<10;incnt++){
                    TestData[incnt] = incnt;
                }
                saveApkEnableArray(this,TestData);
                // The toast appears only when offline.
                if(mServiceData.NowModeConnectState != mServiceData.CONNECTED)
                {
                    Toast.makeText(getApplicationContext(),"10级音量数据默认值" , Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Public field built at construction. It copies the new position of whichever volume spinner
     * changed into TestData, then saves all ten values.
     */
    public AdapterView.OnItemSelectedListener sellistener = new AdapterView.OnItemSelectedListener(){
        @Override
        public void onItemSelected(
                AdapterView<?> arg0, View arg1, int arg2,long arg3) {
            // Other spinners that share this listener fall to default, and the unchanged array is
            // still saved.
            switch(arg0.getId()){
                case R.id.spinner_TenVolume0:
                    TestData[0] = mspinner_TenVolume0.getSelectedItemPosition();
                    break;
                case R.id.spinner_TenVolume1:
                    TestData[1] = mspinner_TenVolume1.getSelectedItemPosition();
                    break;
                case R.id.spinner_TenVolume2:
                    TestData[2] = mspinner_TenVolume2.getSelectedItemPosition();
                    break;
                case R.id.spinner_TenVolume3:
                    TestData[3] = mspinner_TenVolume3.getSelectedItemPosition();
                    break;
                case R.id.spinner_TenVolume4:
                    TestData[4] = mspinner_TenVolume4.getSelectedItemPosition();
                    break;
                case R.id.spinner_TenVolume5:
                    TestData[5] = mspinner_TenVolume5.getSelectedItemPosition();
                    break;
                case R.id.spinner_TenVolume6:
                    TestData[6] = mspinner_TenVolume6.getSelectedItemPosition();
                    break;
                case R.id.spinner_TenVolume7:
                    TestData[7] = mspinner_TenVolume7.getSelectedItemPosition();
                    break;
                case R.id.spinner_TenVolume8:
                    TestData[8] = mspinner_TenVolume8.getSelectedItemPosition();
                    break;
                case R.id.spinner_TenVolume9:
                    TestData[9] = mspinner_TenVolume9.getSelectedItemPosition();
                    break;
                default:
                    break;
            }
            saveApkEnableArray(TestModeActivity.this,TestData);

        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Stores the array as JSON text such as [0,1,2] under the key testdata in the private
     * preferences file testdata. commit writes synchronously, and its result is ignored.
     */
    public static void saveApkEnableArray(Context c, int[] intArray) {
        SharedPreferences settings = c.getSharedPreferences("testdata",MODE_PRIVATE);
        JSONArray array = new JSONArray();
        for(int b : intArray) {
            array.put(b);
        }
        SharedPreferences.Editor mEditor = settings.edit();
        mEditor.putString("testdata", array.toString());
        mEditor.commit();
    }

    /**
     * Reads back what saveApkEnableArray wrote into an array of len zeros. A missing key parses as
     * an empty JSON array, so every entry stays 0, and unparsable text is caught and also leaves
     * zeros. A stored array longer than len throws an index exception that is caught too, keeping
     * the first len values.
     */
    public  static int[] getApkEnableArray(Context context, int len) {
        SharedPreferences settings = context.getSharedPreferences("testdata", MODE_PRIVATE);
        int[] resArrays = new int[len];
        JSONArray array = null;
        try {
            array = new JSONArray(settings.getString("testdata", "[]"));
            for (int i = 0; i < array.length(); i++) {
                resArrays[i] = array.getInt(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resArrays;
    }


    /**
     * Refuses with a toast when offline. Otherwise it stores the packet in mServiceData and sends
     * that whole object to the service, which handles delivery.
     */
    private void SendDatatoDevice(byte[] senddata){
        // 1: connected
        if(mServiceData.NowModeConnectState != mServiceData.CONNECTED)
        {
            Toast.makeText(getApplicationContext(),"未连接" , Toast.LENGTH_SHORT).show();
            return;
        }

        // The packet travels inside mServiceData, so the service reads it from SendCurrentData.
        mServiceData.SendCurrentData = senddata;
        Message msg = new Message();
        // 5: send the data to the device
        msg.what = MyMessengerService.MSG_FROM_CLIENT_SENDDATA;

        msg.obj = mServiceData;

        msg.replyTo = mClientMessenger;
        try {
            mServerMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the service binder; wrapping it in a Messenger ends the polling loop started in
     * onCreate.
     */
    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.w(TAG, "in MyServiceConnection onServiceConnected");
            mServerMessenger = new Messenger(service);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; mServerMessenger keeps its old value.
            Log.w(TAG, "in MyServiceConnection onServiceDisconnected");
        }
    }

    /**
     * mBound prevents a second unbind, or an unbind when bindService failed.
     */
    private void executeUnbindService() {
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds on destroy so the binding made in onCreate is released.
        super.onDestroy();
        Log.w(TAG, "in onDestroy");
        executeUnbindService();
    }

    /**
     * Created with the activity on the main thread, so it runs on the main looper and may touch
     * views and show toasts directly.
     */
    private class MyClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 0: reply data received from the device
                case MyMessengerService.RecCurrentData:
                    // Reply bytes from the device; how they are read depends on the command sent
                    // last.
                    byte[] realData = (byte[]) msg.obj;
                    if(RecNowFlag == RECSOUNDTESTSET){
                        // The first byte is a status, and 0x1B is treated as success.
                        if (realData[0] == 0x1B) {
                            Toast.makeText(TestModeActivity.this, "音量播放成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TestModeActivity.this, "音量播放失败", Toast.LENGTH_SHORT).show();
                        }
                    }else if(RecNowFlag == RECDISPTESTSET){
                        // Same status test as for the sound test, with different messages.
                        if (realData[0] == 0x1B) {
                            Toast.makeText(TestModeActivity.this, "显示成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TestModeActivity.this, "显示失败", Toast.LENGTH_SHORT).show();
                        }
                    }else if(RecNowFlag == RECTENTESTCHECK){
                        // A query reply needs at least ten bytes. Each byte becomes a spinner
                        // position, so byte 0x05 selects the label 05.
                        if(realData.length<10){
                            Toast.makeText(TestModeActivity.this, "查询音量数据错误", Toast.LENGTH_SHORT).show();
                        }else{
                            mspinner_TenVolume0.setSelection(realData[0]);
                            mspinner_TenVolume1.setSelection(realData[1]);
                            mspinner_TenVolume2.setSelection(realData[2]);
                            mspinner_TenVolume3.setSelection(realData[3]);
                            mspinner_TenVolume4.setSelection(realData[4]);
                            mspinner_TenVolume5.setSelection(realData[5]);
                            mspinner_TenVolume6.setSelection(realData[6]);
                            mspinner_TenVolume7.setSelection(realData[7]);
                            mspinner_TenVolume8.setSelection(realData[8]);
                            mspinner_TenVolume9.setSelection(realData[9]);
                            // Copies the reported levels into TestData and saves them, so the next
                            // launch shows the device's values.
                            for(int incnt=0;incnt<10;incnt++){
                                TestData[incnt] = realData[incnt];
                            }
                            saveApkEnableArray(TestModeActivity.this,TestData);

                            Toast.makeText(TestModeActivity.this, "查询音量数据成功", Toast.LENGTH_SHORT).show();
                        }
                    }else if(RecNowFlag == RECTENTESTSET){
                        // Status reply to the ten-level packet sent from the code dialog.
                        if (realData[0] == 0x1B) {
                            Toast.makeText(TestModeActivity.this, "设置10级音量成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TestModeActivity.this, "设置10级音量失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;
                // 7: current service data from the service
                case MyMessengerService.MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK:
                    // Replaces the local object entirely, so later packets use the address and
                    // connection state it carries.
                    mServiceData = (ServiceData)msg.obj;
                    if(mServiceData.NowModeConnectState == mServiceData.CONNECTED) {
                        mimageView_TestOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.online));
                        mtextView_TestOnline.setTextColor(Color.GREEN);
                        mtextView_TestOnline.setText("在线");
                    }
                    else {
                        mimageView_TestOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.offline));
                        mtextView_TestOnline.setTextColor(Color.BLACK);
                        mtextView_TestOnline.setText("离线");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * An inner class, so its buttons read the activity's volume spinners, RecNowFlag and
     * mServiceData directly.
     */
    public class TenPasswordDialog extends Dialog{
        private final Context mContext;
        View contentView;
        private Button mbutton_tenSonundCancel, mbutton_tenSonundOk;
        private EditText meditText_tenSonundOk;

        public TenPasswordDialog(Context context) {
            super(context);
            mContext = context;

            initView();
        }

        /**
         * Inflates the dialog layout, then wires Cancel to dismiss and OK to check the entered
         * code.
         */
        private void initView() {
            contentView = View.inflate(mContext, R.layout.ten_sound_password_dialog, null);

            mbutton_tenSonundCancel = (Button)contentView.findViewById(R.id.button_tenSonundCancel);
            mbutton_tenSonundOk = (Button)contentView.findViewById(R.id.button_tenSonundOk);
            meditText_tenSonundOk = (EditText)contentView.findViewById(R.id.editText_tenSonundOk);


            mbutton_tenSonundCancel.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });



            mbutton_tenSonundOk.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // On a matching code it sends the ten levels; otherwise the dialog stays open
                    // and shows an error toast.
                    if(meditText_tenSonundOk.getText().toString().equals("666")){
                        // Set before sending so the status reply is read as a set result.
                        RecNowFlag = RECTENTESTSET;
                        //构造数据，包头，包尾
                        byte[] PSend={(byte)0xAA,(byte)Integer.parseInt(mServiceData.DeviceAddress),(byte)0xBB,(byte)0x56,(byte)0x53
                                ,(byte)mspinner_TenVolume0.getSelectedItemPosition(),(byte)mspinner_TenVolume1.getSelectedItemPosition(),(byte)mspinner_TenVolume2.getSelectedItemPosition()
                                ,(byte)mspinner_TenVolume3.getSelectedItemPosition(),(byte)mspinner_TenVolume4.getSelectedItemPosition(),(byte)mspinner_TenVolume5.getSelectedItemPosition()
                                ,(byte)mspinner_TenVolume6.getSelectedItemPosition(),(byte)mspinner_TenVolume7.getSelectedItemPosition(),(byte)mspinner_TenVolume8.getSelectedItemPosition()
                                ,(byte)mspinner_TenVolume9.getSelectedItemPosition(),(byte)0x00};
                        // The packet has 16 bytes: five leading bytes, the ten levels at indexes 5
                        // to 14, and a placeholder at 15. The levels are copied back into TestData
                        // and saved before sending.
                        for(int incnt=0;incnt<10;incnt++){
                            TestData[incnt] = PSend[incnt+5];
                        }
                        saveApkEnableArray(TestModeActivity.this,TestData);

                        // XOR check byte over the ten volume values
                        int bcccnt,bccsend=PSend[5];
                        // Starts from index 5 and folds in indexes 6 to 14, so the leading bytes
                        // are left out. With levels 0 to 9 the result is 1, because 0^1^2^…^9
                        // equals 1.
                        for(bcccnt=6;bcccnt<15;bcccnt++){
                            bccsend^=PSend[bcccnt];
                        }
                        // Overwrites the placeholder. Sign extension of the byte operands does not
                        // change the low eight bits that the cast keeps.
                        PSend[15] = (byte)bccsend;
                        //发送
                        SendDatatoDevice(PSend);
                        // This toast and the dismiss also run when SendDatatoDevice refused
                        // because the device is offline.
                        Toast.makeText(TestModeActivity.this, "发送更新", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }else{
                        Toast.makeText(TestModeActivity.this, "更新密码错误，请重新输入", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            setContentView(contentView);
        }

        /**
         * Applies the height cap once the window gains focus. By then the decor view has been laid
         * out and reports its real height.
         */
        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            if (!hasFocus) {
                return;
            }
            setHeight();
        }

        /**
         * Caps the dialog at 60 percent of screen height. On a 1920-pixel screen the limit is
         * 1152, so a 1300-pixel dialog is set to 1152, while a shorter one keeps its existing
         * layout height.
         */
        private void setHeight(){
            Window window = getWindow();
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            int height = window.getDecorView().getHeight();
            if(height >= (int)(dm.heightPixels*0.6)){
                layoutParams.height = (int)(dm.heightPixels*0.6);
            }
            window.setAttributes(layoutParams);
        }
    }
}

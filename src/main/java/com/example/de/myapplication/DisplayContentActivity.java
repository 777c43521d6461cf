/*
 * Edits eight numbered display slots, each holding five setting bytes and a text, and syncs them
 * with a device reached through a bound messenger service. onCreate fills the five spinners,
 * restores the 40 setting bytes from a JSON preference and the eight texts from a second
 * preference, binds the service, and starts a thread that waits for the service messenger and then
 * asks for its connection data. Spinner choices and text edits are written into the slot chosen by
 * ZXNNum, which the eight radio buttons switch. The check and set buttons build byte frames for
 * that slot and send them through the service, and replies reach MyClientHandler, which reads
 * device data according to bl_Check.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Screen that edits the display slots; it also acts as the click listener for the back, check and
 * set buttons and the eight radio buttons, all dispatched by view id in onClick.
 */
public class DisplayContentActivity extends AppCompatActivity implements View.OnClickListener {

    public final static String TAG = "ContentActivity";
    private Button mbutton_dispalycontentBack;
    private EditText medit_cphDispEdit;
    private ImageButton mimagebutton_dispalycontentCheck,mimagebutton_dispalycontentSet,mimagebutton_dispalycontentSetGroup;
    private Spinner mspinner_DisplayAllTime,mspinner_DisplayTime,mspinner_DisplayMode,mspinner_DisplaySpeed,mspinner_DisplayColor;
    /**
     * Shared scratch fields: each spinner block in onCreate assigns a fresh ArrayList to list
     * before building its adapter, so each of the five adapters keeps its own item list.
     */
    private ArrayAdapter<String> arr_adapter;
    private List<String> list;
    private RadioButton mradioButton_DisplayContentNum1,
            mradioButton_DisplayContentNum2,
            mradioButton_DisplayContentNum3,
            mradioButton_DisplayContentNum4,
            mradioButton_DisplayContentNum5,
            mradioButton_DisplayContentNum6,
            mradioButton_DisplayContentNum7,
            mradioButton_DisplayContentNum8;
    /**
     * Settings for the eight slots, row = slot index (ZXNNum - 1), columns filled by sellistener
     * as 0 mode (stored one-based), 1 speed, 2 time, 3 color, 4 all-time value. Persisted
     * flattened as 40 values by saveApkEnableArray.
     */
    byte[][] ZXNALLArray = new byte[8][5];
    /**
     * One-based number of the slot being edited (1 to 8); every access to ZXNALLArray or ZLText
     * subtracts one, so slot 1 maps to row 0.
     */
    byte ZXNNum = 1;
    /**
     * Per-slot display texts, indexed like ZXNALLArray rows; these literals are also the defaults
     * GetEditContent falls back to when a key is absent.
     */
    String[] ZLText = new String[]{"待机状态1", "待机状态2", "待机状态3",
            "待机状态4",
            "待机状态5",
            "待机状态6",
            "待机状态7",
            "待机状态8"};

    /**
     * Holds the eight slot texts under keys ZLText1 to ZLText8; the setting bytes live in a
     * separate "Contentdata33" preference file.
     */
    private SharedPreferences mSharedPreference;
    private SharedPreferences.Editor editor;

    private Intent UpdataGroupIntent;

    /**
     * Kept as a field and reused as the loop counter for filling the numeric spinner lists.
     */
    private int dateaddcnt;

    private ImageView mimageView_ContentOnline;
    private TextView mtextView_ContentOnline;
    /**
     * True once bindService reports success, and set again in onServiceConnected;
     * executeUnbindService reads it so unbindService only runs for a live binding.
     */
    private boolean mBound;
    /**
     * Written on the main thread in onServiceConnected and polled by the background thread in
     * onCreate; volatile makes that write visible to the polling loop so it can leave its wait.
     */
    private volatile Messenger mServerMessenger;
    private ServiceConnection mServiceConnection = new MyServiceConnection();
    /**
     * Created during construction on the main thread, so the no-argument Handler is tied to the
     * main looper and its replies run on the same thread as onClick and the views.
     */
    private Handler mClientHandler = new MyClientHandler();
    private Messenger mClientMessenger = new Messenger(mClientHandler);

    /**
     * Latest connection data from the service; replaced wholesale by each check-service-data
     * callback. Every send is gated on its NowModeConnectState, so before the first callback the
     * default instance decides.
     */
    private ServiceData mServiceData = new ServiceData();
    /**
     * Tells MyClientHandler how to read the next device reply: true after the check button sent a
     * query, false after the set button sent a frame.
     */
    private boolean bl_Check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_content);
        if (mbutton_dispalycontentBack == null) {
            mbutton_dispalycontentBack = (Button) findViewById(R.id.button_dispalycontentBack);
            mbutton_dispalycontentBack.setOnClickListener(this);
        }
        if (mimagebutton_dispalycontentCheck == null) {
            mimagebutton_dispalycontentCheck = (ImageButton) findViewById(R.id.imagebutton_dispalycontentCheck);
            mimagebutton_dispalycontentCheck.setOnClickListener(this);
        }
        if (mimagebutton_dispalycontentSet == null) {
            mimagebutton_dispalycontentSet = (ImageButton) findViewById(R.id.imagebutton_dispalycontentSet);
            mimagebutton_dispalycontentSet.setOnClickListener(this);
        }



        //定义一个下拉列表需要的只是一个Spinner对象和一个ArrayAdapter对象
        if (mspinner_DisplayMode == null) {
            // Eleven mode entries; sellistener stores position + 1, so the stored mode runs 1 to
            // 11, the same range the reply handler and DisplayData clamp to.
            mspinner_DisplayMode = (Spinner) findViewById(R.id.spinner_DisplayMode);
            //Spinner and select listener
            list = new ArrayList<String>();
            list.add("左移");
            list.add("右移");
            list.add("上移");
            list.add("下移");
            list.add("下覆盖");
            list.add("上覆盖");
            list.add("右覆盖");
            list.add("左覆盖");
            list.add("翻白显示");
            list.add("闪烁显示");
            list.add("立即打出");

            //适配器
            arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            //设置样式
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //加载适配器
            mspinner_DisplayMode.setAdapter(arr_adapter);
            mspinner_DisplayMode.setSelection(0);
            mspinner_DisplayMode.setOnItemSelectedListener(sellistener);
        }
        if (mspinner_DisplaySpeed == null) {
            mspinner_DisplaySpeed = (Spinner) findViewById(R.id.spinner_DisplaySpeed);
            //Spinner and select listener
            list = new ArrayList<String>();
            // Speed entries are the strings "0" to "7", so position equals the stored speed value.
            for(dateaddcnt=0;dateaddcnt<8;dateaddcnt++)
            {
                list.add(String.valueOf(dateaddcnt));
            }
            //适配器
            arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            //设置样式
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //加载适配器
            mspinner_DisplaySpeed.setAdapter(arr_adapter);
            mspinner_DisplaySpeed.setSelection(0);
            mspinner_DisplaySpeed.setOnItemSelectedListener(sellistener);
        }
        if (mspinner_DisplayTime == null) {
            mspinner_DisplayTime = (Spinner) findViewById(R.id.spinner_DisplayTime);
            //Spinner and select listener
            list = new ArrayList<String>();
            // Adds "0" to "98" here; the extra label added after the loop sits at position 99,
            // giving 100 items, which is why time values are clamped to 99.
            for(dateaddcnt=0;dateaddcnt<99;dateaddcnt++)
            {
                list.add(String.valueOf(dateaddcnt));
            }
            list.add("永久");
            //适配器
            arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            //设置样式
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //加载适配器
            mspinner_DisplayTime.setAdapter(arr_adapter);
            mspinner_DisplayTime.setSelection(0);
            mspinner_DisplayTime.setOnItemSelectedListener(sellistener);
        }
        if (mspinner_DisplayColor == null) {
            // Nine color entries, positions 0 to 8; out-of-range color values are reset to
            // position 2 elsewhere in this class.
            mspinner_DisplayColor = (Spinner) findViewById(R.id.spinner_DisplayColor);
            //Spinner and select listener
            list = new ArrayList<String>();
            list.add("红");
            list.add("绿");
            list.add("黄");
            list.add("蓝");
            list.add("白");
            list.add("红白");
            list.add("绿白");
            list.add("黄白");
            list.add("蓝白");
            //适配器
            arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            //设置样式
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //加载适配器
            mspinner_DisplayColor.setAdapter(arr_adapter);
            mspinner_DisplayColor.setSelection(0);
            mspinner_DisplayColor.setOnItemSelectedListener(sellistener);
        }
        if (mspinner_DisplayAllTime == null) {
            mspinner_DisplayAllTime = (Spinner) findViewById(R.id.spinner_DisplayAllTime);
            //Spinner and select listener
            list = new ArrayList<String>();
            // Entries "0" to "100", 101 items, matching the 0 to 100 range the reply handler
            // accepts for the all-time value.
            for(dateaddcnt=0;dateaddcnt<101;dateaddcnt++)
            {
                list.add(String.valueOf(dateaddcnt));
            }
            //适配器
            arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            //设置样式
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //加载适配器
            mspinner_DisplayAllTime.setAdapter(arr_adapter);
            mspinner_DisplayAllTime.setSelection(0);
            mspinner_DisplayAllTime.setOnItemSelectedListener(sellistener);
        }

        // Each radio button routes to onClick, where the case for it unchecks the other seven and
        // switches ZXNNum.
        if (mradioButton_DisplayContentNum1 == null) {
            mradioButton_DisplayContentNum1 = (RadioButton) findViewById(R.id.radioButton_DisplayContentNum1);
            mradioButton_DisplayContentNum1.setOnClickListener(this);
        }
        if (mradioButton_DisplayContentNum2 == null) {
            mradioButton_DisplayContentNum2 = (RadioButton) findViewById(R.id.radioButton_DisplayContentNum2);
            mradioButton_DisplayContentNum2.setOnClickListener(this);
        }
        if (mradioButton_DisplayContentNum3 == null) {
            mradioButton_DisplayContentNum3 = (RadioButton) findViewById(R.id.radioButton_DisplayContentNum3);
            mradioButton_DisplayContentNum3.setOnClickListener(this);
        }
        if (mradioButton_DisplayContentNum1 == null) {
            mradioButton_DisplayContentNum1 = (RadioButton) findViewById(R.id.radioButton_DisplayContentNum1);
            mradioButton_DisplayContentNum1.setOnClickListener(this);
        }
        if (mradioButton_DisplayContentNum4 == null) {
            mradioButton_DisplayContentNum4 = (RadioButton) findViewById(R.id.radioButton_DisplayContentNum4);
            mradioButton_DisplayContentNum4.setOnClickListener(this);
        }
        if (mradioButton_DisplayContentNum5 == null) {
            mradioButton_DisplayContentNum5 = (RadioButton) findViewById(R.id.radioButton_DisplayContentNum5);
            mradioButton_DisplayContentNum5.setOnClickListener(this);
        }
        if (mradioButton_DisplayContentNum6 == null) {
            mradioButton_DisplayContentNum6 = (RadioButton) findViewById(R.id.radioButton_DisplayContentNum6);
            mradioButton_DisplayContentNum6.setOnClickListener(this);
        }
        if (mradioButton_DisplayContentNum7 == null) {
            mradioButton_DisplayContentNum7 = (RadioButton) findViewById(R.id.radioButton_DisplayContentNum7);
            mradioButton_DisplayContentNum7.setOnClickListener(this);
        }
        if (mradioButton_DisplayContentNum8 == null) {
            mradioButton_DisplayContentNum8 = (RadioButton) findViewById(R.id.radioButton_DisplayContentNum8);
            mradioButton_DisplayContentNum8.setOnClickListener(this);
        }
        if (mimageView_ContentOnline == null) {
            mimageView_ContentOnline = (ImageView) findViewById(R.id.imageView_ContentOnline);
        }
        if (mtextView_ContentOnline == null) {
            mtextView_ContentOnline = (TextView) findViewById(R.id.textView_ContentOnline);

        }
        if (medit_cphDispEdit == null) {
            medit_cphDispEdit = (EditText) findViewById(R.id.edit_cphDispEdit);//创建EditText对象
            // The watcher copies the whole field into the current slot's text on every change,
            // including changes made by setText.
            medit_cphDispEdit.addTextChangedListener(textWatcher);
        }

        // Restores the 40 saved setting bytes into ZXNALLArray; it has to run before DisplayData
        // so the spinners show stored values rather than the array's initial zeros.
        int2Byte(getApkEnableArray(this,40));

        // Assigned before GetEditContent, which reads from it.
        mSharedPreference = getSharedPreferences("User", Context.MODE_PRIVATE);

        // Starts on slot 1: ZXNNum is set before DisplayData and GetEditContent so the text
        // watcher and spinner listener triggered by them write into slot 1.
        mradioButton_DisplayContentNum1.setChecked(true);
        ZXNNum = 1;
        DisplayData(1);
        GetEditContent();
        //绑定
        Intent mIntent = new Intent(this, MyMessengerService.class);
        // BIND_AUTO_CREATE starts the service if needed; mServerMessenger stays null until
        // onServiceConnected runs later on the main thread.
        mBound = bindService(mIntent, mServiceConnection, BIND_AUTO_CREATE);
        Log.w(TAG, "bindService");
        //启动线程，让线程睡眠100毫秒，获取连接状态
        new Thread() {
            @Override
            public void run() {
                super.run();

                Message msgC = new Message();
                msgC.what = MyMessengerService.MSG_FROM_CLIENT_CHECKSERVICEDATA;
                msgC.replyTo = mClientMessenger;
                try {
                    // Polls every 100 ms; an interrupt is only logged and the loop continues until
                    // the messenger appears.
                    while (mServerMessenger == null) {
                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Asks the service for its connection data; replyTo routes the answer to
                    // MyClientHandler as MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK, which updates
                    // the online indicator and mServiceData.
                    mServerMessenger.send(msgC);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        }.start();

    }

    /**
     * Flattens the 8x5 array row by row, so slot index i, field j goes to i * 5 + j (row 2, field
     * 3 lands at 13), stores it as a JSON number array in "Contentdata33", and commits
     * synchronously. Bytes are signed, so a value of 0xaa is written as -86.
     */
    public static void saveApkEnableArray(Context context, byte[][] byteArray) {
        byte[] byteArrayone = new byte[40];
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 5; j++) {
                byteArrayone[i * 5 + j] = byteArray[i][j];
            }
        }
        SharedPreferences prefs = context.getSharedPreferences("Contentdata33", android.content.Context.MODE_PRIVATE);
        JSONArray mJsonArray = new JSONArray();
        for (byte i : byteArrayone) {
            mJsonArray.put(i);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Contentdata33", mJsonArray.toString());
        editor.commit();
    }
    /**
     * Casts each int to a byte (keeping the low eight bits) and copies the first 40 values into
     * ZXNALLArray in the same row-by-row order used by saveApkEnableArray.
     */
    public void int2Byte(int[] idata)
    {
        byte[] bdata=new byte[idata.length];
        for(int i=0;i<idata.length;i++)
        {
            bdata[i]=(byte)idata[i];
        }
        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 5; j++) {
                // If fewer than 40 values were passed, the out-of-range read is caught and the
                // method returns, leaving the remaining cells of ZXNALLArray as they were.
                try {
                    ZXNALLArray[i][j] = bdata[i * 5 + j];
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }


            }
        }
    }

    /**
     * Reads the JSON array back into an int array of arrayLength entries. Without a stored value
     * it parses "[]" and returns all zeros; a JSON entry beyond arrayLength or a non-numeric entry
     * throws, which is caught and leaves the entries filled so far.
     */
    public static int[] getApkEnableArray(Context context,int arrayLength) {
        SharedPreferences prefs = context.getSharedPreferences("Contentdata33", android.content.Context.MODE_PRIVATE);
        int[] resArray = new int[arrayLength];
        try {
            JSONArray mJsonArray = new JSONArray(prefs.getString("Contentdata33", "[]"));
            for (int i = 0; i < mJsonArray.length() ; i++) {
                resArray[i] = mJsonArray.getInt(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resArray;
    }

    /**
     * Keeps ZLText in step with the edit field; only onTextChanged does work.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s, so the stored text is the full current content of the
            // edit field for slot ZXNNum.
            ZLText[ZXNNum-1]=medit_cphDispEdit.getText().toString();
        }
        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * One listener for all five spinners, told apart by the parent's view id; each case writes the
     * selected position into one field of the current slot, and every selection then saves all 40
     * bytes.
     */
    public AdapterView.OnItemSelectedListener sellistener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            switch (parent.getId()) {
                case R.id.spinner_DisplayMode: {
                    // Stored one-based: position 0 becomes mode 1, which is why readers subtract
                    // one before selecting.
                    ZXNALLArray[ZXNNum-1][0]=(byte)(mspinner_DisplayMode.getSelectedItemPosition()+1);
                    break;
                }
                case R.id.spinner_DisplaySpeed: {
                    ZXNALLArray[ZXNNum-1][1]=(byte)(mspinner_DisplaySpeed.getSelectedItemPosition());
                    break;
                }
                case R.id.spinner_DisplayTime:{
                    // Position 99 is the extra non-numeric time label, stored as 99.
                    ZXNALLArray[ZXNNum-1][2]=(byte)(mspinner_DisplayTime.getSelectedItemPosition());
                    break;
                }
                case R.id.spinner_DisplayColor:{
                    ZXNALLArray[ZXNNum-1][3]=(byte)(mspinner_DisplayColor.getSelectedItemPosition());
                    break;
                }
                case R.id.spinner_DisplayAllTime:{
                    ZXNALLArray[ZXNNum-1][4]=(byte)(mspinner_DisplayAllTime.getSelectedItemPosition());
                    break;
                }
                default:
                    break;
            }
            // Persists all slots, not just the changed one.
            saveApkEnableArray(DisplayContentActivity.this,ZXNALLArray);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Receives replies from the service on the main thread: device data frames and the service's
     * connection state.
     */
    private class MyClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            Toast toast;
            switch (msg.what) {
                case MyMessengerService.RecCurrentData: {
                    // Expected layout for a query reply: bytes 0 to 4 are the five slot settings
                    // and the text starts at index 5.
                    byte[] realData = (byte[]) msg.obj;
                    if (bl_Check == true) {
                        // Seven bytes is the minimum: five settings, at least one text byte and
                        // one trailing byte.
                        if(realData.length<7)
                        {
                            toast = Toast.makeText(DisplayContentActivity.this, "接收数据错误", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        else {
                            // Mode is stored one-based while the spinner is zero-based, hence the
                            // minus one. Out-of-range values (bytes are signed, so 0x80 and above
                            // are negative) are not shown but are clamped before being stored into
                            // the slot below.
                            if(realData[0]>0 && realData[0]<12) {
                                mspinner_DisplayMode.setSelection(realData[0]-1);
                            }
                            else {
                                realData[0]=11;
                            }

                            // Speed, time, color and all-time values map directly to spinner
                            // positions; out-of-range values are replaced with 7, 99, 2 and 99
                            // respectively without moving the spinner.
                            if(realData[1]>=0 && realData[1]<8) {
                                mspinner_DisplaySpeed.setSelection(realData[1]);
                            }
                            else {
                                realData[1]=7;
                            }

                            if(realData[2]>=0 && realData[2]<100) {
                                mspinner_DisplayTime.setSelection(realData[2]);
                            }
                            else {
                                realData[2]=99;
                            }

                            if(realData[3]>=0 && realData[3]<9) {
                                mspinner_DisplayColor.setSelection(realData[3]);
                            }
                            else {
                                realData[3]=2;
                            }

                            if(realData[4]>=0 && realData[4]<101) {
                                mspinner_DisplayAllTime.setSelection(realData[4]);
                            }
                            else {
                                realData[4]=99;
                            }
                            // Takes the text from index 5 up to but not including the last byte; a
                            // 10-byte reply gives 4 text bytes, indices 5 to 8.
                            byte[] textArray= new byte[realData.length - 6];
                            System.arraycopy(realData,5,textArray,0,realData.length-6);
                            try {
                                // GBK decoding matches the encoding the set button uses; an
                                // unsupported charset is an IOException and is only logged.
                                String strRevMsg = new String(textArray, "GBK");
                                // setText triggers the text watcher, which also writes this text
                                // into the current slot; the assignment after it stores the same
                                // value.
                                medit_cphDispEdit.setText(strRevMsg);
                                ZLText[ZXNNum-1] =strRevMsg;
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Stores the possibly clamped values into the current slot; they are
                            // held in memory here and written to preferences on the next spinner
                            // selection.
                            ZXNALLArray[ZXNNum-1][0]=realData[0];
                            ZXNALLArray[ZXNNum-1][1]=realData[1];
                            ZXNALLArray[ZXNNum-1][2]=realData[2];
                            ZXNALLArray[ZXNNum-1][3]=realData[3];
                            ZXNALLArray[ZXNNum-1][4]=realData[4];
                            toast = Toast.makeText(DisplayContentActivity.this, "查询成功", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } else {
                        // Reply to a set frame: only the first byte is compared to decide which
                        // toast to show.
                        if(realData[0]==0x1b) {
                            toast = Toast.makeText(DisplayContentActivity.this, "更新成功", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                        else {
                            toast = Toast.makeText(DisplayContentActivity.this, "更新失败", Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                    break;
                }
                case MyMessengerService.MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK:
                    //界面数据更新,更新状态为收到值唤起
                    mServiceData = (ServiceData) msg.obj;
                    if (mServiceData.NowModeConnectState == mServiceData.CONNECTED) {
                        mimageView_ContentOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.online));//在线
                        mtextView_ContentOnline.setTextColor(Color.GREEN);
                        mtextView_ContentOnline.setText("在线");
                    } else {
                        mimageView_ContentOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.offline));//离线
                        mtextView_ContentOnline.setTextColor(Color.BLACK);
                        mtextView_ContentOnline.setText("离线");
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Sends a frame only while mServiceData reports CONNECTED; otherwise shows a toast and drops
     * the frame.
     */
    private void SendDatatoDevice(byte[] senddata) {
        if (mServiceData.NowModeConnectState != mServiceData.CONNECTED) {
            Toast toast = Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }
        // The frame travels inside the shared ServiceData object itself, so this overwrites the
        // SendCurrentData of the instance the class keeps using.
        mServiceData.SendCurrentData = senddata;
        Message msg = new Message();
        msg.what = MyMessengerService.MSG_FROM_CLIENT_SENDDATA;//向服务端发送命令
        msg.obj = mServiceData;
        // replyTo lets the service answer through MyClientHandler, where the RecCurrentData case
        // interprets the reply.
        msg.replyTo = mClientMessenger;
        try {
            mServerMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    //解绑服务
    private void executeUnbindService() {
        // mBound guards against unbinding twice or unbinding when bindService failed. It is set
        // from bindService's result.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    /**
     * Unbinds on destroy so the connection does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "in onDestroy");
        executeUnbindService();
    }

    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.w(TAG, "in MyServiceConnection onServiceConnected");
            // Wraps the binder for sending; its assignment releases the polling thread started in
            // onCreate.
            mServerMessenger = new Messenger(binder);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.w(TAG, "in MyServiceConnection onServiceDisconnected");
        }
    }

    /**
     * Writes all eight slot texts in one commit; it runs from the back and set buttons.
     */
    private void SaveEditContent() {
        editor = mSharedPreference.edit();
        editor.putString("ZLText1", ZLText[0]);
        editor.putString("ZLText2", ZLText[1]);
        editor.putString("ZLText3", ZLText[2]);
        editor.putString("ZLText4", ZLText[3]);
        editor.putString("ZLText5", ZLText[4]);
        editor.putString("ZLText6", ZLText[5]);
        editor.putString("ZLText7", ZLText[6]);
        editor.putString("ZLText8", ZLText[7]);
        editor.commit();
    }

    /**
     * Loads the eight texts, falling back to the default labels, then shows the current slot's
     * text; that setText goes through the text watcher, which writes the same value back.
     */
    private void GetEditContent() {
        ZLText[0] = mSharedPreference.getString("ZLText1", "待机状态1");
        ZLText[1] = mSharedPreference.getString("ZLText2", "待机状态2");
        ZLText[2] = mSharedPreference.getString("ZLText3", "待机状态3");
        ZLText[3] = mSharedPreference.getString("ZLText4", "待机状态4");
        ZLText[4] = mSharedPreference.getString("ZLText5", "待机状态5");
        ZLText[5] = mSharedPreference.getString("ZLText6", "待机状态6");
        ZLText[6] = mSharedPreference.getString("ZLText7", "待机状态7");
        ZLText[7] = mSharedPreference.getString("ZLText8", "待机状态8");

        medit_cphDispEdit.setText(ZLText[ZXNNum-1]);
    }


    @Override
    public void onClick(View v) {
        byte[] PSend;
        switch (v.getId()) {
            // Saves the texts before finishing; the setting bytes are already persisted on each
            // spinner selection.
            case R.id.button_dispalycontentBack: {
                SaveEditContent();
               super.finish();
                break;
            }
            case R.id.imagebutton_dispalycontentCheck: {
                // Checked here as well as in SendDatatoDevice so bl_Check is left untouched when
                // nothing is sent.
                if (mServiceData.NowModeConnectState != mServiceData.CONNECTED) {
                    Toast toast = Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                PSend = new byte[6];

                PSend[0] = (byte) 0xaa;
                // parseInt throws NumberFormatException if DeviceAddress is not a decimal integer;
                // the byte cast keeps only the low eight bits, so 300 becomes 44.
                PSend[1] = (byte) (Integer.parseInt(mServiceData.DeviceAddress));//地址
                PSend[2] = (byte) 0xbb;
                PSend[3] = (byte) 0x51;//功能码
                PSend[4] = (byte) 0x47;//查显示状态用'G'
                PSend[5] = ZXNNum;//待机状态编号
                SendDatatoDevice(PSend);
                // Set after the send, which is safe because the reply is handled on the main
                // thread and cannot run before this click handler returns.
                bl_Check=true;
                break;
            }
            case R.id.imagebutton_dispalycontentSet: {
                // Texts are saved before the connection check, so they persist even when the
                // device is offline.
                SaveEditContent();
                if (mServiceData.NowModeConnectState != mServiceData.CONNECTED) {
                    Toast toast = Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                }
                String SendText = medit_cphDispEdit.getText().toString();
                // Only the sent copy is trimmed; the stored slot text keeps its spaces.
                SendText = SendText.trim();
                try {
                    // The encoding must match the GBK decoding used for replies; an encoding
                    // failure is caught below and nothing is sent.
                    byte[] SendTextArray = SendText.getBytes("GBK");
                    byte[] reallSendData = new byte[SendTextArray.length];
                    System.arraycopy(SendTextArray, 0, reallSendData, 0, SendTextArray.length);

                    // 预编辑数据包的长度     DATA数据长度+命令+校验和(8+5)
                    PSend = new byte[SendTextArray.length + 8 + 5];

                    PSend[0] = (byte) 0xaa;
                    PSend[1] = (byte) (Integer.parseInt(mServiceData.DeviceAddress));//地址
                    PSend[2] = (byte) 0xbb;
                    PSend[3] = (byte) 0x51;
                    PSend[4] = (byte) 0x54;
                    PSend[5] = ZXNNum;
                    PSend[6] = ZXNALLArray[ZXNNum-1][0];
                    PSend[7] = ZXNALLArray[ZXNNum-1][1];
                    PSend[8] = ZXNALLArray[ZXNNum-1][2];
                    PSend[9] = ZXNALLArray[ZXNNum-1][3];
                    PSend[10] = ZXNALLArray[ZXNNum-1][4];

                    // 拷贝数据
                    for (int cnt = 0; cnt < SendTextArray.length; cnt++) {
                        PSend[cnt + 11] = reallSendData[cnt];
                    }

                    // 计算校验和
                    int num = PSend[6];
                    for (int cnt = 7; cnt < PSend.length - 1; cnt++) {
                        num ^= PSend[cnt];
                    }
                    PSend[SendTextArray.length + 11] = (byte) num;
                    PSend[SendTextArray.length + 12] = (byte) 0xff;
                    SendDatatoDevice(PSend);
                    // Marks the next device reply as a set confirmation so the handler checks its
                    // first byte instead of parsing settings.
                    bl_Check = false;
                } catch (IOException e) {

                }
                break;
            }
            // Exclusive selection is kept here by unchecking the other seven buttons. ZXNNum
            // changes before DisplayData and setText so the spinner and text listeners they
            // trigger write into the new slot, not the old one.
            case R.id.radioButton_DisplayContentNum1: {
                mradioButton_DisplayContentNum2.setChecked(false);
                mradioButton_DisplayContentNum3.setChecked(false);
                mradioButton_DisplayContentNum4.setChecked(false);
                mradioButton_DisplayContentNum5.setChecked(false);
                mradioButton_DisplayContentNum6.setChecked(false);
                mradioButton_DisplayContentNum7.setChecked(false);
                mradioButton_DisplayContentNum8.setChecked(false);
                ZXNNum = 1;
                DisplayData(1);
                medit_cphDispEdit.setText(ZLText[0]);
                break;
            }
            case R.id.radioButton_DisplayContentNum2: {
                mradioButton_DisplayContentNum1.setChecked(false);
                mradioButton_DisplayContentNum3.setChecked(false);
                mradioButton_DisplayContentNum4.setChecked(false);
                mradioButton_DisplayContentNum5.setChecked(false);
                mradioButton_DisplayContentNum6.setChecked(false);
                mradioButton_DisplayContentNum7.setChecked(false);
                mradioButton_DisplayContentNum8.setChecked(false);
                ZXNNum = 2;
                DisplayData(2);
                medit_cphDispEdit.setText(ZLText[1]);
                break;
            }
            case R.id.radioButton_DisplayContentNum3: {
                mradioButton_DisplayContentNum1.setChecked(false);
                mradioButton_DisplayContentNum2.setChecked(false);
                mradioButton_DisplayContentNum4.setChecked(false);
                mradioButton_DisplayContentNum5.setChecked(false);
                mradioButton_DisplayContentNum6.setChecked(false);
                mradioButton_DisplayContentNum7.setChecked(false);
                mradioButton_DisplayContentNum8.setChecked(false);
                ZXNNum = 3;
                DisplayData(3);
                medit_cphDispEdit.setText(ZLText[2]);
                break;
            }
            case R.id.radioButton_DisplayContentNum4: {
                mradioButton_DisplayContentNum1.setChecked(false);
                mradioButton_DisplayContentNum2.setChecked(false);
                mradioButton_DisplayContentNum3.setChecked(false);
                mradioButton_DisplayContentNum5.setChecked(false);
                mradioButton_DisplayContentNum6.setChecked(false);
                mradioButton_DisplayContentNum7.setChecked(false);
                mradioButton_DisplayContentNum8.setChecked(false);
                ZXNNum = 4;
                DisplayData(4);
                medit_cphDispEdit.setText(ZLText[3]);
                break;
            }
            case R.id.radioButton_DisplayContentNum5: {
                mradioButton_DisplayContentNum1.setChecked(false);
                mradioButton_DisplayContentNum2.setChecked(false);
                mradioButton_DisplayContentNum3.setChecked(false);
                mradioButton_DisplayContentNum4.setChecked(false);
                mradioButton_DisplayContentNum6.setChecked(false);
                mradioButton_DisplayContentNum7.setChecked(false);
                mradioButton_DisplayContentNum8.setChecked(false);
                ZXNNum = 5;
                DisplayData(5);
                medit_cphDispEdit.setText(ZLText[4]);
                break;
            }
            case R.id.radioButton_DisplayContentNum6: {
                mradioButton_DisplayContentNum1.setChecked(false);
                mradioButton_DisplayContentNum2.setChecked(false);
                mradioButton_DisplayContentNum3.setChecked(false);
                mradioButton_DisplayContentNum4.setChecked(false);
                mradioButton_DisplayContentNum5.setChecked(false);
                mradioButton_DisplayContentNum7.setChecked(false);
                mradioButton_DisplayContentNum8.setChecked(false);
                ZXNNum = 6;
                DisplayData(6);
                medit_cphDispEdit.setText(ZLText[5]);
                break;
            }
            case R.id.radioButton_DisplayContentNum7: {
                mradioButton_DisplayContentNum1.setChecked(false);
                mradioButton_DisplayContentNum2.setChecked(false);
                mradioButton_DisplayContentNum3.setChecked(false);
                mradioButton_DisplayContentNum4.setChecked(false);
                mradioButton_DisplayContentNum5.setChecked(false);
                mradioButton_DisplayContentNum6.setChecked(false);
                mradioButton_DisplayContentNum8.setChecked(false);
                ZXNNum = 7;
                DisplayData(7);
                medit_cphDispEdit.setText(ZLText[6]);
                break;
            }
            case R.id.radioButton_DisplayContentNum8: {
                mradioButton_DisplayContentNum1.setChecked(false);
                mradioButton_DisplayContentNum2.setChecked(false);
                mradioButton_DisplayContentNum3.setChecked(false);
                mradioButton_DisplayContentNum4.setChecked(false);
                mradioButton_DisplayContentNum5.setChecked(false);
                mradioButton_DisplayContentNum6.setChecked(false);
                mradioButton_DisplayContentNum7.setChecked(false);
                ZXNNum = 8;
                DisplayData(8);
                medit_cphDispEdit.setText(ZLText[7]);
                break;
            }
            default:
                break;
        }
    }


    /**
     * Shows slot mnum (one-based) in the five spinners, first clamping stored values into each
     * spinner's range and writing the clamped values back into the array. On a first run all
     * fields are zero, so mode becomes 1 and every spinner selects position 0.
     */
    private void DisplayData(int mnum) {
        // Mode 0 or negative becomes 1; 12 or more becomes 11, so selecting mode - 1 stays within
        // the 11 items.
        if(ZXNALLArray[mnum-1][0]>0)
        {
            if(ZXNALLArray[mnum-1][0]-1 >=11)
            {
                ZXNALLArray[mnum-1][0]=11;
            }
        }
        else {
            ZXNALLArray[mnum-1][0] = 1;
        }
        mspinner_DisplayMode.setSelection(ZXNALLArray[mnum-1][0] - 1);
        // Speed 7 or above is pinned to 7, the last of the eight entries.
        if(ZXNALLArray[mnum-1][1] >=7)
        {
            ZXNALLArray[mnum-1][1]=7;
        }
        mspinner_DisplaySpeed.setSelection(ZXNALLArray[mnum-1][1]);
        if(ZXNALLArray[mnum-1][2] >=99)
        {
            ZXNALLArray[mnum-1][2]=99;
        }
        mspinner_DisplayTime.setSelection(ZXNALLArray[mnum-1][2]);
        // Color 9 or above is reset to position 2.
        if(ZXNALLArray[mnum-1][3] >=9)
        {
            ZXNALLArray[mnum-1][3]=2;
        }
        mspinner_DisplayColor.setSelection(ZXNALLArray[mnum-1][3]);
        if(ZXNALLArray[mnum-1][2] >=99)
        {
            ZXNALLArray[mnum-1][2]=99;
        }
        // Sets the all-time spinner from field 4 as stored.
        mspinner_DisplayAllTime.setSelection(ZXNALLArray[mnum-1][4]);
    }
}

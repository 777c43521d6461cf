/*
 * Lets the user read and write a radio device's network settings (channel, network number, group,
 * local ID and name) through a bound MyMessengerService. onCreate fills four spinners with
 * index-valued items and binds the service. A background thread then waits for the binding and
 * asks the service for its stored ServiceData, whose callback paints the online indicator and the
 * spinners. The Check button sends a query frame and the Set button a configuration frame built
 * from the spinner positions; either is sent only while ServiceData reports a connection.
 * Setnet_Check, flipped by whichever of the two was pressed last, decides how the handler reads
 * the next device reply, and both reply paths push the resulting values back to the service.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner positions double as wire values throughout: item i of each spinner is sent as the number
 * i, and received numbers are applied back as positions.
 */
public class setnetActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String  TAG = "ConnectActivity";

    private Button mbutton_SetnetBack;
    private ImageButton mimagebutton_Setnetdefault;
    private ImageButton mimagebutton_SetnetList;
    private ImageButton mimagebutton_SetnetCheck;
    private ImageButton mimagebutton_SetnetSet;
    private Spinner mspinner_SetDeviceFrequency;
    private Spinner mspinner_SetDeviceGroupID;
    private Spinner mspinner_SetDeviceGroupInsideID;
    private Spinner mspinner_SetDeviceLocalID;
    private ImageView mimageView_SetnetOnline;
    private TextView mtextView_SetnetOnline;
    private EditText meditText_DeviceName;

    /**
     * Built on the first List click and reused by later clicks.
     */
    private Intent UpdataGroupIntent;

    private List<String> list;
    private ArrayAdapter<String> arr_adapter;

    /**
     * True after Check, false after Set; MyClientHandler reads it to choose between parsing a
     * query reply and checking a Set acknowledgement. It changes even when SendDatatoDevice
     * refuses to send.
     */
    private boolean Setnet_Check;
    /**
     * Baud bytes copied from the last query reply (reply bytes 10 and 9) and echoed into bytes 11
     * and 12 of the Set frame; both stay 0 until a query reply has been parsed.
     */
    private byte bps1 = 0;
    private byte bps2 = 0;

    private ServiceData mServiceData = new ServiceData();
    /**
     * First taken from bindService's return value, then set again when the connection arrives;
     * onDestroy unbinds only while it is true.
     */
    private boolean mBound;
    private ServiceConnection mServiceConnection = new MyServiceConnection();
    /**
     * Null until onServiceConnected runs; volatile so the polling thread started in onCreate sees
     * the assignment made on the main thread.
     */
    private volatile Messenger mServerMessenger;

    /**
     * Created during construction on the main thread, so the no-argument Handler runs
     * handleMessage on the main looper, where updating views is allowed.
     */
    private Handler mClientHandler = new  MyClientHandler();
    /**
     * Passed as replyTo on every request, so service answers arrive in MyClientHandler.
     */
    private Messenger mClientMessenger = new Messenger(mClientHandler);

    private int dateaddcnt;

    /**
     * Shared by all four spinners; frames are built from getSelectedItemPosition at click time,
     * not from this callback.
     */
    public AdapterView.OnItemSelectedListener sellistener=new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3){
               arg0.getId();
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0){ }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setnet);

        // Each view lookup runs only while its field is still null.
        if(mbutton_SetnetBack==null){
            mbutton_SetnetBack = (Button) findViewById(R.id.button_SetnetBack);
            mbutton_SetnetBack.setOnClickListener(this);
        }

        if(mimagebutton_Setnetdefault ==null){
            mimagebutton_Setnetdefault = (ImageButton) findViewById(R.id.imagebutton_Setnetdefault);
            mimagebutton_Setnetdefault.setOnClickListener(this);
        }

        if(mimagebutton_SetnetList==null){
            mimagebutton_SetnetList =  (ImageButton) findViewById(R.id.imagebutton_SetnetList);
            mimagebutton_SetnetList.setOnClickListener(this);
        }

        if(mimagebutton_SetnetCheck==null){
            mimagebutton_SetnetCheck = (ImageButton) findViewById(R.id.imagebutton_SetnetCheck);
            mimagebutton_SetnetCheck.setOnClickListener(this);
        }

        if(mimagebutton_SetnetSet==null){
            mimagebutton_SetnetSet = (ImageButton) findViewById(R.id.imagebutton_SetnetSet);
            mimagebutton_SetnetSet.setOnClickListener(this);
        }

        if(mimageView_SetnetOnline==null){
            mimageView_SetnetOnline =(ImageView) findViewById(R.id.imageView_SetnetOnline);
        }

        if(mtextView_SetnetOnline==null) {
            mtextView_SetnetOnline = (TextView) findViewById(R.id.textView_SetnetOnline);
        }

       // Channel spinner: 21 items, a prefix plus 0..20; only the position is used, so the item at
       // position 7 is sent as channel 7.
       if(mspinner_SetDeviceFrequency==null){
            mspinner_SetDeviceFrequency = (Spinner) findViewById(R.id.spinner_SetDeviceFrequency);

            list = new ArrayList<String>();
            for(int nnum = 0; nnum < 21; nnum ++){
                list.add("通道" + String.valueOf(nnum));
            }
            arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mspinner_SetDeviceFrequency.setAdapter(arr_adapter);
            mspinner_SetDeviceFrequency.setSelection(0);
           mspinner_SetDeviceFrequency.setOnItemSelectedListener(sellistener);
        }

        if(mspinner_SetDeviceGroupID==null){
            mspinner_SetDeviceGroupID = (Spinner) findViewById(R.id.spinner_SetDeviceGroupID);

            list = new ArrayList<String>();
            // 256 items cover every value of the single network byte at PSend[9].
            for(int nnum = 0; nnum < 256; nnum ++){
                list.add(String.valueOf(nnum));
            }
            arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mspinner_SetDeviceGroupID.setAdapter(arr_adapter);
            mspinner_SetDeviceGroupID.setSelection(0);
            mspinner_SetDeviceGroupID.setOnItemSelectedListener(sellistener);
        }

        if(mspinner_SetDeviceGroupInsideID==null){
            mspinner_SetDeviceGroupInsideID = (Spinner) findViewById(R.id.spinner_SetDeviceGroupInsideID);

            list = new ArrayList<String>();
            // 32 items because the group occupies the upper five bits of the device-ID byte.
            for(int nnum = 0; nnum < 32; nnum ++){
                list.add(String.valueOf(nnum));
            }
            arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mspinner_SetDeviceGroupInsideID.setAdapter(arr_adapter);
            mspinner_SetDeviceGroupInsideID.setSelection(0);
            mspinner_SetDeviceGroupInsideID.setOnItemSelectedListener(sellistener);
        }

        if(mspinner_SetDeviceLocalID==null) {
            mspinner_SetDeviceLocalID = (Spinner) findViewById(R.id.spinner_SetDeviceLocalID);

            list = new ArrayList<String>();
            // 8 items for the low three bits of the device-ID byte.
            for (int nnum = 0; nnum < 8; nnum++) {
                list.add(String.valueOf(nnum));
            }
            arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
            arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mspinner_SetDeviceLocalID.setAdapter(arr_adapter);
            mspinner_SetDeviceLocalID.setSelection(0);
            mspinner_SetDeviceLocalID.setOnItemSelectedListener(sellistener);
        }

        if(meditText_DeviceName==null) {
            meditText_DeviceName = (EditText) findViewById(R.id.editText_DeviceName);
            // Placeholder until the service callback supplies the stored name.
            meditText_DeviceName.setText("Nc");
        }
         //绑定时开启服务
        Intent mIntent = new Intent(this, MyMessengerService.class);
        // BIND_AUTO_CREATE starts the service if needed; the messenger arrives later,
        // asynchronously, in MyServiceConnection.
        mBound = bindService(mIntent,mServiceConnection, BIND_AUTO_CREATE);
        Log.w(TAG, "bindService");

        //发送消息获取状态。
        new Thread(){
            @Override
            public void run() {
                super.run();
                Message msgC = new Message();
                msgC.what = MyMessengerService.MSG_FROM_CLIENT_CHECKSERVICEDATA;
                msgC.replyTo = mClientMessenger;
                try {
                    // Polls every 100 ms until onServiceConnected stores the messenger, so the
                    // status request is never sent before the binding exists.
                    while(mServerMessenger==null)
                    {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The answer comes back to MyClientHandler as
                    // MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK.
                    mServerMessenger.send(msgC);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }.start();    //开启线程;


    }

    @Override
     public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_SetnetBack:
                super.finish();
                break;

            case R.id.imagebutton_Setnetdefault:
                // Resets every spinner to its first item and the name to a fixed default; nothing
                // is sent until Set is pressed.
                mspinner_SetDeviceFrequency.setSelection(0);
                mspinner_SetDeviceGroupID.setSelection(0);
                mspinner_SetDeviceGroupInsideID.setSelection(0);
                mspinner_SetDeviceLocalID.setSelection(0);
                meditText_DeviceName.setText("GFS-A300");
                break;

            case R.id.imagebutton_SetnetSet: {
                String DName = meditText_DeviceName.getText().toString();    //转成UTF8;
                // Name bytes use the platform default charset; the frame adds 15 header bytes
                // before the name and one checksum byte after it.
                byte[] bDName = DName.getBytes();
                byte[] PSend = new byte[bDName.length + 16];
                // Packs group and local ID into one byte, e.g. group 5 and local 3 give
                // (5<<3)&0xf8 = 40, then 40|3 = 43 (0x2B).
                int DID = ((mspinner_SetDeviceGroupInsideID.getSelectedItemPosition() << 3) & 0xf8) | (mspinner_SetDeviceLocalID.getSelectedItemPosition() & 0x07);
                PSend[0] = (byte) 0xaa;
                // DeviceAddress must parse as a decimal integer, otherwise NumberFormatException
                // is thrown; only its low eight bits are kept.
                PSend[1] = (byte) Integer.parseInt(mServiceData.DeviceAddress);
                PSend[2] = (byte) 0xbb;
                PSend[3] = 0x59;
                PSend[4] = (byte) 0xb0;                //cmd;
                PSend[5] = (byte) (DID);                //deviceid;
                PSend[6] = (byte) 'n';                //name
                PSend[7] = (byte) 'e';
                PSend[8] = (byte) 't';
                PSend[9] = (byte) mspinner_SetDeviceGroupID.getSelectedItemPosition();        //network;
                PSend[10] = (byte) 0xff;
                PSend[11] = bps1;         //bps;
                PSend[12] = bps2;
                PSend[13] = 0;            //power
                PSend[14] = (byte) mspinner_SetDeviceFrequency.getSelectedItemPosition();           //当前频率
                int cnt;
                for (cnt = 0; cnt < bDName.length; cnt++) {
                    PSend[cnt + 15] = bDName[cnt];
                }

                //异或校验
                int num = PSend[5];
                // The XOR runs from PSend[5] through the last name byte, so header bytes 0-4 are
                // left out. Sign extension from byte to int changes only bits above the low eight,
                // which the cast drops. For the name "Nc" the frame is 18 bytes and the checksum
                // lands at index 17.
                for (cnt = 6; cnt < bDName.length + 15; cnt++) {
                    num = num ^ PSend[cnt];
                }
                PSend[bDName.length + 15] = (byte) num;
                SendDatatoDevice(PSend);
                // Marks the next RecCurrentData as an acknowledgement of this Set frame.
                Setnet_Check = false;
                break;
            }


            case R.id.imagebutton_SetnetList: {
                // Both branches attach the same title extra; the first click only creates the
                // Intent.
                if(UpdataGroupIntent==null) {
                    UpdataGroupIntent = new Intent(this, UpdatagroupActivity.class);
                    UpdataGroupIntent.putExtra("title", "显示内容更新模式");
                    startActivity(UpdataGroupIntent);
                }else {
                    UpdataGroupIntent.putExtra("title", "显示内容更新模式");
                    startActivity(UpdataGroupIntent);
                }

                // Zero resources turn off the transition animation.
                overridePendingTransition(0,0);
                break;
            }

            case R.id.imagebutton_SetnetCheck:  {
                // Query frame: same four-byte header as Set, command 0xb1, and a fixed last byte
                // instead of a computed checksum.
                byte[] PSend = new byte[6];
                PSend[0] = (byte) 0xaa;
                PSend[1] = (byte) Integer.parseInt(mServiceData.DeviceAddress);
                PSend[2] = (byte) 0xbb;
                PSend[3] = 0x59;
                PSend[4] = (byte) 0xb1;                //cmd;
                PSend[5] = (byte) 0xf8;                //check;
                SendDatatoDevice(PSend);
                // Marks the next RecCurrentData as a query reply to parse into the form.
                Setnet_Check = true;
            }
                break;

            default:
                break;
        }
    }

    private void SendDatatoDevice(byte[] senddata)
    {
        // Refuses to send while ServiceData says not connected; only a toast is shown and nothing
        // is queued.
        if(mServiceData.NowModeConnectState != mServiceData.CONNECTED){            //1:已连接
            Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT).show();
            return;
        }
        // The frame travels inside the shared mServiceData object, which the service receives as
        // msg.obj.
        mServiceData.SendCurrentData = senddata;
        Message msg = new Message();
        msg.what = MyMessengerService.MSG_FROM_CLIENT_SENDDATA;
        msg.obj = mServiceData;
        msg.replyTo = mClientMessenger;
        try {
            // Requires a bound messenger.
            mServerMessenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if the bind took effect, so unbindService is not called for a connection
        // that was never made.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    private int GetGroupID(byte mdata)
    {
        int      rdata;
        // Masks to 0..255 before shifting, so the upper five bits give 0..31, e.g. 0x2B (43) >> 3
        // = 5.
        rdata = mdata&0xff;
        rdata = rdata>>3;
        return rdata;
    }

    private int GetDeviceID(byte mdata)
    {
        int      rdata;
        // Low three bits, 0..7, e.g. 0x2B & 0x07 = 3.
        rdata = mdata&0x07;
        return rdata;
    }

    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.w(TAG, "in MyServiceConnection onServiceConnected");
            // Publishing the messenger releases the polling thread in onCreate.
            mServerMessenger = new Messenger(service);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; mServerMessenger keeps its previous value.
            Log.w(TAG, "in MyServiceConnection onServiceDisconnected");
        }

    }
    private class MyClientHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                case MyMessengerService.RecCurrentData:             //   网络返回值
                {
                    byte[] realData = (byte[])msg.obj;
                    // Check mode: parse the query reply into the form; otherwise treat the reply
                    // as a Set acknowledgement.
                    if(Setnet_Check){
                        // 29 is 16 fixed bytes plus 6 trailing bytes plus the 7-byte minimum name
                        // field.
                        if(realData.length<29){
                            Toast.makeText(setnetActivity.this, "接收数据错误", Toast.LENGTH_SHORT).show();
                        }else {
                            // Reply layout used here: byte 2 packs group and local ID, byte 6 is
                            // the network number, byte 11 the channel.
                            mspinner_SetDeviceFrequency.setSelection(realData[11]);                           //当前频率
                            mspinner_SetDeviceGroupID.setSelection(realData[6]&0xff);
                            mspinner_SetDeviceGroupInsideID.setSelection(GetGroupID(realData[2]));
                            mspinner_SetDeviceLocalID.setSelection(GetDeviceID(realData[2]));
                            // The name field lies between the 16 fixed bytes and the 6 MAC bytes,
                            // zero-padded to at least 7 bytes; the padding is dropped.
                            byte[] bDName = new byte[realData.length - 16 - 6];
                            System.arraycopy(realData, 16, bDName, 0, bDName.length);
                            String    DName = new String(bDName).replace("\0", "");
                            meditText_DeviceName.setText(DName);
                            // The reply holds the baud bytes in reverse order to the Set frame;
                            // storing them this way makes the next Set write byte 10 at index 11
                            // and byte 9 at index 12.
                            bps1 = realData[10];
                            bps2 = realData[9];
                            Message msgss = new Message();
                            msgss.what = MyMessengerService.MSG_FROM_CLIENT_UPDATESERVICEDATA;
                            // Pushes the queried values into the service so later screens and the
                            // next status callback start from them.
                            mServiceData.LocalDeviceChannel = realData[11];
                            mServiceData.LocalGroupID = GetGroupID(realData[2]);
                            mServiceData.LocalNetID = realData[6]&0xff;
                            mServiceData.LocalDeviceID = GetDeviceID(realData[2]);
                            mServiceData.LocalDeviceName = DName;
                            msgss.obj = mServiceData;
                            msgss.replyTo = mClientMessenger;
                            try {
                                mServerMessenger.send(msgss);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            Toast.makeText(setnetActivity.this, "查询成功", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        // A first byte of 0x1b counts as success; the form's current values, which
                        // were just sent, are then committed to the service.
                        if(realData[0]==0x1b)
                        {
                            Toast.makeText(setnetActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                            Message msgss = new Message();
                            msgss.what = MyMessengerService.MSG_FROM_CLIENT_UPDATESERVICEDATA;
                            mServiceData.LocalDeviceChannel = mspinner_SetDeviceFrequency.getSelectedItemPosition();
                            mServiceData.LocalNetID = mspinner_SetDeviceGroupID.getSelectedItemPosition();
                            mServiceData.LocalGroupID = mspinner_SetDeviceGroupInsideID.getSelectedItemPosition();
                            mServiceData.LocalDeviceID = mspinner_SetDeviceLocalID.getSelectedItemPosition();
                            mServiceData.LocalDeviceName = meditText_DeviceName.getText().toString();
                            msgss.obj = mServiceData;
                            msgss.replyTo = mClientMessenger;
                            try {
                                mServerMessenger.send(msgss);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }else{
                            Toast.makeText(setnetActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;

                case MyMessengerService.MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK:            //返回消息获取状态。
                {
                    // The service's ServiceData replaces the local one, so later frames use its
                    // DeviceAddress and connection state.
                    mServiceData =  ((ServiceData)msg.obj);
                    if(mServiceData.NowModeConnectState == mServiceData.CONNECTED)            //1:已连接
                    {
                        mimageView_SetnetOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.online));
                        mtextView_SetnetOnline.setTextColor(Color.GREEN);
                        mtextView_SetnetOnline.setText("在线");
                    }else {
                        mimageView_SetnetOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.offline));
                        mtextView_SetnetOnline.setTextColor(Color.BLACK);
                        mtextView_SetnetOnline.setText("离线");
                    }
                    // Restores the last stored settings into the form; each value is used directly
                    // as a spinner position.
                    mspinner_SetDeviceFrequency.setSelection(mServiceData.LocalDeviceChannel);           //当前频率
                    mspinner_SetDeviceGroupID.setSelection(mServiceData.LocalNetID);
                    mspinner_SetDeviceGroupInsideID.setSelection(mServiceData.LocalGroupID);
                    mspinner_SetDeviceLocalID.setSelection(mServiceData.LocalDeviceID);
                    meditText_DeviceName.setText(mServiceData.LocalDeviceName);
                }
                break;

            }
        }
    }


 }

/*
 * Shows the devices that a bound messenger service reports on this node's network ID, as a
 * checkable list with signal bars, and lets the user send a device command. onCreate binds the
 * service, and a worker thread waits for the connection before asking for the current service
 * data, with this activity's messenger as the reply target. MyClientHandler takes the answer on
 * the main thread. It updates the online indicator, merges new devices into AdapterTypeListTemp
 * and rebuilds AdapterTypeList for GroupInsideAdapter. The check button clears the device table,
 * sends it to the service and, after a pause, sends a six-byte command; byte replies come back to
 * the same handler.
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
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.de.myapplication.control.SignalBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity handles clicks for the back and check buttons itself. The connection, the handler
 * and the adapter are inner classes that read and write its fields directly.
 */
public class UpdatagroupActivity extends AppCompatActivity implements View.OnClickListener {
    //日志TAG
    public static final String TAG = "ConnectActivity";
    //管理端服务的声明
    private ServiceData mServiceData = new ServiceData();
    private boolean Updatagroup_Check;
    /**
     * Filled from the launching Intent's "title" extra in onCreate.
     */
    private String mTitle;

    private ImageButton mimagebutton_UpdatagroupCheck;
    private ImageButton mimagebutton_UpdatagroupSet;
    private Button mbutton_UpdatagroupBack;
    private ImageView mimageView_UpdatagroupOnline;
    private TextView mtextView_UpdatagroupOnline;
    private ConstraintLayout mConstraintLayout_GroupInsideView;
    private ListView mlistView_GroupInside;
    private CheckBox mcheckBox_GroupInsideSelectAll;
    private Button mbutton_GroupAll;
    private Button mbutton_GroupInsideLocalID;

    private TextView mtextView_SelectGroupNum;

    private ArrayAdapter<String> arr_adapter;
    private List<String> list;
    private Intent UpdataGroupAllIntent;
    /**
     * Created over AdapterTypeList in onCreate; the service callback calls changeData on it and
     * attaches it to the ListView.
     */
    private GroupInsideAdapter mGroupInsideAdapter;

    /**
     * Rows on screen. Each service callback rebuilds them from AdapterTypeListTemp with every
     * checkbox reset to false, and the checkbox listener indexes this list by row position.
     */
    private List<AdapterType> AdapterTypeList = new ArrayList<>();
    /**
     * Holds the most recently built row; the handler replaces this sample value before adding each
     * row, so the sample never reaches a list.
     */
    AdapterType mAdapterType = new AdapterType(1,"GFS-301","11:22:33:44:55:66",2,true);

    /**
     * Set from bindService's return value and again on connection; onDestroy unbinds only while it
     * is true.
     */
    private boolean mBound;
    private ServiceConnection mServiceConnection = new MyServiceConnection();
    /**
     * The no-argument Handler constructor ties it to the thread that builds the activity, the main
     * thread, so handleMessage may update views directly.
     */
    private Handler mClientHandler = new MyClientHandler();
    /**
     * Passed as replyTo on every request, so the service's answers reach MyClientHandler.
     */
    private Messenger mClientMessenger = new Messenger(mClientHandler);
    /**
     * Written on the main thread by onServiceConnected and read by the polling thread in onCreate;
     * volatile makes the loop see the write. It stays null until the first connection.
     */
    private volatile Messenger mServerMessenger;

    private class MyServiceConnection implements ServiceConnection {
        public void onServiceConnected(ComponentName className,IBinder service) {
            Log.w(TAG, "in MyServiceConnection onServiceConnected" );
            // Wraps the service's binder so that Messages can be sent to the service.
            mServerMessenger = new Messenger(service);
            mBound = true;
        }
        /**
         * Only logs; mServerMessenger and mBound keep their values after a disconnect.
         */
        public void onServiceDisconnected(ComponentName className) {
            Log.w(TAG, "in MyServiceConnection onServiceDisconnected" );
        }
    }
    private class MyClientHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MyMessengerService.RecCurrentData:
                    //存在一定的异常可能。需要用try
                    byte[] realData = (byte[]) msg.obj;
                    // A seven-byte reply is accepted with no action. A one-byte reply shows 开始搜索
                    // when it equals 0x1B and 搜索失败 otherwise. Replies of any other length are
                    // ignored.
                    if (realData.length == 7) {
                    } else if (realData.length == 1) {
                        if (realData[0] == 0x1B) {
                            Toast.makeText(UpdatagroupActivity.this, "开始搜索", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(UpdatagroupActivity.this, "搜索失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case MyMessengerService.MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK:
                    // Replaces the local ServiceData with the one in the message, so later sends
                    // from onClick and SendDatatoDevice use the state and DeviceAddress received
                    // here.
                    mServiceData = (ServiceData) msg.obj;
                    // Online when the service's current connection state equals its CONNECTED
                    // constant; any other state shows the offline icon and black text.
                    if (mServiceData.NowModeConnectState == mServiceData.CONNECTED) {
                        mimageView_UpdatagroupOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.online));
                        mtextView_UpdatagroupOnline.setTextColor(Color.GREEN);
                        mtextView_UpdatagroupOnline.setText("在线");
                    } else {
                        mimageView_UpdatagroupOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.offline));
                        mtextView_UpdatagroupOnline.setTextColor(Color.BLACK);
                        mtextView_UpdatagroupOnline.setText("离线");
                    }

                    // Merges each device in the service table into AdapterTypeListTemp, which
                    // persists across callbacks. Example: row g has MAC B, group 3 and in-group 5;
                    // device k has MAC A, the same IDs and this LocalNetID. The inner loop toasts
                    // 分组ID3组内ID5冲突, and because no row has MAC A, device k is still added, so both
                    // devices show.
                    for (int k = 0; k < mServiceData.mDeviceAllNetMessage.size(); k++) {
                        boolean isRow = false;
                        for (int g = 0; g < AdapterTypeListTemp.size(); g++) {
                            // A row with the same MAC is this device already listed; another MAC
                            // with the same group ID and in-group ID is a conflict.
                            if (mServiceData.mDeviceAllNetMessage.get(k).getDeviceMAC().equals(AdapterTypeListTemp.get(g).getDeviceMAC())) {
                                isRow = true;
                            } else if ((mServiceData.LocalNetID == mServiceData.mDeviceAllNetMessage.get(k).getGroupNetId()) && (mServiceData.mDeviceAllNetMessage.get(k).getGroupGroupId() == AdapterTypeListTemp.get(g).getGroupGroupId()) && (mServiceData.mDeviceAllNetMessage.get(k).getGroupDeviceId() == AdapterTypeListTemp.get(g).getGroupDeviceId()) && !mServiceData.mDeviceAllNetMessage.get(k).getDeviceMAC().equals(AdapterTypeListTemp.get(g).getDeviceMAC())) {
                                Toast.makeText(UpdatagroupActivity.this, "分组ID" + String.valueOf(mServiceData.mDeviceAllNetMessage.get(k).getGroupGroupId()) + "组内ID" + String.valueOf(mServiceData.mDeviceAllNetMessage.get(k).getGroupDeviceId()) + "冲突", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Adds a device from the service's table once, when it is on this node's
                        // LocalNetID and not yet a row.
                        if (!isRow && (mServiceData.LocalNetID == mServiceData.mDeviceAllNetMessage.get(k).getGroupNetId())) {
                            // The temp record keeps the group ID for later conflict checks. The
                            // row built below drops it and shows only the in-group ID.
                            mAdapterTypeTemp = new AdapterTypeTemp(mServiceData.mDeviceAllNetMessage.get(k).getGroupGroupId(), mServiceData.mDeviceAllNetMessage.get(k).getGroupDeviceId(),
                                    mServiceData.mDeviceAllNetMessage.get(k).getDeviceName(), mServiceData.mDeviceAllNetMessage.get(k).getDeviceMAC(), mServiceData.mDeviceAllNetMessage.get(k).getRssivalue(), false);
                            AdapterTypeListTemp.add(mAdapterTypeTemp);
                        }
                    }
                        // Rebuilds every row from AdapterTypeListTemp with Checkselect false, so
                        // checks made in the list are lost on each callback.
                        AdapterTypeList.clear();
                        for (int i = 0; i < AdapterTypeListTemp.size(); i++) {
                            mAdapterType = new AdapterType(AdapterTypeListTemp.get(i).getGroupDeviceId(),
                                    AdapterTypeListTemp.get(i).getDeviceName(), AdapterTypeListTemp.get(i).getDeviceMAC(), AdapterTypeListTemp.get(i).getRssivalue(), false);
                            AdapterTypeList.add(mAdapterType);
                        }

                        if (AdapterTypeList != null) {
                            // changeData notifies the adapter. setAdapter is what first attaches
                            // it to the ListView, since onCreate never calls setAdapter.
                            mGroupInsideAdapter.changeData(AdapterTypeList);
                            mlistView_GroupInside.setAdapter(mGroupInsideAdapter);
                        }
                        // Shows the size of AdapterTypeListTemp, which equals the number of rows
                        // just built.
                        mtextView_SelectGroupNum.setText(String.valueOf(AdapterTypeListTemp.size()));
                        break;

                    }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups below need this layout to be set first.
        setContentView(R.layout.activity_updatagroup);

        // These fields are null on a fresh instance, so each lookup and listener registration runs
        // here.
        if(mbutton_UpdatagroupBack==null) {
            mbutton_UpdatagroupBack = (Button) findViewById(R.id.button_UpdatagroupBack);
            mbutton_UpdatagroupBack.setOnClickListener(this);
        }
        if(mimagebutton_UpdatagroupCheck==null) {
            mimagebutton_UpdatagroupCheck = (ImageButton) findViewById(R.id.imagebutton_UpdatagroupCheck);
            mimagebutton_UpdatagroupCheck.setOnClickListener(this);
        }
        if(mConstraintLayout_GroupInsideView==null) {
            mConstraintLayout_GroupInsideView = (ConstraintLayout) findViewById(R.id.ConstraintLayout_GroupInsideView);
        }
        if(mimageView_UpdatagroupOnline==null) {
            mimageView_UpdatagroupOnline = (ImageView) findViewById(R.id.imageView_UpdatagroupOnline);
        }
        if(mtextView_UpdatagroupOnline==null) {
            mtextView_UpdatagroupOnline = (TextView) findViewById(R.id.textView_UpdatagroupOnline);
        }
        if(mtextView_SelectGroupNum==null) {
            mtextView_SelectGroupNum=(TextView)findViewById(R.id.textView_SelectGroupNum);
        }
        //创建单个适配器
        mGroupInsideAdapter = new GroupInsideAdapter(AdapterTypeList,this);
        //获取ListView
        mlistView_GroupInside=(ListView) findViewById(R.id.listFView_GroupInside);

        //获取传递到本页的标题
        Bundle bundle = getIntent().getExtras();
        mTitle = bundle.getString("title");

        // Starts this instance with no gathered devices; the service callbacks fill the list from
        // here.
        AdapterTypeListTemp.clear();

        // Explicit Intent for MyMessengerService; BIND_AUTO_CREATE starts the service if it is not
        // running.
        Intent mIntent = new Intent(this,MyMessengerService.class);

        //绑定服务
        mBound = bindService(mIntent, mServiceConnection, BIND_AUTO_CREATE);
        Log.w(TAG, "bindService");

        // Waits off the main thread for onServiceConnected, checking every 100 ms, then sends one
        // MSG_FROM_CLIENT_CHECKSERVICEDATA request. Polling here leaves the main thread free to
        // run the connection callback.
        Thread mMyThreadGetSend = new Thread() {
            @Override
            public void run() {
                super.run();
                Message msgC = new Message();
                msgC.what = MyMessengerService.MSG_FROM_CLIENT_CHECKSERVICEDATA;
                msgC.replyTo = mClientMessenger;

                try {
                    //等待服务连接后再请求状态
                    while (mServerMessenger == null) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            // An interrupt is only printed, and the loop keeps waiting.
                            e.printStackTrace();
                        }
                    }
                    mServerMessenger.send(msgC);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
        mMyThreadGetSend.start();
    }

    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.imagebutton_UpdatagroupCheck:
                // Only the on-screen rows are emptied. AdapterTypeListTemp keeps its devices, so
                // the next service callback refills the rows from it.
                AdapterTypeList.clear();
                mGroupInsideAdapter.changeData(AdapterTypeList);
                mGroupInsideAdapter.notifyDataSetChanged();
                    // Empties the shared device table and sends it with
                    // MSG_FROM_CLIENT_UPDATESERVICEDATA, passing an empty table to the service.
                    mServiceData.mDeviceAllNetMessage.clear();
                    Message msgss = new Message();
                    msgss.what = MyMessengerService.MSG_FROM_CLIENT_UPDATESERVICEDATA;
                    msgss.obj = mServiceData;
                    msgss.replyTo = mClientMessenger;
                    try {
                        // mServerMessenger is null until the service connects. A tap before that
                        // sends nothing here, and the search below toasts 未连接.
                        if (mServerMessenger != null) {
                            mServerMessenger.send(msgss);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    // Runs off the main thread. It sleeps 500 ms after the update message is
                    // queued, then sends the command. Toasts go through runOnUiThread because this
                    // is not the UI thread.
                    Thread mMyThreadGetSend = new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            try {
                                // DeviceAddress is parsed as a decimal int and cast to byte, which
                                // keeps its low eight bits: "12" gives 0x0C and "300" gives 0x2C.
                                // A null or non-numeric address throws NumberFormatException,
                                // which is caught below and shown as 发送失败.
                                byte[] PSend = {(byte) 0xAA, (byte) Integer.parseInt(mServiceData.DeviceAddress), (byte) 0xBB, (byte) 0x59, (byte) 0xA0, (byte) 0xE9};
                                // Checks the state held in mServiceData, which is the last
                                // ServiceData received or the initial one.
                                if (mServiceData.NowModeConnectState != mServiceData.CONNECTED) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // Hands the bytes to the service through the shared
                                    // ServiceData, the same path SendDatatoDevice uses, but from
                                    // this worker thread.
                                    mServiceData.SendCurrentData = PSend;
                                    Message msg = new Message();
                                    msg.what = MyMessengerService.MSG_FROM_CLIENT_SENDDATA;
                                    msg.obj = mServiceData;
                                    msg.replyTo = mClientMessenger;
                                    try {
                                        // If mServerMessenger is null here, the
                                        // NullPointerException reaches the outer catch and shows
                                        // 发送失败.
                                        mServerMessenger.send(msg);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    };
                    mMyThreadGetSend.start();
                break;
            case R.id.button_UpdatagroupBack:
                // Closes the activity; onDestroy then unbinds the service.
                UpdatagroupActivity.super.finish();
                break;

            default:
                break;
        }
    }

    /**
     * Must run on the UI thread because it shows a Toast. Nothing is sent unless the state is
     * CONNECTED, and the payload is passed by setting SendCurrentData on the shared ServiceData.
     */
    private void SendDatatoDevice(byte[] senddata)
    {
        if (mServiceData.NowModeConnectState != mServiceData.CONNECTED) {
            Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT).show();
        } else {
            mServiceData.SendCurrentData = senddata;
            // A new Message is built for every send, because the system recycles a Message after
            // delivering it.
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mBound comes from bindService, so a bind that returned false is never unbound; unbinding
        // a connection that is not bound throws IllegalArgumentException.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }

    /**
     * One list row: in-group ID, name, MAC, the signal value for the SignalBar, and the checkbox
     * state. As an inner class, each instance holds a reference to this activity.
     */
    public class AdapterType {
        int GroupDeviceId;
        String DeviceName;
        String DeviceMAC;
        int Rssivalue;
        boolean Checkselect;

        /**
         * mGroupInsideId is stored as GroupDeviceId.
         */
        public AdapterType(int mGroupInsideId, String mDeviceName, String mDeviceMAC, int mRssivalue, boolean mCheckselect) {
            this.GroupDeviceId = mGroupInsideId;
            this.DeviceName = mDeviceName;
            this.DeviceMAC = mDeviceMAC;
            this.Rssivalue = mRssivalue;
            this.Checkselect = mCheckselect;
        }
        /**
         * Overwrites all five fields in one call.
         */
        public void setChange(int mGroupDeviceId, String mDeviceName, String mDeviceMAC, int mRssivalue,boolean mCheckselect){
            this.GroupDeviceId=mGroupDeviceId;
            this.DeviceName=mDeviceName;
            this.DeviceMAC=mDeviceMAC;
            this.Rssivalue=mRssivalue;
            this.Checkselect=mCheckselect;
        }
        public int getGroupDeviceId() {
            return GroupDeviceId;
        }
        public String getDeviceName() {
            return DeviceName;
        }
        public String getDeviceMAC() {
            return DeviceMAC;
        }
        public int getRssivalue() {
            return Rssivalue;
        }
        public boolean getCheckselect() {
            return Checkselect;
        }

        /**
         * Despite its name, sets GroupDeviceId.
         */
        public void setGroupInsideId(int sGroupDeviceId) {
            GroupDeviceId = sGroupDeviceId;
        }

        public void setDeviceName(String sDeviceName) {
            DeviceName = sDeviceName;
        }

        public void setDeviceMAC(String sDeviceMAC) {
            DeviceMAC = sDeviceMAC;
        }

        public void setRssivalue(int sRssivalue) {
            Rssivalue = sRssivalue;
        }

        public void setCheckselect(boolean sCheckselect) {
            Checkselect = sCheckselect;
        }
    }
    /**
     * Gathered device record. Unlike AdapterType, it keeps the group ID used in the conflict
     * check. Being static, it holds no reference to the activity.
     */
    public static class AdapterTypeTemp {
        int GroupGroupId;
        int GroupDeviceId;
        String DeviceName;
        String DeviceMAC;
        int Rssivalue;
        boolean Checkselect;


        public AdapterTypeTemp(int mGroupGroupId,int mGroupDeviceId, String mDeviceName, String mDeviceMAC, int mRssivalue, boolean mCheckselect) {
            this.GroupGroupId = mGroupGroupId;
            this.GroupDeviceId = mGroupDeviceId;
            this.DeviceName = mDeviceName;
            this.DeviceMAC = mDeviceMAC;
            this.Rssivalue = mRssivalue;
            this.Checkselect = mCheckselect;
        }

        /**
         * Overwrites all six fields in one call, including the group ID.
         */
        public void setChange(int mGroupGroupId,int mGroupDeviceId, String mDeviceName, String mDeviceMAC, int mRssivalue, boolean mCheckselect) {
            this.GroupGroupId = mGroupGroupId;
            this.GroupDeviceId = mGroupDeviceId;
            this.DeviceName = mDeviceName;
            this.DeviceMAC = mDeviceMAC;
            this.Rssivalue = mRssivalue;
            this.Checkselect = mCheckselect;
        }
        public int getGroupGroupId() {
            return GroupGroupId;
        }
        public int getGroupDeviceId() {
            return GroupDeviceId;
        }

        public String getDeviceName() {
            return DeviceName;
        }

        public String getDeviceMAC() {
            return DeviceMAC;
        }

        public int getRssivalue() {
            return Rssivalue;
        }

        public boolean getCheckselect() {
            return Checkselect;
        }

        public void setGroupGroupId(int sGroupGroupId) {
            GroupGroupId = sGroupGroupId;
        }

        public void setGroupDeviceId(int sGroupDeviceId) {
            GroupDeviceId = sGroupDeviceId;
        }

        public void setDeviceName(String sDeviceName) {
            DeviceName = sDeviceName;
        }

        public void setDeviceMAC(String sDeviceMAC) {
            DeviceMAC = sDeviceMAC;
        }

        public void setRssivalue(int sRssivalue) {
            Rssivalue = sRssivalue;
        }

        public void setCheckselect(boolean sCheckselect) {
            Checkselect = sCheckselect;
        }
    }

    /**
     * Devices gathered on this node's LocalNetID across all service callbacks. It is emptied only
     * in onCreate, and each callback adds only devices whose MAC is not yet present.
     */
    public List<AdapterTypeTemp> AdapterTypeListTemp = new ArrayList<>();
    /**
     * Sample value; the handler replaces it before each add.
     */
    AdapterTypeTemp mAdapterTypeTemp = new AdapterTypeTemp(1, 1,"GFS-301","11:22:33:44:55:66",2,true);
    /**
     * Reads the selected view's ID and discards it, so a selection changes no state.
     */
    public AdapterView.OnItemSelectedListener sellistener = new AdapterView.OnItemSelectedListener(){
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
            arg0.getId();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Reads the toggled button's ID and discards it, so a toggle changes no state.
     */
    private  CompoundButton.OnCheckedChangeListener listener=new CompoundButton.OnCheckedChangeListener(){
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            buttonView.getId();
        }
    };

    //重写BaseAdapter的适配器
    public class GroupInsideAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener{
        /**
         * getCount and getItem read this list. getView and onCheckedChanged index the activity's
         * AdapterTypeList instead, which is the list passed in every constructor and changeData
         * call here.
         */
        private List<AdapterType> mData;
        private Context mContext;
        private LayoutInflater mInflator;
        private int resourceId;

        public GroupInsideAdapter(List<AdapterType> data, Context context){
            mData = data;
            mContext = context;
        }

        /**
         * Swaps the list and redraws; passing the list already held only redraws.
         */
        public void changeData(List<AdapterType> data){
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount(){
            return mData.size();
        }

        @Override
        public AdapterType getItem(int position){
            return mData.get(position);
        }

        @Override
        public long getItemId(final int position){
            // The position serves as the row ID, so IDs move when rows shift.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the item layout and caches its child views in a ViewHolder. A
            // recycled row takes the holder back from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_updatagroup, parent, false);
                holder = new ViewHolder();
                holder.mtextView_GroupEnterID=(TextView)convertView.findViewById(R.id.textView_GroupEnterID);
                holder.mtextView_DeviceID=(TextView)convertView.findViewById(R.id.textView_DeviceID);
                holder.mtextView_DeviceMAC=(TextView)convertView.findViewById(R.id.textView_DeviceMAC);
                holder.msingle=(SignalBar)convertView.findViewById(R.id.single);
                holder.mcheckBox_Check=(CheckBox)convertView.findViewById(R.id.checkBox_Check);
                convertView.setTag(holder);
                holder.mcheckBox_Check.setTag(position);
                //引入单体布局
            } else {
                //转换单体布局
                holder = (ViewHolder) convertView.getTag();

            }
            // Set again on every bind, because a recycled checkbox still carries the position of
            // the row it showed before; onCheckedChanged reads it to choose the item.
            holder.mcheckBox_Check.setTag(position);
            // The listener is attached before setChecked, so setChecked below fires
            // onCheckedChanged and writes the item's own value back to it.
            holder.mcheckBox_Check.setOnCheckedChangeListener(this);
            holder.mtextView_GroupEnterID.setText(String.valueOf(AdapterTypeList.get(position).getGroupDeviceId()));
            holder.mtextView_DeviceID.setText(String.valueOf(AdapterTypeList.get(position).getDeviceName()));
            holder.mtextView_DeviceMAC.setText(AdapterTypeList.get(position).getDeviceMAC());
            // The raw Rssivalue goes straight to the bar's setProgress.
            holder.msingle.setProgress(AdapterTypeList.get(position).getRssivalue());
            holder.mcheckBox_Check.setChecked((AdapterTypeList.get(position).getCheckselect()));
            return convertView;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Example: toggling the checkbox tagged 2 sets item 2's Checkselect to isChecked. The
            // state lasts until the next service callback rebuilds the rows.
            int index = (Integer)buttonView.getTag();
            if(isChecked){
                AdapterTypeList.get(index).setCheckselect(true);
            }
            else{
                AdapterTypeList.get(index).setCheckselect(false);
            }
        }

        /**
         * Caches one row's child views so that recycled rows skip findViewById.
         */
        public class ViewHolder {
            //创建各种TextView
            TextView mtextView_GroupEnterID;
            TextView mtextView_DeviceID;
            TextView mtextView_DeviceMAC;
            SignalBar msingle;
            //创建单选框
            CheckBox mcheckBox_Check;
        }
    }




}

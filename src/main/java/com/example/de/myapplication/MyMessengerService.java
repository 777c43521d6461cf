/*
 * Runs a bound service that lets a client drive either a WiFi connection thread or a Bluetooth
 * connection thread through Messenger messages. Client commands arrive at ServerHandler along with
 * a replyTo messenger. The service keeps that messenger and the client's ServiceData, then starts,
 * closes or writes to the chosen transport. The transports report back through three Handlers
 * built in onCreate: received bytes go to the client as RecCurrentData, and connection events set
 * NowModeConnectState and send the whole ServiceData back as
 * MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK. Bluetooth frames with a fixed header are also parsed
 * into device records that are appended to the shared ServiceData.
 */
package com.example.de.myapplication;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

public class MyMessengerService extends Service {
    /**
     * Log tag shared by every handler in this service.
     */
    public static final String TAG = "MyMessengerService";
    private Context ctx;
     /*--------Handler--------*/
    /*-------Wifi------*/
    Handler mhandlerWifiRecData;
    /**
     * Receives connection status codes (the Net* and ConnectSuccess values below) and turns each
     * one into a state change plus a ServiceData callback to the client.
     */
    Handler mhandlerWifiSendData;
    /**
     * Replaced by a new thread on every WiFi connect request. It is null until the first one, so
     * every use checks for null first.
     */
    public ServiceWifiThread mServiceWifiThread;

    /*-----Blue-------*/
    private BluetoothThread mBluetoothThread = new BluetoothThread();
    /**
     * Handles both received Bluetooth bytes and the ConnectError report. Received frames may add
     * device records to mServiceData.
     */
    Handler mhandlerBluetoothRecData;
     /*-----------*/

    //与service建立通信的mMessenger，用于向主Activity回传消息
    private Messenger mClientMessenger;
    //用来接收client信息的service端messenger
    private Messenger mServerMessenger = new Messenger(new ServerHandler());
 /*-----传输内容-----*/
    private ServiceData mServiceData = new ServiceData();
    //--------网络错误定义---------//
    public static final int NetConnectError = 0;
    /**
     * These values, together with NetConnectError and NetDisConnect, are the what codes that
     * mhandlerWifiSendData switches on. Any other code is ignored there.
     */
    public static final int NetConnectIOError=3;
    public static final int NetConnectExError=4;
    public static final int NetDisConnect=6;
     //--------网络成功-----------//
    public static final int ConnectSuccess=5;

    //-----sendClient----//
    public static final int RecCurrentData=0;//接受到数据
    /**
     * RecCurrentData is both the what value the receive handlers check and the what value the raw
     * bytes carry when they are passed on to the client.
     */
    public static final int SendSuccess=1;//发送成功
    public static final int ConnectError=1;//连接错误，重连
    //--------主动事件------------//
    public static final int MSG_FROM_CLIENT_CONNECTWIFI = 1;//连接
    public static final int MSG_FROM_CLIENT_DISCONNECTWIFI = 2;
    public static final int MSG_FROM_CLIENT_CONNECTBLUETOOTH=3;
    public static final int MSG_FROM_CLIENT_DISCONNECTBLUETOOTH=4;
    public static final int MSG_FROM_CLIENT_SENDDATA=5;
    public static final int MSG_FROM_CLIENT_CHECKSERVICEDATA=6;
    /**
     * The only code this service uses to send the whole ServiceData back, both on request and
     * after each connection event.
     */
    public static final int MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK=7;
    public static final int MSG_FROM_CLIENT_UPDATESERVICEDATA=8;


    @Override
    public IBinder onBind(Intent intent) {
        // Every client that binds gets the binder of the same mServerMessenger, so they all share
        // one ServerHandler and one set of state.
        Log.w(TAG, "in onBind");
        //返回服务端的Messenger所绑定的Binder对象IBinder
        return mServerMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("--onCreate()--");
        //======================== Handler
        mhandlerWifiRecData=new Handler(){
            @Override
            public void handleMessage(Message msg)
            {  try{

                Log.i(TAG,"mhandler接收到msg="+msg.what);
                switch (msg.what)
                {
                    case RecCurrentData:
                        if (msg.obj!=null)
                        {
                            // The received array is stored by reference in mServiceData and the
                            // same array is forwarded. A message without obj is ignored.
                            mServiceData.RecCurrentData= (byte[])msg.obj;
                            //处理接受数据
                            for(int cc=0;cc<mServiceData.RecCurrentData.length;cc++) {
                                mServiceData.RecCurrentData[cc]=(byte)(mServiceData.RecCurrentData[cc]&0xff);
                            }
                            // 发送给UI程序
                         SendDatatoClient(mClientMessenger,RecCurrentData,mServiceData.RecCurrentData);
                        }

                        break;

                }
            }
            catch (Exception ee)
            {
                // Any exception here, including a null mClientMessenger reaching SendDatatoClient,
                // is only logged. The message is then dropped.
                Log.i(TAG,"加载过程出现异常");
                ee.printStackTrace();
            }
            }
        };
        /*-----------Bluetooth接受handler-------------*/
        mhandlerBluetoothRecData=new Handler(){
            @Override
            public void handleMessage(Message msg)
            {  try{

                Log.i(TAG,"mhandler接收到msg="+msg.what);
                switch (msg.what)
                {
                    // Marks the link as disconnected and pushes the updated ServiceData to the
                    // last recorded client messenger.
                    case ConnectError:
                        Toast.makeText(getApplicationContext(), "发送失败请重新连接", Toast.LENGTH_SHORT).show();
                        mServiceData.NowModeConnectState=mServiceData.DISCONNECTED;
                        Message toClientMsg = new Message();
                        toClientMsg.what = MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK;
                        toClientMsg.obj = mServiceData;
                        try {
                            // 发送给UI程序
                            Log.w(TAG, "server begin send msg to client");
                            mClientMessenger.send(toClientMsg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case RecCurrentData:
                        if (msg.obj!=null)
                        {
                            mServiceData.RecCurrentData= (byte[])msg.obj;
                            //处理接受数据
                            for(int cc=0;cc<mServiceData.RecCurrentData.length;cc++) {
                                mServiceData.RecCurrentData[cc]=(byte)(mServiceData.RecCurrentData[cc]&0xff);
                            }
                            //如果是其他设备发来的信息
                            if ((mServiceData.RecCurrentData.length>24)&&(mServiceData.RecCurrentData.length<=34))
                            {
                                //判断bluetooth是否存在Mash节点的特征
                                if ((mServiceData.RecCurrentData[0]&0xff)==0xaa&&(mServiceData.RecCurrentData[2]&0xff)==0xbb
                                        &&mServiceData.RecCurrentData[3]==0x59&&(mServiceData.RecCurrentData[4]&0xff)==0xa0)
                                {
                                    byte[] bName=new byte[mServiceData.RecCurrentData.length-24];
                                    //名称
                                    for (int i=0;i< bName.length;i++)
                                    {
                                        bName[i]=mServiceData.RecCurrentData[16+i];
                                    }
                                    // The name as text, without the zero padding of its field.
                                    String Sname=new String(bName).replace("\0","");
                                    // The 6 address bytes follow the name, written as
                                    // 11:22:33:44:55:66.
                                    String SMac="";
                                    for(int i=0;i<6;i++)
                                    {
                                        // Formatter prints a negative byte as its unsigned value,
                                        // so each part is always two hex digits.
                                        SMac+=(i>0?":":"")+String.format("%02X",mServiceData.RecCurrentData[16+bName.length+i]);
                                    }
                                    // The fields passed are byte 9 (the network, unsigned), then group
                                    // and device id split from byte 5, then name, then address, then
                                    // the second-to-last byte.
                                    ServiceData.DeviceAllNetMessage deviceMessage=new ServiceData.DeviceAllNetMessage( mServiceData.RecCurrentData[9]&0xff
                                            ,GetGroupID(mServiceData.RecCurrentData[5]),GetDeviceID(mServiceData.RecCurrentData[5]),Sname,SMac
                                            ,mServiceData.RecCurrentData[mServiceData.RecCurrentData.length-2],false);
                                    // Every matching frame appends a record, so a device that
                                    // reports twice appears twice in the list.
                                    mServiceData.mDeviceAllNetMessage.add(deviceMessage);
                                }
                            }

                            // 发送给UI程序
                            SendDatatoClient(mClientMessenger,RecCurrentData,mServiceData.RecCurrentData);
                        }

                        break;

                }
            }
            catch (Exception ee)
            {
                Log.i(TAG,"加载过程出现异常");
                ee.printStackTrace();
            }
            }
        };
        /*---------发送handler--------------*/
        mhandlerWifiSendData=new Handler(){
            @Override
            public void handleMessage(Message msg)
            {
                try{
                Log.i(TAG,"mhandlerSend接收到msg.what="+msg.what);
                // Reads msg.obj, so a status message without an object throws here. The catch
                // below logs it and no case runs.
                msg.obj.toString();
                Message toClientMsg = new Message();
                switch (msg.what)
                {
                    case NetConnectError:
                        Toast.makeText(getApplicationContext(), "连接不存在请重新连接", Toast.LENGTH_SHORT).show();
                        mServiceData.NowModeConnectState=mServiceData.DISCONNECTED;
                        toClientMsg.what = MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK;
                        toClientMsg.obj = mServiceData;
                        try {
                            // 发送给UI程序
                            Log.w(TAG, "server begin send msg to client");
                            mClientMessenger.send(toClientMsg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case NetConnectIOError:
                        //异常 连接失败
                        Toast.makeText(getApplicationContext(), "连接远端服务器失败", Toast.LENGTH_SHORT).show();
                        mServiceData.NowModeConnectState=mServiceData.DISCONNECTED;
                        toClientMsg.what = MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK;
                        toClientMsg.obj = mServiceData;
                        try {
                            // 发送给UI程序
                            Log.w(TAG, "server begin send msg to client");
                            mClientMessenger.send(toClientMsg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case NetConnectExError:
                        //异常 连接失败
                        //关掉连接
                        mServiceWifiThread.close();
                        Toast.makeText(getApplicationContext(), "连接远端服务器失败", Toast.LENGTH_SHORT).show();
                        mServiceData.NowModeConnectState=mServiceData.DISCONNECTED;
                        toClientMsg.what = MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK;
                        toClientMsg.obj = mServiceData;
                        try {
                            // 发送给UI程序
                            Log.w(TAG, "server begin send msg to client");
                            mClientMessenger.send(toClientMsg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case ConnectSuccess:
                        Toast.makeText(getApplicationContext(), "服务器连接成功", Toast.LENGTH_SHORT).show();
                        // Only this code sets CONNECTED for WiFi. The client learns of it through
                        // the ServiceData callback.
                        mServiceData.NowModeConnectState=mServiceData.CONNECTED;
                        toClientMsg.what = MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK;
                        toClientMsg.obj = mServiceData;
                        try {
                            // 发送给UI程序
                            Log.w(TAG, "server begin send msg to client");
                            mClientMessenger.send(toClientMsg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    case NetDisConnect:
                        Toast.makeText(getApplicationContext(), "断开连接", Toast.LENGTH_SHORT).show();
                        mServiceData.NowModeConnectState=mServiceData.DISCONNECTED;
                        toClientMsg.what = MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK;
                        toClientMsg.obj = mServiceData;
                        try {
                            // 发送给UI程序
                            Log.w(TAG, "server begin send msg to client");
                            mClientMessenger.send(toClientMsg);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
                catch (Exception ee)
                {
                    Log.i(TAG,"加载过程出现异常");
                    ee.printStackTrace();
                }
            }
        };

    }
    //短地址转换Group
    private int GetGroupID(byte mdata)
    {
        // Widening to int sign-extends, so the mask keeps the byte unsigned before the shift. For
        // example, byte 0x9D becomes 157, and 157>>3 gives group 19.
        int rdata= mdata;
        rdata=rdata&0xff;
        return rdata>>3;
    }
    //短地址转换DeviceID
    private int GetDeviceID(byte mdata)
    {
        int rdata= mdata;

        // The low three bits are the device id. For example, byte 0x9D gives 157&7 = 5, so values
        // always fall in 0–7.
        rdata=rdata&0x07;
        return rdata;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("--onStartCommand()--");
        return super.onStartCommand(intent, flags, startId);
    }
    /*------------发送函数总调用-----------*/
    void SendDatatoDevice(byte[] SendCurrentData)
    { //选择哪种发送方式
        // The transport is chosen from the current mode. Any mode other than WIFIMODE and BTMODE,
        // or a WiFi mode with no thread yet, sends nothing.
        if(mServiceData.getNowMode()==mServiceData.WIFIMODE)
        {  //Wifi模式，如果Wifi已经链接
            if (mServiceWifiThread!=null) {
                 mServiceWifiThread.Send(SendCurrentData);
            }
        }
        else  if(mServiceData.getNowMode()==mServiceData.BTMODE)
        {  //蓝牙模式
            if (mBluetoothThread!=null) {
                mBluetoothThread.SendData(SendCurrentData);
            }
        }
    }

    /*--------发送消息到主UI-activity-----*/
    void SendDatatoClient(Messenger messenger,int type,byte[] object)
    {
        // A RemoteException is only printed. A null messenger throws out of this method to the
        // caller, whose catch logs it.
        Message toClientMsg = new Message();
        toClientMsg.what = type;
        toClientMsg.obj = object;
        try {
            // 发送给UI程序
            Log.w(TAG, "server begin send msg to client");
            messenger.send(toClientMsg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    /*----------------------Service，服务器端与客户端通信的Handler------------------------*/
    class ServerHandler extends Handler {
        /**
         * Runs on the main thread's looper because ServerHandler is created with its field
         * initializer. Commands from clients are therefore handled one at a time, in the same
         * thread as the transport handlers.
         */
        @Override
        public void handleMessage(Message msg) {
            Log.w(TAG, "thread name:" + Thread.currentThread().getName());
            switch (msg.what) {
                case MSG_FROM_CLIENT_CONNECTWIFI:
                    Log.w(TAG, "connect wifi");
                     /*-----------链接Wifi网络--------------*/
                    mClientMessenger = msg.replyTo;
                    // The client's ServiceData replaces the service's own. Every later status
                    // change and callback works on this object.
                    mServiceData= (ServiceData) msg.obj;
                    // Each connect request closes the previous connection and creates a new thread.
                    // The port string must parse as an int, or NumberFormatException propagates out
                    // of the handler.
                    if (mServiceWifiThread!=null) {
                        mServiceWifiThread.close();
                    }
                    // The WiFi thread gets both handlers: received data goes to
                    // mhandlerWifiRecData and status codes go to mhandlerWifiSendData.
                    mServiceWifiThread=new ServiceWifiThread(mhandlerWifiRecData,mhandlerWifiSendData,ctx);
                    mServiceWifiThread.ip=mServiceData.IPaddress;
                    mServiceWifiThread.port=Integer.parseInt(mServiceData.Port);
                    mServiceWifiThread.start();
                    break;
                case MSG_FROM_CLIENT_DISCONNECTWIFI:
                    // Leaves NowModeConnectState, the thread reference and mClientMessenger
                    // unchanged. Any state change must come from a status code the thread posts.
                    if (mServiceWifiThread!=null) {
                        mServiceWifiThread.close();
                    }
                    break;
                case MSG_FROM_CLIENT_CHECKSERVICEDATA:
                    //回复当前链接状态
                    mClientMessenger = msg.replyTo;

                    Message toClientMsg = new Message();
                    toClientMsg.what = MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK;
                    toClientMsg.obj = mServiceData;
                    try {
                        // 发送给UI程序
                        Log.w(TAG, "server begin send msg to client");
                        mClientMessenger.send(toClientMsg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_FROM_CLIENT_UPDATESERVICEDATA:
                    // Replaces the shared state without touching replyTo, so callbacks still go to
                    // the messenger recorded earlier.
                    mServiceData= (ServiceData) msg.obj;
                    break;
                case MSG_FROM_CLIENT_SENDDATA:
                    mClientMessenger = msg.replyTo;
                    mServiceData= (ServiceData) msg.obj;
                    // The payload is taken from the ServiceData that came with this message, after
                    // it has replaced the stored one.
                    SendDatatoDevice(mServiceData.SendCurrentData);

                    break;
                case MSG_FROM_CLIENT_CONNECTBLUETOOTH:
                    mClientMessenger = msg.replyTo;
                    mServiceData= (ServiceData) msg.obj;
                    mBluetoothThread.connect(getApplicationContext(),mServiceData.BluetoothAddress,mhandlerBluetoothRecData);
                       // The state is set to CONNECTED right after connect is called, before any
                       // result arrives. A later ConnectError from mhandlerBluetoothRecData sets
                       // it back to DISCONNECTED.
                       mServiceData.NowModeConnectState=mServiceData.CONNECTED;

                    break;
                case MSG_FROM_CLIENT_DISCONNECTBLUETOOTH:
                    mClientMessenger = msg.replyTo;
                    // Changes the stored ServiceData rather than one sent with the message. No
                    // callback is sent to the client here.
                    mServiceData.NowModeConnectState=mServiceData.DISCONNECTED;
                    //释放链接
                      mBluetoothThread.disconnect();
                    break;
                default:
                    // Unknown codes go to the base Handler, which does nothing with them.
                    super.handleMessage(msg);
            }
        }
    }
    @Override
    public boolean onUnbind(Intent intent) {
        Log.w(TAG, "in onUnbind");
        return super.onUnbind(intent);
    }
    @Override
    public void onDestroy() {
        Log.w(TAG, "in onDestroy");
        // The WiFi thread exists only after a connect request. The Bluetooth thread is created
        // with the service, so it is always disconnected here.
        if (mServiceWifiThread!=null) {
            mServiceWifiThread.close();
        }
        mBluetoothThread.disconnect();
        super.onDestroy();
    }
}

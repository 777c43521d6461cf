/*
 * Lets the user choose Wi-Fi (IP and port) or a paired Bluetooth device, plus a node address, and
 * sends the choice to MyMessengerService through a Messenger bound in onCreate. Each request
 * carries the screen's ServiceData, with this screen's Messenger as replyTo. A
 * CHECKSERVICEDATACALLBACK reply replaces mServiceData and refreshes every field and the online
 * indicator. Sends run on worker threads that wait for the binding, so onCreate can queue a status
 * query before onServiceConnected has run; onDestroy releases the binding.
 */
package com.example.de.myapplication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for connecting MyMessengerService to the device over Wi-Fi (IP and port) or Bluetooth (a
 * paired device), and for the device's node address.
 */
public class ConnectActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "ConnectActivity";
    private Button mbutton_ConnectBack;
    private Button mbutton_ConnectConnect;
    private Button mbutton_ConnectDisconnect;
    private RadioButton mradioButton_ConnectWifi;
    private RadioButton mradioButton_ConnectBluetooth;
    private EditText meditText_ConnectIP;
    private EditText meditText_ConnectPort;
    private EditText meditText_ConnectAddress;
    private Spinner mspinner_ConnectBluetooth;
    private ImageView mimageView_ConnectOnline;
    private TextView mtextView_ConnectOnline;
    /**
     * Paired devices, in the order of the spinner's entries.
     */
    private List<BluetoothDevice> mBluetoothDevices = new ArrayList<BluetoothDevice>();

    /**
     * Sent with every request and replaced wholesale by each status reply. Typed values not yet
     * sent are therefore overwritten in the views when a reply arrives.
     */
    private ServiceData mServiceData = new ServiceData();
    /**
     * True once bindService succeeds; onDestroy uses it to decide whether to unbind.
     */
    private boolean mBound;
    private ServiceConnection mServiceConnection = new MyServiceConnection();
    /**
     * Set on the main thread by onServiceConnected and polled by SendToService's worker threads;
     * volatile so they see the change.
     */
    private volatile Messenger mServerMessenger;
    private Handler mClientHandler = new MyClientHandler();
    /**
     * Passed as replyTo, so the service's replies reach MyClientHandler on the main thread that
     * created the handler.
     */
    private Messenger mClientMessenger = new Messenger(mClientHandler);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect);
        mbutton_ConnectBack = (Button) findViewById(R.id.button_ConnectBack);
        mbutton_ConnectBack.setOnClickListener(this);
        mbutton_ConnectConnect = (Button) findViewById(R.id.button_ConnectConnect);
        mbutton_ConnectConnect.setOnClickListener(this);
        mbutton_ConnectDisconnect = (Button) findViewById(R.id.button_ConnectDisconnect);
        mbutton_ConnectDisconnect.setOnClickListener(this);
        mradioButton_ConnectWifi = (RadioButton) findViewById(R.id.radioButton_ConnectWifi);
        mradioButton_ConnectWifi.setOnClickListener(this);
        mradioButton_ConnectBluetooth = (RadioButton) findViewById(R.id.radioButton_ConnectBluetooth);
        mradioButton_ConnectBluetooth.setOnClickListener(this);
        meditText_ConnectIP = (EditText) findViewById(R.id.editText_ConnectIP);
        meditText_ConnectPort = (EditText) findViewById(R.id.editText_ConnectPort);
        meditText_ConnectAddress = (EditText) findViewById(R.id.editText_ConnectAddress);
        mspinner_ConnectBluetooth = (Spinner) findViewById(R.id.spinner_ConnectBluetooth);
        mimageView_ConnectOnline = (ImageView) findViewById(R.id.imageView_ConnectOnline);
        mtextView_ConnectOnline = (TextView) findViewById(R.id.textView_ConnectOnline);

        //已配对的蓝牙设备
        List<String> list = new ArrayList<String>();
        // getDefaultAdapter is null on hardware without Bluetooth, which leaves the spinner empty.
        // Both lists are filled together, so a spinner position indexes mBluetoothDevices.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                mBluetoothDevices.add(device);
                list.add(device.getName() + " " + device.getAddress());
            }
        }
        ArrayAdapter<String> arr_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mspinner_ConnectBluetooth.setAdapter(arr_adapter);

        Intent mIntent = new Intent(this, MyMessengerService.class);
        // Binding completes later, so mServerMessenger is still null here; the query below waits
        // for it inside SendToService.
        mBound = bindService(mIntent, mServiceConnection, BIND_AUTO_CREATE);
        Log.w(TAG, "bindService");
        // Asks for the service's current settings so the fields show them once the reply arrives.
        SendToService(MyMessengerService.MSG_FROM_CLIENT_CHECKSERVICEDATA);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ConnectBack:
                super.finish();
                break;
            // Keeps the two transport choices exclusive by unchecking the other one on each click.
            case R.id.radioButton_ConnectWifi:
                mradioButton_ConnectBluetooth.setChecked(false);
                break;
            case R.id.radioButton_ConnectBluetooth:
                mradioButton_ConnectWifi.setChecked(false);
                break;
            case R.id.button_ConnectConnect:
                // The fields are copied into mServiceData before validation. When the input is
                // then refused, mServiceData still holds them until the next reply replaces it.
                mServiceData.IPaddress = meditText_ConnectIP.getText().toString().trim();
                mServiceData.Port = meditText_ConnectPort.getText().toString().trim();
                mServiceData.DeviceAddress = meditText_ConnectAddress.getText().toString().trim();
                if (mradioButton_ConnectWifi.isChecked()) {
                    // 服务端用Integer.parseInt读取端口
                    if (mServiceData.IPaddress.isEmpty() || !mServiceData.Port.matches("\\d{1,5}")) {
                        // The port must be one to five digits: "8080" passes, while "", "80a" or
                        // "123456" are refused.
                        Toast.makeText(getApplicationContext(), "IP或端口错误", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    mServiceData.NowMode = mServiceData.WIFIMODE;
                    SendToService(MyMessengerService.MSG_FROM_CLIENT_CONNECTWIFI);
                } else {
                    // The position is negative when the spinner has no entries, that is, when
                    // there are no paired devices.
                    int position = mspinner_ConnectBluetooth.getSelectedItemPosition();
                    if (position < 0) {
                        Toast.makeText(getApplicationContext(), "未选择蓝牙设备", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    mServiceData.NowMode = mServiceData.BTMODE;
                    // Name and address come from the same list position the spinner shows.
                    mServiceData.BluetoothName = mBluetoothDevices.get(position).getName();
                    mServiceData.BluetoothAddress = mBluetoothDevices.get(position).getAddress();
                    // 蓝牙连接不回复状态，再查询一次
                    SendToService(MyMessengerService.MSG_FROM_CLIENT_CONNECTBLUETOOTH,
                            MyMessengerService.MSG_FROM_CLIENT_CHECKSERVICEDATA);
                }
                break;
            case R.id.button_ConnectDisconnect:
                // 未连接时无需断开
                if (mServiceData.NowModeConnectState != mServiceData.CONNECTED) {
                    Toast.makeText(getApplicationContext(), "未连接", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The disconnect goes to the transport named by NowMode from the latest reply. The
                // Bluetooth path also queues a status query after it.
                if (mServiceData.NowMode == mServiceData.WIFIMODE) {
                    SendToService(MyMessengerService.MSG_FROM_CLIENT_DISCONNECTWIFI);
                } else {
                    SendToService(MyMessengerService.MSG_FROM_CLIENT_DISCONNECTBLUETOOTH,
                            MyMessengerService.MSG_FROM_CLIENT_CHECKSERVICEDATA);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends each what in turn with the ServiceData and this screen as replyTo, from a worker
     * thread that first waits for the binding.
     */
    private void SendToService(final int... whats) {
        // Captures the current object reference, so a reply that replaces mServiceData before the
        // binding arrives does not change what is sent.
        final ServiceData data = mServiceData;
        new Thread() {
            @Override
            public void run() {
                // Polls every 100 ms with no limit until onServiceConnected sets the messenger.
                while (mServerMessenger == null) {
                    try { sleep(100); } catch (InterruptedException e) { e.printStackTrace(); }
                }
                for (int what : whats) {
                    // Each what gets its own Message, sent in array order from this one thread.
                    // For example, the service receives CONNECTBLUETOOTH before CHECKSERVICEDATA.
                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = data;
                    msg.replyTo = mClientMessenger;
                    try {
                        mServerMessenger.send(msg);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * Copies the latest reply into every view; it runs only from MyClientHandler on the main
     * thread.
     */
    private void ShowServiceData() {
        meditText_ConnectIP.setText(mServiceData.IPaddress);
        meditText_ConnectPort.setText(mServiceData.Port);
        meditText_ConnectAddress.setText(mServiceData.DeviceAddress);
        // If NowMode is neither mode, neither radio is checked, and onClick's connect then falls
        // into the Bluetooth branch.
        mradioButton_ConnectWifi.setChecked(mServiceData.NowMode == mServiceData.WIFIMODE);
        mradioButton_ConnectBluetooth.setChecked(mServiceData.NowMode == mServiceData.BTMODE);
        // Selects the paired device whose address matches; when none matches, the spinner keeps
        // its current selection.
        for (int i = 0; i < mBluetoothDevices.size(); i++) {
            if (mBluetoothDevices.get(i).getAddress().equals(mServiceData.BluetoothAddress)) {
                mspinner_ConnectBluetooth.setSelection(i);
            }
        }
        if (mServiceData.NowModeConnectState == mServiceData.CONNECTED) {
            mimageView_ConnectOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.online));
            mtextView_ConnectOnline.setTextColor(Color.GREEN);
            mtextView_ConnectOnline.setText("在线");
        } else {
            mimageView_ConnectOnline.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.offline));
            mtextView_ConnectOnline.setTextColor(Color.BLACK);
            mtextView_ConnectOnline.setText("离线");
        }
    }

    /**
     * Ignores every what except the status reply. Its msg.obj becomes mServiceData, which is the
     * object sent with all later requests.
     */
    private class MyClientHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MyMessengerService.MSG_FROM_SERVICE_CHECKSERVICEDATACALLBACK) {
                mServiceData = (ServiceData) msg.obj;
                ShowServiceData();
            }
        }
    }

    /**
     * Supplies mServerMessenger, which releases any SendToService threads that are waiting.
     */
    private class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.w(TAG, "in MyServiceConnection onServiceConnected");
            mServerMessenger = new Messenger(binder);
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Leaves mServerMessenger set, so later sends reach a dead binder and their
            // RemoteException is only printed.
            Log.w(TAG, "in MyServiceConnection onServiceDisconnected");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "in onDestroy");
        // Unbinds only after a successful bind, and clears mBound so the unbind is not repeated.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
    }
}

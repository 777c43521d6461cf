/*
 * Opens an RFCOMM socket to a paired device by address on a new thread, then reads until the
 * stream ends or fails, posting each chunk to the handler. SendData writes through the same socket
 * on the caller's thread, so connect must come first: before it, mSocket is null and the write
 * throws inside its try, which reports ConnectError like any failed write. disconnect and the
 * reading thread share mSocket, and the thread compares against it to tell a requested close from
 * a lost link.
 */
package com.example.de.myapplication;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.InputStream;
import java.util.UUID;

/**
 * Serial-port (RFCOMM) link to a paired device. Each chunk read goes to the handler as
 * MyMessengerService.RecCurrentData with the bytes; a failed connect, read or write goes as
 * MyMessengerService.ConnectError.
 */
public class BluetoothThread {
    public static final String TAG = "BluetoothThread";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothSocket mSocket;
    private Handler mHandler;

    public void connect(Context context, final String address, final Handler handler) {
        mHandler = handler;
        new Thread() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
                            .createRfcommSocketToServiceRecord(SPP_UUID);
                    // Stored before connect() so that a disconnect during a slow connect can close
                    // this socket, which makes connect() fail.
                    mSocket = socket;
                    socket.connect();
                    InputStream input = socket.getInputStream();
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = input.read(buffer)) >= 0) {
                        // Copies only the bytes read, because buffer is reused by the next read; a
                        // 14-byte reply posts a 14-byte array.
                        byte[] data = new byte[len];
                        System.arraycopy(buffer, 0, data, 0, len);
                        handler.obtainMessage(MyMessengerService.RecCurrentData, data).sendToTarget();
                    }
                } catch (Exception e) {
                    Log.i(TAG, "蓝牙连接或接收错误 " + e.getMessage());
                }
                // A closed link ends the read loop; only the socket still in use reports it.
                if (socket == null || socket == mSocket) {
                    // A null socket means creating it failed, for example with no adapter or a bad
                    // address, and that is reported too.
                    handler.obtainMessage(MyMessengerService.ConnectError).sendToTarget();
                }
            }
        }.start();
    }

    public void disconnect() {
        // Reads and clears mSocket before closing. The reading thread ends once the close makes
        // read fail, and it then sees a different socket and sends no ConnectError.
        BluetoothSocket socket = mSocket;
        mSocket = null;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void SendData(byte[] data) {
        try {
            mSocket.getOutputStream().write(data);
            mSocket.getOutputStream().flush();
        } catch (Exception e) {
            Log.i(TAG, "蓝牙发送错误 " + e.getMessage());
            if (mHandler != null) {
                mHandler.obtainMessage(MyMessengerService.ConnectError).sendToTarget();
            }
        }
    }
}

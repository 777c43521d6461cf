/*
 * Robolectric tests of the connection paths. They cover Wi-Fi connect and disconnect through
 * DeviceRig, refused input, and a bare local ServerSocket that accepts the app's Wi-Fi link so a
 * test can close it or read raw bytes. They also cover Bluetooth through Robolectric's shadow
 * adapter and socket streams: these tests grant BLUETOOTH_CONNECT, install one paired device, read
 * frames from the socket's output sink and write answers into its input feeder. Results produced
 * on other threads are awaited with waitFor.
 */
package com.example.de.myapplication;

import static com.example.de.myapplication.DeviceRig.click;
import static com.example.de.myapplication.DeviceRig.text;
import static com.example.de.myapplication.DeviceRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private final DeviceRig rig = new DeviceRig();

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    @Test
    public void wifiConnectAndDisconnect() throws Exception {
        // Finishes the Connect screen after connecting, so the menu opened next shows the state
        // the service keeps.
        rig.connectWifi().finish();
        MenuActivity menu = rig.open(MenuActivity.class, R.id.textView_MenuOnline);
        assertEquals("在线", text(menu, R.id.textView_MenuOnline));

        ConnectActivity connect = rig.open(ConnectActivity.class, R.id.textView_ConnectOnline);
        click(connect, R.id.button_ConnectDisconnect);
        waitFor(() -> text(connect, R.id.textView_ConnectOnline).equals("离线"));
    }

    @Test
    public void emptyPortIsRefused() throws Exception {
        ConnectActivity connect = rig.open(ConnectActivity.class, R.id.textView_ConnectOnline);
        ((EditText) connect.findViewById(R.id.editText_ConnectPort)).setText("");
        // An empty port fails the one-to-five-digit check, so the service never creates a Wi-Fi
        // thread.
        click(connect, R.id.button_ConnectConnect);
        assertEquals("IP或端口错误", ShadowToast.getTextOfLatestToast());
        assertNull(rig.service.mServiceWifiThread);
        // a disconnect before any connect leaves the service running
        new Messenger(rig.service.onBind(null)).send(Message.obtain(null, MyMessengerService.MSG_FROM_CLIENT_DISCONNECTWIFI));
        // Runs the queued message so that a failure in the service's handler surfaces in this
        // test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Connects over Wi-Fi to a bare socket in the device's place; returns the device's end. */
    private Socket connectBare(ConnectActivity connect) throws IOException {
        // Port 0 picks a free port, and the 10 s accept timeout keeps a failed connect from
        // hanging the test. The server closes at the end of the try; the accepted socket stays
        // open.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10000);
            ((EditText) connect.findViewById(R.id.editText_ConnectIP)).setText("127.0.0.1");
            ((EditText) connect.findViewById(R.id.editText_ConnectPort)).setText(String.valueOf(server.getLocalPort()));
            click(connect, R.id.button_ConnectConnect);
            // Waits until the Wi-Fi thread exists, so the connect attempt is already under way
            // before accept.
            waitFor(() -> rig.service.mServiceWifiThread != null);
            Socket device = server.accept();
            waitFor(() -> text(connect, R.id.textView_ConnectOnline).equals("在线"));
            return device;
        }
    }

    @Test
    public void deviceClosingTheLinkShowsOfflineAndEndsTheThread() throws Exception {
        ConnectActivity connect = rig.open(ConnectActivity.class, R.id.textView_ConnectOnline);
        // Closing the device end makes the app's read reach end of stream.
        connectBare(connect).close();
        waitFor(() -> text(connect, R.id.textView_ConnectOnline).equals("离线"));
        // Joins with a 5 s limit; isAlive then tells a finished thread from a join that timed out.
        rig.service.mServiceWifiThread.join(5000);
        assertFalse(rig.service.mServiceWifiThread.isAlive());
    }

    @Test
    public void twoQuickSendsBothReachTheDevice() throws Exception {
        try (Socket device = connectBare(rig.open(ConnectActivity.class, R.id.textView_ConnectOnline))) {
            rig.service.mServiceWifiThread.Send(new byte[]{1, 2});
            rig.service.mServiceWifiThread.Send(new byte[]{3, 4});
            device.setSoTimeout(10000);
            // Four bytes cover both 2-byte sends. readFully blocks until all four arrive or the 10
            // s timeout expires.
            byte[] got = new byte[4];
            new DataInputStream(device.getInputStream()).readFully(got);
            // each send writes from its own thread, so either order
            assertTrue(Arrays.toString(got), Arrays.equals(got, new byte[]{1, 2, 3, 4}) || Arrays.equals(got, new byte[]{3, 4, 1, 2}));
        }
    }

    /** Connects to a paired device chosen on the Connect screen; returns the link's socket. */
    static BluetoothSocket connectBluetooth(DeviceRig rig) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        ConnectActivity connect = rig.open(ConnectActivity.class, R.id.textView_ConnectOnline);
        click(connect, R.id.radioButton_ConnectBluetooth);
        click(connect, R.id.button_ConnectConnect);
        waitFor(() -> text(connect, R.id.textView_ConnectOnline).equals("在线"));
        // Built with the same serial-port UUID that BluetoothThread uses, and returned as the
        // link's socket.
        return paired.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** Waits for the frame the app writes on the Bluetooth socket. */
    static byte[] readFrame(BluetoothSocket socket) throws IOException {
        // Polls until the sink has bytes, then reads everything available as one frame.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        waitFor(() -> {
            try {
                return sink.available() > 0;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        byte[] frame = new byte[sink.available()];
        sink.read(frame);
        return frame;
    }

    @Test
    public void bluetoothFrameAndAnswer() throws Exception {
        BluetoothSocket socket = connectBluetooth(rig);
        ClockActivity clock = rig.open(ClockActivity.class, R.id.textView_ClockOnline);
        click(clock, R.id.imagebutton_ClockCheck);
        byte[] frame = readFrame(socket);
        assertArrayEquals(new byte[]{(byte) 0xAA, 1, (byte) 0xBB, 'T', 'G'}, frame);

        // Sets the device clock first, so the answer to the query carries the date and time
        // asserted below.
        rig.device.answer(new byte[]{(byte) 0xAA, 1, (byte) 0xBB, 'T', 'S', 0x26, 0x03, 0x15, 0x07, 0x09, 0x45, 0, 0x20, 0});
        // Writes the device's answer into the socket's input, where BluetoothThread's read loop
        // picks it up.
        shadowOf(socket).getInputStreamFeeder().write(rig.device.answer(frame).get(0));
        waitFor(() -> "查询成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2026年03月15日", text(clock, R.id.textView_Data));
        assertEquals("09:45", text(clock, R.id.textView_Time));
    }

    @Test
    public void failedBluetoothConnectShowsOffline() throws Exception {
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        paired.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();    // the device is out of reach
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(paired));
        ConnectActivity connect = rig.open(ConnectActivity.class, R.id.textView_ConnectOnline);
        click(connect, R.id.radioButton_ConnectBluetooth);
        click(connect, R.id.button_ConnectConnect);
        // The failed connect shows up both as this toast and as the offline state.
        waitFor(() -> "发送失败请重新连接".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> text(connect, R.id.textView_ConnectOnline).equals("离线"));
    }
}

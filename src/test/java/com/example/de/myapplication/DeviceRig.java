package com.example.de.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Hosts MyMessengerService as Android binds it, and the device stand-in on 127.0.0.1.
 */
class DeviceRig {
    final DeviceStandIn device = new DeviceStandIn();
    final MyMessengerService service;
    private ServerSocket server;

    DeviceRig() {
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MyMessengerService.class).create().get();
        // Registers this service's binder for MyMessengerService, so every screen that binds it in
        // the test reaches this one instance and its Wi-Fi thread.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MyMessengerService.class), service.onBind(null));
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        // Other threads post to the main looper, and those messages run only when it is idled
        // here. Each round therefore idles first, then tests the condition, and fails once 10 s
        // have passed.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met on the last round still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of looping on.
                throw new AssertionError(e);
            }
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Idles so the click's posted work has run before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each button of an offline screen only toasts 未连接. */
    static void assertRefusedOffline(Activity screen, int... buttons) {
        for (int button : buttons) {
            // Cleared first, so the toast checked is the one this click raised, not one left from
            // the previous button.
            ShadowToast.reset();
            click(screen, button);
            assertEquals("未连接", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Opens the time picker from a time view, turns it to h:m and presses OK. */
    static void pickTime(Activity screen, int view, int h, int m) {
        click(screen, view);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
        picker.setHour(h);
        picker.setMinute(m);
        dialog.findViewById(R.id.time_ok).performClick();
    }

    /** Opens a screen and waits for the service's state to show on it. */
    <T extends Activity> T open(Class<T> screen, int onlineText) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // The online text stays empty until the screen has bound the service and shown its state.
        waitFor(() -> text(activity, onlineText).length() > 0);
        return activity;
    }

    /** Connects over Wi-Fi from the Connect screen to the stand-in; returns that screen. */
    ConnectActivity connectWifi() throws Exception {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try {
                device.serve(server);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
        ConnectActivity connect = open(ConnectActivity.class, R.id.textView_ConnectOnline);
        ((EditText) connect.findViewById(R.id.editText_ConnectIP)).setText("127.0.0.1");
        ((EditText) connect.findViewById(R.id.editText_ConnectPort)).setText(String.valueOf(server.getLocalPort()));
        click(connect, R.id.button_ConnectConnect);
        waitFor(() -> text(connect, R.id.textView_ConnectOnline).equals("在线"));
        return connect;
    }

    /**
     * Hands each frame the Wi-Fi thread writes to pass: an accepted frame goes out to the device,
     * a refused one does not, and the connection drops instead.
     */
    void watchFrames(Predicate<byte[]> pass) {
        // Wraps the output of the Wi-Fi thread that exists now. After a reconnect, call this
        // again. Single-byte writes pass unchecked.
        ServiceWifiThread wifi = service.mServiceWifiThread;
        OutputStream socket = wifi.output;
        wifi.output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                socket.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (pass.test(Arrays.copyOfRange(b, off, off + len))) {
                    socket.write(b, off, len);
                } else {
                    wifi.close();
                }
            }
        };
    }

    void close() throws Exception {
        // Null when the test never connected over Wi-Fi.
        if (service.mServiceWifiThread != null) {
            service.mServiceWifiThread.close();
        }
        if (server != null) {
            server.close();
        }
    }
}

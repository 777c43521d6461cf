/*
 * Drives the Set net screen and the group search screen through a DeviceRig, over Wi-Fi where
 * rig.device answers on its own, and over Bluetooth where each test reads the app's frame and
 * feeds rig.device's answers into the socket by hand. JUnit makes a new instance per test, so each
 * test gets a fresh rig and bound service, closed again in tearDown. enter and shown write and
 * read the four spinners in SPINNERS order plus the name, openGroup reaches the group screen
 * through Set net's list button, and hear waits until the service has forwarded a fed chunk as a
 * message. The tests cover set, query and default round trips, the search list and its count,
 * duplicate devices, offline refusals, bad replies and unbinding.
 */
package com.example.de.myapplication;

import static com.example.de.myapplication.DeviceRig.click;
import static com.example.de.myapplication.DeviceRig.text;
import static com.example.de.myapplication.DeviceRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMessenger;
import org.robolectric.shadows.ShadowToast;

/** Set net (setnetActivity) and group search (UpdatagroupActivity) against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetGroupTest {
    /**
     * Order matters: enter applies the i-th pick to the i-th spinner, and shown prints positions
     * in the same order.
     */
    private static final int[] SPINNERS = {R.id.spinner_SetDeviceFrequency, R.id.spinner_SetDeviceGroupID,
            R.id.spinner_SetDeviceGroupInsideID, R.id.spinner_SetDeviceLocalID};
    private final DeviceRig rig = new DeviceRig();

    @After
    public void tearDown() throws Exception {
        // Closes the Wi-Fi thread and the server socket only if they exist; Bluetooth and offline
        // tests never open the server.
        rig.close();
    }

    /** Picks channel, network, in-group id and local id on the spinners and types the name. */
    private static void enter(setnetActivity net, String name, int... picks) {
        // More than four picks would run past SPINNERS; fewer leave the remaining spinners as they
        // are.
        for (int i = 0; i < picks.length; i++) {
            ((Spinner) net.findViewById(SPINNERS[i])).setSelection(picks[i]);
        }
        ((EditText) net.findViewById(R.id.editText_DeviceName)).setText(name);
    }

    /** The spinners' positions and the name as the screen shows them. */
    private static String shown(setnetActivity net) {
        StringBuilder s = new StringBuilder();
        for (int id : SPINNERS) {
            s.append(((Spinner) net.findViewById(id)).getSelectedItemPosition()).append(' ');
        }
        // The loop leaves a trailing space, so positions 5, 200, 9, 3 and the name Hall read as "5
        // 200 9 3 Hall".
        return s + text(net, R.id.editText_DeviceName);
    }

    private static void waitToast(String toast) {
        // Compares with the latest toast only, so a toast still latest from an earlier step passes
        // at once; tests reset ShadowToast before waiting for a repeat.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the group screen with Set net's list button. */
    private static UpdatagroupActivity openGroup(setnetActivity net) {
        click(net, R.id.imagebutton_SetnetList);
        UpdatagroupActivity group = Robolectric.buildActivity(UpdatagroupActivity.class,
                shadowOf(net).getNextStartedActivity()).setup().get();
        // A non-empty online label shows the screen has bound to the service and received its
        // state.
        waitFor(() -> text(group, R.id.textView_UpdatagroupOnline).length() > 0);
        return group;
    }

    /** Feeds one chunk on the Bluetooth link and waits until the service has passed it on to the screen. */
    private static void hear(BluetoothSocket socket, byte[] chunk) throws Exception {
        // Clearing the last sent message keeps an earlier identical chunk from ending the wait
        // early.
        ShadowMessenger.reset();
        shadowOf(socket).getInputStreamFeeder().write(chunk);
        waitFor(() -> {
            Message last = ShadowMessenger.getLastMessageSent();
            // The chunk counts as passed on only when a message carries a byte array equal to it.
            return last != null && last.obj instanceof byte[] && Arrays.equals(chunk, (byte[]) last.obj);
        });
    }

    private static CharSequence cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    private static ListView list(Activity group) {
        return (ListView) group.findViewById(R.id.listFView_GroupInside);
    }

    @Test
    public void setQueryDefaultListAndSearchOverWifi() throws Exception {
        // connectWifi leaves the Connect screen open; finishing it leaves Set net as the screen
        // under test.
        rig.connectWifi().finish();
        setnetActivity net = rig.open(setnetActivity.class, R.id.textView_SetnetOnline);
        enter(net, "Hall", 5, 200, 9, 3);
        click(net, R.id.imagebutton_SetnetSet);
        // The reply comes from rig.device on the socket's thread, so the toast is awaited rather
        // than read at once.
        waitToast("更新成功");
        click(net, R.id.button_SetnetBack);
        // the service was handed what was set
        setnetActivity again = rig.open(setnetActivity.class, R.id.textView_SetnetOnline);
        // A new Set net instance shows the values set earlier, not the defaults.
        assertEquals("5 200 9 3 Hall", shown(again));
        click(again, R.id.imagebutton_Setnetdefault);
        // The default button resets the screen without a device round trip: its result is read
        // right after the click.
        assertEquals("0 0 0 0 GFS-A300", shown(again));
        click(again, R.id.imagebutton_SetnetCheck);
        waitToast("查询成功");
        // The query refills every field from the device, undoing the defaults shown just before.
        assertEquals("5 200 9 3 Hall", shown(again));

        // the list button opens the group screen; back from it, Set net gets its replies again
        UpdatagroupActivity group = openGroup(again);
        click(group, R.id.imagebutton_UpdatagroupCheck);
        waitToast("开始搜索");
        waitFor(() -> ShadowMessenger.getLastMessageSent().obj instanceof byte[]
                && ((byte[]) ShadowMessenger.getLastMessageSent().obj).length > 24);   // the announcement
        click(group, R.id.button_UpdatagroupBack);
        // Defaults first, so only a reply reaching Set net after the group screen closed can bring
        // the set values back.
        click(again, R.id.imagebutton_Setnetdefault);
        // 查询成功 is still the latest toast from the first query, so it is cleared before waiting for
        // it again.
        ShadowToast.reset();
        click(again, R.id.imagebutton_SetnetCheck);
        waitToast("查询成功");
        assertEquals("5 200 9 3 Hall", shown(again));
    }

    @Test
    public void searchListsTheDeviceHeardOverBluetooth() throws Exception {
        BluetoothSocket socket = ConnectTest.connectBluetooth(rig);
        setnetActivity net = rig.open(setnetActivity.class, R.id.textView_SetnetOnline);
        enter(net, "Hall", 5, 200, 9, 3);
        click(net, R.id.imagebutton_SetnetSet);
        // Over Bluetooth the test does the device's side: it reads the frame the app wrote, asks
        // rig.device for its answers and feeds the first one back.
        shadowOf(socket).getInputStreamFeeder().write(rig.device.answer(ConnectTest.readFrame(socket)).get(0));
        waitToast("更新成功");

        UpdatagroupActivity group = openGroup(net);
        click(group, R.id.imagebutton_UpdatagroupCheck);
        byte[] search = ConnectTest.readFrame(socket);
        assertArrayEquals(new byte[]{(byte) 0xAA, 1, (byte) 0xBB, 0x59, (byte) 0xA0, (byte) 0xE9}, search);
        // answer(search) gives at least two chunks: index 0 answers the search and index 1, fed
        // through hear, is the device being heard.
        shadowOf(socket).getInputStreamFeeder().write(rig.device.answer(search).get(0));
        waitToast("开始搜索");
        hear(socket, rig.device.answer(search).get(1));

        UpdatagroupActivity again = openGroup(net);
        // The count is kept by the service, so a freshly opened group screen shows the device
        // heard earlier.
        assertEquals("1", text(again, R.id.textView_SelectGroupNum));
        // getView with a null convert view builds the first row fresh from the adapter.
        View row = list(again).getAdapter().getView(0, null, list(again));
        assertEquals("3 Hall 11:22:33:44:55:66", cell(row, R.id.textView_GroupEnterID) + " "
                + cell(row, R.id.textView_DeviceID) + " " + cell(row, R.id.textView_DeviceMAC));
        assertEquals(60, ((ProgressBar) row.findViewById(R.id.single)).getProgress());
        assertFalse(((CheckBox) row.findViewById(R.id.checkBox_Check)).isChecked());

        click(again, R.id.imagebutton_UpdatagroupCheck);            // clears the list and the service's table
        assertEquals(0, list(again).getAdapter().getCount());
        // The emptied table is confirmed on yet another new group screen.
        assertEquals("0", text(openGroup(net), R.id.textView_SelectGroupNum));
    }

    @Test
    public void listHasEachDeviceOfTheNetworkOnceAndToastsIdConflicts() throws Exception {
        BluetoothSocket socket = ConnectTest.connectBluetooth(rig);
        setnetActivity net = rig.open(setnetActivity.class, R.id.textView_SetnetOnline);
        click(openGroup(net), R.id.imagebutton_UpdatagroupCheck);
        // Index 1 of rig.device's answer to the search is the device chunk, used as the template
        // for the altered copies.
        byte[] heard = rig.device.answer(ConnectTest.readFrame(socket)).get(1);
        byte[] otherMac = heard.clone(), otherNet = heard.clone();
        otherMac[heard.length - 8] = 0x77;                          // first MAC byte; same ids
        // Only byte 9 differs on this copy; its MAC stays as heard.
        otherNet[9] = 1;
        for (byte[] chunk : new byte[][]{heard, heard, otherMac, otherNet}) {
            hear(socket, chunk);
        }
        // Four chunks give a count of 2: the repeated heard adds nothing, and of the two altered
        // copies only one is listed.
        assertEquals("2", text(openGroup(net), R.id.textView_SelectGroupNum));
        assertEquals("分组ID0组内ID0冲突", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineSendsNothingAndBadRepliesToast() {
        // No connectWifi or Bluetooth here, so the service stays offline.
        setnetActivity net = rig.open(setnetActivity.class, R.id.textView_SetnetOnline);
        click(net, R.id.imagebutton_SetnetSet);
        assertEquals("未连接", ShadowToast.getTextOfLatestToast());
        // The refusal happens in the screen: no send request reaches the service as the last
        // message.
        assertNotEquals(MyMessengerService.MSG_FROM_CLIENT_SENDDATA, ShadowMessenger.getLastMessageSent().what);
        rig.service.mhandlerWifiRecData.obtainMessage(0, new byte[]{0}).sendToTarget();   // delivered as the service does
        waitToast("更新失败");
        click(net, R.id.imagebutton_SetnetCheck);
        // A 28-byte all-zero reply to a query gives 接收数据错误, just as a one-byte reply to a set gave
        // 更新失败.
        rig.service.mhandlerWifiRecData.obtainMessage(0, new byte[28]).sendToTarget();
        waitToast("接收数据错误");

        UpdatagroupActivity group = openGroup(net);
        click(group, R.id.imagebutton_UpdatagroupCheck);
        waitToast("未连接");
        // The group search is refused the same way when offline.
        assertNotEquals(MyMessengerService.MSG_FROM_CLIENT_SENDDATA, ShadowMessenger.getLastMessageSent().what);
    }

    @Test
    public void screensUnbindWhenLeftAndSearchBeforeTheServiceConnectsToastsOffline() {
        Application app = RuntimeEnvironment.getApplication();
        // The group screen is started directly with an empty title extra instead of through Set
        // net.
        Intent title = new Intent(app, UpdatagroupActivity.class).putExtra("title", "");
        ActivityController<setnetActivity> net = Robolectric.buildActivity(setnetActivity.class).setup();
        ActivityController<UpdatagroupActivity> group = Robolectric.buildActivity(UpdatagroupActivity.class, title).setup();
        // Waiting for the group label makes sure it has bound before it is torn down.
        waitFor(() -> text(group.get(), R.id.textView_UpdatagroupOnline).length() > 0);
        net.pause().stop().destroy();
        group.pause().stop().destroy();
        // No service connections remain, so each screen unbinds when destroyed.
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());

        // From here bindService fails for the service, so the next screen never connects; its
        // search must still toast 未连接.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MyMessengerService.class));
        UpdatagroupActivity unbound = Robolectric.buildActivity(UpdatagroupActivity.class, title).setup().get();
        click(unbound, R.id.imagebutton_UpdatagroupCheck);
        waitToast("未连接");
    }
}

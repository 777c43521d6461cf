/*
 * Robolectric tests that drive the clock, display content and display control screens over a Wi-Fi
 * link made by DeviceRig. They check that values set on the device are read back by a query, that
 * the screens refuse to send while offline, and that short or dropped replies produce error
 * toasts. Most tests set widget values, press set, wait for the acknowledgement toast, then clear
 * or reopen the screen and query. Replies arrive from worker threads, so checks wait on toasts or
 * text instead of asserting at once.
 */
package com.example.de.myapplication;

import static com.example.de.myapplication.DeviceRig.assertRefusedOffline;
import static com.example.de.myapplication.DeviceRig.click;
import static com.example.de.myapplication.DeviceRig.pickTime;
import static com.example.de.myapplication.DeviceRig.text;
import static com.example.de.myapplication.DeviceRig.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Clock, display content and display control screens against the device stand-in over Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class ClockDisplayTest {
    /**
     * fill and assertSlot take positions in this order: mode, speed, time, color, all-time.
     */
    private static final int[] SPINNERS = {R.id.spinner_DisplayMode, R.id.spinner_DisplaySpeed,
            R.id.spinner_DisplayTime, R.id.spinner_DisplayColor, R.id.spinner_DisplayAllTime};
    private final DeviceRig rig = new DeviceRig();

    @After
    public void tearDown() throws Exception {
        // Runs after every test, failed ones included.
        rig.close();
    }

    private static void idle() {
        // Runs the main-looper messages now queued, such as spinner selection callbacks and
        // handler replies.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void toast(String text) {
        // Matches only the latest toast, so an earlier toast with the same text that was followed
        // by another does not count.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }


    /** The connection drops as the app writes its frame number n from now on, which never goes out. */
    private void dropAtFrame(int n) {
        // The predicate is false only for the nth frame counted from this call; with n = 4, frames
        // 1 to 3 pass.
        AtomicInteger frames = new AtomicInteger();
        rig.watchFrames(frame -> frames.incrementAndGet() != n);
    }

    /** Picks 2031-02-03 (a Monday) and 21:07 on the clock screen. */
    private static void pickClock(ClockActivity clock) {
        // Sets the date straight on the latest dialog's picker. Month 1 is February because
        // DatePicker months are zero-based.
        click(clock, R.id.textView_Data);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2031, 1, 3);
        dialog.findViewById(R.id.date_ok).performClick();
        pickTime(clock, R.id.textView_Time, 21, 7);
    }

    private static void assertPhoneTime(ClockActivity clock) throws Exception {
        // The two texts are joined with no separator to fit the pattern, as in "2031年02月03日" +
        // "21:07".
        long shown = new SimpleDateFormat("yyyy年MM月dd日HH:mm")
                .parse(text(clock, R.id.textView_Data) + text(clock, R.id.textView_Time)).getTime();
        // Allows two minutes, since the screen shows only minutes and the check may cross a minute
        // boundary.
        assertTrue(Math.abs(System.currentTimeMillis() - shown) < 120000);
    }

    @Test
    public void clockShowsPhoneTimeAndPickedDate() throws Exception {
        rig.connectWifi();
        ClockActivity clock = rig.open(ClockActivity.class, R.id.textView_ClockOnline);
        // Opening the connected clock screen has already shown this toast, so it is checked
        // without waiting.
        assertEquals("校时成功", ShadowToast.getTextOfLatestToast());
        assertPhoneTime(clock);
        pickClock(clock);
        assertEquals("2031年02月03日", text(clock, R.id.textView_Data));
        assertEquals("星期一", text(clock, R.id.textView_Week));
        assertEquals("21:07", text(clock, R.id.textView_Time));
        // The check-time button puts the phone's time back over the picked values.
        click(clock, R.id.imagebutton_ClockCheckTime);
        assertPhoneTime(clock);
    }

    @Test
    public void clockSetIsReadBackByQuery() throws Exception {
        rig.connectWifi();
        ClockActivity clock = rig.open(ClockActivity.class, R.id.textView_ClockOnline);
        pickClock(clock);
        click(clock, R.id.imagebutton_ClockSet);
        toast("更新成功");
        // Resets the fields to phone time before the query, so the asserted values can only come
        // from the device.
        click(clock, R.id.imagebutton_ClockCheckTime);
        ((TextView) clock.findViewById(R.id.textView_Week)).setText(""); // today may be a Monday
        click(clock, R.id.imagebutton_ClockCheck);
        toast("查询成功");
        assertEquals("2031年02月03日", text(clock, R.id.textView_Data));
        assertEquals("星期一", text(clock, R.id.textView_Week));
        assertEquals("21:07", text(clock, R.id.textView_Time));
    }

    /** Picks the five spinner positions and types the text for the selected slot. */
    private static void fill(DisplayContentActivity content, String text, int... positions) {
        // Idles after each selection so the screen's listener runs before the next spinner and the
        // text are set.
        for (int i = 0; i < 5; i++) {
            ((Spinner) content.findViewById(SPINNERS[i])).setSelection(positions[i]);
            idle();
        }
        ((EditText) content.findViewById(R.id.edit_cphDispEdit)).setText(text);
    }

    private static void assertSlot(DisplayContentActivity content, String text, int... positions) {
        for (int i = 0; i < 5; i++) {
            assertEquals(positions[i], ((Spinner) content.findViewById(SPINNERS[i])).getSelectedItemPosition());
        }
        assertEquals(text, text(content, R.id.edit_cphDispEdit));
    }

    @Test
    public void contentSlotsKeepTheirOwnSettingsAcrossRestarts() throws Exception {
        rig.connectWifi();
        DisplayContentActivity content = rig.open(DisplayContentActivity.class, R.id.textView_ContentOnline);
        // Slots 3 and 5 get different values, which shows that each radio button restores its own
        // slot.
        click(content, R.id.radioButton_DisplayContentNum3);
        fill(content, "三号待机", 4, 5, 99, 8, 100);
        click(content, R.id.radioButton_DisplayContentNum5);
        fill(content, "五号待机", 2, 1, 30, 3, 7);
        // Leaving by back and opening a new screen checks that slot values outlive the activity.
        click(content, R.id.button_dispalycontentBack);

        DisplayContentActivity again = rig.open(DisplayContentActivity.class, R.id.textView_ContentOnline);
        click(again, R.id.radioButton_DisplayContentNum3);
        assertSlot(again, "三号待机", 4, 5, 99, 8, 100);
        click(again, R.id.radioButton_DisplayContentNum5);
        assertSlot(again, "五号待机", 2, 1, 30, 3, 7);
        // Slot 1 was never filled, so it shows zero positions and its default text.
        click(again, R.id.radioButton_DisplayContentNum1);
        assertSlot(again, "待机状态1", 0, 0, 0, 0, 0);
    }

    @Test
    public void contentSetIsReadBackByQuery() throws Exception {
        rig.connectWifi();
        DisplayContentActivity content = rig.open(DisplayContentActivity.class, R.id.textView_ContentOnline);
        click(content, R.id.radioButton_DisplayContentNum2);
        fill(content, "欢迎光临 A1", 10, 7, 99, 8, 100);
        click(content, R.id.imagebutton_dispalycontentSet);
        toast("更新成功");
        // Overwrites the widgets before the query, so the read-back values can only come from the
        // device.
        fill(content, "x", 0, 0, 0, 0, 0);
        click(content, R.id.imagebutton_dispalycontentCheck);
        toast("查询成功");
        assertSlot(content, "欢迎光临 A1", 10, 7, 99, 8, 100);
    }

    @Test
    public void controlSetIsReadBackByQuery() throws Exception {
        rig.connectWifi();
        DisplayControlActivity control = rig.open(DisplayControlActivity.class, R.id.textView_ControlOnline);
        assertFalse(control.findViewById(R.id.textView_Timectrg1).isEnabled());    // first and last
        assertFalse(control.findViewById(R.id.textView_Timectrg8).isEnabled());    // times are fixed
        click(control, R.id.radioButton_DisplayControlSize16);
        click(control, R.id.checkBox_DispControl);
        ((Spinner) control.findViewById(R.id.spinner_OverTemp)).setSelection(25);   // 85 degrees
        idle();
        click(control, R.id.checkBox_DspCtrz1);                                     // Sunday off
        click(control, R.id.checkBox_DspCtrz4);                                     // Wednesday off
        pickTime(control, R.id.textView_Timectrg2, 6, 30);
        ((SeekBar) control.findViewById(R.id.seekBar_ctrg2)).setProgress(30);       // level 2
        ((SeekBar) control.findViewById(R.id.seekBar_ctrg8)).setProgress(40);       // level 3
        click(control, R.id.imagebutton_dispalycontrolSet);
        toast("时段更新成功");
        // Set sends several frames, and only the slot acknowledgement is the latest toast.
        // showedToast searches the whole toast history for the other three.
        for (String ack : new String[]{"字号更新成功", "温度控制更新成功", "周工作更新成功"}) {
            assertTrue(ack, ShadowToast.showedToast(ack));
        }

        // A newly opened screen, so the values asserted below come from its query.
        DisplayControlActivity fresh = rig.open(DisplayControlActivity.class, R.id.textView_ControlOnline);
        click(fresh, R.id.imagebutton_dispalycontrolCheck);
        toast("查询数据完成");
        assertTrue(((CompoundButton) fresh.findViewById(R.id.radioButton_DisplayControlSize16)).isChecked());
        assertFalse(((CompoundButton) fresh.findViewById(R.id.radioButton_DisplayControlSize32)).isChecked());
        assertEquals("85", ((Spinner) fresh.findViewById(R.id.spinner_OverTemp)).getSelectedItem());
        assertEquals("25", text(fresh, R.id.editText_TempNow));
        int[] days = {R.id.checkBox_DspCtrz1, R.id.checkBox_DspCtrz2, R.id.checkBox_DspCtrz3,
                R.id.checkBox_DspCtrz4, R.id.checkBox_DspCtrz5, R.id.checkBox_DspCtrz6, R.id.checkBox_DspCtrz7};
        // Indexes 0 and 3 are the Sunday and Wednesday boxes clicked off above; every other day
        // stays checked.
        for (int i = 0; i < 7; i++) {
            assertEquals(i != 0 && i != 3, ((CompoundButton) fresh.findViewById(days[i])).isChecked());
        }
        assertEquals("06:30", text(fresh, R.id.textView_Timectrg2));
        assertEquals("2级", text(fresh, R.id.textView_ctrg2));
        assertEquals("3级", text(fresh, R.id.textView_ctrg8));
        assertEquals("22:00", text(fresh, R.id.textView_Timectrg7));

        dropAtFrame(4);                 // the connection drops at the weekday query
        click(fresh, R.id.imagebutton_dispalycontrolCheck);
        toast("未连接");                 // the slot query, on the query's own thread
    }

    @Test
    public void offlineScreensToastAndSendNothing() throws Exception {
        // Connects and then disconnects, so each screen opened below starts offline.
        ConnectActivity connect = rig.connectWifi();
        click(connect, R.id.button_ConnectDisconnect);
        waitFor(() -> text(connect, R.id.textView_ConnectOnline).equals("离线"));
        Activity[] screens = {rig.open(ClockActivity.class, R.id.textView_ClockOnline),
                rig.open(DisplayContentActivity.class, R.id.textView_ContentOnline),
                rig.open(DisplayControlActivity.class, R.id.textView_ControlOnline)};
        int[][] buttons = {{R.id.imagebutton_ClockSet, R.id.imagebutton_ClockCheck},
                {R.id.imagebutton_dispalycontentSet, R.id.imagebutton_dispalycontentCheck},
                {R.id.imagebutton_dispalycontrolSet, R.id.imagebutton_dispalycontrolCheck}};
        // Presses each screen's set and query buttons while it is offline.
        for (int i = 0; i < 3; i++) {
            assertRefusedOffline(screens[i], buttons[i]);
        }
        // Asks the device directly for each setting group. Every byte of each first reply is zero
        // only if none of the offline presses reached it.
        byte[][] queries = {{(byte) 0xAA, 1, (byte) 0xBB, 'T', 'G'}, {(byte) 0xAA, 1, (byte) 0xBB, 'Q', 'G', 1},
                {(byte) 0xAA, 1, (byte) 0xBB, 'F', 'G'}, {(byte) 0xAA, 1, (byte) 0xBB, 6, 'G'}};
        for (byte[] query : queries) {
            for (byte b : rig.device.answer(query).get(0)) {
                assertEquals("nothing was set", 0, b);
            }
        }
    }

    /** Replies too short for the clock and display content queries show the receive error. */
    @Test
    public void shortRepliesToastReceiveError() throws Exception {
        rig.connectWifi();
        ClockActivity clock = rig.open(ClockActivity.class, R.id.textView_ClockOnline);
        click(clock, R.id.imagebutton_ClockCheck);
        toast("查询成功");
        // Feeds a 7-byte reply straight to the service's Wi-Fi receive handler, bypassing the
        // socket; that is too short for the clock reply.
        rig.service.mhandlerWifiRecData.obtainMessage(0, new byte[7]).sendToTarget();   // as ServiceWifiThread does
        toast("接收数据错误");

        DisplayContentActivity content = rig.open(DisplayContentActivity.class, R.id.textView_ContentOnline);
        click(content, R.id.imagebutton_dispalycontentCheck);
        toast("查询成功");
        // Six bytes, likewise too short for the display content reply.
        rig.service.mhandlerWifiRecData.obtainMessage(0, new byte[6]).sendToTarget();
        toast("接收数据错误");
    }
}

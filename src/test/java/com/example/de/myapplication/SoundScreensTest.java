/*
 * Tests the Sound, Sound select and Test mode screens against rig.device over Wi-Fi, checking both
 * what the screens show and the exact frames the app writes. connect() connects through the rig
 * and then record() wraps the Wi-Fi thread's output, so each frame written is appended to sent,
 * and the frame whose 1-based count equals dropAt is held back while the connection is closed
 * instead. ops and last read sent back, bytes builds expected frames, and reply injects a reply
 * into the service's Wi-Fi handler as the Wi-Fi thread delivers one. Screens are reopened with
 * rig.open to show which settings outlive a screen, and offline screens are checked to refuse with
 * 未连接.
 */
package com.example.de.myapplication;

import static com.example.de.myapplication.DeviceRig.assertRefusedOffline;
import static com.example.de.myapplication.DeviceRig.click;
import static com.example.de.myapplication.DeviceRig.pickTime;
import static com.example.de.myapplication.DeviceRig.text;
import static com.example.de.myapplication.DeviceRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sound, sound select and test mode, over Wi-Fi to the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SoundScreensTest {
    /**
     * A new instance, so a new rig and service, per test; closed in tearDown.
     */
    private final DeviceRig rig = new DeviceRig();
    /** The frames the app writes on its socket, in order. */
    private final List<byte[]> sent = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() throws Exception {
        rig.close();
    }

    /** The frame number (counted in sent) at which the connection drops, the frame not going out. */
    private int dropAt;

    /**
     * record must come after connectWifi: watchFrames wraps the output of the service's current
     * Wi-Fi thread, which exists only once connected.
     */
    private void connect() throws Exception {
        rig.connectWifi();
        record();
    }

    /** Records each frame the Wi-Fi thread writes, passing it on unchanged. */
    private void record() {
        rig.watchFrames(frame -> {
            sent.add(frame);
            // size() right after add is this frame's 1-based count; false makes the wrapper close
            // the connection instead of writing. With dropAt left at 0 no frame matches, since
            // size is at least 1 here.
            return sent.size() != dropAt;
        });
    }

    /** Command and op bytes of the frames sent, e.g. "59 53,03 53". */
    private String ops() {
        StringBuilder out = new StringBuilder();
        for (byte[] f : sent) {
            // Bytes 3 and 4 of each frame as two hex digits each; a frame AA 01 BB 59 53 01 adds
            // "59 53". A frame shorter than five bytes would throw.
            out.append(out.length() > 0 ? "," : "").append(String.format("%02X %02X", f[3], f[4]));
        }
        return out.toString();
    }

    private byte[] last() {
        // Throws if nothing has been sent yet.
        return sent.get(sent.size() - 1);
    }

    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low eight bits, so 0xAA becomes the byte -86, matching what the
            // app writes.
            out[i] = (byte) values[i];
        }
        return out;
    }

    /** A reply the way ServiceWifiThread hands it to the service. */
    private void reply(byte[] data) {
        // what 0 with the bytes as obj, the form in which the Wi-Fi thread hands replies to the
        // service.
        rig.service.mhandlerWifiRecData.obtainMessage(0, data).sendToTarget();
        // Idling runs the handler and the screen's reaction before the caller checks toasts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean checked(Activity a, int id) {
        return ((CompoundButton) a.findViewById(id)).isChecked();
    }

    private static void waitToast(String toast) {
        // showedToast looks at every toast since the last reset, not only the latest, so replies
        // may toast in any order; tests reset between rounds.
        waitFor(() -> ShadowToast.showedToast(toast));
    }

    /**
     * Setting progress from code still runs the screen's change listener, which updates the dB
     * label: 57 on slot 2 shows as 45db.
     */
    private static void bar(Activity a, int id, int progress) {
        ((SeekBar) a.findViewById(id)).setProgress(progress);
    }


    private static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // Spinner selection callbacks are posted to the main looper, so it is idled before the
        // screen is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---------------------------------------------------------------- Sound

    @Test
    public void soundEditsChangeTheScheduleAndSurviveARestart() throws Exception {
        connect();
        SoundActivity sound = rig.open(SoundActivity.class, R.id.textView_SoundOnline);
        // Each preset rewrites the slot labels at once, with no frame involved: small gives slot 3
        // 55db at 08:30.
        click(sound, R.id.imageButton_SmallVolume);
        assertEquals("55db", text(sound, R.id.textView_g3));
        assertEquals("08:30", text(sound, R.id.textView_Timeg3));
        click(sound, R.id.imageButton_MediumVolume);
        assertEquals("60db", text(sound, R.id.textView_g3));
        click(sound, R.id.imageButton_BigVolume);
        assertEquals("50db", text(sound, R.id.textView_g2));
        click(sound, R.id.imageButton_default);
        assertEquals("默认模式", ShadowToast.getTextOfLatestToast());
        assertEquals("09:00", text(sound, R.id.textView_Timeg4));
        // Default mode shows its toast and turns the per-slot controls off.
        assertFalse(sound.findViewById(R.id.seekBar_g2).isEnabled());
        click(sound, R.id.imageButton_CustomVolume);
        assertEquals("自定义模式", ShadowToast.getTextOfLatestToast());
        // Custom mode enables slot 2's controls but leaves slot 1's time disabled.
        assertTrue(sound.findViewById(R.id.seekBar_g2).isEnabled() && sound.findViewById(R.id.textView_Timeg2).isEnabled());
        assertFalse(sound.findViewById(R.id.textView_Timeg1).isEnabled());
        pickTime(sound, R.id.textView_Timeg2, 6, 45);
        bar(sound, R.id.seekBar_g2, 57);
        assertEquals("45db", text(sound, R.id.textView_g2));
        click(sound, R.id.checkBox_Sz3);

        // Choosing the no-week option enables the week-three radio.
        click(sound, R.id.radioButton_SoundWeekNo);
        assertTrue(sound.findViewById(R.id.radioButton_SoundWeekThree).isEnabled());
        click(sound, R.id.radioButton_SoundWeekThree);
        bar(sound, R.id.seekBar_g5, 95);
        pickTime(sound, R.id.textView_Timeg5, 18, 20);
        // Slot 5 of week three was set to progress 95 at 18:20; week one's slot 5 still shows 静音,
        // so each week keeps its own slots.
        click(sound, R.id.radioButton_SoundWeekOne);
        assertEquals("静音", text(sound, R.id.textView_g5));
        sound.finish();

        // A fresh screen restores the week choice, the ticked day and both weeks' slots: progress
        // 95 reads back as 80db, and slot 2's edit as 45db at 06:45.
        SoundActivity again = rig.open(SoundActivity.class, R.id.textView_SoundOnline);
        assertTrue(checked(again, R.id.radioButton_SoundWeekNo) && checked(again, R.id.checkBox_Sz3));
        click(again, R.id.radioButton_SoundWeekThree);
        assertEquals("80db", text(again, R.id.textView_g5));
        assertEquals("18:20", text(again, R.id.textView_Timeg5));
        click(again, R.id.radioButton_SoundWeekYes);
        assertEquals("45db", text(again, R.id.textView_g2));
        assertEquals("06:45", text(again, R.id.textView_Timeg2));
        assertEquals("60db", text(again, R.id.textView_g3));
    }

    @Test
    public void soundSetThenQueryReadsTheScheduleBackInBothModes() throws Exception {
        connect();
        SoundActivity sound = rig.open(SoundActivity.class, R.id.textView_SoundOnline);
        // Default mode with days 1 and 7 ticked is what gets set.
        click(sound, R.id.imageButton_default);
        click(sound, R.id.checkBox_Sz1);
        click(sound, R.id.checkBox_Sz7);
        click(sound, R.id.imagebutton_SoundSet);
        waitToast("周工作更新成功");
        assertTrue(ShadowToast.showedToast("周模式更新成功") && ShadowToast.showedToast("音量更新成功"));
        // One set writes three frames in this order, told apart by command and op bytes.
        assertEquals("59 53,03 53,05 53", ops());
        click(sound, R.id.imageButton_SmallVolume);
        // Local changes the query has to undo.
        click(sound, R.id.checkBox_Sz1);
        sent.clear();
        click(sound, R.id.imagebutton_SoundCheck);
        // Slot 4 back at 09:00 shows the query's replies have been applied.
        waitFor(() -> text(sound, R.id.textView_Timeg4).equals("09:00"));
        // A query writes the same three commands in a different order, each with op 47.
        assertEquals("05 47,59 47,03 47", ops());
        assertTrue(ShadowToast.showedToast("查询成功"));
        // Days 1 and 7 come back ticked from the device, day 2 does not.
        assertTrue(checked(sound, R.id.checkBox_Sz1) && checked(sound, R.id.checkBox_Sz7) && !checked(sound, R.id.checkBox_Sz2));
        assertEquals("60db", text(sound, R.id.textView_g3));

        click(sound, R.id.radioButton_SoundWeekNo);
        click(sound, R.id.radioButton_SoundWeektwo);
        click(sound, R.id.imageButton_CustomVolume);
        bar(sound, R.id.seekBar_g3, 99);
        pickTime(sound, R.id.textView_Timeg3, 10, 10);
        ShadowToast.reset();
        sent.clear();
        click(sound, R.id.imagebutton_SoundSet);
        waitToast("周工作更新成功");
        // With the no-week option and week two, the second frame's op byte is 54 instead of 53,
        // and byte 5 of the first frame is 1.
        assertEquals("59 53,03 54,05 53", ops());
        assertEquals(1, sent.get(0)[5]);
        bar(sound, R.id.seekBar_g3, 0);
        click(sound, R.id.radioButton_SoundWeekYes);
        sent.clear();
        click(sound, R.id.imagebutton_SoundCheck);
        waitFor(() -> text(sound, R.id.textView_g3).equals("80db"));
        // In this mode the query's third frame is 02 48 rather than 03 47.
        assertEquals("05 47,59 47,02 48", ops());
        // The query brings back the no-week choice, and slot 3 returns at 80db and 10:10 after
        // progress 99 was set.
        assertTrue(checked(sound, R.id.radioButton_SoundWeekNo) && !checked(sound, R.id.radioButton_SoundWeekYes));
        assertEquals("10:10", text(sound, R.id.textView_Timeg3));
    }

    @Test
    public void soundOfflineRefusesAndShortReplyToastsError() throws Exception {
        // No connection yet, so both buttons only toast; the screen is then finished so it does
        // not react later.
        SoundActivity offline = rig.open(SoundActivity.class, R.id.textView_SoundOnline);
        assertRefusedOffline(offline, R.id.imagebutton_SoundSet, R.id.imagebutton_SoundCheck);
        offline.finish();

        connect();
        SoundActivity sound = rig.open(SoundActivity.class, R.id.textView_SoundOnline);
        click(sound, R.id.imagebutton_SoundCheck);
        // Slot 8 at 23:59 marks the first query as applied.
        waitFor(() -> text(sound, R.id.textView_Timeg8).equals("23:59"));
        // A 26-byte all-zero reply is rejected with 接收数据错误.
        reply(new byte[26]);
        assertEquals("接收数据错误", ShadowToast.getTextOfLatestToast());

        waitFor(() -> sent.size() == 3);        // the first query's last frame is out
        dropAt = 5;                             // the connection drops at the next query's second frame
        ShadowToast.reset();
        click(sound, R.id.imagebutton_SoundCheck);
        waitToast("未连接");                     // the third step, on the query's own thread
    }

    // ---------------------------------------------------------------- Sound select

    @Test
    public void soundSelectSetQueryDefaultAndGroup() throws Exception {
        connect();
        SoundselectActivity select = rig.open(SoundselectActivity.class, R.id.textView_SoundSelectOnline);
        click(select, R.id.radioButton_SoundSelectWoman);
        click(select, R.id.radioButton_SoundSelectNum7);
        click(select, R.id.imagebutton_SoundSelectSet);
        waitToast("语言选择更新成功");
        assertTrue(ShadowToast.showedToast("男女声更新成功"));
        // Number 7 goes out as 6 in the second frame.
        assertArrayEquals(bytes(0xAA, 1, 0xBB, 0x70, 0x53, 1, 1), sent.get(0));
        assertArrayEquals(bytes(0xAA, 1, 0xBB, 0x71, 0x53, 6, 6), sent.get(1));

        click(select, R.id.radioButton_SoundSelectMan);
        click(select, R.id.radioButton_SoundSelectNum2);
        // The radios are grouped: picking man and number 2 clears woman and number 7.
        assertFalse(checked(select, R.id.radioButton_SoundSelectWoman) || checked(select, R.id.radioButton_SoundSelectNum7));
        click(select, R.id.imagebutton_SoundSelectCheck);
        // The query brings back woman and number 7 from the device.
        waitToast("查询语言成功");
        assertTrue(ShadowToast.showedToast("男声女声查询成功"));
        assertTrue(checked(select, R.id.radioButton_SoundSelectWoman) && !checked(select, R.id.radioButton_SoundSelectMan));
        assertTrue(checked(select, R.id.radioButton_SoundSelectNum7) && !checked(select, R.id.radioButton_SoundSelectNum2));

        click(select, R.id.radioButton_SoundSelectMan);
        // Default gives woman and number 2 locally, without sending.
        click(select, R.id.button_SoundSelectDefault);
        assertTrue(checked(select, R.id.radioButton_SoundSelectWoman) && checked(select, R.id.radioButton_SoundSelectNum2));
        assertFalse(checked(select, R.id.radioButton_SoundSelectMan) || checked(select, R.id.radioButton_SoundSelectNum7));
        ShadowToast.reset();
        sent.clear();
        click(select, R.id.imagebutton_SoundSelectSet);
        waitToast("语言选择更新成功");
        // After default both frames carry 1 at byte 5; number 2 is sent as 1.
        assertEquals(1, sent.get(0)[5]);
        assertEquals(1, sent.get(1)[5]);

        // The group button starts the group screen with a title extra; only the intent is checked.
        click(select, R.id.imagebutton_SoundSelectSetGroup);
        Intent group = shadowOf(select).getNextStartedActivity();
        assertEquals(UpdatagroupActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("声音类型更新模式", group.getStringExtra("title"));
    }

    @Test
    public void soundSelectOfflineRefusesAndShortReplyToastsError() throws Exception {
        SoundselectActivity offline = rig.open(SoundselectActivity.class, R.id.textView_SoundSelectOnline);
        assertRefusedOffline(offline, R.id.imagebutton_SoundSelectSet, R.id.imagebutton_SoundSelectCheck);
        offline.finish();

        connect();
        SoundselectActivity select = rig.open(SoundselectActivity.class, R.id.textView_SoundSelectOnline);
        click(select, R.id.imagebutton_SoundSelectCheck);
        waitToast("查询语言成功");
        // An empty reply gives 接收语言数据失败.
        reply(new byte[0]);
        assertEquals("接收语言数据失败", ShadowToast.getTextOfLatestToast());

        dropAt = sent.size() + 1;               // the connection drops at the set's first frame
        ShadowToast.reset();
        click(select, R.id.imagebutton_SoundSelectSet);
        waitToast("未连接");                     // the second step, on the set's own thread
    }

    // ---------------------------------------------------------------- Test mode

    @Test
    public void testModeSoundAndDisplayTestsSendTheirFrames() throws Exception {
        connect();
        TestModeActivity test = rig.open(TestModeActivity.class, R.id.textView_TestOnline);
        // The number button opens a picker dialog whose OK writes the picked value back onto the
        // button.
        click(test, R.id.button_spinner_SoundTestNum);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberpicker)).setValue(12);
        dialog.findViewById(R.id.numberpicker_ok).performClick();
        assertEquals("12", text(test, R.id.button_spinner_SoundTestNum));
        // Volume spinner position 3 is sent as 4 in both trailing bytes.
        select(test, R.id.spinner_SoundTestVol, 3);
        click(test, R.id.button_SoundTestTurn);
        waitToast("音量播放成功");
        assertArrayEquals(bytes(0xAA, 1, 0xBB, 0x0B, 0x53, 12, 4, 4), last());
        // The all option clears the only option, and the frame carries 0 in place of the number
        // 12.
        click(test, R.id.radioButton_SoundTestAll);
        assertFalse(checked(test, R.id.radioButton_SoundTestOnly));
        ShadowToast.reset();
        click(test, R.id.button_SoundTestTurn);
        waitToast("音量播放成功");
        assertArrayEquals(bytes(0xAA, 1, 0xBB, 0x0B, 0x53, 0, 4, 4), last());

        // Display number position 2 goes out as 3, brightness position 5 as 5 twice.
        select(test, R.id.spinner_DisplayTestNum, 2);
        select(test, R.id.spinner_DisplayTestLium, 5);
        click(test, R.id.buttonradio_DisplayTestTurn);
        waitToast("显示成功");
        assertArrayEquals(bytes(0xAA, 1, 0xBB, 0x0C, 0x53, 3, 5, 5), last());
        click(test, R.id.radioButton_DisplayTestAll);
        ShadowToast.reset();
        click(test, R.id.buttonradio_DisplayTestTurn);
        waitToast("显示成功");
        // With all chosen, the number and the last byte are both 0.
        assertArrayEquals(bytes(0xAA, 1, 0xBB, 0x0C, 0x53, 0, 5, 0), last());
    }

    private static final int[] TEN = {R.id.spinner_TenVolume0, R.id.spinner_TenVolume1, R.id.spinner_TenVolume2,
            R.id.spinner_TenVolume3, R.id.spinner_TenVolume4, R.id.spinner_TenVolume5, R.id.spinner_TenVolume6,
            R.id.spinner_TenVolume7, R.id.spinner_TenVolume8, R.id.spinner_TenVolume9};

    /**
     * The ten level spinners are in level order, so i is the level and the result its position.
     */
    private static int level(Activity a, int i) {
        return ((Spinner) a.findViewById(TEN[i])).getSelectedItemPosition();
    }

    /** Opens the password dialog, types the text and presses OK; returns the dialog. */
    private static Dialog password(Activity a, String text) {
        // The password dialog opens from the Test mode set button.
        click(a, R.id.imagebutton_TestModeSet);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_tenSonundOk)).setText(text);
        dialog.findViewById(R.id.button_tenSonundOk).performClick();
        // Idles so the OK handler and any send it starts run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void testModeTenLevelVolumeNeedsThePasswordAndIsReadBack() throws Exception {
        // Disconnect, type address 3 and connect again, so frames carry 3 in byte 1.
        ConnectActivity connect = rig.connectWifi();
        click(connect, R.id.button_ConnectDisconnect);
        waitFor(() -> text(connect, R.id.textView_ConnectOnline).equals("离线"));
        ((EditText) connect.findViewById(R.id.editText_ConnectAddress)).setText("3");   // a device at address 3
        click(connect, R.id.button_ConnectConnect);
        waitFor(() -> text(connect, R.id.textView_ConnectOnline).equals("在线"));
        // Recorded only after reconnecting, since watchFrames wraps the Wi-Fi thread current at
        // that moment.
        record();
        TestModeActivity test = rig.open(TestModeActivity.class, R.id.textView_TestOnline);
        click(test, R.id.button_TenDefault);
        select(test, TEN[9], 31);
        Dialog dialog = password(test, "123");
        // A wrong password toasts and keeps the dialog open; nothing is sent.
        assertEquals("更新密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.button_tenSonundCancel).performClick();
        assertFalse(dialog.isShowing());
        // The query shows the refused set stored nothing: every level reads back 0.
        click(test, R.id.imagebutton_TestModeCheck);
        waitToast("查询音量数据成功");
        assertArrayEquals(bytes(0xAA, 3, 0xBB, 0x52, 0x44), last());
        for (int i = 0; i < 10; i++) {
            assertEquals("nothing was stored", 0, level(test, i));
        }

        click(test, R.id.button_TenDefault);
        select(test, TEN[9], 31);
        // The right password closes the dialog and sends the levels.
        assertFalse(password(test, "666").isShowing());
        assertTrue(ShadowToast.showedToast("发送更新"));
        waitToast("设置10级音量成功");
        byte[] set = last();
        // Levels 0 to 8 at their defaults 0..8, and level 9 at 31.
        assertArrayEquals(bytes(0xAA, 3, 0xBB, 0x56, 0x53, 0, 1, 2, 3, 4, 5, 6, 7, 8, 31), Arrays.copyOf(set, 15));
        // Byte 15 is the XOR of the ten levels: 0^1^...^8 is 8, and 8^31 is 23.
        assertEquals(0 ^ 1 ^ 2 ^ 3 ^ 4 ^ 5 ^ 6 ^ 7 ^ 8 ^ 31, set[15]);

        // Level 0 changed to 20 locally, not sent.
        select(test, TEN[0], 20);
        test.finish();
        TestModeActivity again = rig.open(TestModeActivity.class, R.id.textView_TestOnline);
        // The reopened screen shows both the unsent 20 and the sent 31.
        assertEquals(20, level(again, 0));
        assertEquals(31, level(again, 9));
        ShadowToast.reset();
        click(again, R.id.imagebutton_TestModeCheck);
        waitToast("查询音量数据成功");
        // The query replaces the local 20 with the device's 0 and keeps the other levels.
        for (int i = 0; i < 9; i++) {
            assertEquals(i, level(again, i));
        }
        assertEquals(31, level(again, 9));
    }

    @Test
    public void testModeOfflineRefusesEverySend() {
        TestModeActivity test = rig.open(TestModeActivity.class, R.id.textView_TestOnline);
        assertRefusedOffline(test, R.id.button_SoundTestTurn, R.id.buttonradio_DisplayTestTurn,
                R.id.imagebutton_TestModeCheck, R.id.imagebutton_TestModeSet);
        // Offline, the set button opens no password dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}

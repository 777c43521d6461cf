/*
 * Robolectric tests for the login screen, the menu and the about screen, driving views by id and
 * reading back started intents, toasts and finishing state. The login tests need no service, while
 * the two menu tests first build a DeviceRig so the menu's binding to MyMessengerService reaches a
 * real service instance. The remember test shows that what one MainActivity keeps is read back by
 * a fresh instance created later in the same test.
 */
package com.example.de.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginMenuTest {
    @Test
    public void loginOpensMenu() {
        // setup() runs create, start and resume, so the views exist and any remembered login is
        // applied before the fields are typed into.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editText_name)).setText("admin");
        ((EditText) main.findViewById(R.id.editText_password)).setText("8888");
        main.findViewById(R.id.button_Login).performClick();
        // getNextStartedActivity returns and removes the oldest recorded start, so the click must
        // have started the menu before it returned.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        // Login also finishes itself, so the menu does not sit above a live login screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void wrongPasswordToasts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editText_name)).setText("admin");
        ((EditText) main.findViewById(R.id.editText_password)).setText("1234");
        main.findViewById(R.id.button_Login).performClick();
        assertEquals("账号/密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedLoginIsFilledInAndPasswordCanBeShown() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editText_name)).setText("admin");
        ((EditText) main.findViewById(R.id.editText_password)).setText("8888");
        ((CheckBox) main.findViewById(R.id.checkBox_remenber)).setChecked(true);
        // Ticking the box before logging in is what gets name and password kept; the second
        // instance reads them back during its own setup.
        main.findViewById(R.id.button_Login).performClick();

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText password = (EditText) next.findViewById(R.id.editText_password);
        assertEquals("admin", ((EditText) next.findViewById(R.id.editText_name)).getText().toString());
        assertEquals("8888", password.getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.checkBox_remenber)).isChecked());
        // The remembered password starts masked; ticking the visibility box through setChecked is
        // enough for the screen to drop the masking.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        ((CheckBox) next.findViewById(R.id.checkBox_visiblePassword)).setChecked(true);
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        // Built only for its constructor, which registers the service's binder for bindService; no
        // connection is made, so the menu reports 离线.
        new DeviceRig();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // waitFor idles the main looper so the binding callback runs and fills the online label.
        DeviceRig.waitFor(() -> DeviceRig.text(menu, R.id.textView_MenuOnline).equals("离线"));
        // buttons and screens are parallel arrays: the button at index i must start the class at
        // the same index.
        int[] buttons = {R.id.imagebutton_About, R.id.imagebutton_Connect, R.id.imagebutton_Clock,
                R.id.imagebutton_Sound, R.id.imagebutton_DisplayContent, R.id.imagebutton_DisplayControl,
                R.id.imagebutton_TestMode, R.id.imagebutton_SoundSelect, R.id.imagebutton_SetNet};
        Class<?>[] screens = {AboutMsgActivity.class, ConnectActivity.class, ClockActivity.class,
                SoundActivity.class, DisplayContentActivity.class, DisplayControlActivity.class,
                TestModeActivity.class, SoundselectActivity.class, setnetActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The screen is built from the intent the menu started, so it gets any extras the menu
            // put in.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            // With a condition that is already true, waitFor idles the main looper once, letting
            // the screen's binding and posted work run before the check.
            DeviceRig.waitFor(() -> true);
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void firstBackPressToastsAndVibrates() {
        new DeviceRig();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.onBackPressed();
        // startsWith leaves room for more text after this prefix.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        assertTrue(shadowOf((Vibrator) menu.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // One press only warns and vibrates; the menu stays open.
        assertFalse(menu.isFinishing());
    }

    @Test
    public void aboutShowsNameAndVersionAndGoesBack() {
        AboutMsgActivity about = Robolectric.buildActivity(AboutMsgActivity.class).setup().get();
        assertEquals("提示宝\n版本 1.0", DeviceRig.text(about, R.id.textView_AboutMsg));
        about.findViewById(R.id.button_AboutBack).performClick();
        assertTrue(about.isFinishing());
    }
}

package com.example.de.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.editText_name)).setText("admin");
        ((EditText) main.findViewById(R.id.editText_password)).setText("8888");
        main.findViewById(R.id.button_Login).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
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
}

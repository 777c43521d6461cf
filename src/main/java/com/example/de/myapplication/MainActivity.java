/*
 * Login screen that opens MenuActivity only when the typed name and password equal fixed values
 * checked in onClick. The remember checkbox stores the name, password and a remember flag in the
 * private preferences file "tsbpassword", which onCreate reads to refill the fields; the
 * visibility checkbox switches the password field between masked and plain text. One shared
 * listener serves both checkboxes, and one lazily created editor serves every preference write.
 */
package com.example.de.myapplication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
    private Button mbutton_Login;
    private CheckBox mcheckBox_remenber;
    private CheckBox mcheckBox_visiblePassword;
    private EditText meditText_name;
    private EditText meditText_password;
    /**
     * Dispatches on the checkbox id, so both checkboxes share it.
     */
    private CompoundButton.OnCheckedChangeListener listener;
    //Shared引用
    private SharedPreferences sharedPreferences;
    /**
     * Created lazily wherever it is needed, because the listener can fire before onCreate reaches
     * its own creation of the editor.
     */
    private SharedPreferences.Editor editor;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        listener = new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                switch (compoundButton.getId())
                {
                    case R.id.checkBox_remenber:
                    {
                        if(mcheckBox_remenber.isChecked())
                        {
                            // Restoring a remembered login calls setChecked(true) before onCreate
                            // creates the editor, and that call can run this branch, so the editor
                            // may be made here.
                            if(editor == null)
                            {
                                editor = sharedPreferences.edit();
                            }
                            String tempname = meditText_name.getText().toString();
                            String temppass = meditText_password.getText().toString();
                            // Credentials are saved only when they match the same fixed values the
                            // login button checks; otherwise ticking the box stores nothing.
                            if(tempname.equals("admin") && temppass.equals("8888") )
                            {
                                if (mcheckBox_remenber.isChecked()) {
                                    editor.putString("Name", tempname);
                                    editor.putString("Password", temppass);
                                    editor.putBoolean("remember_password", true);
                                }
                                else
                                {
                                    editor.putBoolean("remember_password", false);
                                }
                                editor.apply();
                            }
                        }
                        else
                        {
                            // Unticking resets the stored name to "admin", clears the stored
                            // password and turns the remember flag off.
                            editor.putString("Name", "admin");
                            editor.putString("Password", "");
                            editor.putBoolean("remember_password", false);
                            editor.apply();
                        }
                        break;
                    }
                    case R.id.checkBox_visiblePassword:
                    {
                        if(mcheckBox_visiblePassword.isChecked())
                        {
                            // Shows the password as plain text; the other branch masks it again.
                            meditText_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        }
                        else
                        {
                            meditText_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        // postInvalidate requests a redraw so the new transformation is shown.
                        meditText_password.postInvalidate();
                        break;
                    }
                    default:break;
                }
            }
        };
        if(getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        if(mbutton_Login == null)
        {
            mbutton_Login  = (Button)findViewById(R.id.button_Login);
            mbutton_Login.setOnClickListener(this);
        }
        if(mcheckBox_remenber == null)
        {
            mcheckBox_remenber  = (CheckBox)findViewById(R.id.checkBox_remenber);
            // Listeners are attached before the saved state is restored, so restoring the remember
            // box can also run the listener.
            mcheckBox_remenber.setOnCheckedChangeListener(listener);
        }
        if(mcheckBox_visiblePassword == null)
        {
            mcheckBox_visiblePassword  = (CheckBox)findViewById(R.id.checkBox_visiblePassword);
            mcheckBox_visiblePassword.setOnCheckedChangeListener(listener);
        }
        if(meditText_name == null)
        {
            meditText_name  = (EditText)findViewById(R.id.editText_name);
        }
        if(meditText_password == null)
        {
            meditText_password  = (EditText)findViewById(R.id.editText_password);
        }
        sharedPreferences = getSharedPreferences("tsbpassword", MODE_PRIVATE);
        // Without a saved flag the fields keep their layout defaults.
        boolean rememberPassword = sharedPreferences.getBoolean("remember_password", false);
        if (rememberPassword)
        {
            meditText_name.setText(sharedPreferences.getString("Name", "admin"));
            meditText_password.setText(sharedPreferences.getString("Password", ""));
            mcheckBox_remenber.setChecked(true);
        }
        // Applied after the restore so the password always starts masked.
        meditText_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        meditText_password.postInvalidate();
        if(editor == null)
        {
            editor = sharedPreferences.edit();
        }
    }
    @Override
    public void onClick(View view)
    {
        if(view.getId() == R.id.button_Login)
        {
            if(editor == null)
            {
                editor = sharedPreferences.edit();
            }
            String tempname = meditText_name.getText().toString();
            String temppass = meditText_password.getText().toString();
            // Same fixed credentials as the remember listener; only an exact, case-sensitive match
            // passes.
            if(tempname.equals("admin") && temppass.equals("8888"))
            {
                if (mcheckBox_remenber.isChecked())
                {
                    editor.putString("Name", tempname);
                    editor.putString("Password", temppass);
                    // With the box ticked the current values are saved; unticked, only the flag is
                    // cleared and any earlier name and password stay stored.
                    editor.putBoolean("remember_password", true);
                    editor.apply();
                }
                else
                {
                    editor.putBoolean("remember_password", false);
                    editor.apply();
                }
                Intent intent = new Intent(this, MenuActivity.class);
                startActivity(intent);
                // Finishing removes the login screen so Back from MenuActivity does not return to
                // it.
                super.finish();
            }
            else
            {
                // Any mismatch shows the same toast and stays on this screen.
                Toast.makeText(this, "账号/密码错误", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

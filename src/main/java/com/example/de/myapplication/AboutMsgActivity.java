/*
 * Shows the app name and, on the next line, the installed version name, read once in onCreate from
 * the package manager; the back button finishes the screen.
 */
package com.example.de.myapplication;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * About screen: shows the app's name and version.
 */
public class AboutMsgActivity extends AppCompatActivity implements View.OnClickListener {
    private Button mbutton_AboutBack;
    private TextView mtextView_AboutMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_msg);
        mbutton_AboutBack = (Button) findViewById(R.id.button_AboutBack);
        mbutton_AboutBack.setOnClickListener(this);
        mtextView_AboutMsg = (TextView) findViewById(R.id.textView_AboutMsg);
        // Stays empty if the package lookup fails, so the text then ends with the label and no
        // version.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version goes on its own line after the app name, with the label before it.
        mtextView_AboutMsg.setText(getString(R.string.app_name) + "\n版本 " + version);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_AboutBack) {
            super.finish();
        }
    }
}

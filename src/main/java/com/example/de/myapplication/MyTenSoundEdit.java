/*
 * Opens a centered, full-width, non-cancelable dialog with one seek bar and OK and cancel buttons
 * as soon as the object is built. Both buttons call ResultHandler.handle only when dateTime is
 * non-null, and both always dismiss the dialog. onseekProgressTouch snaps a seek bar to a multiple
 * of ten and writes a level from 0 to 9 to a TextView.
 */
package com.example.de.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

public class MyTenSoundEdit implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private Context context;
    private ResultHandler handler;

    private TextView mtensound_ok;
    private TextView mtensound_cancle;
    private String dateTime;
    private Dialog teneditDialog;

    /**
     * Stores the array passed to the constructor.
     */
    private int [] initDate;


    private SeekBar mseekBar_tensoundg1;

    /**
     * 构造函数
     * @param context
     * @param resultHandler
     */
    public MyTenSoundEdit(Context context, ResultHandler resultHandler, int []newdate){
        this.context = context;
        handler = resultHandler;
        // The array reference is stored as passed, so later changes by the caller show up here
        // too.
        initDate=newdate;
        initDialog();
    }

    public interface ResultHandler {
        void handle(String dateTime);
    }

    private void initDialog() {
        // Built only on the first call, and initDialog is called only from the constructor, so
        // each instance has a single dialog.
        if (teneditDialog == null) {
            teneditDialog = new Dialog(context, R.style.mytensoundedit_dialog);
            teneditDialog.setCancelable(false);// 设置点击屏幕Dialog不消失
            teneditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            teneditDialog.setContentView(R.layout.ten_sound_edit);
            Window window = teneditDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.mytensoundedit_dialog);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics d = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(d);
            WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            p.width = d.widthPixels;
            window.setAttributes(p);
        }
        initView();
    }

    /**
     *初始化view
     */
    private void initView() {
        // The seek bar is looked up and given this listener only once per instance. The buttons
        // are looked up again each time initView runs.
        if (mseekBar_tensoundg1 == null) {
            mseekBar_tensoundg1 = (SeekBar) teneditDialog.findViewById(R.id.seekBar__tsg1);
            mseekBar_tensoundg1.setOnSeekBarChangeListener(this);
        }

        mtensound_ok =(TextView) teneditDialog.findViewById(R.id.tensound_ok);
        mtensound_ok.setOnClickListener(this);
        mtensound_cancle =(TextView) teneditDialog.findViewById(R.id.tensound_cancle);
        mtensound_cancle.setOnClickListener(this);
        teneditDialog.show();
    }
    public void initDate(TimePicker timePicker)
    {

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tensound_ok:
                // With no dateTime set, OK simply closes the dialog without calling the handler.
                if (dateTime == null) {
                    teneditDialog.dismiss();
                } else {
                    handler.handle(dateTime);
                    teneditDialog.dismiss();
                }
                break;
            case R.id.tensound_cancle:
                // Cancel dismisses first and then behaves like OK: a non-null dateTime is still
                // passed to the handler.
                teneditDialog.dismiss();
                if (dateTime == null) {
                    teneditDialog.dismiss();
                } else {
                    handler.handle(dateTime);
                    teneditDialog.dismiss();
                }
                break;
        }
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId())
        {
         // The only seek bar case takes no action, so moving the bar changes nothing until
         // onseekProgressTouch is applied.
         case R.id.seekBar__tsg1:
           break;

        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
    private void onseekProgressTouch(SeekBar seekBar,TextView txt)
    {
        // Progress is snapped down to its band of ten. For example, 37 becomes 30 and shows "3级".
        // The top band, 90 and above, snaps to 100 rather than 90 and shows "9级".
        int progress1=seekBar.getProgress(); //获取当前进度
        if(progress1<10){
            seekBar.setProgress(0);
            txt.setText("0级");
        }else if(progress1>=10&&progress1<20){
            seekBar.setProgress(10);
            txt.setText("1级");
        }else if(progress1>=20&&progress1<30){
            seekBar.setProgress(20);
            txt.setText("2级");
        }else if(progress1>=30&&progress1<40){
            seekBar.setProgress(30);
            txt.setText("3级");
        }else if(progress1>=40&&progress1<50){
            seekBar.setProgress(40);
            txt.setText("4级");
        }else if(progress1>=50&&progress1<60){
            seekBar.setProgress(50);
            txt.setText("5级");
        }else if(progress1>=60&&progress1<70){
            seekBar.setProgress(60);
            txt.setText("6级");
        }else if(progress1>=70&&progress1<80){
            seekBar.setProgress(70);
            txt.setText("7级");
        }else if(progress1>=80&&progress1<90){
            seekBar.setProgress(80);
            txt.setText("8级");
        }else if(progress1>=90){
            seekBar.setProgress(100);
            txt.setText("9级");
        }
    }
}

/*
 * Opens a full-width, non-cancelable dialog at the bottom of the screen as soon as the object is
 * built. The dialog holds a number picker limited to 1–72 and starts at initNum. OK passes the
 * picked value to ResultHandler.handle and closes the dialog. Cancel closes it without calling the
 * handler.
 */
package com.example.de.myapplication;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

public class MyNumPicker implements NumberPicker.OnValueChangeListener {
    private Context context;
    private ResultHandler handler;
    private Dialog numPickerDialog;
    private NumberPicker mnumberpicker;
    private TextView mnumberpicker_ok;
    private TextView mnumberpicker_cancle;
    private  int dataNum;
    private int initNum;

    /**
     * 构造函数
     * @param context
     * @param resultHandler
     */
    public MyNumPicker(Context context, ResultHandler resultHandler,int initNum){
        // The fields must be set before initDialog, because building the views reads initNum and
        // the OK listener uses handler.
        this.context = context;
        handler = resultHandler;
        this.initNum=initNum;
        initDialog();
    }
    private void initDialog() {
        // initDialog runs only from the constructor, so each instance builds its dialog exactly
        // once.
        if (numPickerDialog == null) {
            numPickerDialog = new Dialog(context, R.style.mynumpicker_dialog);
            numPickerDialog.setCancelable(false);// 设置点击屏幕Dialog不消失
            numPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            numPickerDialog.setContentView(R.layout.dialog_numberpicker);
            Window window = numPickerDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mynumpicker_dialog);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics d = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(d);
            WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
            // The width is set to the display's full pixel width, so the bottom-aligned dialog
            // spans the screen.
            p.width = d.widthPixels;
            window.setAttributes(p);
        }
        initView();
    }
    public interface ResultHandler {
        void handle(int time);
    }
    /**
     * 初始化控件
     */
    private void initView() {
        mnumberpicker = (NumberPicker)numPickerDialog.findViewById(R.id.numberpicker);
        mnumberpicker_ok = (TextView) numPickerDialog.findViewById(R.id.numberpicker_ok);
        mnumberpicker_cancle = (TextView) numPickerDialog.findViewById(R.id.numberpicker_cancle);
         // 设置最小值，最大值
        mnumberpicker.setMinValue(1);
        mnumberpicker.setMaxValue(72);
        mnumberpicker.setValue(initNum);
        // 取消选择
        mnumberpicker_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numPickerDialog.dismiss();

            }
        });
        // 确定选择的数值
        mnumberpicker_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The value is read only when OK is clicked, never from onValueChange, so scrolling
               // alone reports nothing.
               dataNum=mnumberpicker.getValue();
                handler.handle(dataNum);
                numPickerDialog.dismiss();
            }
        });
        // Showing the dialog from initView means it appears as soon as the constructor returns.
        numPickerDialog.show();
        initDate();
    }

    public void initDate()
    {

    }
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

    }
}

/*
 * Counts down on a button after a verification code is requested. While running, each tick keeps
 * the button unclickable and shows the remaining seconds. Finishing or calling stopCountDownTimer
 * restores the label and clickability.
 */
package com.daltedor.sdg2c.utils;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码的计时器
 */

public class TimeCount extends CountDownTimer {
    private Button view;//计时显示的Button

    public TimeCount(long millisInFuture, long countDownInterval, Button btn) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.view = btn;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onFinish() {//计时完毕时触发
        view.setText("获取验证码");
        view.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {//计时过程显示
        view.setClickable(false);
        // Integer division truncates, so 59,999 ms left shows 59.
        view.setText("重新发送(" + millisUntilFinished / 1000 + ")");

    }

    public void stopCountDownTimer(TimeCount time) {
        // Cancels the timer passed in, but resets this instance's button.
        time.cancel();
        view.setText("获取验证码");
        view.setClickable(true);
    }
}

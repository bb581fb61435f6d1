/*
 * Shows a countdown of seconds as mm:ss inside a localized message, with the time drawn larger.
 * setPassTime posts a RemainTime runnable on the view. Each second the runnable decrements its
 * deadline, redraws through setRemainTimeText and reposts itself only while enable is true and it
 * is still the current run, so a replaced or stopped ticker dies on its next tick. Once the time
 * goes below zero, setRemainTimeText shows a zero time, fires the callback once and turns enable
 * off.
 */
package com.lcodecore.extextview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import com.dordetia.myflight.R;
import com.dordetia.myflight.Utils.LocaleManger;

public class RemainTimeOutTextView extends AppCompatTextView {

    private String text;
    private RemainTime run;
    /**
     * Set once in the constructor when the language is exactly "tc" or contains "sc"; it widens
     * the large-text span and picks the 分 separator at timeout.
     */
    private boolean isSCorTC;
    private boolean enable;
    private RemainTimeCallback callback;
    private boolean needChanged = false;

    public interface RemainTimeCallback{
        void onTimeOut();
    }

    /**
     * Switches to the alternate message and keeps the colon separator when the countdown runs out.
     */
    public void setOtherText() {
        needChanged = true;
        text = getResources().getString(R.string.smart_parking_will_be_expire_in_new);
    }

    public void setCallback(RemainTimeCallback callback) {
        this.callback = callback;
    }

    public RemainTimeOutTextView(Context context) {
        this(context, null);
    }

    public RemainTimeOutTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RemainTimeOutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        text = getResources().getString(R.string.smart_parking_will_be_expire_in);
        String choose = LocaleManger.getCurrentLanguage(getContext(), 0);
        if ((choose.equals("tc") || (choose.contains("sc")))) {
            this.isSCorTC = true;
        }
    }

    /**
     * passTime is in seconds. Any previous ticker is removed first so only one runs; the full
     * value is shown at once, and the first decrement comes a second later.
     */
    public void setPassTime(long passTime, boolean enable) {
        this.enable = enable;
        if (enable) {
            if (run != null){
                removeCallbacks(run);
            }
            run = new RemainTime(passTime);
            setRemainTimeText(passTime);
            postDelayed(run, 1000);
        } else {
            if (run != null){
                removeCallbacks(run);
            }
        }
    }

    /**
     * Unlike stop, pausing keeps run, so getRemainTime still reports the last value instead of -1.
     */
    public void pauseRecord(){
        enable = false;
        if (run != null){
            removeCallbacks(run);
        }
    }

    public void stop(){
        enable = false;
        if (run != null){
            removeCallbacks(run);
            run = null;
        }
    }

    private void setRemainTimeText(long time) {
        SpannableStringBuilder span = new SpannableStringBuilder();

        String remainTime;
        StringBuilder remailTimeText = new StringBuilder();
        // For example, 125 seconds gives 02:05, 754 gives 12:34 and 6000 gives 100:00, since
        // minutes of ten or more are not padded.
        long minute = time / 60;
        long second = time % 60;
        // A time of 0 still shows 00:00 in this branch; the timeout branch and the callback fire
        // on the next tick, at -1.
        if (time >= 0 && enable) {
            if (minute == 0) {
                remailTimeText.append("00");
            } else if (minute >= 10) {
                remailTimeText.append(String.valueOf(minute));
            } else {
                remailTimeText.append("0").append(minute);
            }

            remailTimeText.append(":");

            if (second == 0) {
                remailTimeText.append("00");
            } else if (second >= 10) {
                remailTimeText.append(String.valueOf(second));
            } else {
                remailTimeText.append("0").append(second);
            }
            remainTime = remailTimeText.toString();

            String message = String.format(this.text, remailTimeText);
            span.append(message);
            // The spans rely on the formatted message containing the time text, so that start
            // points at it.
            int start = message.indexOf(remainTime);
            span.setSpan(new AbsoluteSizeSpan(14, true), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isSCorTC) {
                // For sc and tc the large span runs one character past the time text, and the
                // remaining text goes back to 14sp.
                span.setSpan(new AbsoluteSizeSpan(18, true), start, start + remailTimeText.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(14, true), start + remailTimeText.length() + 1, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                span.setSpan(new AbsoluteSizeSpan(14, true), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(18, true), start, start + remailTimeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            remailTimeText.append("00");
            // The zero time reads 00分00 only for sc or tc before setOtherText is called; otherwise
            // it reads 00:00.
            remailTimeText.append(isSCorTC&&needChanged==false? "分"
                                          :":");
            remailTimeText.append("00");
            remainTime = remailTimeText.toString();
            String message = String.format(this.text, remailTimeText);
            span.append(message);
            int start = message.indexOf(remainTime);
            span.setSpan(new AbsoluteSizeSpan(14, true), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (isSCorTC) {
                span.setSpan(new AbsoluteSizeSpan(18, true), start, start + remailTimeText.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(14, true), start + remailTimeText.length() + 1, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                span.setSpan(new AbsoluteSizeSpan(14, true), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new AbsoluteSizeSpan(18, true), start, start + remailTimeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Clearing enable here makes the callback fire only once and stops the runnable from
            // reposting.
            if (enable){
                enable = false;
                if (callback != null){
                    callback.onTimeOut();
                }
                removeCallbacks(run);
            }
        }
        this.setText(span);
    }

    /**
     * Returns the remaining seconds of the current ticker, or -1 after stop or before any enabled
     * setPassTime call.
     */
    public long getRemainTime(){
        return run != null ? run.getDeadline() : -1l;
    }


    private class RemainTime implements Runnable {


        long deadline;

        public long getDeadline() {
            return deadline;
        }

        public RemainTime(long deadline) {
            this.deadline = deadline;
        }

        @Override
        public void run() {
            deadline = deadline - 1;
            setRemainTimeText(deadline);
            // The run == this check lets a superseded RemainTime stop after one last tick instead
            // of running alongside the new one.
            if (enable && run == this) {
                postDelayed(this, 1000L);
            }
        }
    }



}

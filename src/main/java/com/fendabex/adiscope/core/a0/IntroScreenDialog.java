/*
 * DialogFragment that shows a title and a countdown for the number of seconds it was given, with a
 * skip button. newInstance packs title, seconds and log params into arguments and makes the dialog
 * non-cancelable, and onCreate reads them back. onViewCreated logs an impression, styles the
 * window, binds the views and then starts the timer. When the timer finishes it calls onTimeout,
 * and a tap on skip calls onSkip; the dialog dismisses itself after either one.
 */
package com.fendabex.adiscope.core.a0;

import android.app.DialogFragment;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fendabex.adiscope.core.analytics.ReportLogQueue;
import com.fendabex.adiscope.util.ResId;

public class IntroScreenDialog extends DialogFragment {
    private IntroScreenListener listener;
    /**
     * Last adjusted tick value in milliseconds, written by onTick.
     */
    private long remainingMillis;
    private int seconds;
    private Bundle params;
    private String title;
    private CountDownTimer timer;
    private TextView timerView;
    private TextView titleView;
    private TextView skipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are always present when created through newInstance; "time" is in seconds.
        seconds = getArguments().getInt("time");
        title = getArguments().getString("title");
        params = getArguments().getBundle("params");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(ResId.getLayoutId(getActivity(), "nps_intro_screen_dialog"), container, false);
    }


    /**
     * Cancelling stops pending ticks and onFinish, so no listener call or dismiss happens after
     * destruction; this relies on onViewCreated having created the timer.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        timer = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so returning to portrait reapplies the width.
        adjustWidth();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ReportLogQueue.getInstance().logEvent("riIntroScreenImp", params);
        configureWindow();
        // bindViews must run before the timer starts because onTick writes to timerView.
        bindViews();
        createTimer(seconds * 1000L);
        timer.start();
    }

    private void configureWindow() {
        Window window = getDialog().getWindow();
        // A transparent window background lets the layout define the visible shape, while
        // dimAmount 0.8 with FLAG_DIM_BEHIND darkens the screen behind it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.8f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
    }

    private void adjustWidth() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait only: for example, a width of 1080 px gives (int)(1080 * 0.9) = 972 px,
            // while landscape keeps the default dialog width.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = width;
            getDialog().getWindow().setAttributes(params);
        }
    }

    public static IntroScreenDialog newInstance(String title, int seconds, Bundle params) {
        IntroScreenDialog fragment = new IntroScreenDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putInt("time", seconds);
        args.putBundle("params", params);
        // Non-cancelable, so the back key and outside taps do not close it; only the timeout or
        // skip path dismisses it.
        fragment.setCancelable(false);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(IntroScreenListener listener) {
        this.listener = listener;
    }

    private void createTimer(long millisInFuture) {
        // Ticks once per 1000 ms; millisInFuture is the seconds argument times 1000.
        timer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onFinish() {
                if (listener != null) {
                    // The listener runs before dismissal, so it still sees the dialog attached.
                    listener.onTimeout();
                }
                // The countdown may end after the host saved its state, in the background.
                dismissAllowingStateLoss();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 1000 before the integer division makes the label round up: 2999 ms left
                // becomes 3999 and shows "3" rather than "2".
                remainingMillis = millisUntilFinished += 1000;
                timerView.setText(String.valueOf((int) remainingMillis / 1000));
            }
        };
    }

    private void bindViews() {
        View rootView = getView();
        timerView = (TextView) rootView.findViewById(ResId.getId(getActivity(), "tv_timer_count"));
        titleView = (TextView) rootView.findViewById(ResId.getId(getActivity(), "tv_title"));
        skipView = (TextView) rootView.findViewById(ResId.getId(getActivity(), "tv_skip"));

        // Shows the full number of seconds right away, before the first tick.
        timerView.setText(String.valueOf(seconds));
        titleView.setText(title);

        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSkip();
                }
                // Plain dismiss here, unlike the timeout path, because a click only happens while
                // the dialog is in the foreground.
                dismiss();
            }
        });
    }

    /**
     * Exactly one of these fires for each dialog that is shown, just before it dismisses itself.
     */
    public interface IntroScreenListener {
        void onTimeout();

        void onSkip();
    }
}

/*
 * Offers three choices when resuming playback: continue, play from the beginning, or exit. A
 * progress bar shows seekTo out of duration. Each button dismisses the dialog and then calls the
 * matching OnTimeDialog method. A focus change on any button restarts a 30-second timeout, and
 * when it expires cancel() closes the dialog. This class sets no cancel listener, so a timeout or
 * back press calls no callback.
 */
package israel14.androidradio.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import israel14.androidradio.R;

public class TimeDialog extends Dialog {
    /**
     * Idle time in milliseconds (30 seconds) before the dialog cancels itself.
     */
    private static final long TIME_TO_CANCEL = 30000;
    /**
     * duration and seekTo become the progress bar's max and progress, so they must use the same
     * unit.
     */
    private final int duration,seekTo;
    OnTimeDialog onTimeDialog;
    int curPos=0;
    /**
     * Exceptions from cancel are dropped, so the delayed post cannot crash the main thread.
     */
    Runnable cancelDialog = () -> {
        try {
            cancel();
        }catch (Exception e) {}
    };
    private Handler handler;
    public TimeDialog(Context context, OnTimeDialog onTimeDialog, int duration, int seekTo) {
        super(context);
        this.onTimeDialog = onTimeDialog;
        this.duration = duration;
        this.seekTo = seekTo;
        initViews();
    }

    private void initViews() {
        curPos=0;
        setTitle("");

        setContentView(R.layout.time_popup);
        View continueButton = findViewById(R.id.continue_watch);
        View playFromBeginButton = findViewById(R.id.play_from_begin);
        View cancelButton = findViewById(R.id.cancel_btn);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        // Example: a duration of 3600 and a seekTo of 900 fill a quarter of the bar.
        progressBar.setMax(duration);
        progressBar.setProgress(seekTo);
        continueButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                closeDialogIfInactive();
        });
        playFromBeginButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                closeDialogIfInactive();
        });
        cancelButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                closeDialogIfInactive();
        });
        // The callback still runs if dismiss throws, because the exception is caught first.
        continueButton.setOnClickListener(v -> {
            try {
                dismiss();
            }catch (Exception e) {}
            if (onTimeDialog != null)
                onTimeDialog.continuePlay();

        });
        playFromBeginButton.setOnClickListener(v -> {
            try {
                dismiss();
            }catch (Exception e) {}
            if (onTimeDialog != null)
                onTimeDialog.playFromBegin();
        });
        cancelButton.setOnClickListener(v -> {
            try {
                dismiss();
            }catch (Exception e) {}
            if (onTimeDialog != null)
                onTimeDialog.exitFromPlayer();

        });

        setCancelable(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    // Restarts the timeout after which the dialog cancels itself
    private void closeDialogIfInactive(){
        if (handler != null){
            handler.removeCallbacks(cancelDialog);
            handler = null;
        }
        // The timeout starts only when a button gains focus, and it runs on the main looper.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(cancelDialog,TIME_TO_CANCEL);
    }

    /**
     * Exactly one of these methods is called per button press, after the dialog is dismissed.
     */
    public interface OnTimeDialog{
        void continuePlay();
        void exitFromPlayer();
        void playFromBegin();
    }

}

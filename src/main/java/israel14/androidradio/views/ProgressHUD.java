package israel14.androidradio.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One app-wide progress dialog: a spinner over the current screen. Each show() is matched by one
 * hideD(); the dialog goes away when the last user hides it. Both run on the main thread.
 */
public class ProgressHUD extends Dialog {

    private static ProgressHUD current;
    private static int count;

    /** The context it was shown over (getContext() returns a themed wrapper of it). */
    private final Context shownOver;

    private ProgressHUD(Context context) {
        super(context);
        shownOver = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the spinner over context (an Activity). A spinner already showing over the same
     * context is kept and only counted again.
     */
    public static ProgressHUD show(Context context) {
        if (current != null && current.isShowing() && current.shownOver == context) {
            count++;
            return current;
        }
        dismissCurrent();
        current = new ProgressHUD(context);
        count = 1;
        current.show();
        return current;
    }

    /**
     * Undoes one show(); the spinner is dismissed when no show() is left.
     */
    public static void hideD() {
        count--;
        if (count <= 0) {
            dismissCurrent();
        }
    }

    private static void dismissCurrent() {
        if (current != null) {
            Activity owner = current.getOwnerActivity();
            // A dialog whose activity is already destroyed has no window left to remove.
            if (current.isShowing() && (owner == null || !owner.isDestroyed())) {
                current.dismiss();
            }
        }
        current = null;
        count = 0;
    }
}

package israel14.androidradio.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports presses of the Home key, which the system announces by closing the system dialogs with
 * the reason "homekey" (a long press: "recentapps").
 */
public class HomeWatcher {

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private final IntentFilter filter;
    private final InnerReceiver receiver = new InnerReceiver();
    private OnHomePressedListener listener;

    public HomeWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        context.registerReceiver(receiver, filter);
    }

    /**
     * Stops listening; only after startWatch.
     */
    public void stopWatch() {
        context.unregisterReceiver(receiver);
    }

    private class InnerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                return;
            }
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (reason == null || listener == null) {
                return;
            }
            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                listener.onHomePressed();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                listener.onHomeLongPressed();
            }
        }
    }
}

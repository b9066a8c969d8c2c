package israel14.androidradio.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service for "continue watching" positions.
 */
public class ContinueService extends Service {

    private static ContinueService instance;

    public static void cancel() {
        if (instance != null) {
            instance.stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

package israel14.androidradio.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import israel14.androidradio.server.ServerApi;

/**
 * Background service for "continue watching" positions: saves where the user stopped a VOD item
 * (ServerApi.Reminder.setVodTime) after the player that asked for it has closed, and stops once
 * the server has answered every save.
 */
public class ContinueService extends Service {

    private static final String EXTRA_VOD_ID = "vodid";
    private static final String EXTRA_POSITION = "position";

    /**
     * Has the service save the position, in seconds, of the signed-in user's VOD item.
     */
    public static void save(Context context, String vodId, int position) {
        Intent intent = new Intent(context, ContinueService.class);
        intent.putExtra(EXTRA_VOD_ID, vodId);
        intent.putExtra(EXTRA_POSITION, position);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String sid = getSharedPreferences("logindetails", MODE_PRIVATE).getString("sid", "");
        ServerApi.Reminder.setVodTime(this, sid, intent.getStringExtra(EXTRA_VOD_ID),
                String.valueOf(intent.getIntExtra(EXTRA_POSITION, 0)), responseData -> stopSelf(startId));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

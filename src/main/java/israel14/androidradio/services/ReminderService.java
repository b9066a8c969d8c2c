package israel14.androidradio.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import israel14.androidradio.models.ReminderObject;

/**
 * Keeps the user's program reminders in memory and announces those about to start.
 */
public class ReminderService extends Service {

    private static ReminderService instance;
    // One list instance for the app's life: ReminderFragment's adapter keeps it, so deleteItem
    // changes it in place.
    private static final List<ReminderObject> items = new ArrayList<>();

    public static List<ReminderObject> getItems() {
        return items;
    }

    public static void deleteItem(String channel, long rdatetime) {
        Iterator<ReminderObject> iterator = items.iterator();
        while (iterator.hasNext()) {
            ReminderObject reminderObject = iterator.next();
            if (String.valueOf(reminderObject.channel).equals(channel) && reminderObject.rdatetime == rdatetime) {
                iterator.remove();
            }
        }
    }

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

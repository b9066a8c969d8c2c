package israel14.androidradio.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import israel14.androidradio.models.ReminderObject;
import israel14.androidradio.server.ServerApi;

/**
 * Keeps the user's program reminders in memory and announces those about to start.
 * Each start loads the reminders from the server again; from then on, every CHECK_EVERY the
 * reminders whose programme starts within ANNOUNCE_BEFORE (or has started) are posted as one
 * List&lt;ReminderObject&gt; on the default EventBus, on the main thread, until they are deleted.
 */
public class ReminderService extends Service {

    private static final long ANNOUNCE_BEFORE = 60 * 1000;
    private static final long CHECK_EVERY = 30 * 1000;

    // One list instance for the app's life: ReminderFragment's adapter keeps it, so deleteItem
    // changes it in place.
    private static final List<ReminderObject> items = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable check = this::announceDue;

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

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        loadReminders();
        return START_STICKY;
    }

    /**
     * GET user/reminders: {"result": [reminder, ...]} replaces the kept list, whose channels are
     * then fetched; an answer in another shape keeps the list as it was.
     */
    private void loadReminders() {
        String sid = getSharedPreferences("logindetails", MODE_PRIVATE).getString("sid", "");
        ServerApi.Reminder.getReminders(this, sid, result -> {
            List<ReminderObject> reminders;
            try {
                reminders = new Gson().fromJson(new JSONObject(result).getJSONArray("result").toString(),
                        new TypeToken<List<ReminderObject>>() {
                        }.getType());
            } catch (JSONException | JsonParseException e) {
                e.printStackTrace();
                return;
            }
            items.clear();
            items.addAll(reminders);
            loadChannels(sid, reminders);
            announceDue();
        });
    }

    /**
     * Fills each reminder's channelObject, which the reminder list and dialog show.
     */
    private void loadChannels(String sid, List<ReminderObject> reminders) {
        List<String> channelIds = new ArrayList<>();
        for (ReminderObject reminderObject : reminders) {
            channelIds.add(String.valueOf(reminderObject.channel));
        }
        ServerApi.General.getChannelsInfo(this, sid, channelIds, channels -> {
            for (int i = 0; i < channels.size() && i < reminders.size(); i++) {
                reminders.get(i).channelObject = channels.get(i).result;
            }
        });
    }

    private void announceDue() {
        handler.removeCallbacks(check);
        List<ReminderObject> due = new ArrayList<>();
        for (ReminderObject reminderObject : items) {
            if (reminderObject.rdatetime * 1000 - ANNOUNCE_BEFORE <= System.currentTimeMillis()) {
                due.add(reminderObject);
            }
        }
        if (!due.isEmpty()) {
            EventBus.getDefault().post(due);
        }
        handler.postDelayed(check, CHECK_EVERY);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

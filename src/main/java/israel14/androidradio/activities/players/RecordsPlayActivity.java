package israel14.androidradio.activities.players;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.record.LoadRecordListFragment;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.utils.Constant;

/**
 * Recording player for the programme of LoadRecordListFragment.LoadScheduleRecordsList whose
 * start is rdatetime; D-pad up and down move to the entry before or after it in that list.
 */
public class RecordsPlayActivity extends VodPlayerActivity {

    public static boolean flag_delete;
    public static String rdatetime;
    public static String show_pic;
    public static String rating_record;
    public static boolean isSearch;

    /**
     * The programme playing and its index in the play list; kept here, since the statics already
     * name the next programme when this player saves its position on leaving.
     */
    private SetgetLoadScheduleRecord record;
    private int index;
    private String sid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<SetgetLoadScheduleRecord> list = LoadRecordListFragment.LoadScheduleRecordsList;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getRdatetime().equals(rdatetime)) {
                index = i;
            }
        }
        record = list.get(index);
        String day = Constant.getUnixDate(this, record.getRdatetime());
        setTitles(AllChannelsFragment.channel_name + " | " + day + " " + record.getTime(), record.getName(this));
        sid = getSharedPreferences("logindetails", MODE_PRIVATE).getString("sid", "");
        ServerApi.Reminder.getRecordTime(this, sid, record.getChannel(), record.getRdatetime(), saved ->
                ServerApi.General.loadScheduleSingleVideo(this, sid, record.getChannel(), day, record.getTime(),
                        Constant.getDeviceUUID(this), response -> play(response, position(saved))));
    }

    /**
     * The seconds of user/position/schedule's {"position": ...}; 0 (play from the start) for any
     * other answer.
     */
    private static int position(String saved) {
        try {
            return new JSONObject(saved).optInt("position");
        } catch (JSONException e) {
            return 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && playOther(index - 1))
            return true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && playOther(index + 1))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Plays the play list's entry at that index in a new player in place of this one, which saves
     * where the user left as it stops; false past either end of the list.
     */
    private boolean playOther(int other) {
        ArrayList<SetgetLoadScheduleRecord> list = LoadRecordListFragment.LoadScheduleRecordsList;
        if (other < 0 || other >= list.size())
            return false;
        SetgetLoadScheduleRecord next = list.get(other);
        rdatetime = next.getRdatetime();
        show_pic = next.getShowpic();
        rating_record = next.getStar();
        startActivity(new Intent(this, RecordsPlayActivity.class));
        finish();
        return true;
    }

    /**
     * The position of a recording belongs to its channel and start (user/position/schedule), not to
     * a VOD item.
     */
    @Override
    void savePosition(int position) {
        ServerApi.Reminder.setRecordTime(this, sid, record.getChannel(), record.getRdatetime(), String.valueOf(position), response -> {
        });
    }
}

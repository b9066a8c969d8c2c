package israel14.androidradio.activities.players;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import israel14.androidradio.R;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.ReminderObject;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.LoadVideoRequest;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.views.ReminderDialog;

/**
 * Live TV / radio player; started with the "CHANNEL_ID", "MAIN_CH_ID" and "CH_ICON" extras.
 * D-pad up and down change to the previous and next channel of Constant.ALL_CHANNELS. A reminder
 * that falls due while it plays shows its dialog here, as on the menu screens.
 */
public class LiveChannelsPlayActivity extends AppCompatActivity {

    // Id of the channel played last; NewLiveFragment reselects it and then clears it.
    public static String channelId;

    private VideoView videoView;
    private ImageView channelLogo;
    private ReminderDialog remindDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_live_channels_play);
        videoView = findViewById(R.id.live_video_view);
        channelLogo = findViewById(R.id.live_channel_logo);

        play(getIntent().getStringExtra("CHANNEL_ID"), getIntent().getStringExtra("CH_ICON"));
    }

    /**
     * Shows the channel's logo and asks chls.php for its stream; an answer without "url" (or a
     * network error) leaves the video view as it is.
     */
    private void play(String id, String icon) {
        channelId = id;
        ImageCacheUtil.with(this).load(icon).into(channelLogo);

        LoadVideoRequest loadVideoRequest = new LoadVideoRequest();
        loadVideoRequest.sid = getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("sid", "");
        loadVideoRequest.id = id;
        ServerApi.General.loadVideo(this, loadVideoRequest, result -> {
            // After a quick change of channel only the answer for the current one is played.
            if (isFinishing() || !id.equals(channelId)) return;
            try {
                videoView.setVideoPath(new JSONObject(result).getString("url"));
                videoView.start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    /**
     * As BaseActivity, with the channel playing: "go to the channel" switches only to another
     * channel, and this player closes once the dialog has opened it.
     */
    @Subscribe
    public void onEvent(List<ReminderObject> timeTicks) {
        if (remindDialog == null || !remindDialog.isShowing()) {
            remindDialog = new ReminderDialog(this);
            remindDialog.setAdditionalOpeningListener(this::finish);
            remindDialog.setData(channelId, timeTicks);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && zap(1))
            return true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && zap(-1))
            return true;
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Plays the channel step places after the current one in Constant.ALL_CHANNELS, wrapping at
     * either end. False when the current channel is not in that list (a radio station).
     */
    private boolean zap(int step) {
        int index = -1;
        for (int i = 0; i < Constant.ALL_CHANNELS.size(); i++) {
            if (Constant.ALL_CHANNELS.get(i).getSub_channelsid().equals(channelId))
                index = i;
        }
        if (index < 0)
            return false;
        int size = Constant.ALL_CHANNELS.size();
        SetgetSubchannels next = Constant.ALL_CHANNELS.get((index + step + size) % size);
        AllChannelsFragment.channel_id = next.getSub_channelsid();
        videoView.stopPlayback();
        play(next.getSub_channelsid(), next.getImage());
        return true;
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}

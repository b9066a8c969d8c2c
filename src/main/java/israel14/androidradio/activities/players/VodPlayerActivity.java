package israel14.androidradio.activities.players;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import israel14.androidradio.R;
import israel14.androidradio.views.TimeDialog;

/**
 * Common part of the movie, episode and recording players: plays the stream address the server
 * answered in a VideoView, offers to continue from the saved position, and saves the position on
 * leaving.
 */
abstract class VodPlayerActivity extends AppCompatActivity implements TimeDialog.OnTimeDialog {

    VideoView videoView;
    /**
     * Where the user stopped before, in seconds; 0 plays from the beginning without asking.
     */
    private int savedPosition;
    /**
     * Set once playback starts; leaving before that (e.g. "exit" in the TimeDialog) keeps the
     * saved position as it was.
     */
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player);
        videoView = findViewById(R.id.vod_video_view);
    }

    void setTitles(String heading, String title) {
        ((TextView) findViewById(R.id.vod_player_heading)).setText(heading);
        ((TextView) findViewById(R.id.vod_player_title)).setText(title);
    }

    /**
     * Plays the "url" of the server's answer. Any other answer tells the user and closes the
     * player.
     */
    void play(String response, int savedPosition) {
        String url;
        try {
            url = new JSONObject(response).getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.vod_stream_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        this.savedPosition = savedPosition;
        videoView.setOnPreparedListener(mp -> {
            if (this.savedPosition > 0) {
                TimeDialog offer = new TimeDialog(this, this, videoView.getDuration() / 1000, this.savedPosition);
                // Closed without a choice (Back, or its own timeout), the offer leaves as its Cancel button does.
                offer.setOnCancelListener(dialog -> exitFromPlayer());
                offer.show();
            } else {
                start();
            }
        });
        videoView.setVideoPath(url);
    }

    private void start() {
        started = true;
        videoView.start();
    }

    @Override
    public void continuePlay() {
        videoView.seekTo(savedPosition * 1000);
        start();
    }

    @Override
    public void playFromBegin() {
        start();
    }

    @Override
    public void exitFromPlayer() {
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (started) {
            savePosition(videoView.getCurrentPosition() / 1000);
        }
    }

    /**
     * Saves where the user left, in seconds.
     */
    abstract void savePosition(int position);
}

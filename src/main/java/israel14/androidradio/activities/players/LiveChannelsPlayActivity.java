package israel14.androidradio.activities.players;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Live TV / radio player; started with the "CHANNEL_ID", "MAIN_CH_ID" and "CH_ICON" extras.
 */
public class LiveChannelsPlayActivity extends AppCompatActivity {

    // Id of the channel played last; NewLiveFragment reselects it and then clears it.
    public static String channelId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

package israel14.androidradio.activities.players;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Recording player for LoadRecordListFragment.LoadScheduleRecordsList and the static fields.
 */
public class RecordsPlayActivity extends AppCompatActivity {

    public static boolean flag_delete;
    public static String rdatetime;
    public static String show_pic;
    public static String rating_record;
    public static boolean isSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

/*
 * Shows a full-screen popup for one or more due reminders, one page at a time, with a countdown to
 * each show's start. setData stores the list and loads the first page; it shows the dialog itself,
 * once the channel info has been fetched or read from the reminder's cache. arrowPress pages
 * through the list, and updateUI fills the views for the page on screen. Every exit deletes all
 * listed reminders, both through ReminderService and on the server. Confirm can also open the
 * shown channel in the live player. Any focus change or arrow press restarts a 30-second timeout
 * that cancels the dialog.
 */
package israel14.androidradio.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.ChannelObject;
import israel14.androidradio.models.ReminderObject;
import israel14.androidradio.models.response.ChannelResponse;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ReminderDialog extends Dialog {
    /**
     * Idle time in milliseconds (30 seconds) before the dialog cancels itself, and so deletes
     * every listed reminder.
     */
    private static final long TIME_TO_CANCEL = 30000;
    private ImageView channelImage,alarmIcon;
    private TextView channelName,timeText,durationTime,descriptionText,recordName,notifOf;
    private String sid ;
    private View leftArrow,rightArrow;
    /**
     * Index into reminderObjectList of the page on screen. It starts at 0, and arrowPress moves
     * it.
     */
    int curPos = 0;
    private ChannelObject currentChannel;
    /**
     * Id of the channel already playing. The default empty string means no channel is playing.
     */
    String playingChannelId = "";
    private OnReminderClickListener openingListener;
    private CountDownTimer timer;
    /**
     * Calls cancel() rather than dismiss() so that the cancel listener runs and deletes the
     * reminders. Any exception from cancel is dropped, so the delayed post cannot crash the main
     * thread.
     */
    Runnable cancelDialog = () -> {
        try {
            cancel();
        }catch (Exception e){ }
    };
    private Handler handler;
    /**
     * "HH" is the 24-hour clock, so 14:05 shows as 14:05.
     */
    private final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
    /**
     * Each exit path replaces this list with a new one instead of clearing it. The list handed to
     * setData is therefore never emptied, though its reminders get their channelObject filled.
     */
    List<ReminderObject> reminderObjectList = new ArrayList<>();
    private SettingManager settings;

    public ReminderDialog(Context context) {
        super(context);
        settings = new SettingManager(getContext());
        initViews();
    }

    private void initViews() {
        curPos = 0;
        setTitle("");

        setContentView(R.layout.reminder_popup);
        View confirmButton = findViewById(R.id.switch_channel);
        View cancelButton = findViewById(R.id.cancel_btn);
        // Session id for the ServerApi calls, read from the "logindetails" preferences. It is
        // empty when none is stored.
        sid = getContext().getApplicationContext().getSharedPreferences("logindetails", Context.MODE_PRIVATE).getString("sid","");
        channelImage = findViewById(R.id.channel_image);
        alarmIcon = findViewById(R.id.alarm_icon);
        descriptionText = findViewById(R.id.description_text);
        recordName = findViewById(R.id.record_name);
        channelName = findViewById(R.id.channel_name);
        timeText = findViewById(R.id.time_text);
        durationTime = findViewById(R.id.duration_time);
        notifOf = findViewById(R.id.notif_of);
        // The switch button starts with focus, so pressing OK at once accepts the reminder.
        confirmButton.requestFocus();
        leftArrow = findViewById(R.id.left_arrow);
        rightArrow = findViewById(R.id.right_arrow);
        // Pressing down from either arrow moves focus to the switch button.
        leftArrow.setNextFocusDownId(R.id.switch_channel);
        rightArrow.setNextFocusDownId(R.id.switch_channel);
        // All four focus listeners restart the idle timeout, so moving focus counts as activity.
        confirmButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                closeDialogIfInactive();
        });
        cancelButton.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                closeDialogIfInactive();
        });
        leftArrow.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                closeDialogIfInactive();
        });
        rightArrow.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus)
                closeDialogIfInactive();
        });
        // Runs on back press and on timeout, which both go through cancel(). It does not run for
        // the buttons, which call dismiss(). Each listed reminder is deleted locally and on the
        // server, and the server reply is ignored.
        this.setOnCancelListener(dialog -> {
            for (ReminderObject reminderObject : reminderObjectList) {
                ReminderService.deleteItem(String.valueOf(reminderObject.channel),reminderObject.rdatetime);
                ServerApi.Reminder.deleteReminder(getContext(), false, sid, String.valueOf(reminderObject.channel),
                        String.valueOf(reminderObject.rdatetime), new ServerApi.OnFinishedListener<String>() {
                            @Override
                            public void onFinishedListener(String json) {
                            }
                        });
            }
            reminderObjectList = new ArrayList<>();
        });
        // Deletes every listed reminder, not just the one shown. It then dismisses and, following
        // the rule below, opens the channel of the page on screen.
        confirmButton.setOnClickListener(v -> {
            for (ReminderObject reminderObject : reminderObjectList) {
                ReminderService.deleteItem(String.valueOf(reminderObject.channel),reminderObject.rdatetime);
                ServerApi.Reminder.deleteReminder(getContext(), false, sid, String.valueOf(reminderObject.channel),
                        String.valueOf(reminderObject.rdatetime), new ServerApi.OnFinishedListener<String>() {
                            @Override
                            public void onFinishedListener(String json) {
                                Log.i("DevoloTest","deleteReminder: "+json);
                            }
                        });
            }
            reminderObjectList = new ArrayList<>();
            dismiss();
            // With an empty playingChannelId the channel always opens. Otherwise it opens only
            // if it differs from the playing channel.
            if (!playingChannelId.equals("")){
                // Only switch when the reminded channel is not the one already playing
                if (currentChannel!=null && !playingChannelId.equals(String.valueOf(currentChannel.id))){
                    // The static channel_id is set before the player starts. The intent carries
                    // the channel id, the main channel id and the icon.
                    AllChannelsFragment.channel_id = String.valueOf(currentChannel.id);
                    Intent intent = new Intent(getContext(), LiveChannelsPlayActivity.class);
                    intent.putExtra("CHANNEL_ID", String.valueOf(currentChannel.id));
                    intent.putExtra("MAIN_CH_ID", String.valueOf(currentChannel.chid));
                    intent.putExtra("CH_ICON", currentChannel.image);
                    getContext().startActivity(intent);
                    if (openingListener != null)
                        openingListener.onAdditionalOpeningListener();
                }
            }else if (currentChannel != null) {
                // currentChannel is assigned only in updateUI, so when no page could be shown (the
                // channel request failed) nothing opens.
                AllChannelsFragment.channel_id = String.valueOf(currentChannel.id);
                Intent intent = new Intent(getContext(), LiveChannelsPlayActivity.class);
                intent.putExtra("CHANNEL_ID", String.valueOf(currentChannel.id));
                intent.putExtra("MAIN_CH_ID", String.valueOf(currentChannel.chid));
                intent.putExtra("CH_ICON", currentChannel.image);
                getContext().startActivity(intent);
                if (openingListener != null)
                    openingListener.onAdditionalOpeningListener();
            }
        });
        // Uses dismiss(), which does not fire the cancel listener, so this handler deletes the
        // reminders itself, passing the application context.
        cancelButton.setOnClickListener(v -> {
            dismiss();
            for (ReminderObject reminderObject : reminderObjectList) {
                ReminderService.deleteItem(String.valueOf(reminderObject.channel),reminderObject.rdatetime);
                ServerApi.Reminder.deleteReminder(getContext().getApplicationContext(), false, sid, String.valueOf(reminderObject.channel),
                        String.valueOf(reminderObject.rdatetime), new ServerApi.OnFinishedListener<String>() {
                            @Override
                            public void onFinishedListener(String json) {
                                Log.i("DevoloTest","deleteReminder: "+json);
                            }
                        });
            }
            reminderObjectList = new ArrayList<>();
        });
        // arrowPress takes 0 for the left arrow and 1 for the right arrow.
        leftArrow.setOnClickListener(v -> arrowPress(0));
        rightArrow.setOnClickListener(v -> arrowPress(1));
        setCancelable(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * In Hebrew the order is mirrored: left moves forward and right moves back. Example with 3
     * reminders in Hebrew: from curPos 0, left gives 1 and both arrows show; left again gives 2,
     * which equals size-1, so left hides. Otherwise right moves forward and left moves back. The
     * arrow pointing back is always made visible. The arrow pointing forward hides at the last
     * page, and the arrow pointing back hides at page 0.
     */
    private void arrowPress(int type){
        closeDialogIfInactive();
        if (type == 0) {
            if (settings.isHeb())
                curPos++;
            else
                curPos--;
            rightArrow.setVisibility(View.VISIBLE);
            if (settings.isHeb()) {
                Log.i("DevoloTest","reminderObjectList.size(): "+reminderObjectList.size());
                Log.i("DevoloTest","curPos: "+curPos);
                if (reminderObjectList.size() - 1 == curPos)
                    leftArrow.setVisibility(View.INVISIBLE);
                else
                    leftArrow.setVisibility(View.VISIBLE);
            } else {
                if (curPos == 0)
                    leftArrow.setVisibility(View.INVISIBLE);
                else
                    leftArrow.setVisibility(View.VISIBLE);
            }
        }else {
            if (settings.isHeb())
                curPos--;
            else
                curPos++;
            leftArrow.setVisibility(View.VISIBLE);
            if (settings.isHeb()){
                if (curPos == 0)
                    rightArrow.setVisibility(View.INVISIBLE);
                else
                    rightArrow.setVisibility(View.VISIBLE);
            }else {
                if (reminderObjectList.size() - 1 == curPos)
                    rightArrow.setVisibility(View.INVISIBLE);
                else
                    rightArrow.setVisibility(View.VISIBLE);
            }
        }
        // Guards the list access, so an index outside the list changes only the arrows and leaves
        // the page as it was.
        if (curPos >= 0 && reminderObjectList.size() > curPos) {
            // Channel info is fetched only once per reminder. updateUI stores the result on the
            // reminder for later visits. The reply goes to the reminder it was asked for, as the
            // user may have paged on or closed the dialog meanwhile.
            ReminderObject reminder = reminderObjectList.get(curPos);
            if (reminder.channelObject == null) {
                ServerApi.General.getChannelInfo(getContext(), sid, String.valueOf(reminder.channel), json -> {
                    Log.i("DevoloTest", "getChannelInfo: " + json);
                    Gson gson = new Gson();
                    Type responseType = new TypeToken<ChannelResponse>() {
                    }.getType();
                    ChannelResponse reminderResponse = null;
                    try {
                        reminderResponse = gson.fromJson(json, responseType);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    // A reply that fails to parse, or has no result, leaves the views as they
                    // were.
                    if (reminderResponse != null && reminderResponse.result != null)
                        updateUI(reminderResponse.result,reminder);
                });
            }else {
                updateUI(reminder.channelObject,reminder);
            }
        }
    }

    /**
     * The list must hold at least one reminder, or get(curPos) throws. Call this once after
     * construction. It shows the dialog itself and returns this for chaining.
     */
    public ReminderDialog setData(String playingChannelId, List<ReminderObject> list){
        Log.i("DevoloTest","setData: "+playingChannelId);
        this.playingChannelId = playingChannelId;
        this.reminderObjectList = list;
        // Page 0 sits at the forward end, so only the forward arrow shows. In Hebrew that is the
        // left arrow. A single reminder leaves both arrows as they were.
        if (reminderObjectList.size() > 1) {
            if (settings.isHeb()) {
                leftArrow.setVisibility(View.VISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
            } else {
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.VISIBLE);
            }
        }
        // curPos is still 0 here, set by initViews.
        ReminderObject reminder = reminderObjectList.get(curPos);
        if (reminder.channelObject == null) {
            ServerApi.General.getChannelInfo(getContext(), sid, String.valueOf(reminder.channel), json -> {
                Log.i("DevoloTest", "getChannelInfo: " + json);
                Gson gson = new Gson();
                Type type = new TypeToken<ChannelResponse>() {
                }.getType();
                ChannelResponse reminderResponse = null;
                try {
                    reminderResponse = gson.fromJson(json, type);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                if (reminderResponse != null && reminderResponse.result != null)
                    updateUI(reminderResponse.result, reminder);
                // The dialog shows even if the request failed, and then the idle timeout starts.
                // Exceptions from show are caught and logged inside the network callback.
                try {
                    show();
                    closeDialogIfInactive();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            updateUI(reminder.channelObject, reminder);
            show();
            closeDialogIfInactive();
        }
        return this;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    // A dismissed dialog is not shown again (its callers build a new one), so its countdown and
    // pending timeout end here.
    @Override
    protected void onStop() {
        super.onStop();
        if (timer != null)
            timer.cancel();
        if (handler != null)
            handler.removeCallbacks(cancelDialog);
    }

    // Restarts the timeout after which the dialog cancels itself
    private void closeDialogIfInactive(){
        if (handler != null){
            handler.removeCallbacks(cancelDialog);
            handler = null;
        }
        // The handler posts to the main looper, so cancelDialog runs on the UI thread wherever
        // this is called from.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(cancelDialog,TIME_TO_CANCEL);
    }

    private void updateUI(ChannelObject channelObject,ReminderObject reminderObject){
        // Caches the channel on its reminder so paging back needs no new request. A reply for a
        // page the user has left, or for a closed dialog, goes no further.
        reminderObject.channelObject = channelObject;
        if (reminderObjectList.indexOf(reminderObject) != curPos)
            return;
        // With one reminder the header is a plain label. With several it reads page curPos+1 of
        // size, e.g. "2" of "3".
        if (reminderObjectList.size() == 1) {
            notifOf.setText(getContext().getString(R.string.reminder));
        }else
            notifOf.setText(getContext().getString(R.string.notification_of_number,String.valueOf(curPos+1),String.valueOf(reminderObjectList.size())));
        currentChannel = channelObject;
        ImageCacheUtil.with(getContext()).load(channelObject.allLogos.general).placeholder(R.drawable.tv_show_placeholder).into(channelImage);
        channelName.setText(channelObject.getChannelName(getContext()));
        // rdatetime is in seconds, so it is multiplied by 1000 to get epoch milliseconds.
        long mils =  new Date(reminderObject.rdatetime*1000).getTime();
        if (reminderObject.show == null) {
            recordName.setText("");
            descriptionText.setText("");
            String time = formatter.format(mils);
            durationTime.setText(time);
        } else {
            recordName.setText(reminderObject.show.name );
            // The start time is shown in HH:mm. The end time comes from Constant.getTimeByAdding1,
            // given the show's lengthtime and the formatted start.
            String time = formatter.format(mils)+" - "+ Constant.getTimeByAdding1(reminderObject.show.lengthtime,formatter.format(mils));
            durationTime.setText(time);
            descriptionText.setText(reminderObject.show.description);
            descriptionText.setSelected(true);
        }
        // The previous page's countdown is stopped, so only one timer writes to timeText.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A start time already past gives a negative diff, which is clamped to 0. The countdown
        // then finishes at once and shows the started text.
        long  diff = mils - Calendar.getInstance().getTimeInMillis();
        Log.i("DEvoloTimer","diff: "+diff);
        if (diff < 0)
            diff = 0;
        timer = new CountDownTimer(diff, 1000) {

            public void onTick(long millisUntilFinished) {
                Log.i("DEvoloTimer","millisUntilFinished: "+millisUntilFinished);
                // Shows the minutes and seconds left within the hour, and hours are dropped.
                // Example: 3,725,000 ms (1 h 2 min 5 s) gives 62 − 60 = 2 minutes and 3725 − 3720
                // = 5 seconds, so "02:05".
                String hms = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                timeText.setText(getContext().getString(R.string.show_begin)+" "+hms);
                timeText.setTextColor(Color.RED);
            }

            public void onFinish() {
                timeText.setText("Already Started");
                timeText.setTextColor(Color.GREEN);
            }
        }.start();
    }

    /**
     * Called only after confirm has started the player activity for the shown channel.
     */
    public interface OnReminderClickListener {
        void onAdditionalOpeningListener();
    }

    public void setAdditionalOpeningListener(OnReminderClickListener listener){
        this.openingListener = listener;
    }
}

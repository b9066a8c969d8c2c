/*
 * Fills each row of a horizontal channel list with the channel image, the running show's name
 * (plus its year, if one is set) and a start–end time line. Focus and click listeners are attached
 * on every bind. Gaining focus enlarges the card, reports the row to the OnChangedFocus listener
 * and stores it in the "remember" preferences and in AllChannelsFragment. Clicking records the
 * choice on HomeActivity and in preferences, then starts LiveChannelsPlayActivity for that
 * sub-channel. requestFocusFirstItem rebinds the list so that row 0 takes focus once, but only in
 * the adapter whose mIndex is 0.
 */
package israel14.androidradio.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.callBacks.OnChangedFocus;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;

import java.util.ArrayList;

public class AllChannelRecyclerViewAdapter extends RecyclerView.Adapter<AllChannelRecyclerViewAdapter.MyViewHolder> {

    public Context context;
    public String channel_id = "";
    public int mIndex;
    /**
     * Set lazily in onCreateViewHolder from the parent's context, so the cast there requires the
     * list to be hosted inside a HomeActivity.
     */
    HomeActivity home = null;
    private ArrayList<SetgetSubchannels> list;
    /**
     * Handed to HomeActivity on click; it stays 0 unless setAllChannelRecyclerViewAdapterId is
     * called first.
     */
    private int adapterId = 0;
    private int mChildCnt = 0;
    /**
     * One-shot flag: requestFocusFirstItem sets it, and the first bind of position 0 with mIndex 0
     * clears it, so focus is forced only once per request.
     */
    private boolean firstTime = false;
    private OnChangedFocus changedFocus;

    /**
     * The list is kept by reference, so later changes to it show up on the next rebind.
     */
    public AllChannelRecyclerViewAdapter(ArrayList<SetgetSubchannels> list, Context context, int mIndex) {
        this.list = list;
        this.context = context;
        this.mIndex = mIndex;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

        if (home == null)
            home = ((HomeActivity) parent.getContext());
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_activity_allchannels_recyclerview_child, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A recycled holder may still have a pending image request; cancelling it stops an old
        // image from landing after the new load starts.
        Picasso.get().cancelRequest(holder.imageRecyclerviewChild);
        if ((mIndex == 0)
                && firstTime
                && position == 0) {
            Log.i("DevoloTEST", "****************** : " + position + " firstTime: " + firstTime + " mIndex = " + mIndex);
            firstTime = false;
            holder.totalLayoutChildRecyclerview.requestFocus();
        }
        ImageCacheUtil.with(context)
                .load(list.get(position).getImage())
                .cacheUsage(false, true)
                .placeholder(R.drawable.tv_show_placeholder)
                .into(holder.imageRecyclerviewChild);



        // If a NumberFormatException is thrown, endTime stays empty and the time line reads like
        // "20:00 - " with nothing after the dash.
        String endTime = "";
        try {
            endTime = Constant.getTimeByAdding(Constant.parseInt(list.get(position).getEpg_length()),
                    list.get(position).getEpg_time());
        } catch (NumberFormatException e) {
            System.out.println("--------position" + list.get(position).getEpg_length());
        }

        String show_name = list.get(position).getRunning_epg_name(context);
        String year = list.get(position).getYear();
        // A blank or null year leaves the name unchanged; otherwise it becomes "Name (year)".
        if (year != null && !year.trim().isEmpty()) {
            show_name += (" (" + year + ")");
        }
        holder.showName.setText(show_name);
        holder.showTime.setText(list.get(position).getEpg_time() + " - " + endTime);
        holder.chId = list.get(position).getSub_channelsid();

        // A new listener is built on each bind. Each one owns its own handler and runnable and
        // captures the position this row was bound with.
        holder.totalLayoutChildRecyclerview.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            boolean hasMFocus = false;
            Handler handler;

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Cancelling the pending runnable keeps the name from being selected after focus
                // has already moved away; the scale returns to 1.
                if (!hasFocus) {
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                    }
                    holder.showName.setSelected(false);
                    view.animate()
                            .scaleX(1f)
                            .scaleY(1f)
                            .setDuration(200);
                } else {
                    if (changedFocus != null) {
                        changedFocus.onChangedFocus(mIndex, position, getItemCount());
                    }
                    // commit writes synchronously, so the saved adapter index and position are
                    // already stored when the next focus or click handler runs.
                    SharedPreferences.Editor editor = context.getSharedPreferences("remember", Context.MODE_PRIVATE).edit();
                    editor.putString("isLiveChannel", "true");
                    editor.putInt("AllChannelAdapterId", mIndex);
                    editor.putInt("AllChannelAdapterPosition", position);
                    editor.commit();
                    AllChannelsFragment.itemPosition = position;
                    // A new handler is made on each focus gain. The removeCallbacks on focus loss
                    // uses this latest one, which posted the runnable.
                    handler = new Handler(Looper.getMainLooper());

                    // The name is marked selected only after the row has held focus for 2000 ms.
                    handler.postDelayed(runnable, 2000);
                    view.animate()
                            .scaleX(1.1f)
                            .scaleY(1.1f)
                            .setDuration(200);
                }

            }

            // This field is initialised when the listener is created, so both the post and the
            // remove refer to the same runnable.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    holder.showName.setSelected(true);
                }
            };

        });


        // On click, the selection is stored in HomeActivity, in the static fields and in
        // preferences before the player activity is started.
        holder.totalLayoutChildRecyclerview.setOnClickListener(v -> {
            HomeActivity.isForceDead = false;
            if (home != null) {
                home.setAvailableAdapterId(adapterId);
                home.setSelectedPosition(HomeActivity.AllchannelRecyclerview, position);
            }
            // This is a static field, so it is shared with every AllChannelsFragment user and
            // holds the last clicked sub-channel.
            AllChannelsFragment.channel_id = list.get(position).getSub_channelsid();

            SharedPreferences.Editor editor = context.getSharedPreferences("remember", Context.MODE_PRIVATE).edit();
            editor.putString("SubWhere", "AllChannelFragment");
            editor.putString("Where", "LiveChannelActivity");
            editor.commit();
            Intent intent = new Intent(context, LiveChannelsPlayActivity.class);
            intent.putExtra("CHANNEL_ID", list.get(position).getSub_channelsid());
            intent.putExtra("MAIN_CH_ID", list.get(position).getChid());
            intent.putExtra("CH_ICON", list.get(position).getImage());
            context.startActivity(intent);
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setAllChannelRecyclerViewAdapterId(int adapterId) {
        this.adapterId = adapterId;
    }


    /**
     * Replaces the data without notifying the RecyclerView; the caller must trigger a refresh for
     * the new list to appear.
     */
    public void setList(ArrayList<SetgetSubchannels> list) {
        this.list = list;
    }

    public void setChangedFocus(OnChangedFocus changedFocus) {
        this.changedFocus = changedFocus;
    }

    /**
     * Sets the flag and rebinds every row, so row 0 requests focus during its next bind.
     */
    public void requestFocusFirstItem() {
        firstTime = true;
        notifyDataSetChanged();
    }

    /**
     * Caches the row's views; chId is refreshed on every bind from the bound item's sub-channel
     * id.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public String chId;
        public RoundedImageView imageRecyclerviewChild;
        public LinearLayout textChannel;
        public TextView showName;
        public TextView showTime;
        public RelativeLayout relativeLay;
        public FrameLayout totalLayoutChildRecyclerview;
        public MyViewHolder(View view) {
            super(view);
            imageRecyclerviewChild = view.findViewById(R.id.image_recyclerview_child);
            totalLayoutChildRecyclerview = view.findViewById(R.id.total_layout_child_recyclerview);
            textChannel = view.findViewById(R.id.text_channel);
            showTime = view.findViewById(R.id.show_time);
            showName = view.findViewById(R.id.show_name);
            relativeLay = view.findViewById(R.id.relative_lay);
        }
    }
}

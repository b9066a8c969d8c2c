/*
 * Each station of one row list becomes a card showing only its image, with per-position focus and
 * click listeners. When a card gains focus, mIndex, its position and the item count go to the
 * optional OnChangedFocus listener, and the position is also written to
 * AllChannelsFragment.itemPosition. A click writes the station's id to
 * AllChannelsFragment.channel_id and starts LiveChannelsPlayActivity with the station id, main
 * channel id and icon as extras. Unlike the recordings adapter, it has no one-shot first-item
 * focus.
 */
package israel14.androidradio.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import israel14.androidradio.R;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.callBacks.OnChangedFocus;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.utils.ImageCacheUtil;

import java.util.ArrayList;

/** Radio stations of one legacy channel-list row as focusable logo cards that open the live player. */
public class AllRadioRecyclerviewAdapter extends RecyclerView.Adapter<AllRadioRecyclerviewAdapter.MyViewHolder> {

    public Context context;
    /**
     * This row's place in the outer list, passed to the listener as layoutPos.
     */
    public int mIndex;
    private ArrayList<SetgetSubchannels> list;
    private OnChangedFocus changedFocus;

    public AllRadioRecyclerviewAdapter(ArrayList<SetgetSubchannels> list, Context context, int mIndex) {
        this.list = list;
        this.context = context;
        this.mIndex = mIndex;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_activity_allchannels_recyclerview_child, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A recycled holder may still wait for the image of its old row.
        Picasso.get().cancelRequest(holder.imageRecyclerviewChild);
        // The placeholder shows until the logo loads, or for good if it never does.
        ImageCacheUtil.with(context)
                .load(list.get(position).getImage())
                .placeholder(R.drawable.tv_show_placeholder)
                .into(holder.imageRecyclerviewChild);
        // A station has no running programme, so its card shows the logo alone.
        holder.textChannel.setVisibility(View.GONE);

        // Position is captured at bind time; a rebind installs a new listener with the new
        // position.
        holder.totalLayoutChildRecyclerview.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (changedFocus != null) {
                    changedFocus.onChangedFocus(mIndex, position, getItemCount());
                }
                // A single static field serves every row and adapter, so it holds the position of
                // whichever card gained focus last, without its row.
                AllChannelsFragment.itemPosition = position;
                view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200);
            } else {
                view.animate().scaleX(1f).scaleY(1f).setDuration(200);
            }
        });

        holder.totalLayoutChildRecyclerview.setOnClickListener(v -> {
            // The static id is set before the player starts, alongside the same id in the extras.
            AllChannelsFragment.channel_id = list.get(position).getSub_channelsid();
            Intent intent = new Intent(context, LiveChannelsPlayActivity.class);
            // The player gets the station id, its main channel id (getChid) and its image under
            // these keys.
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

    public void setChangedFocus(OnChangedFocus changedFocus) {
        this.changedFocus = changedFocus;
    }

    /**
     * Looks up the card's views once per holder. The text block is fetched only to hide it.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView imageRecyclerviewChild;
        public LinearLayout textChannel;
        public FrameLayout totalLayoutChildRecyclerview;

        public MyViewHolder(View view) {
            super(view);
            imageRecyclerviewChild = view.findViewById(R.id.image_recyclerview_child);
            totalLayoutChildRecyclerview = view.findViewById(R.id.total_layout_child_recyclerview);
            textChannel = view.findViewById(R.id.text_channel);
        }
    }
}

/*
 * Each SetgetSubchannels of one row list becomes a card showing its image and name, with the time
 * text hidden, and gets focus and click listeners tied to the bound position. The owner passes
 * mIndex, the row's place in the outer list. Whenever a card gains focus, mIndex, the item's
 * position and the item count go to the optional OnChangedFocus listener. requestFocusFirstItem
 * and onBindViewHolder share the firstTime flag: the first method sets it and forces a rebind, and
 * the second clears it on position 0 of the adapter whose mIndex is 0. A click stores the
 * channel's id, name and image in AllChannelsFragment before LoadRecordListActivity is started.
 */
package israel14.androidradio.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import israel14.androidradio.R;
import israel14.androidradio.callBacks.OnChangedFocus;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.utils.ImageCacheUtil;
import israel14.androidradio.v2.record.LoadRecordListActivity;

import java.util.ArrayList;

/** Channels of one legacy recordings-grid row as focusable cards that open their recordings. */
public class AllChannelRecordingAdapter extends RecyclerView.Adapter<AllChannelRecordingAdapter.MyViewHolder> {

    public Context context;
    /**
     * This row's place in the outer list: it is reported as layoutPos, and only the adapter with 0
     * can take the first-item focus.
     */
    public int mIndex;
    private ArrayList<SetgetSubchannels> list;
    /**
     * Set by requestFocusFirstItem, cleared by the first bind of position 0, so focus is requested
     * once per call.
     */
    private boolean firstTime = false;
    /**
     * May stay null; focus changes then only scale the card.
     */
    private OnChangedFocus changedFocus;

    public AllChannelRecordingAdapter(ArrayList<SetgetSubchannels> list, Context context, int mIndex) {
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
        // One-shot focus armed by requestFocusFirstItem: only row 0 of the first adapter takes it.
        if (mIndex == 0 && firstTime && position == 0) {
            firstTime = false;
            // The flag is cleared first, so a later rebind of row 0 without a new request does not
            // pull focus back.
            holder.totalLayoutChildRecyclerview.requestFocus();
        }
        ImageCacheUtil.with(context)
                .load(list.get(position).getImage())
                .placeholder(R.drawable.tv_show_placeholder)
                .into(holder.imageRecyclerviewChild);
        holder.showName.setText(list.get(position).getName(context));
        // Every card in this adapter hides its time text.
        holder.showTime.setVisibility(View.GONE);

        // The lambda captures the bound position, and each rebind replaces it. Focusing the third
        // card of the row at mIndex 2, in a list of 5, reports (2, 2, 5).
        holder.totalLayoutChildRecyclerview.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (changedFocus != null) {
                    changedFocus.onChangedFocus(mIndex, position, getItemCount());
                }
                // Focused cards grow to 110% over 200 ms and shrink back to 100% when focus
                // leaves.
                view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200);
            } else {
                view.animate().scaleX(1f).scaleY(1f).setDuration(200);
            }
        });

        // The recordings screen reads the chosen channel from these static fields.
        holder.totalLayoutChildRecyclerview.setOnClickListener(v -> {
            AllChannelsFragment.channel_id = list.get(position).getSub_channelsid();
            AllChannelsFragment.channel_name = list.get(position).getName(context);
            AllChannelsFragment.channel_icon = list.get(position).getImage();
            context.startActivity(new Intent(context, LoadRecordListActivity.class));
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the list passed to the constructor, so changes to that list show
        // only after a notify call.
        return list.size();
    }

    public void setChangedFocus(OnChangedFocus changedFocus) {
        this.changedFocus = changedFocus;
    }

    /**
     * Arms the one-shot focus in onBindViewHolder and rebinds all rows so row 0 is bound again.
     */
    public void requestFocusFirstItem() {
        firstTime = true;
        notifyDataSetChanged();
    }

    /**
     * Looks up the card's views once, so each bind only sets their content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView imageRecyclerviewChild;
        public TextView showName;
        public TextView showTime;
        public FrameLayout totalLayoutChildRecyclerview;

        public MyViewHolder(View view) {
            super(view);
            imageRecyclerviewChild = view.findViewById(R.id.image_recyclerview_child);
            totalLayoutChildRecyclerview = view.findViewById(R.id.total_layout_child_recyclerview);
            showName = view.findViewById(R.id.show_name);
            showTime = view.findViewById(R.id.show_time);
        }
    }
}

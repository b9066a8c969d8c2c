/*
 * Fills a RecyclerView with schedule records, one focusable row per record showing title and year,
 * start and end time, duration, description, genre, star rating, a picture and a seen mark. Each
 * row reports gaining focus to the OnChangedFocus listener with this adapter's mIndex, the row's
 * position and the item count, so one listener can follow several such lists.
 * requestFocusFirstItem arms a flag that the next bind of row 0 consumes to pull focus there.
 */
package israel14.androidradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.callBacks.OnChangedFocus;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;

import java.util.ArrayList;

public class RecordsListAdapter extends RecyclerView.Adapter<RecordsListAdapter.MyViewHolder> {

    public Context mContext;
    public String channel_id = "";
    HomeActivity home = null;
    /**
     * Passed back as the first argument of every focus report, so one listener can tell several
     * record lists apart.
     */
    public int mIndex;
    private OnChangedFocus changedFocus;
    private int recordAdapterId = 0;
    private int mChildCnt = 0;
    private boolean firstTime = false;
    private ArrayList<SetgetLoadScheduleRecord> list;

    public RecordsListAdapter(ArrayList<SetgetLoadScheduleRecord> list, Context mContext, int mIndex) {
        this.list = list;
        this.mContext = mContext;
        this.mIndex = mIndex;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The HomeActivity is taken once from the first parent seen; the parent's context must be
        // a HomeActivity or this cast throws ClassCastException.
        if (home == null) {
            home = (HomeActivity) parent.getContext();
        }

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.child_load_recordlist, parent, false);

        return new MyViewHolder(itemView);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // A non-empty year is appended in parentheses after the trimmed name, e.g. name "Movie "
        // and year "1999" give "Movie (1999)"; an empty year leaves the trimmed name alone.
        if (!list.get(position).getYear().isEmpty()) {
            holder.tvScheduleEpgTitleChildLoadRecordlist.setText(list.get(position).getName(mContext).trim() +
                    " (" + list.get(position).getYear() + ")");
        } else {
            holder.tvScheduleEpgTitleChildLoadRecordlist.setText(list.get(position).getName(mContext).trim());
        }

        // The record's length is parsed to a number and formatted by Constant.hour_min_format
        // after the time prefix string.
        holder.tvScheduleEpgDurationChildLoadRecordList.setText(mContext.getString(R.string.time_double_point) + " " + Constant.hour_min_format(Constant.parseInt(list.get(position).getLengthtime())));
        holder.tvScheduleEpgDescriptionChildLoadRecordList.setText(list.get(position).getDescription());
        holder.ratingBarChildLoadRecordList.setRating(Constant.parseFloat(list.get(position).getStar()));
        // The end time is derived by adding the parsed length to the record's start time, and the
        // row shows both as "start - end".
        String endTime = Constant.getTimeByAdding(Constant.parseInt(list.get(position).getLengthtime()), list.get(position).getTime());
        holder.tvScheduleEpgTimeChildLoadRecordList.setText(list.get(position).getTime() + " - " + endTime);
        // An empty genre shows the not-available text after the genre label instead of a blank
        // value.
        if (list.get(position).getGenre().equalsIgnoreCase("")) {
            holder.tvScheduleEpgGenreChildLoadRecordList.setText(mContext.getString(R.string.genre) + " " + mContext.getString(R.string.info_not_available));
        } else {
            holder.tvScheduleEpgGenreChildLoadRecordList.setText(mContext.getString(R.string.genre) + " " + list.get(position).getGenre());
        }
        holder.infoField.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lb_basic_card_info_bg_color_darkest));
        // Every bound row starts at half opacity; nothing in this adapter raises it again.
        holder.itemView.setAlpha(0.5f);
        // The picture value is joined after "https:", so it must hold the rest of the address
        // without a scheme; the placeholder shows until the load finishes.
        ImageCacheUtil.with(mContext)
                .load("https:" + list.get(position).getShowpic())
                .cacheUsage(false,true)
                .placeholder(R.drawable.tv_show_placeholder)
                .into(holder.thumbnailImageChildLoadRecordList);


        holder.itemView.setPadding(40, 10, 40, 10);

        // Both branches set the visibility because holders are recycled: a row that showed the eye
        // for a seen record must hide it for the next one.
        if (list.get(position).isAlreadySeen()) {
            holder.eyeImage.setVisibility(View.VISIBLE);
        } else {
            holder.eyeImage.setVisibility(View.GONE);
        }

        // One-shot focus armed by requestFocusFirstItem: only row 0 takes it.
        if (firstTime && position == 0) {
            firstTime = false;
            holder.itemView.requestFocus();
        }
        // The listener captures the position given to this bind, so a report carries that value
        // even if the list changes before the row is bound again.
        holder.itemView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus && changedFocus != null) {
                changedFocus.onChangedFocus(mIndex, position, getItemCount());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setAdapterId(int i) {
        this.recordAdapterId = i;
    }

    /**
     * Only the reference is swapped; rows redraw once a notify call follows.
     */
    public void setList(ArrayList<SetgetLoadScheduleRecord> listSchedule) {
        this.list = listSchedule;
    }

    public void setChangedFocus(OnChangedFocus changedFocus) {
        this.changedFocus = changedFocus;
    }

    /**
     * notifyDataSetChanged rebinds the visible rows so row 0's bind sees the flag; if row 0 is not
     * bound, e.g. the list is empty, the flag stays armed until it is.
     */
    public void requestFocusFirstItem() {
        firstTime = true;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView tvScheduleEpgTimeChildLoadRecordList;
        public TextView tvScheduleEpgTitleChildLoadRecordlist;
        public TextView tvScheduleEpgDurationChildLoadRecordList;
        public TextView tvScheduleEpgDescriptionChildLoadRecordList;
        public ImageView thumbnailImageChildLoadRecordList;
        public RatingBar ratingBarChildLoadRecordList;
        public LinearLayout totalviewChildLoadRecordList;
        public TextView textPlayChildLoadRecordList;
        public TextView tvScheduleEpgGenreChildLoadRecordList;
        public ImageView playButtonChildLoadRecordList;
        View infoField;
        ImageView eyeImage;

        /**
         * Views are looked up once per inflated row and reused by every later bind of this holder.
         */
        public MyViewHolder(final View view) {
            super(view);
            // The row itself takes the focus, so the remote can move between records.
            view.setFocusable(true);
            eyeImage = view.findViewById(R.id.eye_image);
            tvScheduleEpgTimeChildLoadRecordList = view.findViewById(R.id.tv_schedule_epg_time_child_load_recordlist);
            tvScheduleEpgTitleChildLoadRecordlist = view.findViewById(R.id.tv_schedule_epg_title_child_load_recordlist);
            tvScheduleEpgDurationChildLoadRecordList = view.findViewById(R.id.tv_schedule_epg_duration_child_load_recordlist);
            tvScheduleEpgDescriptionChildLoadRecordList = view.findViewById(R.id.tv_schedule_epg_description_child_load_recordlist);
            thumbnailImageChildLoadRecordList = view.findViewById(R.id.thumbnail_image_child_load_recordlist);
            ratingBarChildLoadRecordList = view.findViewById(R.id.ratingBar_child_load_recordlist);
            totalviewChildLoadRecordList =  view.findViewById(R.id.totalview_child_load_recordlist);
            textPlayChildLoadRecordList =  view.findViewById(R.id.text_play_child_load_recordlist);
            tvScheduleEpgGenreChildLoadRecordList =  view.findViewById(R.id.tv_schedule_epg_gener_child_load_recordlist);
            playButtonChildLoadRecordList =  view.findViewById(R.id.play_button_child_load_recordlist);
            infoField = view.findViewById(R.id.info_field);
        }
    }

}

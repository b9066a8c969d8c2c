/*
 * Shows recorded or scheduled programmes in a ListView, one row per SetgetLoadScheduleRecord.
 * getView inflates the row layout only when no recycled view is given, and it keeps the row's
 * child views in a ViewHolder stored as the view's tag. On every call it refills the title (with
 * year), duration, description, rating, start–end time, genre (with a fallback text), the
 * thumbnail and the seen-eye icon. It also resets the row's dimming, background and padding.
 * getItem returns the row index, not the record.
 */
package israel14.androidradio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import israel14.androidradio.R;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;

import java.util.ArrayList;

public class LoadRecordListAdapter extends ArrayAdapter {
    Context mContext;
    int resourceID;
    ArrayList<SetgetLoadScheduleRecord> list;


    /**
     * The same list goes to the superclass, but getCount and getView read the local field.
     */
    public LoadRecordListAdapter(Context context, int resource,
                                 ArrayList<SetgetLoadScheduleRecord> list) {
        super(context, resource,list);

        mContext = context;
        resourceID = resource;
        this.list = list;
    }


    @Override
    public int getCount() {
        return list.size();
    }


    /**
     * Returns the boxed position rather than the record, so callers must look up the record in the
     * list themselves.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A null view means nothing can be recycled, so the layout is inflated and its children
        // are looked up once; otherwise the holder comes back from the tag.
        ViewHolder viewHoder = null;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the root's layout parameters are not applied from
            // the ListView.
            view = inflater.inflate(resourceID, null);
            viewHoder = new ViewHolder();

            viewHoder.eyeImage=view.findViewById(R.id.eye_image);
            viewHoder.tvScheduleEpgTimeChildLoadRecordList = view.findViewById(R.id.tv_schedule_epg_time_child_load_recordlist);
            viewHoder.tvScheduleEpgTitleChildLoadRecordlist = view.findViewById(R.id.tv_schedule_epg_title_child_load_recordlist);
            viewHoder.tvScheduleEpgDurationChildLoadRecordList = view.findViewById(R.id.tv_schedule_epg_duration_child_load_recordlist);
            viewHoder.tvScheduleEpgDescriptionChildLoadRecordList = view.findViewById(R.id.tv_schedule_epg_description_child_load_recordlist);
            viewHoder.thumbnailImageChildLoadRecordList = view.findViewById(R.id.thumbnail_image_child_load_recordlist);
            viewHoder.ratingBarChildLoadRecordList = view.findViewById(R.id.ratingBar_child_load_recordlist);
            viewHoder.totalviewChildLoadRecordList = view.findViewById(R.id.totalview_child_load_recordlist);
            viewHoder.textPlayChildLoadRecordList = view.findViewById(R.id.text_play_child_load_recordlist);
            viewHoder.tvScheduleEpgGenreChildLoadRecordList = view.findViewById(R.id.tv_schedule_epg_gener_child_load_recordlist);
            viewHoder.playButtonChildLoadRecordList = view.findViewById(R.id.play_button_child_load_recordlist);
            viewHoder.infoField = view.findViewById(R.id.info_field);

            view.setTag(viewHoder);
        } else {
            viewHoder = (ViewHolder) view.getTag();
        }

        // getYear must not return null here; an empty year leaves only the trimmed name, otherwise
        // it shows "Name (year)".
        if(!list.get(position).getYear().isEmpty()){
            viewHoder.tvScheduleEpgTitleChildLoadRecordlist.setText(list.get(position).getName(mContext).trim()+ " ("+list.get(position).getYear()+")");
        }else {
            viewHoder.tvScheduleEpgTitleChildLoadRecordlist.setText(list.get(position).getName(mContext).trim());
        }
        // The length string is parsed to an int and formatted by hour_min_format, then prefixed
        // with the time_double_point string.
        viewHoder.tvScheduleEpgDurationChildLoadRecordList.setText(mContext.getString(R.string.time_double_point)+" "+Constant.hour_min_format(Constant.parseInt(list.get(position).getLengthtime())));
        viewHoder.tvScheduleEpgDescriptionChildLoadRecordList.setText(list.get(position).getDescription());
        viewHoder.ratingBarChildLoadRecordList.setRating(Constant.parseFloat(list.get(position).getStar()));
        // The end time is the start time with the parsed length added; both parts are joined as
        // "start - end".
        String endTime = Constant.getTimeByAdding(Constant.parseInt(list.get(position).getLengthtime()), list.get(position).getTime());
        viewHoder.tvScheduleEpgTimeChildLoadRecordList.setText(list.get(position).getTime()+" - "+endTime);
        // An empty genre shows the genre label followed by the info_not_available text instead of
        // a blank.
        if(list.get(position).getGenre().equalsIgnoreCase("")){
            viewHoder.tvScheduleEpgGenreChildLoadRecordList.setText(mContext.getString(R.string.genre)+" "+mContext.getString(R.string.info_not_available));
        }else {
            viewHoder.tvScheduleEpgGenreChildLoadRecordList.setText(mContext.getString(R.string.genre)+" "+list.get(position).getGenre());
        }

        // The background and the 0.5 alpha are set again on every call because recycled rows keep
        // whatever was set on them before.
        viewHoder.infoField.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color_darkest));
        view.setAlpha(0.5f);
        ImageCacheUtil.with(mContext)
                .load("https:"+list.get(position).getShowpic())
                .cacheUsage(false, true)
                .placeholder(R.drawable.tv_show_placeholder)
                .into(viewHoder.thumbnailImageChildLoadRecordList);
        // These padding values are raw pixels, not dp, so the spacing on screen changes with
        // display density.
        view.setPadding(40, 10, 40, 10);


        // Both branches set visibility, since a recycled row would otherwise keep the eye state of
        // its previous record.
        if(list.get(position).isAlreadySeen()){
            viewHoder.eyeImage.setVisibility(View.VISIBLE);
        }else {
            viewHoder.eyeImage.setVisibility(View.GONE);

        }
        return view;
    }



    /**
     * Stored with setTag when a row is first inflated, so recycled rows skip the findViewById
     * lookups.
     */
    public static class ViewHolder {
        public TextView tvScheduleEpgTimeChildLoadRecordList;
        public TextView tvScheduleEpgTitleChildLoadRecordlist;
        public TextView tvScheduleEpgDurationChildLoadRecordList;
        public TextView tvScheduleEpgGenreChildLoadRecordList;
        public TextView tvScheduleEpgDescriptionChildLoadRecordList;
        public ImageView thumbnailImageChildLoadRecordList;
        public RatingBar ratingBarChildLoadRecordList;
        public ImageView playButtonChildLoadRecordList;
        public TextView textPlayChildLoadRecordList;
        public LinearLayout totalviewChildLoadRecordList;
        ImageView eyeImage;
        View infoField;

    }

}

/*
 * Binds a vertical list of recording groups, where each row shows an optional group header and a
 * nested right-to-left grid driven by AllChannelRecordingAdapter. The nested adapter reports focus
 * moves through OnChangedFocus; the callback stores the previous and current row, the child
 * position and the child count, then scrolls through the snap helper. Because of that,
 * setSnapHelper must run before any row takes focus. Only the first bind of row 0 asks for initial
 * focus.
 */
package israel14.androidradio;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.adapters.AllChannelRecordingAdapter;
import israel14.androidradio.callBacks.OnChangedFocus;
import israel14.androidradio.models.SetgetAllChannels;
import israel14.androidradio.tools.SnapHelperTools;
import israel14.androidradio.utils.CustomRecyclerView;
import israel14.androidradio.utils.RtlGridLayoutManager;
import israel14.androidradio.views.ControllableSnapHelper;

import java.util.ArrayList;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.MyViewHolder>{
    /**
     * Row index of the last focused nested grid. It changes only in the focus callback, which
     * first copies the old value into previousPos.
     */
    public int currentPos = 0;
    public TextView textView,titleText;
    HomeActivity home = null;
    boolean firstTime = true;
    private ArrayList<SetgetAllChannels> list;
    private Context context;
    /**
     * mSpanCnt sets the column count of each new grid layout manager. childPos and fullChilds
     * mirror the latest focus report.
     */
    private int mSpanCnt,channelRecordAdapterId=0, mSpaceSize=0, previousPos = 0,childPos=0,fullChilds=0;
    private ControllableSnapHelper snapHelper;
    private final boolean isRecord;
    private SharedPreferences logindetails;

    /**
     * The span count defaults to 2 until setData changes it.
     */
    public RecordAdapter(Context context, ArrayList<SetgetAllChannels> list, boolean isRecord) {
        this.list = list;
        this.context = context;
        mSpanCnt = 2;
        this.isRecord=isRecord;
        logindetails =context.getSharedPreferences("logindetails", Context.MODE_PRIVATE);

    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The cast requires the list to be shown inside a HomeActivity; any other context throws
        // ClassCastException.
        if (home == null) home = (HomeActivity) parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.record_item, parent, false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


            // Only the first row of a group shows the header. It is hidden otherwise because
            // holders are recycled.
            if(list.get(position).first) {
                holder.textView.setText(list.get(position).getGname(context));
                holder.showAdditiionalContainer.setVisibility(View.VISIBLE);
            }
            else
                holder.showAdditiionalContainer.setVisibility(View.GONE);

            // A new layout manager is made on each bind because one LayoutManager cannot serve two
            // RecyclerViews. RTL makes the grid fill from the right.
            RtlGridLayoutManager mLayoutManager = new RtlGridLayoutManager(context, mSpanCnt);
            holder.recyclerView.setLayoutManager(mLayoutManager);
            holder.recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            holder.recyclerView.setLayoutManager(mLayoutManager);
        final AllChannelRecordingAdapter adapter = new AllChannelRecordingAdapter(list.get(position).getSubchannelsList(), context, position);
        holder.recyclerView.setAdapter(adapter);
            adapter.setChangedFocus(new OnChangedFocus() {
                @Override
                public void onChangedFocus(int layoutPos, int childPos, int fullChilds) {
                    // For example, focus moving from row 1 to row 4 leaves previousPos 1 and
                    // currentPos 4. Row 0 resets the snap helper to 0; other rows scroll through
                    // SnapHelperTools.
                    previousPos = currentPos;
                    currentPos = layoutPos;
                    RecordAdapter.this.childPos=childPos;
                    RecordAdapter.this.fullChilds=fullChilds;
                    if (layoutPos != 0)
                        SnapHelperTools.adapterProcessingTop(snapHelper, previousPos, currentPos);
                    else snapHelper.doUpdate(0);
                    Log.i("devoloTest", "onFocusChange: " + layoutPos);
                }
            });

            requestFirstFocusOnce(position,adapter);
        }

    // Focuses the first item of the first row only once
    private void requestFirstFocusOnce(int position,AllChannelRecordingAdapter adapter){
        // Later rebinds of row 0, such as after scrolling back to the top, skip the request so
        // focus is not taken from the user.
        if(position==0 && firstTime) {
            firstTime=false;
            adapter.requestFocusFirstItem();
        }

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Swaps in the new list and span count and rebinds every row. The span applies through the
     * fresh layout manager made on each bind.
     */
    public void setData(ArrayList<SetgetAllChannels> data, int spanCnt, int mSpaceSize) {
        list = data;
        mSpanCnt = spanCnt;
        this.mSpaceSize = mSpaceSize;
        notifyDataSetChanged();
    }

    public int getFullChilds(){
        return fullChilds;
    }
    public int getChildPos(){
        return childPos;
    }

    public void setSnapHelper(ControllableSnapHelper snapHelper){
        this.snapHelper= snapHelper;
    }

    /**
     * True when the last focus move landed in a different row than the one before.
     */
    public boolean isNotSame(){
        return currentPos!=previousPos;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public CustomRecyclerView recyclerView;
        TextView textView;
        View showAdditiionalContainer;
        public  LinearLayout llaySystemMsg;
        public  TextView systemMsgTitleView;
        public  TextView systemMsgTextView;
        public  TextView txtShowGuide;
        public MyViewHolder(View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            textView = itemView.findViewById(R.id.text_view);
            showAdditiionalContainer = itemView.findViewById(R.id.show_additiional_container);
            llaySystemMsg = itemView.findViewById(R.id.llay_system_msg);
            systemMsgTitleView=itemView.findViewById(R.id.system_msg_title);
            systemMsgTextView = itemView.findViewById(R.id.system_msg_text);
            txtShowGuide = itemView.findViewById(R.id.text_show_guide);

        }
    }
}

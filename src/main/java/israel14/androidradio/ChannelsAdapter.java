/*
 * Binds the vertical list of channel groups, where each row shows an optional group header and a
 * nested right-to-left grid filled by AllRadioRecyclerviewAdapter when the item's getIsradio() is
 * "1", and by AllChannelRecyclerViewAdapter otherwise. Each nested adapter reports focus moves
 * back through an OnChangedFocus callback, which updates the shared position fields and tells the
 * snap helper where to scroll. The host can then read them through getCurrentPos, getChildPos,
 * getFullChilds and isNotSame. setSnapHelper must be called before any row takes focus, because
 * the callbacks use snapHelper directly. In a non-radio list, row 0 also exposes its
 * system-message views and shows a guide button that opens LiveChannelGuideFragment.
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

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.adapters.AllChannelRecyclerViewAdapter;
import israel14.androidradio.adapters.AllRadioRecyclerviewAdapter;
import israel14.androidradio.callBacks.OnChangedFocus;
import israel14.androidradio.fragments.LiveChannelGuideFragment;
import israel14.androidradio.models.SetgetAllChannels;
import israel14.androidradio.tools.SnapHelperTools;
import israel14.androidradio.utils.CustomRecyclerView;
import israel14.androidradio.utils.RtlGridLayoutManager;
import israel14.androidradio.views.ControllableSnapHelper;

import java.util.ArrayList;

public class ChannelsAdapter extends RecyclerView.Adapter<ChannelsAdapter.MyViewHolder> {
    /**
     * Row index of the most recently focused nested grid. Only the focus callbacks change it, and
     * previousPos keeps the value it had just before.
     */
    public int currentPos = 0;
    /**
     * These point at row 0's system-message views once a non-radio row 0 has been bound, so the
     * host can fill them in. They stay null until then.
     */
    public TextView textView,titleText;
    HomeActivity home = null;
    /**
     * Set to false on the first bind of non-radio row 0, so the first-item focus request fires
     * only once and not on every rebind.
     */
    boolean firstTime = true;
    private ArrayList<SetgetAllChannels> list;
    private Context context;
    /**
     * mSpanCnt is the column count given to each new grid layout manager. childPos and fullChilds
     * hold the last values reported by a nested adapter.
     */
    private int mSpanCnt,channelRecordAdapterId=0, mSpaceSize=0, previousPos = 0,childPos=0,fullChilds=0;
    private ControllableSnapHelper snapHelper;
    private SharedPreferences logindetails;
    private final LinearLayoutManager layout;

    /**
     * The span count defaults to 2 until setData supplies another value.
     */
    public ChannelsAdapter( Context context, ArrayList<SetgetAllChannels> list, LinearLayoutManager layout) {
        this.list = list;
        this.context = context;
        mSpanCnt = 2;
        logindetails =context.getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        this.layout = layout;

    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The cast requires the parent RecyclerView to live in a HomeActivity; any other context
        // throws ClassCastException.
        if (home == null) home = (HomeActivity) parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.record_item, parent, false);
        return new MyViewHolder(v);

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Radio rows never show the guide button.
        if(list.get(position).getIsradio().equals("1")){
            holder.txtShowGuide.setVisibility(View.GONE);
            // Only the row flagged first in its group shows the header, so the group name appears
            // once, prefixed with the radio label. The container is explicitly hidden otherwise
            // because holders are recycled.
            if(list.get(position).first) {
                holder.textView.setText(context.getString(R.string.radio_defic)+" "+list.get(position).getGname(context));
                holder.showAdditiionalContainer.setVisibility(View.VISIBLE);
            }
            else
                holder.showAdditiionalContainer.setVisibility(View.GONE);
            // A new layout manager is made on each bind because one LayoutManager cannot be
            // attached to two RecyclerViews. The RTL direction makes the two-column grid fill from
            // the right.
            RtlGridLayoutManager mLayoutManager = new RtlGridLayoutManager(context, mSpanCnt);
            holder.recyclerView.setLayoutManager(mLayoutManager);
            holder.recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            holder.recyclerView.setLayoutManager(mLayoutManager);
            // The row position is passed in so the nested adapter can report it back as layoutPos.
            final AllRadioRecyclerviewAdapter adapter = new AllRadioRecyclerviewAdapter(list.get(position).getSubchannelsList(), context, position);
            holder.recyclerView.setAdapter(adapter);
            adapter.setChangedFocus(new OnChangedFocus() {
                @Override
                public void onChangedFocus(int layoutPos, int childPos, int fullChilds) {
                    // Current is moved into previous before it is overwritten. For example, moving
                    // from row 2 to row 3 gives previousPos 2 and currentPos 3, so isNotSame is
                    // true, while a move inside row 3 leaves both at 3.
                    previousPos = currentPos;
                    currentPos = layoutPos;
                    ChannelsAdapter.this.fullChilds = fullChilds;
                    ChannelsAdapter.this.childPos=childPos;
                    // Row 0 resets the snap helper to position 0. Other rows let SnapHelperTools
                    // scroll using the previous and current rows.
                    if (layoutPos != 0)
                        SnapHelperTools.adapterProcessingTop(snapHelper, previousPos, currentPos);
                    else snapHelper.doUpdate(0);
                    Log.i("devoloTest", "onFocusChange: " + layoutPos);
                }
            });

        }else {
            RtlGridLayoutManager mLayoutManager = new RtlGridLayoutManager(context, mSpanCnt);
            if (list.get(position).first) {
                holder.textView.setText(list.get(position).getGname(context));
                holder.showAdditiionalContainer.setVisibility(View.VISIBLE);
            } else holder.showAdditiionalContainer.setVisibility(View.GONE);
            holder.recyclerView.setLayoutManager(mLayoutManager);
            holder.recyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            holder.recyclerView.setLayoutManager(mLayoutManager);
            final AllChannelRecyclerViewAdapter adapter = new AllChannelRecyclerViewAdapter(list.get(position).getSubchannelsList(), context, position);
            holder.recyclerView.setAdapter(adapter);

            adapter.setChangedFocus(new OnChangedFocus() {
                @Override
                public void onChangedFocus(int layoutPos, int childPos, int fullChilds) {
                    previousPos = currentPos;
                    currentPos = layoutPos;
                    ChannelsAdapter.this.childPos=childPos;
                    ChannelsAdapter.this.fullChilds = fullChilds;
                    if (layoutPos != 0)
                        SnapHelperTools.adapterProcessingTop(snapHelper, previousPos, currentPos);
                    else snapHelper.doUpdate(0);
                    Log.i("devoloTest", "onFocusChange: " + layoutPos);
                }
            });

            // Only the very first bind of row 0 asks for focus, so scrolling back to the top later
            // does not pull focus away.
            if(position==0 && firstTime) {
                firstTime=false;
                adapter.requestFocusFirstItem();
            }
            if (position == 0) {
                // These public fields are how the host reaches the system-message views of the top
                // row.
                textView = holder.systemMsgTextView;
                titleText=holder.systemMsgTitleView;

                // When the stored login name is "tester", the button is INVISIBLE, which keeps its
                // layout space; for anyone else it is visible.
                if (logindetails.getString("name", "").equals("tester"))
                    holder.txtShowGuide.setVisibility(View.INVISIBLE);
                else
                    holder.txtShowGuide.setVisibility(View.VISIBLE);
                    // The focus listener is attached whichever visibility was chosen. On focus it
                    // commits isLiveChannel as "Button" synchronously, grows the button to 1.15,
                    // and calls doUpdateIgnore(0); on focus loss it scales back to 1.
                    holder.txtShowGuide.setOnFocusChangeListener((view, hasFocus) -> {
                        if (!hasFocus) {
                            view.animate().scaleX(1).scaleY(1).setDuration(200);
                        } else {
                            Log.i("devoloTest", "onFocusChange:txtShowGuide " + hasFocus);
                            SharedPreferences remember = context.getSharedPreferences("remember", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = remember.edit();
                            editor.putString("isLiveChannel", "Button");

                            editor.commit();
                            view.animate().scaleX((float) 1.15).scaleY((float) 1.15).setDuration(200);
                            snapHelper.doUpdateIgnore(0);
                        }
                    });
                // The click first records Where and SubWhere, then adds the guide fragment over
                // fram_container with a back-stack entry, so Back returns to this list. The
                // context must be a FragmentActivity.
                holder.txtShowGuide.setOnClickListener(
                        view -> {
                            SharedPreferences remember = context.getSharedPreferences("remember", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = remember.edit();
                            editor.putString("Where", "LiveChannelGuideFragment");
                            editor.putString("SubWhere", "AllChannelFragment");
                            editor.commit();
                            LiveChannelGuideFragment guide = new LiveChannelGuideFragment();
                            FragmentManager manager = ((FragmentActivity) context).getSupportFragmentManager();

                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.add(R.id.fram_container, guide, "layout_livechannel_guide");
                            transaction.addToBackStack(null);
                            transaction.commit();
                        });
            }
            else {
                // A recycled holder that was once row 0 would still show the button, so every
                // other row hides it.
                holder.txtShowGuide.setVisibility(View.GONE);
            }

        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Replaces the whole list and triggers a full rebind. The new span count takes effect then,
     * because each bind creates a fresh layout manager.
     */
    public void setData(ArrayList<SetgetAllChannels> data, int spanCnt, int mSpaceSize) {
        list = data;
        mSpanCnt = spanCnt;
        this.mSpaceSize = mSpaceSize;
        notifyDataSetChanged();
    }

    public void setSnapHelper(ControllableSnapHelper snapHelper){
        this.snapHelper= snapHelper;
    }

    /**
     * True when the last focus move crossed into another row.
     */
    public boolean isNotSame(){
        return currentPos!=previousPos;
    }

    public int getCurrentPos(){
        return currentPos;
    }
    public int getFullChilds(){
        return fullChilds;
    }
    public int getChildPos(){
        return childPos;
    }


    /**
     * Looks up the record_item child views once per holder. Row binding reuses them, and row 0
     * also reuses the system-message views.
     */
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

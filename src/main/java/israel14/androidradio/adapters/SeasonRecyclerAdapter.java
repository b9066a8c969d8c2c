/*
 * Shows season names in a list where one season is the chosen one, marked activated, and the row
 * holding focus is marked selected. A click moves the choice, reports position and name through
 * OnSeasonAction and rebinds all rows. The first focus the list takes is redirected to the chosen
 * row, which is scrolled into view; tempSelected, recorded in onBindViewHolder, is the view focus
 * jumps to, so the chosen row must have been bound before the redirect can happen.
 * setSelectedIndex changes the choice only for later binds.
 */
package israel14.androidradio.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import israel14.androidradio.R;
import israel14.androidradio.callBacks.OnChangedFocus;

import java.util.ArrayList;

public class SeasonRecyclerAdapter extends RecyclerView.Adapter<SeasonRecyclerAdapter.MyViewHolder> {

    public Context context;
    public String channel_id = "";
    public int mIndex;
    SharedPreferences logindetails;
    RecyclerView recyclerView;
    OnSeasonAction onSeasonAction;
    private OnChangedFocus changedFocus;
    private final ArrayList<String> list;
    private int adapterId = 0;
    private int selectedPos = 0;
    /**
     * Arms the one-time focus redirect; public so a caller can re-arm it.
     */
    public boolean firstTime = true;

    /**
     * The view of the chosen row, recorded when it is bound or clicked; the focus redirect targets
     * it.
     */
    View tempSelected = null;
    /**
     * When the redirect happened, used to ignore focus events within 100 ms of it.
     */
    long redirectTime = 0;

    public SeasonRecyclerAdapter(Context context, ArrayList<String> list, OnSeasonAction onSeasonAction) {
        this.list = list;
        this.context = context;
        this.onSeasonAction = onSeasonAction;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so the focus redirect can scroll the chosen row into view.
        this.recyclerView=recyclerView;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.season_list_child, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.seasonName.setText(list.get(position));
        holder.seasonName.setPadding(20, 9, 20, 9);
        // The tag carries the bind-time adapter position and is read only by the focus logging.
        holder.seasonName.setTag(holder.getAdapterPosition());

        holder.seasonName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old chosen view is deactivated first so only one row stays activated before
                // the rebind settles the rest.
                if (tempSelected != null) {
                    tempSelected.setActivated(false);
                    tempSelected = null;
                }
                selectedPos = holder.getAdapterPosition();
                tempSelected = holder.seasonName;
                holder.seasonName.setActivated(true);
                onSeasonAction.onSeasonClicked(
                        holder.getAdapterPosition(), list.get(
                                holder.getAdapterPosition())
                );
                // Rebinding all rows reapplies the activated states from the new selectedPos.
                notifyDataSetChanged();
            }
        });
        holder.seasonName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                Log.i("DevolOTest","--------TAG: "+v.getTag()+"");
                Log.i("DevolOTest",""+hasFocus+" holder.getAdapterPosition(): "+holder.getAdapterPosition() );

                if (hasFocus) {
                    // firstTime is cleared only when a chosen row exists. Until one is bound, every
                    // focus event takes this branch.
                    if (firstTime) {
                        if (tempSelected != null) {
                            Log.i("DevolOTest", "tempSelected : " + tempSelected.toString());
                            Log.i("DevolOTest", "tempSelectedId : " + tempSelected.getId());
                            // The stamp is taken before moving focus, so the focus event this
                            // causes on the chosen row falls inside the 100 ms window and skips
                            // setSelected; the explicit setSelected below marks it instead.
                            redirectTime = System.currentTimeMillis();
                            firstTime = false;
                            tempSelected.requestFocus();
                            recyclerView.scrollToPosition(selectedPos);
                            tempSelected.setSelected(true);
                            Log.i("DevolOTest", "requestFocus");
                            // The retry reads tempSelected when it runs 100 ms later, so it
                            // targets whatever row is recorded by then.
                            tempSelected.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("DevolOTest", "requestFocus-1000");
                                    tempSelected.requestFocus();
                                }
                            }, 100);
                        }
                    } else {
                        Log.i("DevolOTest", "setSelected");
                        // E.g. with a redirect at 5000 ms, a focus event at 5050 ms is 50 ms later
                        // and is skipped, while one at 5100 ms marks the row selected.
                        if (System.currentTimeMillis() - redirectTime >= 100) {
                            Log.i("DevolOTest", "setSelected INNN");
                            holder.seasonName.setSelected(true);
                        }
                    }
                } else {
                    holder.seasonName.setSelected(false);
                }
            }

        });

        // Both branches run because holders are recycled; a reused view must drop the activated
        // state of the row it last showed.
        if (selectedPos == holder.getAdapterPosition()) {
            holder.seasonName.setActivated(true);
            tempSelected = holder.seasonName;

        } else
            holder.seasonName.setActivated(false);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public void setAdapterId(int i) {
        this.adapterId = i;
    }

    public void setChangedFocus(OnChangedFocus changedFocus) {
        this.changedFocus = changedFocus;
    }

    /**
     * No rebind happens here; the new choice shows on the next bind.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedPos = selectedIndex;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView seasonName;
        public LinearLayout layoutMain;
        public View season_divider;

        public MyViewHolder(final View view) {
            super(view);
            seasonName = view.findViewById(R.id.season_name);
            layoutMain = view.findViewById(R.id.layout_main);
            season_divider = view.findViewById(R.id.season_divider);
        }
    }

}

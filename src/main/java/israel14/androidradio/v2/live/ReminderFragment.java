/*
 * Shows the stored reminders as a list and lets the user delete one. ReminderAdapter draws rows
 * from ReminderService.getItems(). Clicking a row opens a confirmation dialog; on OK the reminder
 * is deleted on the server, then removed locally and the list refreshed. The selection and focus
 * listeners share lastSelectedRow so that at most one row is shown enlarged and fully opaque while
 * the others stay dimmed. Focus is requested on the list each time the fragment resumes.
 */
package israel14.androidradio.v2.live;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import israel14.androidradio.R;
import israel14.androidradio.models.ReminderObject;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.services.ReminderService;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.ImageCacheUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReminderFragment extends Fragment {
    ListView reminderList;
    ReminderAdapter reminderAdapter;
    /**
     * Back button; it scales up slightly while focused and calls the activity's back handling when
     * clicked.
     */
    private View backTvShow;
    /**
     * Supplies the session id, read as sid, that is sent with each delete request.
     */
    private SharedPreferences loginDetails;
    /**
     * Its isHeb() choice sets the delete dialog's layout direction.
     */
    private SettingManager settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new SettingManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reminder_fragmet, container, false);

        reminderList = view.findViewById(R.id.reminder_list);
        // Choices are cleared on every selection and focus loss, so no checked state lasts; the
        // highlight comes from scaling and updateChildUi.
        reminderList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        loginDetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        backTvShow = view.findViewById(R.id.back_tv_show);

        // Rows come from ReminderService.getItems(), the same getter that the click handler
        // indexes into.
        reminderAdapter = new ReminderAdapter(getActivity(), ReminderService.getItems(), R.layout.item_listview_guidepage_guide);
        reminderList.setAdapter(reminderAdapter);

        backTvShow.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                backTvShow.animate().scaleX(1.05f).scaleY(1.05f).setDuration(200);
            } else {
                backTvShow.animate().scaleX(1f).scaleY(1f).setDuration(200);
            }
        });

        backTvShow.setOnClickListener(v -> getActivity().onBackPressed());
        reminderList.setOnItemClickListener((adapterView, itemView, position, id) -> {
            // A missing list or a position past its end is ignored. For example, a click on
            // position 3 when only 3 reminders remain does nothing.
            if (ReminderService.getItems() != null && ReminderService.getItems().size() > position) {

                // The reminder is captured here, so the dialog callback deletes this item even if
                // the list changes before OK is pressed.
                ReminderObject object = ReminderService.getItems().get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom));
                builder.setTitle(getString(R.string.delete_reminder));
                builder.setIcon(android.R.drawable.ic_menu_delete);
                builder.setMessage(getString(R.string.sure_delete_reminder));
                builder.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                    // Channel and start time are sent as strings. The local copy is removed only
                    // in the finished callback, after the server call.
                    ServerApi.Reminder.deleteReminder(getContext(), true,
                            loginDetails.getString("sid", ""), String.valueOf(object.channel), String.valueOf(object.rdatetime)
                            , new ServerApi.OnFinishedListener<String>() {
                                @Override
                                public void onFinishedListener(String data) {
                                    ReminderService.deleteItem(String.valueOf(object.channel), object.rdatetime);
                                    reminderAdapter.notifyDataSetChanged();

                                    // After removal the list regains focus and the selection moves
                                    // one row. From the first row it moves down to position 1;
                                    // otherwise it moves up one, so 4 becomes 3. If nothing is
                                    // selected the position is -1, -1 - 1 gives -2, and Math.max
                                    // clamps that to 0.
                                    reminderList.requestFocus();
                                    if(reminderList.getSelectedItemPosition()==0){
                                        reminderList.setSelection(Math.max(reminderList.getSelectedItemPosition()+1, 0));
                                    }else{
                                        reminderList.setSelection(Math.max(reminderList.getSelectedItemPosition()-1, 0));
                                    }
                                }
                            });
                });
                builder.setNegativeButton(R.string.cancel, null);

                AlertDialog alertDialog = builder.create();
                // The layout direction is set on the dialog window before show, so Hebrew settings
                // get a right-to-left dialog.
                if (settings.isHeb()) {
                    alertDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                } else {
                    alertDialog.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                }
                alertDialog.show();


            }
        });


        reminderList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                reminderList.clearChoices();

                // Only the width grows, so the row widens without changing its height.
                view.animate().scaleX(1.05f).scaleY(1f).setDuration(200);
                // The previous row is reset only when it differs from the new one, so reselecting
                // the same row keeps its highlight.
                if (lastSelectedRow != null) {
                    if (lastSelectedRow != view) {

                        lastSelectedRow.animate().scaleY(1f).scaleX(1f).setDuration(200);
                        updateChildUi(lastSelectedRow, false);
                    }
                }
                lastSelectedRow = view;
                updateChildUi(lastSelectedRow, true);

                // This centres the selected row. With a 600 px list and 100 px rows, the row is
                // placed 300 - 50 = 250 px from the top.
                int lvHeight = reminderList.getHeight();
                int itemHeight = view.getHeight();

                reminderList.setSelectionFromTop(i, (lvHeight / 2) - (itemHeight / 2));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        reminderList.setOnFocusChangeListener((v, hasFocus) -> {
            // On focus loss the highlight is removed and the tracker cleared. On focus gain the
            // currently selected row, if any, is highlighted again, because getView draws every
            // row dimmed.
            if (!hasFocus) {
                reminderList.clearChoices();
                if (lastSelectedRow != null) {
                    lastSelectedRow.animate().scaleX(1f).scaleY(1f).setDuration(200);
                    updateChildUi(lastSelectedRow, false);
                    lastSelectedRow = null;
                }
            } else if (reminderList.getSelectedView() != null) {
                reminderList.getSelectedView().animate().scaleX(1.05f).scaleY(1f).setDuration(200);
                lastSelectedRow = reminderList.getSelectedView();
                updateChildUi(lastSelectedRow, true);
            }
        });
        reminderList.clearChoices();
        return view;
    }

    /**
     * The row currently shown highlighted, or null. The selection and focus listeners share it so
     * the old row can be dimmed.
     */
    View lastSelectedRow = null;

    @Override
    public void onResume() {
        super.onResume();
        // Requesting focus on the list runs the focus listener, which highlights the selected row.
        reminderList.requestFocus();
    }

    /**
     * Highlights or dims a row: the frame container gets the lighter or the darkest card colour,
     * and the whole row gets full or half opacity. A null row is ignored.
     */
    private void updateChildUi(View view, boolean isSelected) {
        if (view != null) {
            View child = view.findViewById(R.id.guidepage_guidelist_item_layout_frame_container);
            if (isSelected) {
                child.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color));
                view.setAlpha(1f);
            } else {
                child.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lb_basic_card_info_bg_color_darkest));
                view.setAlpha(0.5f);
            }
        }
    }

    /**
     * Turns the reminder list into rows and formats start times as 24-hour HH:mm.
     */
    class ReminderAdapter extends BaseAdapter {

        private Context context;
        private List<ReminderObject> reminderObjects;
        private int childLayoutId;
        private final SimpleDateFormat formatter;

        public ReminderAdapter(Context context, List<ReminderObject> reminderObjects, int childLayoutId) {
            this.context = context;
            this.reminderObjects = reminderObjects;
            this.childLayoutId = childLayoutId;
            formatter = new SimpleDateFormat("HH:mm");
        }

        @Override
        public int getCount() {
            return reminderObjects.size();
        }

        @Override
        public Object getItem(int i) {
            return reminderObjects.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so ids shift when a reminder is deleted.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // A recycled row reuses the ViewHolder stored as its tag instead of looking up its
            // views again.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.reminder_item, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ReminderObject object = reminderObjects.get(i);
            // rdatetime holds seconds, so multiplying by 1000 gives milliseconds; 3600 becomes
            // 3,600,000. The formatter shows it in the device time zone.
            long time = new Date(object.rdatetime * 1000L).getTime();

            // With show info the time reads "start - end", where the end comes from
            // Constant.getTimeByAdding1 using the show length and the formatted start. Without
            // show info only the start is shown, and name and description fall back to no_info.
            if (object.show != null) {
                holder.showName.setText(object.show.name);
                holder.showDescription.setText(object.show.description);

                holder.txtGuideTime.setText(formatter.format(time) + " - " + Constant.getTimeByAdding1(object.show.lengthtime, formatter.format(time)));
            } else {
                holder.showName.setText(getContext().getString(R.string.no_info));
                holder.showDescription.setText(getContext().getString(R.string.no_info));
                holder.txtGuideTime.setText(formatter.format(time));
            }

            // With a channel, its logo loads through the image cache with a placeholder. Without
            // one, the name is blanked and the placeholder set directly, so a recycled row keeps
            // no old logo.
            if (object.channelObject != null) {
                holder.channelName.setText(object.channelObject.getChannelName(getContext()));

                ImageCacheUtil.with(getContext()).load(object.channelObject.allLogos.general)
                        .placeholder(R.drawable.tv_show_placeholder).into(holder.roundedImage);
            } else {
                holder.channelName.setText("");
                holder.roundedImage.setImageResource(R.drawable.tv_show_placeholder);

            }
            // Every row is drawn dimmed; the selection and focus listeners restore the chosen row
            // through updateChildUi.
            holder.itemContainerLayout.setBackgroundColor(context.getResources().getColor(R.color.lb_basic_card_info_bg_color_darkest));
            view.setAlpha(0.5f);
            holder.clockIcon.setColorFilter(ContextCompat.getColor(getContext(), android.R.color.white) );

            return view;
        }


        /**
         * Caches the row's views. itemContainerLayout is the same frame container that
         * updateChildUi recolours.
         */
        public class ViewHolder {

            public TextView txtGuideTime, channelName, showName, showDescription;
            public RelativeLayout itemContainerLayout;
            public ImageView clockIcon;
            private ImageView roundedImage;


            public ViewHolder(View view) {
                this.txtGuideTime = view.findViewById(R.id.guidepage_guidelist_item_text_guide_time);
                this.channelName = view.findViewById(R.id.channel_name);
                this.showName = view.findViewById(R.id.show_name);
                this.showDescription = view.findViewById(R.id.show_description);
                this.itemContainerLayout = view.findViewById(R.id.guidepage_guidelist_item_layout_frame_container);
                this.clockIcon = view.findViewById(R.id.clock_icon);
                this.roundedImage = view.findViewById(R.id.rounded_image);
            }
        }
    }
}

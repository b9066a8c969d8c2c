/*
 * Builds the shared full-screen home screen: a side menu of six tabs (profile, search, VOD, live
 * TV, favorites, record) plus a flag icon, with fragments shown in the fram_container area. Every
 * tab click restarts HomeActivity in a fresh task and passes a "click" extra naming the section.
 * The lifecycle order matters: attachBaseContext applies the stored language, and onCreate then
 * sets the layout, the Home-key watcher, views, sizes and listeners before showing the subclass's
 * fragment. Between onStart and onStop the screen receives reminder lists through EventBus. On
 * each onResume it asks the server for the latest version and swaps the profile icon to match.
 */
package israel14.androidradio.v2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.fragments.FavoritesFragment;
import israel14.androidradio.models.ReminderObject;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.tools.HomeWatcher;
import israel14.androidradio.tools.MyContextWrapper;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.utils.UiUtils;
import israel14.androidradio.views.ReminderDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Subclasses supply the first fragment and its tag through getCurrentFragment and
 * getCurrentFragmentTag. The public view fields stay null until initViews runs inside onCreate, so
 * outside callers must not touch them before then.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The six menu tab containers and the main menu. They are public so other code can move focus
     * or change them directly.
     */
    public LinearLayout tvProfile, tvSearch, tvVod, tvLiveTv, tvFav, tvRecord, mainMenu;
    /**
     * Started in onCreate and stopped in onDestroy, so it listens only while this activity exists.
     */
    HomeWatcher mHomeWatcher;
    private LinearLayout menuLayout, rootView, imIsraeltv;
    /**
     * The "logindetails" preferences file; updateProcessing reads the stored "name" from it to
     * pick the profile icon.
     */
    private SharedPreferences mPrefs;
    private TextView tvProfileText, tvSearchText, tvVodText, tvRecordText, tvLiveText, tvFavText, urlLink;
    private ImageView ivPro, ivSearch, ivVod, ivRecords, ivLive, ivFav, logoIcon, updateAlert;
    public ImageView flag;
    private SettingManager settings;
    /**
     * When set to true, the next focus gain on the live TV tab skips its zoom animation once and
     * resets this flag. This class never sets it to true itself.
     */
    public boolean liveFirstTime;
    /**
     * Kept so that a reminder event arriving while a dialog is still showing does not build a
     * second dialog over it.
     */
    private ReminderDialog remindDialog;

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the settings field is still unset; a local
        // SettingManager is built from the incoming context instead.
        SettingManager settings = new SettingManager(newBase);
        String language = settings.getLanguage().toLowerCase();
        // The lowercased stored language is passed to MyContextWrapper.wrap, and the returned
        // context becomes this activity's base. Resources this activity loads later are resolved
        // through it.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, language));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new SettingManager(this);
        // Full-screen is requested before setContentView, so the layout is first measured without
        // the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_homepage);
        mPrefs = getSharedPreferences("logindetails", MODE_PRIVATE);
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // Pressing Home closes the whole app
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAndRemoveTask();
                } else {
                    finishAffinity();
                }
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();

        // initViews must run first, because updateTextSizes and initListeners use the view fields
        // it assigns and would throw NullPointerException on nulls.
        initViews();
        updateTextSizes();
        initListeners();
        // Runs only on a fresh start. After recreation, savedInstanceState is non-null and the
        // FragmentManager restores the container itself, so adding again would stack duplicates.
        // The fragment passed on is the one returned by the second getCurrentFragment call.
        if (getCurrentFragment() != null && savedInstanceState == null) {
            showFragment(getCurrentFragment(), saveHistoryForFirstFragment());
        }
        // Runs after updateTextSizes has requested focus on the favorites tab, so the six tabs end
        // onCreate without focus.
        clearFocus();
    }

    /**
     * Clears focus on the six tabs only; the flag and the main menu are left as they are.
     */
    public void clearFocus() {
        tvProfile.clearFocus();
        tvSearch.clearFocus();
        tvVod.clearFocus();
        tvLiveTv.clearFocus();
        tvFav.clearFocus();
        tvRecord.clearFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with the unregister in onStop, so reminder lists reach this
        // screen only while it is visible. EventBus requires the registered class to have a
        // @Subscribe method, which onEvent provides.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(List<ReminderObject> reminders) {
        Log.i("DevoloTest", "onEvent: " + new Gson().toJson(reminders));
        if (remindDialog == null || (remindDialog != null && !remindDialog.isShowing())) {
            remindDialog = new ReminderDialog(this);
            remindDialog.setData("", reminders);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // The watcher started in onCreate stops here, so a closed screen no longer hears Home.
        mHomeWatcher.stopWatch();
        super.onDestroy();
    }

    /**
     * Binds every field to the activity_homepage layout. Any id missing from that layout leaves
     * its field null, and the next method to use it fails.
     */
    private void initViews() {
        tvProfile = findViewById(R.id.tv_profile);
        tvSearch = findViewById(R.id.tv_search);
        tvVod = findViewById(R.id.tv_vod);
        tvLiveTv = findViewById(R.id.tv_live_tv);
        tvFav = findViewById(R.id.tv_fav);
        tvRecord = findViewById(R.id.tv_record);
        menuLayout = findViewById(R.id.menu_layout);
        imIsraeltv = findViewById(R.id.im_israeltv);
        rootView = findViewById(R.id.rootview);
        mainMenu = findViewById(R.id.main_menu);

        tvProfileText = findViewById(R.id.tv_profile_);
        tvSearchText = findViewById(R.id.tv_search_);
        tvVodText = findViewById(R.id.tv_vod_);
        tvRecordText = findViewById(R.id.tv_record_);
        tvLiveText = findViewById(R.id.tv_live_tv_);
        tvFavText = findViewById(R.id.tv_fav_);
        urlLink = findViewById(R.id.url_link);
        logoIcon = findViewById(R.id.logo_icon);

        ivPro = findViewById(R.id.iv_pro);
        ivSearch = findViewById(R.id.iv_search);
        ivVod = findViewById(R.id.iv_vod);
        ivRecords = findViewById(R.id.Iv_records);
        ivLive = findViewById(R.id.iv_live);
        ivFav = findViewById(R.id.iv_fav);
        flag = findViewById(R.id.flag);
        updateAlert = findViewById(R.id.update_alert);
    }

    /**
     * Picks sizes from the default display's width in pixels. For example, on 1280x720, width 1280
     * is ≤ 1280, so labels get 16sp, the logo 130 px and each icon 30 px. On 1920x1080, labels get
     * 17sp and the image widths stay as the layout sets them.
     */
    private void updateTextSizes() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;

        if (width <= 1280) {
            tvProfileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvSearchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvVodText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvRecordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvLiveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvFavText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

            // LayoutParams widths are raw pixels, not dp. Each changed view then calls
            // requestLayout so the new width takes effect.
            logoIcon.getLayoutParams().width = 130;
            ivPro.getLayoutParams().width = 30;
            ivSearch.getLayoutParams().width = 30;
            ivVod.getLayoutParams().width = 30;
            ivRecords.getLayoutParams().width = 30;
            ivLive.getLayoutParams().width = 30;
            ivFav.getLayoutParams().width = 30;

            logoIcon.requestLayout();
            ivPro.requestLayout();
            ivSearch.requestLayout();
            ivVod.requestLayout();
            ivRecords.requestLayout();
            ivLive.requestLayout();
            ivFav.requestLayout();
        } else {
            tvProfileText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvSearchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvVodText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvRecordText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvLiveText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvFavText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        }

        // Favorites is the tab that takes focus first.
        tvFav.requestFocus();
    }

    private void initListeners() {

        // Each tab click starts HomeActivity with NEW_TASK|CLEAR_TASK, which finishes every
        // activity in the current task, including this one. The "click" extra tells HomeActivity
        // which section to open: here layout_profile, and below layout_search, layout_VOD,
        // layout_All_live_channel, layout_Favorites and layout_Record.
        tvProfile.setOnClickListener(view -> {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("click", "layout_profile");
            startActivity(intent);
        });

        tvSearch.setOnClickListener(view -> {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("click", "layout_search");
            startActivity(intent);
        });

        tvVod.setOnClickListener(view -> {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("click", "layout_VOD");
            startActivity(intent);
        });

        tvLiveTv.setOnClickListener(view -> {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("click", "layout_All_live_channel");
            startActivity(intent);
        });

        tvFav.setOnClickListener(view -> {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("click", "layout_Favorites");
            startActivity(intent);
        });

        tvRecord.setOnClickListener(view -> {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("click", "layout_Record");
            startActivity(intent);
        });

        // Every focus change, gained or lost, first calls UiUtils.setStreamMute(this, false).
        // Gaining focus zooms the tab to 1.04 x 1.08 over 200 ms and moves its x to 1.9% of its
        // width; a 200 px tab lands at x = 3.8. Losing focus scales it back to 1 and animates x to
        // 0, which is the absolute left position in the parent, not a translation offset. The five
        // tabs below repeat this pattern.
        tvProfile.setOnFocusChangeListener((view, hasFocus) -> {
            UiUtils.setStreamMute(this, false);
            if (!hasFocus) {
                tvProfile.animate().scaleX(1f).scaleY(1f).setDuration(200).x(0);
            } else {
                tvProfile.animate().scaleX(1.04f).scaleY(1.08f).setDuration(200).x(tvProfile.getWidth() * 0.019F);
            }
        });

        tvSearch.setOnFocusChangeListener((view, hasFocus) -> {
            UiUtils.setStreamMute(this, false);
            if (!hasFocus) {
                tvSearch.animate().scaleX(1f).scaleY(1f).setDuration(200).x(0);
            } else {
                tvSearch.animate().scaleX(1.04f).scaleY(1.08f).setDuration(200).x(tvSearch.getWidth() * 0.019F);
            }
        });

        tvVod.setOnFocusChangeListener((view, hasFocus) -> {
            UiUtils.setStreamMute(this, false);
            if (!hasFocus) {
                tvVod.animate().scaleX(1f).scaleY(1f).setDuration(200).x(0);
            } else {
                tvVod.animate().scaleX(1.04f).scaleY(1.08f).setDuration(200).x(tvVod.getWidth() * 0.019F);
            }
        });

        tvLiveTv.setOnFocusChangeListener((view, hasFocus) -> {
            UiUtils.setStreamMute(this, false);
            if (!hasFocus) {
                tvLiveTv.animate().scaleX(1f).scaleY(1f).setDuration(200).x(0);
            } else {
                // When liveFirstTime is true, the first focus gain leaves the tab unzoomed and
                // clears the flag, so only later focus gains animate.
                if (!liveFirstTime) {
                    tvLiveTv.animate().scaleX(1.04f).scaleY(1.08f).setDuration(200).x(view.getWidth() * 0.019F);
                } else {
                    liveFirstTime = false;
                }
            }
            // Runs on both focus gain and loss of the live TV tab, so reaching this tab always
            // turns off favorites edit mode.
            FavoritesFragment.is_editfav = false;
        });

        tvFav.setOnFocusChangeListener((view, hasFocus) -> {
            UiUtils.setStreamMute(this, false);
            if (!hasFocus) {
                tvFav.animate().scaleX(1f).scaleY(1f).setDuration(200).x(0);
            } else {
                tvFav.animate().scaleX(1.04f).scaleY(1.08f).setDuration(200).x(tvFav.getWidth() * 0.019F);
            }
        });

        tvRecord.setOnFocusChangeListener((view, hasFocus) -> {
            UiUtils.setStreamMute(this, false);
            if (!hasFocus) {
                tvRecord.animate().scaleX(1f).scaleY(1f).setDuration(200).x(0);
            } else {
                tvRecord.animate().scaleX(1.04f).scaleY(1.08f).setDuration(200).x(tvRecord.getWidth() * 0.019F);
            }
        });

        // Once the flag loses focus it becomes unfocusable, so D-pad navigation skips it
        // afterwards. requestTabFocus(7) can only land on it again if something makes it focusable
        // first.
        flag.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus) {
                view.setFocusable(false);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForUpdate();
    }

    /**
     * Stores this app's PackageInfo in Constant.m_pckInfo. If the lookup fails, the error is
     * printed and the previous value stays. The server reply arrives as a string; if JSON parsing
     * or processing throws, the exception is printed and the icon is left unchanged.
     */
    public void checkForUpdate() {
        try {
            PackageManager pckManager = getPackageManager();
            Constant.m_pckInfo = pckManager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Compares it with the latest version the server offers.
        ServerApi.Auth.checkUpdate(this, result -> {
            try {
                updateProcessing(new JSONObject(result));
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Expects a reply shaped {"result":{"version":int,"url":string}}. If any field is missing, the
     * exception is printed and the earlier Constant values are kept, so the comparison uses the
     * last known server version.
     */
    private void updateProcessing(JSONObject obj) {

        try {
            JSONObject jsonObject = obj.getJSONObject("result");
            Constant.m_sVersionCode = jsonObject.getInt("version");
            Constant.m_sUrl = jsonObject.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // For example, installed versionCode 41 against server version 42 sets m_bIsUpdated to
            // true; 42 against 42 sets it to false. If m_pckInfo is null, the NullPointerException
            // lands in the catch below, which also sets the flag to false.
            if (Constant.m_pckInfo.versionCode < Constant.m_sVersionCode) {
                Constant.m_bIsUpdated = true;
            } else {
                Constant.m_bIsUpdated = false;
            }
            if (Constant.m_bIsUpdated) {
                // A stored login name of "tester" always gets the plain profile icon, even when an
                // update is available.
                if (mPrefs.getString("name", "").equals("tester")) {
                    ivPro.setImageResource(R.drawable.new_user_profile);
                } else {
                    ivPro.setImageResource(R.drawable.profile_with_notif);
                }
            } else {
                ivPro.setImageResource(R.drawable.new_user_profile);
            }
        } catch (Exception e) {
            Constant.m_bIsUpdated = false;
        }
    }

    /**
     * Maps numeric ids to views: 1 profile, 2 search, 3 VOD, 4 record, 5 live TV, 6 favorites, 7
     * flag. Any other value does nothing.
     */
    public void requestTabFocus(int fragmentId) {
        switch (fragmentId) {
            case 7:
                flag.requestFocus();
                break;
            case 1:
                tvProfile.requestFocus();
                break;
            case 2:
                tvSearch.requestFocus();
                break;
            case 3:
                tvVod.requestFocus();
                break;
            case 4:
                tvRecord.requestFocus();
                break;
            case 5:
                tvLiveTv.requestFocus();
                break;
            case 6:
                tvFav.requestFocus();
                break;
        }
    }

    /**
     * A nonzero type makes the main menu focusable in touch mode and lets it take focus before its
     * children. Zero only turns off focusable in touch mode; the descendant focusability set
     * earlier stays in place.
     */
    public void disableFocus(int type) {
        if (type != 0) {
            mainMenu.setFocusableInTouchMode(true);
            mainMenu.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        } else {
            mainMenu.setFocusableInTouchMode(false);
        }

    }

    /**
     * Compares the given id with each view's id. The matching view gets selected_background and
     * the six tabs otherwise get textview_background. For example, passing tvVod.getId()
     * highlights VOD only. An id that matches nothing leaves all six tabs plain.
     */
    public void setSelectedTab(int id) {

        if (tvProfile.getId() == id) {
            tvProfile.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));
        } else if (tvSearch.getId() == id) {
            tvSearch.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));
        } else if (tvVod.getId() == id) {
            tvVod.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));
        } else if (tvLiveTv.getId() == id) {
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));
        } else if (tvFav.getId() == id) {
            tvFav.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));
        } else if (tvRecord.getId() == id) {
            tvRecord.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));
        } else if (imIsraeltv.getId() == id) {
            imIsraeltv.setBackground(getResources().getDrawable(R.drawable.selected_background));
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));
        } else {
            tvProfile.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvSearch.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvVod.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvLiveTv.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvFav.setBackground(getResources().getDrawable(R.drawable.textview_background));
            tvRecord.setBackground(getResources().getDrawable(R.drawable.textview_background));
        }
    }

    /**
     * The fragment shown when the activity is first created. Returning null shows nothing.
     */
    abstract public Fragment getCurrentFragment();

    /**
     * Shortcut used from onCreate: no arguments, with the tag taken from the subclass.
     */
    private void showFragment(Fragment fragment, boolean isHistory) {
        showFragment(fragment, null, isHistory, getCurrentFragmentTag());
    }

    /**
     * If the container is empty, the fragment is first added, and fragmentAtContainer becomes
     * non-null. The method then always goes on to replace the container with the same fragment. So
     * on an empty container two transactions are committed: an add, then a replace. The replace
     * goes on the back stack only when isHistory is true. A null tag leaves the fragment
     * unreachable through findFragmentByTag.
     */
    public void showFragment(Fragment fragment, Bundle bundle, boolean isHistory, String tag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragmentAtContainer = manager.findFragmentById(R.id.fram_container);
        if (fragmentAtContainer == null) {
            if (bundle != null)
                fragment.setArguments(bundle);

            if (tag != null) {
                manager.beginTransaction().add(R.id.fram_container, fragment, tag).commit();
            } else {
                manager.beginTransaction().add(R.id.fram_container, fragment).commit();
            }
            fragmentAtContainer = fragment;
        }
        if (fragmentAtContainer != null) {
            if (bundle != null)
                fragment.setArguments(bundle);

            if (isHistory) {
                if (tag != null) {
                    manager.beginTransaction().addToBackStack(null).replace(R.id.fram_container, fragment, tag).commit();
                } else {
                    manager.beginTransaction().addToBackStack(null).replace(R.id.fram_container, fragment).commit();
                }

            } else {

                if (tag != null) {
                    manager.beginTransaction().replace(R.id.fram_container, fragment, tag).commit();
                } else {
                    manager.beginTransaction().replace(R.id.fram_container, fragment).commit();
                }

            }
        }

    }
    /**
     * Tag given to the first fragment in onCreate. Returning null adds it without a tag.
     */
    abstract public String getCurrentFragmentTag();

    /**
     * By default the first fragment's replace goes on the back stack. A subclass can return false
     * to keep it off.
     */
    public boolean saveHistoryForFirstFragment() {
        return true;
    }
}

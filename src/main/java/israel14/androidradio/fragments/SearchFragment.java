/*
 * Runs a search screen that takes a query typed on an on-screen Hebrew or English key grid, sends
 * it to the server and passes the parsed results to a child results fragment. Grid keys append to
 * `editTextSearch`, and `isEn` decides which grid `enableKeyboard` shows. Submitting calls
 * `callApi` and then `SearchAll`, whose response is parsed by `searchProcessing` into five lists
 * that go to `NewSearchFragment.setList`. Key and click listeners share one `Handler`/`Runnable`
 * pair that schedules the delayed `setStreamMute(true)` call, and a self-rescheduling loop drives
 * the cursor blink. The last query is saved in the "remember" preferences and replayed in
 * `onCreateView` when `HomeActivity.isForceDead` is set.
 */
package israel14.androidradio.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.models.SetgetMovies;
import israel14.androidradio.models.SetgetSearchRecordDates;
import israel14.androidradio.models.SetgetSearchRecordDatesDetails;
import israel14.androidradio.models.SetgetSubchannels;
import israel14.androidradio.models.SetgetVodSubcategory;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.SearchRequest;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.utils.NetworkUtil;
import israel14.androidradio.utils.UiUtils;
import israel14.androidradio.v2.search.NewSearchFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built for D-pad navigation: focus moves between grid keys, the search button and the child
 * results fragment, and each focusable view scales up while focused.
 */
public class SearchFragment extends Fragment {
    public static int flag_page_change;
    /**
     * Created once in `onCreate` with the three-symbol message. Both submit paths restyle its view
     * and show it whenever the query has fewer than 3 characters.
     */
    private Toast toast;
    View layout;
    private Button mBsubmit, mBLeft, mBRight;
    private ImageButton mBSpace, mBack, enSpace, enBack;
    private LinearLayout key_digit;
    private Button enSubmit;
    /**
     * Read by `cursorBlink` on every tick. `startBlink` sets it and `stopBlink` clears it, and
     * clearing it is what ends the 500 ms loop.
     */
    public boolean shouldBlink = false;
    public int SelectedNumber = -1;
    public EditText editTextSearch;
    /**
     * These lists are allocated in `onCreate` and refilled by `searchProcessing` on every
     * response, then handed to the results fragment through `setList`.
     */
    private ArrayList<SetgetSubchannels> radioList;
    private ArrayList<SetgetSubchannels> channelsList;
    private ArrayList<SetgetVodSubcategory> tvshowsList;
    private ArrayList<SetgetMovies> moviesList;
    private ArrayList<SetgetSearchRecordDates> recordList;
    private Activity activity;
    private SharedPreferences logindetails;
    private AudioManager mgr;
    private LinearLayout keyLayoutHe;
    private LinearLayout keyLayoutEn;
    private ImageView changeLangEn;
    private ImageView changeLangHe;
    private TextView searchButton;
    /**
     * Null until the first response arrives, when it is found or created under the tag
     * "new_search". `enableKeyboard` checks for null before calling `hideView`.
     */
    private NewSearchFragment searchFragment;
    /**
     * Work list used while parsing records; every newly created record entry is given a freshly
     * allocated list through this field.
     */
    private ArrayList<SetgetSearchRecordDatesDetails> setgetSearchRecordDatesDetailsArrayList;
    /**
     * Chooses which grid `enableKeyboard` shows and which grid `hideIMEAndEnableFocus` checks. It
     * is seeded from settings in `onCreateView` and flipped by the two language buttons.
     */
    private boolean isEn;
    /**
     * Array sizes must equal the number of ids assigned in the init methods: 42 Hebrew slots
     * (0-41) and 40 English slots (0-39). A slot left null would make the styling loop throw
     * `NullPointerException`.
     */
    private Button[] mHebBtns = new Button[42];
    private Button[] mEnBtns = new Button[40];
    /**
     * Set to true by `enableKeyboard`; `deleteLastChar` deletes only while it is true.
     */
    private boolean isEdit = false;
    /**
     * Both are created lazily by whichever listener fires first and are then shared. Because they
     * are shared, `removeCallbacks` in either listener cancels a mute scheduled by the other.
     */
    private Handler handlerMute = null;
    private Runnable runnableMute = null;
    /**
     * Increased by `addText` and by the Hebrew space key. The space branch first clamps it to the
     * current text length, so after deletions it restarts from that length.
     */
    private int mInsertPos = 0;
    private SettingManager settings;
    private boolean fromEditText = true;
    /**
     * Returns a copy of `string` with the `yellow_search` colour applied to every non-overlapping
     * match of `regex`. The pattern is compiled on every call, so an invalid regex throws
     * `PatternSyntaxException`.
     */
    public static SpannableString setTextColorNew(String regex, String string, Context context) {
        SpannableString spannableString = new SpannableString(string);
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(spannableString);
        // For example, regex "ab" on "abcab" gets two spans, covering 0-2 and 3-5.
        while (matcher.find()) {
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_search)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
    /**
     * Counts every event delivered to `btnKeyListener`, both down and up. Only the SPACE branch
     * resets it, and in Hebrew mode it limits spaces to one per press.
     */
    int cnt = 0;


    /**
     * Keeps the host as an `Activity` for the listeners and the `UiUtils.setStreamMute` calls. The
     * cast throws `ClassCastException` if the context is not an `Activity`.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }
    /**
     * The result lists are created here, before any view or request exists, so `searchProcessing`
     * can always clear and fill them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        channelsList = new ArrayList<SetgetSubchannels>();
        radioList = new ArrayList<SetgetSubchannels>();
        tvshowsList = new ArrayList<SetgetVodSubcategory>();
        moviesList = new ArrayList<SetgetMovies>();
        recordList = new ArrayList<SetgetSearchRecordDates>();
        // When `HomeActivity.isForceDead` is set, this branch only logs; the matching restore
        // happens in `onCreateView`.
        if (HomeActivity.isForceDead) {
            Log.i("searchsearch1", "searchsearch");

        }
        // Needs an attached activity and string resources, both of which are available from
        // `onCreate` onward.
        toast = Toast.makeText(getActivity(), getString(R.string.enter_3_symbol), Toast.LENGTH_SHORT);
        super.onCreate(savedInstanceState);
    }


    /**
     * Order matters here: both grids are initialised before the English branch clicks
     * `changeLangHe` and before `enableKeyboard`, because both of those read the grid layouts and
     * keys.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout root gets no parent layout parameters.
        layout = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_search, null);
        settings = new SettingManager(getActivity());
        if (settings.isEn()) {
            isEn = true;
        } else {
            isEn = false;
        }
        // Each init method looks up its keys and attaches the shared listeners; a missing view id
        // makes the init throw.
        initHebKeyboard(layout);
        initEnKeyboard(layout);
        searchButton = layout.findViewById(R.id.search_button);
        editTextSearch = layout.findViewById(R.id.edit_text_search);
        // While the field has focus, `TYPE_NULL` and `hideDefaultKeyboard` keep the system IME
        // hidden, so only the on-screen grid types. Leaving focus restores `TYPE_CLASS_TEXT`.
        editTextSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                editTextSearch.setInputType(InputType.TYPE_NULL);
                hideDefaultKeyboard();
            } else {
                editTextSearch.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });
        if (settings.isEn()) {

            // English mode only: D-pad right on the field sends focus to the search button.
            // Returning false also lets the default handling see the key.
            editTextSearch.setOnKeyListener((v, keyCode, event) -> {
                int keyId = event.getKeyCode();
                if (keyId == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (fromEditText) {
                        fromEditText = true;
                        searchButton.requestFocus();
                    }
                }
                return false;
            });
            // This runs the Hebrew layout's switch handler, which sets isEn to true and shows the
            // English layout. It must come before enableKeyboard below, which reads isEn.
            changeLangHe.callOnClick();

        }

        // Called again after the listener setup so the window's soft input mode is hidden before
        // `enableKeyboard` focuses a key.
        hideDefaultKeyboard();


        ((HomeActivity) getActivity()).setSelectedPosition(HomeActivity.VodSearchEpisodes, -1);
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        // Shows the grid chosen by `isEn`, focuses its back key and starts the blink.
        // `searchFragment` is still null here, so `hideView` is skipped.
        enableKeyboard();

        // Closes any system IME and both grids, then applies the 3-character minimum to the
        // untrimmed text. For example, "ab" shows the toast and "abc" calls `callApi`.
        searchButton.setOnClickListener(v -> {
            InputMethodManager inputm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputm.hideSoftInputFromWindow(searchButton.getWindowToken(), 0);
            keyLayoutHe.setVisibility(View.GONE);
            keyLayoutEn.setVisibility(View.GONE);
            // The length includes spaces, while `callApi` sends the trimmed text; "  a" passes
            // this check and sends "a".
            if (editTextSearch.getText().length() >= 3) {
                callApi();
            } else {
                // `getView` can return null; in that case the toast is shown with default styling.
                View toastView = toast.getView();
                if (toastView != null) {
                    toastView.setBackgroundColor(Color.parseColor("#053a4d"));
                    TextView text = toastView.findViewById(android.R.id.message);
                    text.setShadowLayer(0, 0, 0, 0);
                    text.setTextColor(Color.parseColor("#ff0000"));
                    text.setCompoundDrawablePadding(16);
                    text.setPadding(20, 0, 20, 0);

                    // This drawable replaces the background colour set above.
                    toastView.setBackground(getActivity().getResources().getDrawable(R.drawable.bg_toast));
                }

                toast.show();
            }

        });

        // The search button scales to 1.08 while focused and back to 1.0 when focus leaves, over
        // 200 ms.
        searchButton.setOnFocusChangeListener((v, hasFocus) -> {

            if (!hasFocus) {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
            } else {
                v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(200);
            }
        });


        // Tapping the field reopens the grid, hides the results view and restarts the blink.
        editTextSearch.setOnClickListener(v -> {
            enableKeyboard();
        });
        // Key handlers rebuild the text with `setText`, which moves the caret to the start.
        // `afterTextChanged` puts it back at the end after each change, including the blink's own
        // `setText`.
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editTextSearch.setSelection(editTextSearch.getText().length());
            }
        });

        // Replays the last saved query only when one is stored under "FindingKey" and
        // `isForceDead` is set; an empty stored value skips the restore.
        SharedPreferences remember = getActivity().getSharedPreferences("remember", Context.MODE_PRIVATE);

        if (!(remember.getString("FindingKey", "")).equals("") && HomeActivity.isForceDead) {
            editTextSearch.setText(remember.getString("FindingKey", ""));

            // Hides the grid first so that focus on the search button holds. `callOnClick` then
            // runs the same 3-character check and request as a user click.
            disableKeyboard();
            searchButton.requestFocus();
            searchButton.callOnClick();
        }


        return layout;
    }

    /**
     * Wires the 40 English grid keys. Each key's label is exactly what `addText` appends, so the
     * layout text decides what gets typed. Space, submit, back and the language switch sit outside
     * the array and are told apart by identity in `btnClickListener`.
     */
    private void initEnKeyboard(View layout) {

        keyLayoutEn = layout.findViewById(R.id.keyboard_layout_en);
        mEnBtns[0] = layout.findViewById(R.id.enkey_0);
        mEnBtns[1] = layout.findViewById(R.id.enkey_1);
        mEnBtns[2] = layout.findViewById(R.id.enkey_2);
        mEnBtns[3] = layout.findViewById(R.id.enkey_3);
        mEnBtns[4] = layout.findViewById(R.id.enkey_4);
        mEnBtns[5] = layout.findViewById(R.id.enkey_5);
        mEnBtns[6] = layout.findViewById(R.id.enkey_6);
        mEnBtns[7] = layout.findViewById(R.id.enkey_7);
        mEnBtns[8] = layout.findViewById(R.id.enkey_8);
        mEnBtns[9] = layout.findViewById(R.id.enkey_9);
        mEnBtns[10] = layout.findViewById(R.id.key_Q);
        mEnBtns[11] = layout.findViewById(R.id.key_W);
        mEnBtns[12] = layout.findViewById(R.id.key_E);
        mEnBtns[13] = layout.findViewById(R.id.key_R);
        mEnBtns[14] = layout.findViewById(R.id.key_T);
        mEnBtns[15] = layout.findViewById(R.id.key_Y);
        mEnBtns[16] = layout.findViewById(R.id.key_U);
        mEnBtns[17] = layout.findViewById(R.id.key_I);
        mEnBtns[18] = layout.findViewById(R.id.key_O);
        mEnBtns[19] = layout.findViewById(R.id.key_P);
        mEnBtns[20] = layout.findViewById(R.id.enkey_line);
        mEnBtns[21] = layout.findViewById(R.id.key_A);
        mEnBtns[22] = layout.findViewById(R.id.key_S);
        mEnBtns[23] = layout.findViewById(R.id.key_D);
        mEnBtns[24] = layout.findViewById(R.id.key_F);
        mEnBtns[25] = layout.findViewById(R.id.key_G);
        mEnBtns[26] = layout.findViewById(R.id.key_H);
        mEnBtns[27] = layout.findViewById(R.id.key_J);
        mEnBtns[28] = layout.findViewById(R.id.key_K);
        mEnBtns[29] = layout.findViewById(R.id.key_L);
        mEnBtns[30] = layout.findViewById(R.id.enkey_exmark);
        mEnBtns[31] = layout.findViewById(R.id.key_Z);
        mEnBtns[32] = layout.findViewById(R.id.key_X);
        mEnBtns[33] = layout.findViewById(R.id.key_C);
        mEnBtns[34] = layout.findViewById(R.id.key_V);
        mEnBtns[35] = layout.findViewById(R.id.key_B);
        mEnBtns[36] = layout.findViewById(R.id.key_N);
        mEnBtns[37] = layout.findViewById(R.id.key_M);
        mEnBtns[38] = layout.findViewById(R.id.enkey_dot);
        mEnBtns[39] = layout.findViewById(R.id.enkey_comma);
        // Every array key gets the bold key colour, `btnClickListener`, `btnKeyListener` and the
        // 1.1 focus scale.
        for (int i = 0; i < mEnBtns.length; i++) {
            mEnBtns[i].setTextColor(this.getResources().getColor(R.color.keyboard_color));
            mEnBtns[i].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mEnBtns[i].setOnClickListener(btnClickListener);
            mEnBtns[i].setOnKeyListener(btnKeyListener);
            mEnBtns[i].setOnFocusChangeListener(btnFocusListener);
        }
        enSpace = layout.findViewById(R.id.enxSpace);
        enSubmit = layout.findViewById(R.id.enxSubmit);
        enBack = layout.findViewById(R.id.enxBack);
        changeLangEn = layout.findViewById(R.id.change_lang_en);

        // Focus scales by key type: 1.03 for space, 1.05 for submit and back, 1.1 for letters and
        // 1.15 for the language icon.
        enSpace.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
            } else {
                v.animate().scaleX(1.03f).scaleY(1.03f).setDuration(200);
            }
        });
        // Submit and back share `btnFocusListener1`, and their clicks go through
        // `btnClickListener`.
        enSubmit.setOnFocusChangeListener(btnFocusListener1);
        enBack.setOnFocusChangeListener(btnFocusListener1);

        changeLangEn.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
            } else {
                v.animate().scaleX(1.15f).scaleY(1.15f).setDuration(200);
            }
        });

        enSpace.setOnKeyListener(btnKeyListener);
        enSubmit.setOnKeyListener(btnKeyListener);
        enBack.setOnKeyListener(btnKeyListener);

        // The English space appends directly, so it skips the mute scheduling in
        // `btnClickListener` and does not change `mInsertPos`.
        enSpace.setOnClickListener(v -> {
            editTextSearch.setText(editTextSearch.getText() + " ");
        });
        enSubmit.setOnClickListener(btnClickListener);
        enBack.setOnClickListener(btnClickListener);

        // Switches to the Hebrew grid; focus goes to the layout container.
        changeLangEn.setOnClickListener(v -> {
            isEn = false;
            keyLayoutEn.setVisibility(View.GONE);
            keyLayoutHe.setVisibility(View.VISIBLE);
            keyLayoutHe.requestFocus();

        });

    }

    /**
     * Wires the 42 Hebrew grid keys in the same way as `initEnKeyboard`. The Hebrew grid also has
     * left and right keys, and its space key goes through `btnClickListener` instead of its own
     * listener.
     */
    private void initHebKeyboard(View layout) {
        keyLayoutHe = layout.findViewById(R.id.keyboard_layout);
        key_digit = layout.findViewById(R.id.key_digit);
        mHebBtns[0] = layout.findViewById(R.id.key_0);
        mHebBtns[1] = layout.findViewById(R.id.key_1);
        mHebBtns[2] = layout.findViewById(R.id.key_2);
        mHebBtns[3] = layout.findViewById(R.id.key_3);
        mHebBtns[4] = layout.findViewById(R.id.key_4);
        mHebBtns[5] = layout.findViewById(R.id.key_5);
        mHebBtns[6] = layout.findViewById(R.id.key_6);
        mHebBtns[7] = layout.findViewById(R.id.key_7);
        mHebBtns[8] = layout.findViewById(R.id.key_8);
        mHebBtns[9] = layout.findViewById(R.id.key_9);
        mHebBtns[10] = layout.findViewById(R.id.key_Qof);
        mHebBtns[11] = layout.findViewById(R.id.key_Resh);
        mHebBtns[12] = layout.findViewById(R.id.key_Alef);
        mHebBtns[13] = layout.findViewById(R.id.key_Tet);
        mHebBtns[14] = layout.findViewById(R.id.key_Vav);
        mHebBtns[15] = layout.findViewById(R.id.key_NunSofit);
        mHebBtns[16] = layout.findViewById(R.id.key_MemSofit);
        mHebBtns[17] = layout.findViewById(R.id.key_Pe);
        mHebBtns[18] = layout.findViewById(R.id.key_bracket);
        mHebBtns[19] = layout.findViewById(R.id.key_line);
        mHebBtns[20] = layout.findViewById(R.id.key_Shin);
        mHebBtns[21] = layout.findViewById(R.id.key_Dalet);
        mHebBtns[22] = layout.findViewById(R.id.key_Gimel);
        mHebBtns[23] = layout.findViewById(R.id.key_Kaf);
        mHebBtns[24] = layout.findViewById(R.id.key_Yod);
        mHebBtns[25] = layout.findViewById(R.id.key_Het);
        mHebBtns[26] = layout.findViewById(R.id.key_Lamed);
        mHebBtns[27] = layout.findViewById(R.id.key_Koof);
        mHebBtns[28] = layout.findViewById(R.id.key_PeSofit);
        mHebBtns[29] = layout.findViewById(R.id.key_exmark);
        mHebBtns[30] = layout.findViewById(R.id.key_Zayin);
        mHebBtns[31] = layout.findViewById(R.id.key_Samekh);
        mHebBtns[32] = layout.findViewById(R.id.key_Bet);
        mHebBtns[33] = layout.findViewById(R.id.key_He);
        mHebBtns[34] = layout.findViewById(R.id.key_Nun);
        mHebBtns[35] = layout.findViewById(R.id.key_Mem);
        mHebBtns[36] = layout.findViewById(R.id.key_Tsadi);
        mHebBtns[37] = layout.findViewById(R.id.key_TsadiSofit);
        mHebBtns[38] = layout.findViewById(R.id.key_Ayin);
        mHebBtns[39] = layout.findViewById(R.id.key_Tav);
        mHebBtns[40] = layout.findViewById(R.id.key_dot);
        mHebBtns[41] = layout.findViewById(R.id.key_comma);
        // Same styling and listener attachment as the English loop; a missing key throws here.
        for (int i = 0; i < mHebBtns.length; i++) {
            mHebBtns[i].setTextColor(this.getResources().getColor(R.color.keyboard_color));
            mHebBtns[i].setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mHebBtns[i].setOnClickListener(btnClickListener);
            mHebBtns[i].setOnKeyListener(btnKeyListener);
            mHebBtns[i].setOnFocusChangeListener(btnFocusListener);
        }
        mBSpace = layout.findViewById(R.id.xSpace);
        mBsubmit = layout.findViewById(R.id.xSubmit);
        mBack = layout.findViewById(R.id.xBack);
        mBLeft = layout.findViewById(R.id.key_left);
        mBRight = layout.findViewById(R.id.key_right);
        changeLangHe = layout.findViewById(R.id.change_lang_he);

        // The space bar scales to 1.03 while focused.
        mBSpace.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
            } else {
                v.animate().scaleX(1.03f).scaleY(1.03f).setDuration(200);
            }
        });
        mBsubmit.setOnFocusChangeListener(btnFocusListener1);
        mBack.setOnFocusChangeListener(btnFocusListener1);

        changeLangHe.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
            } else {
                v.animate().scaleX(1.15f).scaleY(1.15f).setDuration(200);
            }
        });

        // The special keys also take `btnKeyListener`, so a hardware SPACE pressed while one of
        // them has focus is handled there too.
        mBSpace.setOnKeyListener(btnKeyListener);
        mBsubmit.setOnKeyListener(btnKeyListener);
        mBack.setOnKeyListener(btnKeyListener);
        // The Hebrew space appends only when `settings.isHeb()` is true; see the `mBSpace` branch
        // in `btnClickListener`.
        mBSpace.setOnClickListener(btnClickListener);
        mBsubmit.setOnClickListener(btnClickListener);
        // Left and right are listed as special keys, so a click on them never reaches `addText`
        // and never types their labels.
        mBLeft.setOnClickListener(btnClickListener);
        mBRight.setOnClickListener(btnClickListener);
        mBack.setOnClickListener(btnClickListener);

        // Switches to the English grid; focus goes to the layout container.
        changeLangHe.setOnClickListener(v -> {
            isEn = true;
            keyLayoutEn.setVisibility(View.VISIBLE);
            keyLayoutHe.setVisibility(View.GONE);
            keyLayoutEn.requestFocus();

        });
    }

    /**
     * Focus animation for the grid letter and digit keys: 1.1 while focused and 1.0 after, over
     * 200 ms.
     */
    View.OnFocusChangeListener btnFocusListener = (v, hasFocus) -> {
        if (!hasFocus) {
            v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
        } else {
            v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200);
        }
    };
    /**
     * Focus animation for the submit and back keys, scaling to 1.05.
     */
    View.OnFocusChangeListener btnFocusListener1 = (v, hasFocus) -> {
        if (!hasFocus) {
            v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200);
        } else {
            v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(200);
        }
    };

    /**
     * Handles D-pad and hardware key events on grid keys. Every key-up re-arms one delayed mute
     * call, Enter or D-pad center first unmutes, and hardware SPACE is handled here.
     */
    View.OnKeyListener btnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Counted before any filtering, so key-down and key-up events both raise `cnt`.
            cnt++;
            // `LOLLIPOP` is API 21, so the mute handling runs only on API 22 and above.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    int keyId = event.getKeyCode();
                    if (keyId == KeyEvent.KEYCODE_ENTER || keyId == KeyEvent.KEYCODE_DPAD_CENTER) {
                        UiUtils.setStreamMute(activity, false);
                    }

                    // Created on first use; `btnClickListener` may already have created it.
                    if (handlerMute == null) {
                        handlerMute = new Handler();
                    }
                    if (runnableMute == null) {
                        runnableMute = new Runnable() {
                            @Override
                            public void run() {
                                UiUtils.setStreamMute(activity, true);
                            }
                        };
                    }
                    // Removing before posting keeps at most one pending mute. Each key-up pushes
                    // that mute another 100 ms later.
                    handlerMute.removeCallbacks(runnableMute);
                    handlerMute.postDelayed(runnableMute, 100);
                }
            }

            // Returning true consumes SPACE so the default handling does not also act on it.
            if (keyCode == KeyEvent.KEYCODE_SPACE) {
                if (settings.isHeb()) {
                    // `cnt` is 1 only on the first event after a reset. For a lone press, the down
                    // event makes it 1 and appends a space, and the up event makes it 2 and resets
                    // it to 0. If other key events came in since the last reset, that press only
                    // resets.
                    if (cnt == 1) {
                        editTextSearch.setText(editTextSearch.getText() + " ");
                    } else {
                        cnt = 0;
                    }
                } else {
                    editTextSearch.setText(editTextSearch.getText() + " ");
                }
                // Consumed for every language, even when no space was appended.
                return true;
            }

            // Any other key returns false, so focus movement and the click from D-pad center still
            // happen.
            return false;
        }
    };

    /**
     * Every grid click unmutes and schedules a mute 50 ms later, then dispatches. Special keys are
     * matched by identity, and every other view is treated as a character key.
     */
    View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unmutes before the click is handled; the delayed runnable below mutes again.
            UiUtils.setStreamMute(activity, false);
            if (handlerMute == null) {
                handlerMute = new Handler();
            }
            if (runnableMute == null) {
                runnableMute = new Runnable() {
                    @Override
                    public void run() {
                        UiUtils.setStreamMute(activity, true);
                    }
                };
            }
            // Cancelling first means rapid clicks leave only the latest mute pending.
            handlerMute.removeCallbacks(runnableMute);
            handlerMute.postDelayed(runnableMute,  50);
            // Membership here keeps these keys away from `addText`. A key added to the layout but
            // missing from this list would type its label.
            if (v == mBsubmit || v == mBack || v == mBLeft
                    || v == mBRight || v == mBSpace || v == enSubmit || v == enBack) {
                if (v == mBsubmit || v == enSubmit) {
                    // Same 3-character rule as the search button. On success the grid is hidden
                    // and focus moves to the search button before the request starts.
                    if (editTextSearch.getText().length() >= 3) {
                        disableKeyboard();
                        searchButton.requestFocus();
                        callApi();
                    } else {
                        View toastView = toast.getView();
                        if (toastView != null) {
                            toastView.setBackgroundColor(Color.parseColor("#053a4d"));
                            TextView text = toastView.findViewById(android.R.id.message);
                            text.setShadowLayer(0, 0, 0, 0);
                            text.setTextColor(Color.parseColor("#ff0000"));
                            text.setCompoundDrawablePadding(16);
                            text.setPadding(20, 0, 20, 0);
                            toastView.setBackground(activity.getResources().getDrawable(R.drawable.bg_toast));
                        }
                        toast.show();
                    }
                } else if (v == mBack || v == enBack) {
                    // Deletes only while `isEdit` is true; see `deleteLastChar`.
                    deleteLastChar(v);
                } else if (v == mBSpace) {
                    // Example: with text "abc" and `mInsertPos` at 5, the clamp gives 3, a space
                    // is appended, and the counter becomes 4.
                    if (settings.isHeb()) {
                        mInsertPos = Math.min(editTextSearch.getText().length(), mInsertPos);
                        editTextSearch.setText(editTextSearch.getText() + " ");
                        mInsertPos++;
                    }
                }
            } else {
                // `addText` casts the view and its text. Any exception, such as a
                // `ClassCastException`, is printed and the click types nothing.
                try {
                    addText(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // start blinking the cursor
    private void startBlink() {
        // The early return keeps a single 500 ms chain running; without it, each call would start
        // another chain.
        if (shouldBlink) return;
        shouldBlink = true;
        cursorBlink();
    }

    // stop blinking the cursor
    private void stopBlink() {
        // A callback that is already posted checks the flag and stops.
        shouldBlink = false;
        // `cursorBlink` makes the field unfocusable on every tick, so this restores it.
        editTextSearch.setFocusable(true);
    }

    // blink the cursor every half a second
    private void cursorBlink() {
        // Each tick re-sets the same text, shows the field as pressed, moves the selection to the
        // end and makes the field unfocusable, so D-pad focus stays on the grid keys.
        if (shouldBlink) {
            // Re-setting the text fires the `TextWatcher`, which keeps the caret at the end.
            editTextSearch.setText(editTextSearch.getText());
            editTextSearch.setPressed(true);
            editTextSearch.setSelection(editTextSearch.getText().length());
            editTextSearch.setFocusable(false);
            // `new Handler()` binds to the calling thread's looper. The flag is checked again when
            // the callback runs, so `stopBlink` takes effect at the next tick.
            new Handler().postDelayed(() -> {
                if (shouldBlink) cursorBlink();
            }, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Starts the request only when `NetworkUtil` reports a connection. Otherwise it shows a
     * blocking alert whose "Try again" calls back into this method.
     */
    public void callApi() {


        // The saved query is what `onCreateView` replays when `isForceDead` is set.
        if (NetworkUtil.checkNetworkAvailable(getActivity())) {
            SearchAll(editTextSearch.getText().toString().trim());
            // `commit` writes synchronously, so the key is stored before this method returns.
            SharedPreferences remember = getActivity().getSharedPreferences("remember", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = remember.edit();
            edit.putString("FindingKey", editTextSearch.getText().toString().trim());
            edit.commit();


        } else {
            // Retrying repeats this check, so the alert comes back until a connection exists or
            // the user cancels.
            showErrorAlert(getActivity(), "Please check your network connection..");
        }


    }

    /**
     * Shows a themed alert that only its buttons can close. "Try again" reruns `callApi` and
     * "Cancel" dismisses.
     */
    public void showErrorAlert(Context context, String msg) {
        Context wrapper = new ContextThemeWrapper(context, R.style.Theme_Sphinx);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setTitle("Alert!");
        builder.setMessage(msg);
        // Back and outside touches do not close it, so one of the two buttons must be pressed.
        builder.setCancelable(false);
        builder.setPositiveButton("Try again", (dialogInterface, i) -> {
            callApi();
        });
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Sends a search of type "all" for `key`, always requesting page "1".
     */
    void SearchAll(String key) {

        SearchRequest searchRequest = new SearchRequest();
        searchRequest.act = "all";
        searchRequest.key = key;
        searchRequest.page = "1";


        // The callback parses the body as JSON. A `JSONException` is printed and nothing is shown
        // or handed to the results fragment.
        ServerApi.General.search(getActivity(), searchRequest, response -> {
            try {
                searchProcessing(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns the string field, or a fallback text when the key is missing or its value is empty.
     * The `id` argument is ignored. For example, {"genre":""} gives the `info_not_available` text
     * and {"genre":"Drama"} gives "Drama".
     */
    public String jsonHelp(JSONObject json, String stringName, @SuppressWarnings("unused") int id) {
        String str = json.optString(stringName);
        if (str == null || str.length() == 0) {
            // `getString` throws when the fragment is not attached, so a detached fragment gets
            // the fixed literal below.
            if (isAdded()) {
                return getString(R.string.info_not_available);
            } else {
                return "מידע אינו זמין";
            }
        }
        return str;

    }


    /**
     * Parses one search response into the five lists and hands them to the results child. Movies
     * and shows are cleared first, and channels, radio and records just before each of them is
     * parsed.
     */
    private void searchProcessing(JSONObject jsonObject) {
        // Prints the whole response to standard output.
        System.out.println("Response for Search list `--------------------" + jsonObject.toString());

        // Only movies and shows are cleared before parsing starts.
        moviesList.clear();
        tvshowsList.clear();
        try {
            // A missing "results" or "vod" object throws into the last catch, skipping every
            // section below it. The sorts and hand-off after the try still run with whatever the
            // other lists already hold.
            JSONObject result = jsonObject.getJSONObject("results");


            // Starts as an empty array so the no-result check below still works when "movie" is
            // missing.
            JSONArray vodArray = new JSONArray();
            JSONObject vod = result.getJSONObject("vod");

//Parsing Movie
            try {
                // `getJSONArray` throws when "movie" is missing; the catch leaves `vodArray`
                // empty.
                vodArray = vod.getJSONArray("movie");
                if (vodArray.length() != 0) {
                    for (int i = 0; i < vodArray.length(); i++) {
                        try {
                            // Each item has its own try, so one malformed movie drops only that
                            // entry.
                            JSONObject movie = vodArray.getJSONObject(i);
                            SetgetMovies setgetMovies = new SetgetMovies();
                            setgetMovies.setMovies_id(movie.optString("id"));
                            setgetMovies.setMovies_year(movie.optString("year"));
                            setgetMovies.setMovies_name(movie.optString("name"));
                            setgetMovies.setMovies_description(movie.optString("description"));
                            setgetMovies.setCreated(movie.optString("created"));
                            // The third argument has no effect in `jsonHelp`.
                            setgetMovies.setMovies_genre(jsonHelp(movie, "genre", R.string.info_not_available));
                            setgetMovies.setEmovies_genre(jsonHelp(movie, "egenre", R.string.info_not_available));
                            setgetMovies.setViews(jsonHelp(movie, "views", R.string.info_not_available));
                            // Defaults apply only when the key is absent: length "0", stars "0.0",
                            // isinfav "0".
                            setgetMovies.setMovies_length(movie.optString("length", "0"));
                            setgetMovies.setMovies_stars(movie.optString("stars", "0.0"));
                            setgetMovies.setMovies_isinfav(movie.optString("isinfav", "0"));
                            setgetMovies.setMovies_pic(movie.optString("picture"));

                            // When a category object is present, its stars value (default "0")
                            // replaces the movie's own stars.
                            JSONObject categoryObj = movie.optJSONObject("category");
                            if (categoryObj != null) {
                                setgetMovies.setMovies_stars(categoryObj.optString("stars", "0"));
                                setgetMovies.setMovies_category(categoryObj.optString("name", ""));
                                setgetMovies.setMovies_ecategory(categoryObj.optString("ename", ""));
                            }
                            moviesList.add(setgetMovies);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

//Parsing TvShow
            JSONArray tvshowArray = null;
            try {
                // `optJSONArray` returns null for a missing key, hence the null checks here and in
                // the no-result test.
                tvshowArray = vod.optJSONArray("tvshow");
                if (tvshowArray != null && tvshowArray.length() != 0) {

                    for (int i = 0; i < tvshowArray.length(); i++) {
                        try {
                            JSONObject video = tvshowArray.getJSONObject(i);

                            SetgetVodSubcategory setgetTvShow = new SetgetVodSubcategory();
                            setgetTvShow.setSubcat_id(video.optString("id"));
                            setgetTvShow.setName(video.optString("name"));
                            setgetTvShow.setCreated(video.optString("created"));
                            setgetTvShow.setGenre(jsonHelp(video, "genre", R.string.info_not_available));
                            setgetTvShow.setViews(jsonHelp(video, "views", R.string.info_not_available));
                            setgetTvShow.setLength(video.optString("length", "0"));
                            setgetTvShow.setStars(video.optString("stars", "0.0"));
                            setgetTvShow.setIsinfav(video.optString("isinfav", "0"));
                            setgetTvShow.setShowpic(video.optString("showpic"));
                            tvshowsList.add(setgetTvShow);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only movies and shows count here. A search that matches only channels, radio or
            // records still shows the no-result toast.
            if (vodArray.length() == 0 && (tvshowArray == null || tvshowArray.length() == 0))
                if (isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.no_result_found), Toast.LENGTH_SHORT).show();
                }


            //Channels data
            channelsList.clear();
            // Channels are cleared just before this parse, so a response without "channel" leaves
            // the list empty.
            JSONArray jsonarrays1 = result.optJSONArray("channel");
            if (jsonarrays1 != null && jsonarrays1.length() != 0) {

                for (int k = 0; k < jsonarrays1.length(); k++) {
                    try {
                        JSONObject channel = jsonarrays1.getJSONObject(k);
                        SetgetSubchannels setgetChannels = new SetgetSubchannels();
                        setgetChannels.setSub_channelsid(channel.optString("id"));
                        setgetChannels.setName(channel.optString("name"));
                        setgetChannels.setEname(channel.optString("ename"));
                        // The channel image comes from "allLogos.general" when that object exists.
                        JSONObject jsonObject2 = channel.optJSONObject("allLogos");
                        if (jsonObject2 != null) {
                            setgetChannels.setImage(jsonObject2.optString("general"));
                        }

                        setgetChannels.setIsradio(channel.optString("isradio"));
                        setgetChannels.setOdid(channel.optString("odid"));
                        setgetChannels.setGid(channel.optString("gid"));
                        setgetChannels.setIsinfav(channel.optString("isinfav", "0"));
                        setgetChannels.setChid(channel.optString("chid", "0"));

                        // Only the first schedule entry is used. A missing schedule makes
                        // `jsonarrays` null, and an empty one makes `getJSONObject(0)` throw; both
                        // land in the catch below.
                        try {
                            JSONArray jsonarrays = channel.optJSONArray("schedule");
                            JSONObject shedules = jsonarrays.getJSONObject(0);
                            setgetChannels.setEpg_name(shedules.optString("name"));
                            setgetChannels.setTime(shedules.optString("time"));
                            setgetChannels.setDuration(shedules.optString("lengthtime"));
                            setgetChannels.setEpg_time(shedules.optString("time"));
                            setgetChannels.setEpg_length(shedules.optString("lengthtime"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The fallback sets empty EPG name, time and duration.
                            setgetChannels.setEpg_name("");
                            setgetChannels.setTime("");
                            setgetChannels.setDuration("");
                        }
                        channelsList.add(setgetChannels);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }

            }
            //Radio stations data
            radioList.clear();
            // Reuses the same variable for radio stations, which are parsed like channels but
            // without odid, gid or chid.
            jsonarrays1 = result.optJSONArray("radio");
            if (jsonarrays1 != null && jsonarrays1.length() != 0) {

                for (int k = 0; k < jsonarrays1.length(); k++) {
                    try {
                        JSONObject channel = jsonarrays1.getJSONObject(k);
                        SetgetSubchannels setgetChannels = new SetgetSubchannels();
                        setgetChannels.setSub_channelsid(channel.optString("id"));
                        setgetChannels.setName(channel.optString("name"));
                        setgetChannels.setEname(channel.optString("ename"));
                        JSONObject jsonObject2 = channel.optJSONObject("allLogos");
                        if (jsonObject2 != null) {
                            setgetChannels.setImage(jsonObject2.optString("general"));
                        }
                        setgetChannels.setIsradio(channel.optString("isradio"));
                        setgetChannels.setIsinfav(channel.optString("isinfav", "0"));
                        try {
                            // Unlike the channel parse, `getJSONArray` throws here when "schedule"
                            // is missing, which also falls back to empty values.
                            JSONArray jsonarrays = channel.getJSONArray("schedule");
                            JSONObject shedules = jsonarrays.getJSONObject(0);
                            setgetChannels.setEpg_name(shedules.optString("name"));
                            setgetChannels.setTime(shedules.optString("time"));
                            setgetChannels.setDuration(shedules.optString("lengthtime"));
                        } catch (Exception e) {
                            setgetChannels.setEpg_name("");
                            setgetChannels.setTime("");
                            setgetChannels.setDuration("");
                        }
                        radioList.add(setgetChannels);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }

            //Recorded programs, grouped by week and channel
            recordList.clear();
            JSONObject jsonobject;
            try {
                // "record" is an object keyed by week, each holding an object keyed by channel
                // name whose values are arrays of programs. A missing "record" is caught at the
                // end of this block.
                jsonobject = result.getJSONObject("record");

                for (@SuppressWarnings("rawtypes") Iterator iterator = jsonobject.keys(); iterator.hasNext(); ) {

                    // A week whose value is not an object is skipped through `continue`.
                    String week = (String) iterator.next();

                    JSONObject jsonObject1;
                    try {
                        jsonObject1 = jsonobject.getJSONObject(week);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    // Each channel key either creates a record entry or adds its programs to an
                    // existing entry with the same name.
                    for (@SuppressWarnings("rawtypes") Iterator iterator1 = jsonObject1.keys(); iterator1.hasNext(); ) {
                        String channelName = (String) iterator1.next();


                        SetgetSearchRecordDates setgetChannels = new SetgetSearchRecordDates();

                        // Entries are merged across weeks. The very first key and any unlisted
                        // name each create a new entry, while a name already listed from an
                        // earlier week gets its programs appended.
                        if (recordList.size() == 0) {
                            setgetChannels.setChannelname(channelName);
                            JSONArray jsonarrays = jsonObject1.getJSONArray(channelName);

                            setgetSearchRecordDatesDetailsArrayList = new ArrayList<>();
                            JSONObject shedules;

                            // chid, odid and the logo take the values of the last program in the
                            // array. For example, programs with chid "5", "5" and "7" give the
                            // entry chid "7"; an empty array leaves all three empty.
                            String chid = "", odid = "", logoImage = "";


                            for (int i2 = 0; i2 < jsonarrays.length(); i2++) {
                                try {
                                    shedules = jsonarrays.getJSONObject(i2);

                                    SetgetSearchRecordDatesDetails details = new SetgetSearchRecordDatesDetails();
                                    // chid is set only when the program has that key and becomes
                                    // "" otherwise. An empty chid makes the record comparator
                                    // treat the entry as equal to any other.
                                    chid = shedules.has("chid") ? shedules.optString("chid") : "";
                                    details.setChannel(shedules.optString("channel"));
                                    details.setRdatetime(shedules.optString("rdatetime"));
                                    logoImage = shedules.optString("logo");
                                    details.setTime(shedules.optString("time"));
                                    details.setName(shedules.optString("name"));
                                    if (shedules.has("ename")) {
                                        details.setEname(shedules.optString("ename"));
                                    }
                                    details.setDescription(shedules.optString("description"));
                                    details.setWday(shedules.optString("wday"));
                                    details.setWeekno(shedules.optString("weekno"));
                                    details.setGenre(jsonHelp(shedules, "genre", R.string.info_not_available));
                                    details.setIsinfav(shedules.optString("isinfav"));
                                    details.setIsradio(shedules.optString("isradio"));
                                    details.setLogo(shedules.optString("logo"));
                                    details.setChannelname(shedules.optString("channelname"));
                                    details.setLengthtime(jsonHelp(shedules, "lengthtime", R.string.info_not_available));
                                    try {
                                        details.setStar(shedules.optString("star"));
                                    } catch (Exception e) {
                                        details.setStar("0");
                                    }
                                    details.setShowpic(shedules.optString("showpic"));
                                    odid = shedules.optString("odid");

                                    // The date is the literal "20" followed by the week key; a key
                                    // "240115" gives "20240115".
                                    details.setDate("20" + week);

                                    setgetSearchRecordDatesDetailsArrayList.add(details);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The new entry takes the freshly created list, so later weeks can
                            // append to it through `getSetgetSearchRecordDatesDetailsArrayList`.
                            setgetChannels.setSetgetSearchRecordDatesDetailsArrayList(setgetSearchRecordDatesDetailsArrayList);
                            setgetChannels.setChannel_logo(logoImage);
                            setgetChannels.setOdid(odid);
                            setgetChannels.setChid(chid);
                            recordList.add(setgetChannels);


                        } else {

                            //Channel may already be listed; find its position

                            int isChannelAlreadyListed = 0, index = 0;
                            // Case-insensitive linear search that stops at the first match; "Ch1"
                            // and "ch1" count as the same channel.
                            for (int i = 0; i < recordList.size(); i++) {
                                if (recordList.get(i).getChannelname().equalsIgnoreCase(channelName)) {
                                    isChannelAlreadyListed = 1;
                                    index = i;
                                    break;
                                }
                            }

                            if (isChannelAlreadyListed != 0) {

                                // Programs are appended straight into the matched entry's list.
                                // The entry's chid, odid and logo keep the values from its first
                                // week, and "ename" is not read on this path.
                                JSONArray jsonarrays = jsonObject1.getJSONArray(channelName);

                                JSONObject shedules;

                                setgetSearchRecordDatesDetailsArrayList = new ArrayList<>();
                                for (int i2 = 0; i2 < jsonarrays.length(); i2++) {
                                    try {
                                        shedules = jsonarrays.getJSONObject(i2);
                                        SetgetSearchRecordDatesDetails details = new SetgetSearchRecordDatesDetails();
                                        details.setChannel(shedules.optString("channel"));
                                        details.setRdatetime(shedules.optString("rdatetime"));

                                        shedules.optString("logo");

                                        details.setTime(shedules.optString("time"));
                                        details.setName(shedules.optString("name"));
                                        details.setDescription(shedules.optString("description"));
                                        details.setWday(shedules.optString("wday"));
                                        details.setWeekno(shedules.optString("weekno"));
                                        details.setGenre(jsonHelp(shedules, "genre", R.string.info_not_available));
                                        details.setIsinfav(shedules.optString("isinfav"));
                                        details.setIsradio(shedules.optString("isradio"));
                                        details.setLogo(shedules.optString("logo"));
                                        details.setChannelname(shedules.optString("channelname"));
                                        details.setLengthtime(jsonHelp(shedules, "lengthtime", R.string.info_not_available));
                                        try {
                                            details.setStar(shedules.optString("star"));
                                        } catch (Exception e) {
                                            details.setStar("0");
                                        }
                                        details.setShowpic(shedules.optString("showpic"));
                                        details.setDate("20" + week);
                                        // The same "20" plus week-key date is applied to appended
                                        // programs.
                                        recordList.get(index).getSetgetSearchRecordDatesDetailsArrayList().add(details);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            } else {
                                // A name not seen before starts a new entry. This path also
                                // prefers "allLogos.general" over "logo" for the entry logo.
                                setgetChannels.setChannelname(channelName);
                                JSONArray jsonarrays = jsonObject1.getJSONArray(channelName);

                                JSONObject shedules;

                                setgetSearchRecordDatesDetailsArrayList = new ArrayList<>();

                                String odid = "", logoImage = "", chid = "";


                                for (int i2 = 0; i2 < jsonarrays.length(); i2++) {
                                    try {
                                        shedules = jsonarrays.getJSONObject(i2);

                                        SetgetSearchRecordDatesDetails details = new SetgetSearchRecordDatesDetails();
                                        chid = shedules.has("chid") ? shedules.optString("chid") : "";
                                        details.setChannel(shedules.optString("channel"));
                                        details.setRdatetime(shedules.optString("rdatetime"));
                                        logoImage = shedules.optString("logo");
                                        // When a program has "allLogos", its "general" value
                                        // replaces the plain "logo" as the entry logo.
                                        JSONObject jsonObject2 = shedules.optJSONObject("allLogos");
                                        if (jsonObject2 != null) {
                                            logoImage = jsonObject2.optString("general");
                                        }
                                        details.setTime(shedules.optString("time"));
                                        details.setName(shedules.optString("name"));
                                        details.setDescription(shedules.optString("description"));
                                        details.setWday(shedules.optString("wday"));
                                        details.setWeekno(shedules.optString("weekno"));
                                        details.setGenre(jsonHelp(shedules, "genre", R.string.info_not_available));
                                        details.setIsinfav(shedules.optString("isinfav"));
                                        details.setIsradio(shedules.optString("isradio"));
                                        details.setLogo(shedules.optString("logo"));
                                        details.setChannelname(shedules.optString("channelname"));
                                        // This path reads "lengthtime" directly, so an empty value
                                        // stays empty instead of becoming the fallback text.
                                        try {
                                            details.setLengthtime(shedules.optString("lengthtime"));
                                        } catch (Exception e) {
                                            details.setLengthtime(getString(R.string.info_not_available));
                                        }
                                        try {
                                            details.setStar(shedules.optString("star"));
                                        } catch (Exception e) {
                                            details.setStar("0");
                                        }
                                        details.setShowpic(shedules.optString("showpic"));
                                        odid = shedules.optString("odid");

                                        details.setDate("20" + week);

                                        setgetSearchRecordDatesDetailsArrayList.add(details);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                setgetChannels.setSetgetSearchRecordDatesDetailsArrayList(setgetSearchRecordDatesDetailsArrayList);
                                setgetChannels.setChannel_logo(logoImage);
                                setgetChannels.setOdid(odid);
                                setgetChannels.setChid(chid);
                                recordList.add(setgetChannels);

                            }

                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Both sorts run outside every try. Records with an empty chid compare as equal, and any
        // non-empty chid must parse as an `Integer` or `NumberFormatException` escapes. Channel
        // chid values must parse as a `Double`; a missing key was stored as "0".
        Collections.sort(recordList, new SearchRecordListComparator());
        // Numeric order puts "9" before "10", where string order would put "10" first.
        Collections.sort(channelsList, new SearchChannelComparator());
        // The response can arrive after the fragment is detached; `getChildFragmentManager` and
        // `getString` need it attached, so the hand-off is skipped then.
        if (isAdded()) {
            FragmentManager fm = getChildFragmentManager();
            // Looking the child up by tag first means repeated searches reuse one results
            // fragment.
            searchFragment = (NewSearchFragment) fm.findFragmentByTag("new_search");
            if (searchFragment == null) {
                searchFragment = new NewSearchFragment();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(R.id.new_search_container, searchFragment, "new_search");
                ft.commit();
                // `commit` is asynchronous. Executing now creates the child before `setList` and
                // the callback below, which uses its view.
                fm.executePendingTransactions();
            }
            // Also passes the current field text along with the five lists.
            searchFragment.setList(channelsList, radioList, tvshowsList, moviesList, recordList, editTextSearch.getText().toString());

            // The listener is set again on each response. When the child reports its top was
            // reached, it drops focus, updates its focusability and returns focus to the search
            // field.
            searchFragment.setOnTopPressed(view -> {
                searchFragment.getView().clearFocus();
                searchFragment.setFocusability();

                editTextSearch.requestFocus();
            });
        }


    }


    /**
     * Maps hardware keys to text, but only while the Hebrew grid is visible. Digits append
     * themselves, letters append characters from the fixed table below, and DEL removes the last
     * character whatever `isEdit` is. Keys not listed, such as Q, append nothing.
     */
    public void OnKeyDown(int KeyCode) {
        if (keyLayoutHe.getVisibility() == View.VISIBLE) {
            if (KeyCode == KeyEvent.KEYCODE_DEL) {
                // An empty field is left alone, so `substring` never gets -1. For example, "abc"
                // becomes "ab".
                if (editTextSearch.getText().length() >= 1) {

                    String ss = editTextSearch.getText().toString();
                    ss = ss.substring(0, ss.length() - 1);
                    editTextSearch.setText(ss);
                }
            } else if (KeyCode == KeyEvent.KEYCODE_0) {
                editTextSearch.setText(editTextSearch.getText() + "0");
            } else if (KeyCode == KeyEvent.KEYCODE_1) {
                editTextSearch.setText(editTextSearch.getText() + "1");
            } else if (KeyCode == KeyEvent.KEYCODE_2) {
                editTextSearch.setText(editTextSearch.getText() + "2");
            } else if (KeyCode == KeyEvent.KEYCODE_3) {
                editTextSearch.setText(editTextSearch.getText() + "3");
            } else if (KeyCode == KeyEvent.KEYCODE_4) {
                editTextSearch.setText(editTextSearch.getText() + "4");
            } else if (KeyCode == KeyEvent.KEYCODE_5) {
                editTextSearch.setText(editTextSearch.getText() + "5");
            } else if (KeyCode == KeyEvent.KEYCODE_6) {
                editTextSearch.setText(editTextSearch.getText() + "6");
            } else if (KeyCode == KeyEvent.KEYCODE_7) {
                editTextSearch.setText(editTextSearch.getText() + "7");
            } else if (KeyCode == KeyEvent.KEYCODE_8) {
                editTextSearch.setText(editTextSearch.getText() + "8");
            } else if (KeyCode == KeyEvent.KEYCODE_9) {
                editTextSearch.setText(editTextSearch.getText() + "9");
            } else if (KeyCode == KeyEvent.KEYCODE_A) {
                // Each letter branch appends one fixed character; in this table W appends an
                // apostrophe, APOSTROPHE a comma, SLASH a period and MINUS a hyphen.
                editTextSearch.setText(editTextSearch.getText() + "\u05E9");
            } else if (KeyCode == KeyEvent.KEYCODE_B) {
                editTextSearch.setText(editTextSearch.getText() + "\u05E0");
            } else if (KeyCode == KeyEvent.KEYCODE_C) {
                editTextSearch.setText(editTextSearch.getText() + "\u05D1");
            } else if (KeyCode == KeyEvent.KEYCODE_D) {
                editTextSearch.setText(editTextSearch.getText() + "\u05D2");
            } else if (KeyCode == KeyEvent.KEYCODE_E) {
                editTextSearch.setText(editTextSearch.getText() + "\u05E7");
            } else if (KeyCode == KeyEvent.KEYCODE_F) {
                editTextSearch.setText(editTextSearch.getText() + "\u05DB");
            } else if (KeyCode == KeyEvent.KEYCODE_G) {
                editTextSearch.setText(editTextSearch.getText() + "\u05E2");
            } else if (KeyCode == KeyEvent.KEYCODE_H) {
                editTextSearch.setText(editTextSearch.getText() + "\u05D9");
            } else if (KeyCode == KeyEvent.KEYCODE_I) {
                editTextSearch.setText(editTextSearch.getText() + "\u05DF");
            } else if (KeyCode == KeyEvent.KEYCODE_J) {
                editTextSearch.setText(editTextSearch.getText() + "\u05D7");
            } else if (KeyCode == KeyEvent.KEYCODE_K) {
                editTextSearch.setText(editTextSearch.getText() + "\u05DC");
            } else if (KeyCode == KeyEvent.KEYCODE_L) {
                editTextSearch.setText(editTextSearch.getText() + "\u05DA");
            } else if (KeyCode == KeyEvent.KEYCODE_M) {
                editTextSearch.setText(editTextSearch.getText() + "\u05E6");
            } else if (KeyCode == KeyEvent.KEYCODE_N) {
                editTextSearch.setText(editTextSearch.getText() + "\u05DE");
            } else if (KeyCode == KeyEvent.KEYCODE_O) {
                editTextSearch.setText(editTextSearch.getText() + "\u05DD");
            } else if (KeyCode == KeyEvent.KEYCODE_P) {
                editTextSearch.setText(editTextSearch.getText() + "\u05E4");
            } else if (KeyCode == KeyEvent.KEYCODE_R) {
                editTextSearch.setText(editTextSearch.getText() + "\u05E8");
            } else if (KeyCode == KeyEvent.KEYCODE_S) {
                editTextSearch.setText(editTextSearch.getText() + "\u05D3");
            } else if (KeyCode == KeyEvent.KEYCODE_T) {
                editTextSearch.setText(editTextSearch.getText() + "\u05D0");
            } else if (KeyCode == KeyEvent.KEYCODE_U) {
                editTextSearch.setText(editTextSearch.getText() + "\u05D5");
            } else if (KeyCode == KeyEvent.KEYCODE_V) {
                editTextSearch.setText(editTextSearch.getText() + "\u05D4");
            } else if (KeyCode == KeyEvent.KEYCODE_W) {
                editTextSearch.setText(editTextSearch.getText() + "'");
            } else if (KeyCode == KeyEvent.KEYCODE_X) {
                editTextSearch.setText(editTextSearch.getText() + "\u05E1");
            } else if (KeyCode == KeyEvent.KEYCODE_Y) {
                editTextSearch.setText(editTextSearch.getText() + "\u05D8");
            } else if (KeyCode == KeyEvent.KEYCODE_Z) {
                editTextSearch.setText(editTextSearch.getText() + "\u05D6");
            } else if (KeyCode == KeyEvent.KEYCODE_COMMA) {
                editTextSearch.setText(editTextSearch.getText() + "\u05EA");
            } else if (KeyCode == KeyEvent.KEYCODE_PERIOD) {
                editTextSearch.setText(editTextSearch.getText() + "\u05E5");
            } else if (KeyCode == KeyEvent.KEYCODE_SEMICOLON) {
                editTextSearch.setText(editTextSearch.getText() + "\u05E3");
            } else if (KeyCode == KeyEvent.KEYCODE_APOSTROPHE) {
                editTextSearch.setText(editTextSearch.getText() + ",");
            } else if (KeyCode == KeyEvent.KEYCODE_SLASH) {
                editTextSearch.setText(editTextSearch.getText() + ".");
            } else if (KeyCode == KeyEvent.KEYCODE_MINUS) {
                editTextSearch.setText(editTextSearch.getText() + "-");
            }
        }
    }


    /**
     * Removes the last character only while `isEdit` is true and the text is not empty; "abc"
     * becomes "ab". The `v` argument is not read.
     */
    private void deleteLastChar(View v) {
        if (isEdit) {
            CharSequence text = editTextSearch.getText();
            if (text != null && text.length() > 0) {
                // Clearing and then appending fires the `TextWatcher` twice and leaves the caret
                // at the end.
                editTextSearch.setText("");
                editTextSearch.append(text.subSequence(0, text.length() - 1));
            }
        }
    }

    /**
     * Appends the clicked key's label and advances `mInsertPos`. A key without a label adds
     * nothing.
     */
    private void addText(View v) {
        // The cast requires `getText` to return a `String`. Any other `CharSequence` throws, and
        // the click handler's catch absorbs it.
        String key = (String) ((Button) v).getText();
        if (key != null) {
            editTextSearch.setText(editTextSearch.getText() + key);
            mInsertPos++;
        }

    }

    /**
     * Opens the grid that `isEn` selects, hides the results view, marks editing active, focuses
     * the grid's back key and starts the blink.
     */
    private void enableKeyboard() {
        // Null before the first response, when there is no results view to hide.
        if (searchFragment != null)
            searchFragment.hideView();

        isEdit = true;
        // Making the container and the search button unfocusable keeps D-pad focus on the keys
        // while the grid is open.
        if (!isEn) {
            keyLayoutHe.setFocusable(false);
            searchButton.setFocusable(false);
            keyLayoutHe.setVisibility(View.VISIBLE);
            // The back key gets the first focus on each language's grid.
            mBack.requestFocus();
        } else {
            keyLayoutEn.setFocusable(false);
            searchButton.setFocusable(false);
            keyLayoutEn.setVisibility(View.VISIBLE);
            enBack.requestFocus();
        }

        // The focused background marks edit mode; `disableKeyboard` restores the plain one.
        editTextSearch.setBackgroundResource(R.drawable.edit_search_focus);
        startBlink();
    }

    /**
     * Closes the grid that belongs to the current language and moves focus to the search button.
     * It returns true only when that grid was visible and has now been closed.
     */
    public boolean hideIMEAndEnableFocus() {
        if (!isEn) {
            if (keyLayoutHe.getVisibility() == View.VISIBLE) {
                disableKeyboard();
                searchButton.requestFocus();
                return true;
            }
        } else {
            if (keyLayoutEn.getVisibility() == View.VISIBLE) {
                disableKeyboard();
                searchButton.requestFocus();
                return true;
            }
        }
        return false;
    }

    /**
     * Undoes `enableKeyboard`: it stops the blink, hides both grids whatever `isEn` is, and makes
     * the search button and field focusable again. `isEdit` is left unchanged.
     */
    private void disableKeyboard() {
        stopBlink();
        // Hiding both grids also covers a grid left open after the language changed.
        keyLayoutEn.setVisibility(View.GONE);
        keyLayoutHe.setVisibility(View.GONE);
        searchButton.setFocusable(true);
        editTextSearch.setBackgroundResource(R.drawable.edit_search);
        hideDefaultKeyboard();
        editTextSearch.setFocusable(true);
    }

    /**
     * Calls `setShowSoftInputOnFocus(boolean)` through reflection on the given view. `getMethod`
     * finds the public `TextView` method, and any failure, such as its absence on an older
     * platform, is silently ignored.
     */
    private void setShowSoftInputOnFocus(Object view, boolean state) {
        final Class cls = android.widget.EditText.class;
        java.lang.reflect.Method method;
        try {
            // The lookup names `EditText`, so `view` must be an `EditText` or `invoke` throws into
            // the ignored catch.
            method = cls.getMethod("setShowSoftInputOnFocus"
                    , new Class[]{boolean.class});
            method.invoke(view, state);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Suppresses the system keyboard in two ways: the window's soft input mode, and the field's
     * own show-on-focus flag.
     */
    private void hideDefaultKeyboard() {
        // `getActivity()` must be non-null, so this is only safe while the fragment is attached.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setShowSoftInputOnFocus(editTextSearch, false);
    }

    /**
     * Stops any view of this screen from taking focus while another screen sits on top. It returns
     * early when the view does not exist.
     */
    public void onFragmentBackState() {
        View view = getView();
        if (view == null) return;
        LinearLayout rootview = view.findViewById(R.id.rootview);
        // `FOCUS_BLOCK_DESCENDANTS` keeps D-pad navigation from landing on the hidden keys or
        // fields.
        rootview.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Reverses `onFragmentBackState` when this screen is on top again, so its children can take
     * focus first.
     */
    public void onFragmentTopFromBackState() {
        View view = getView();
        if (view == null) return;
        LinearLayout rootview = view.findViewById(R.id.rootview);
        rootview.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Closes an open grid while the fragment is being destroyed; the views are reached through the
     * fields set in `onCreateView`.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideIMEAndEnableFocus();
    }

    public void onKeyUp(int keyCode, KeyEvent keyEvent) {
    }

    /**
     * Orders record entries by their integer chid. When either chid is empty the pair is reported
     * as equal, so their order is decided by the other comparisons the sort makes.
     */
    public class SearchRecordListComparator implements Comparator<SetgetSearchRecordDates> {

        public int compare(SetgetSearchRecordDates data1, SetgetSearchRecordDates data2) {

            // Both values must be non-empty digit strings; "12" against "3" orders the chid 3
            // entry first.
            if (!data1.getChid().isEmpty() && !data2.getChid().isEmpty()) {

                Integer chid1 = Integer.valueOf(data1.getChid());
                Integer chid2 = Integer.valueOf(data2.getChid());


                if (chid1.compareTo(chid2) < 0) {
                    return -1;
                } else if (chid1.compareTo(chid2) > 0) {
                    return 1;
                } else {
                    return 0;
                }
            }


            // Reached when either chid is empty.
            return 0;


        }

    }

    /**
     * Orders channels by chid parsed as a `Double`. The parse stored "0" for channels without
     * chid, so those compare as 0.
     */
    public class SearchChannelComparator implements Comparator<SetgetSubchannels> {

        public int compare(SetgetSubchannels data1, SetgetSubchannels data2) {

            // A non-numeric or empty chid makes `Double.valueOf` throw `NumberFormatException`,
            // which stops the sort.
            Double chid1 = Double.valueOf(data1.getChid());

            Double chid2 = Double.valueOf(data2.getChid());


            if (chid1.compareTo(chid2) < 0) {
                return -1;
            } else if (chid1.compareTo(chid2) > 0) {
                return 1;
            } else {
                return 0;
            }
        }

    }
}

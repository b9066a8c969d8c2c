/*
 * Robolectric tests of the search tab: typing on the on-screen Hebrew or English keyboard,
 * submitting, and the five result rows (live, recordings, TV shows, movies, radio) that
 * NewSearchFragment shows inside SearchFragment. Expected results are derived from the data:
 * tvChannels gathers the non-radio channels, recorded gathers the ended programmes whose names
 * contain the query across the kept days, and vodNames filters the server's vod lists. The helpers
 * work in sequence: type finds each key button by its label through key, submit clicks whichever
 * keyboard's submit key is shown and waits for a rebuilt adapter, and cardView selects a row
 * before looking up a card's view. Opening a result is checked through started intents and static
 * fields on the player and fragment classes.
 */
package israel14.androidradio.search;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.Presenter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import israel14.androidradio.AppTest;
import israel14.androidradio.R;
import israel14.androidradio.activities.HomeActivity;
import israel14.androidradio.activities.players.LiveChannelsPlayActivity;
import israel14.androidradio.activities.players.RecordsPlayActivity;
import israel14.androidradio.activities.players.VodMovieVideoPlayActivity;
import israel14.androidradio.fragments.AllChannelsFragment;
import israel14.androidradio.fragments.SearchFragment;
import israel14.androidradio.fragments.record.LoadRecordListFragment;
import israel14.androidradio.fragments.vod.VodSubcategoryFragment;
import israel14.androidradio.host.Host;
import israel14.androidradio.models.SetgetLoadScheduleRecord;
import israel14.androidradio.models.SetgetSearchRecordDatesDetails;
import israel14.androidradio.tools.SettingManager;
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.presenters.search.SearchLivePresenter;
import israel14.androidradio.v2.presenters.search.SearchRecordPresenter;
import israel14.androidradio.v2.search.NewSearchFragment;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import static israel14.androidradio.StandInData.channels;
import static israel14.androidradio.StandInData.israel;
import static israel14.androidradio.StandInData.running;
import static israel14.androidradio.StandInData.start;
import static israel14.androidradio.StandInData.timeRange;
import static israel14.androidradio.StandInData.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Typing a query, the rows of results, opening each kind of result, back to the field. */
public class SearchTest extends AppTest {
    /**
     * Query texts written as escapes; the tests use them only as substrings to look for in names.
     */
    private static final String NIGHT = "\u05dc\u05d9\u05dc\u05d4";
    private static final String GALGALATZ = "\u05d2\u05dc\u05d2\u05dc\u05e6";

    /** Signs in and opens the search tab as its menu button does; the Hebrew keyboard is open. */
    private HomeActivity openSearch() {
        signIn("dana@example.com");
        return menuTab("layout_search").get();
    }

    /** Presses the on-screen key of each character on the keyboard that is open. */
    private static void type(HomeActivity home, String text) {
        // Every character needs a shown Button with exactly that label; otherwise key returns null
        // and performClick throws a NullPointerException.
        for (char c : text.toCharArray()) key(home.getWindow().getDecorView(), String.valueOf(c)).performClick();
    }

    /** Presses the open keyboard's submit key; waits for the results when the query is long enough to be sent. */
    private static void submit(HomeActivity home) {
        // The current first row, or null before any search, is kept so the wait below can tell the
        // new rows from the old ones.
        Object shown = results(home) == null ? null : results(home).getAdapter().get(0);
        (home.findViewById(R.id.keyboard_layout).isShown() ? home.findViewById(R.id.xSubmit) : home.findViewById(R.id.enxSubmit)).performClick();
        // Queries under three characters are not sent, as shortQueryIsRefused shows, so there is
        // nothing to wait for.
        if (((EditText) home.findViewById(R.id.edit_text_search)).length() >= 3) {
            // The rows are built anew from the answer.
            assertTrue(Host.until(() -> results(home) != null && results(home).getAdapter().size() == 5
                    && results(home).getAdapter().get(0) != shown, 5000));
        }
        // Toasts and focus changes land during this settle, whether or not a request was sent.
        Host.settle(300);
    }

    private static void search(HomeActivity home, String query) {
        type(home, query);
        submit(home);
    }

    private static Button key(View root, String label) {
        // A depth-first walk that skips hidden buttons, so only the keyboard on screen can answer
        // a label.
        if (root instanceof Button && root.isShown() && label.equals(((Button) root).getText().toString())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = key(((ViewGroup) root).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static NewSearchFragment results(HomeActivity home) {
        SearchFragment search = (SearchFragment) home.getSupportFragmentManager().findFragmentById(R.id.fram_container);
        // The results fragment lives under SearchFragment's child manager with the tag
        // "new_search"; before the first query is sent it is absent and this returns null.
        return (NewSearchFragment) search.getChildFragmentManager().findFragmentByTag("new_search");
    }

    private static ListRow row(HomeActivity home, int index) {
        return (ListRow) results(home).getAdapter().get(index);
    }

    private static List<Card> cards(HomeActivity home, int index) {
        return rowCards(row(home, index));
    }

    /** The view of a card of that row, after the row is selected as the remote's arrows do. */
    private static View cardView(HomeActivity home, int index, Card card) {
        // Selecting the row first lets its cards be bound to views, so cards(home) can find them;
        // the assertion names the missing card.
        results(home).setSelectedPosition(index);
        Host.settle(300);
        View found = cards(home).get(card);
        assertNotNull("card not shown: " + card.getTitle(), found);
        return found;
    }

    /** Whether a row of results has the focus. */
    private static boolean focusInRows(HomeActivity home) {
        View focus = results(home).getView().findFocus();
        while (focus != null && !(focus instanceof HorizontalGridView)) focus = focus.getParent() instanceof View ? (View) focus.getParent() : null;
        return focus != null;
    }

    private Intent click(HomeActivity home, int index, Card card) {
        cardView(home, index, card).performClick();
        // Waits up to 3 seconds for the activity the click starts.
        return awaitStarted(3000);
    }

    private String rowTitle(int found, int count) {
        // A row header such as the found string, " 6 ", then the items string.
        return context().getString(found) + " " + count + " " + context().getString(R.string.items_search);
    }

    private static List<JsonObject> tvChannels() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement group : channels().getAsJsonArray("groups")) {
            // Radio groups are left out, so only TV channels are checked for live and recorded
            // results.
            if (group.getAsJsonObject().get("isradio").getAsInt() == 1) continue;
            for (JsonElement channel : group.getAsJsonObject().getAsJsonArray("channels")) list.add(channel.getAsJsonObject());
        }
        return list;
    }

    private static long end(JsonObject programme, LocalDate day) {
        // lengthtime is in minutes, so a 90-minute programme ends 5400 seconds after its start.
        return start(programme, day) + programme.get("lengthtime").getAsLong() * 60;
    }

    /** The channel's programmes named with the query that have ended in the days the channels keep, newest first, as "time name". */
    private static List<String> recorded(JsonObject channel, String query) {
        // Only programmes that have ended by now, in epoch seconds, count, so today's later
        // programmes are left out.
        long now = System.currentTimeMillis() / 1000;
        LocalDate today = today();
        List<Object[]> found = new ArrayList<>();
        // Each kept day from today minus days_back through today, inclusive, repeats every
        // programme of the schedule.
        for (LocalDate day = today.minusDays(channels().get("days_back").getAsInt()); !day.isAfter(today); day = day.plusDays(1)) {
            for (JsonElement element : channel.getAsJsonArray("schedule")) {
                JsonObject programme = element.getAsJsonObject();
                if (end(programme, day) <= now && programme.get("name").getAsString().contains(query)) {
                    found.add(new Object[]{start(programme, day), programme.get("time").getAsString() + " " + programme.get("name").getAsString()});
                }
            }
        }
        // Sorted by start, newest first: the same programme yesterday and today gives today's
        // entry first.
        found.sort(Comparator.comparing((Object[] entry) -> (Long) entry[0]).reversed());
        List<String> names = new ArrayList<>();
        for (Object[] entry : found) names.add((String) entry[1]);
        return names;
    }

    private static List<String> vodNames(String array, String query) {
        List<String> names = new ArrayList<>();
        for (JsonElement item : server().data("vod").getAsJsonObject().getAsJsonArray(array)) {
            JsonObject object = item.getAsJsonObject();
            // An item is kept when its name contains the query and it has no kind or the kind
            // "show".
            if (object.get("name").getAsString().contains(query) && (!object.has("kind") || object.get("kind").getAsString().equals("show"))) {
                names.add(object.get("name").getAsString());
            }
        }
        return names;
    }

    @Test
    public void queryFindsRecordingsShowsAndMoviesWithTheQueryHighlighted() {
        HomeActivity home = openSearch();
        search(home, NIGHT);
        assertEquals(NIGHT, text(home, R.id.edit_text_search));

        List<JsonObject> live = new ArrayList<>();
        List<JsonObject> recorded = new ArrayList<>();
        for (JsonObject channel : tvChannels()) {
            // A channel counts as live when the programme running now contains the query.
            if (running(channel).get("name").getAsString().contains(NIGHT)) live.add(channel);
            if (!recorded(channel, NIGHT).isEmpty()) recorded.add(channel);
        }
        // Always five rows in this order; the counts of one show and six movies come from the
        // server's vod data, and the radio count is zero.
        assertEquals(List.of(rowTitle(R.string.live_streaming_found, live.size()), rowTitle(R.string.recording_found, recorded.size()),
                rowTitle(R.string.tv_shows_found, 1), rowTitle(R.string.movies_found, 6), rowTitle(R.string.radio_found, 0)), rowTitles(results(home).getAdapter()));
        // A recordings card per channel, in channel order, with how many of its programmes were found.
        List<String> counts = new ArrayList<>();
        // A recordings card per channel whose title is the result string and how many of its
        // programmes were found.
        for (JsonObject channel : recorded) counts.add(context().getString(R.string.result) + " " + recorded(channel, NIGHT).size());
        assertEquals(counts, titles(cards(home, 1)));
        assertEquals(server().media("kan11.png"), cards(home, 1).get(0).getLocalImageResource());
        assertEquals(vodNames("categories", NIGHT), titles(cards(home, 2)));
        assertEquals(vodNames("movies", NIGHT), titles(cards(home, 3)));
        assertEquals("2022", cards(home, 3).get(0).getDescription());

        // The movie's title shows the query in the search colour.
        Card movie = cards(home, 3).get(0);
        CharSequence shown = ((TextView) cardView(home, 3, movie).findViewById(R.id.title_text)).getText();
        // Exactly one colour span must cover the query's first place in the title: with the query
        // starting at index 4 and four characters long, the span runs from 4 to 8.
        ForegroundColorSpan[] spans = ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(movie.getTitle().indexOf(NIGHT), ((Spanned) shown).getSpanStart(spans[0]));
        assertEquals(movie.getTitle().indexOf(NIGHT) + NIGHT.length(), ((Spanned) shown).getSpanEnd(spans[0]));
        assertEquals(context().getColor(R.color.yellow_search), spans[0].getForegroundColor());
    }

    @Test
    public void showMovieAndRecordingResultsOpenTheirScreens() {
        HomeActivity home = openSearch();
        search(home, NIGHT);

        assertStarted(NewVodTvShowActivity.class, click(home, 2, cards(home, 2).get(0)));
        // Opening the show leaves its subcategory id in VodSubcategoryFragment's static field.
        assertEquals("220", VodSubcategoryFragment.vod_subcategory_id);

        VodMovieVideoPlayActivity player = play(VodMovieVideoPlayActivity.class, click(home, 3, cards(home, 3).get(0))).get();
        // The movie's stream is the media address with its vod id as a query parameter.
        assertEquals(server().media("vod.mp4") + "?vodid=5002", video(player).getVideoPath());

        // Kan 11's recordings card adds the row of its found programmes under the recordings row.
        JsonObject kan11 = tvChannels().get(0);
        List<String> programmes = recorded(kan11, NIGHT);
        cardView(home, 1, cards(home, 1).get(0)).performClick();
        Host.settle(300);
        // Clicking the card inserts a row at index 2, so six rows follow and the TV shows row
        // moves down one.
        assertEquals(6, results(home).getAdapter().size());
        assertEquals(kan11.get("name").getAsString() + " - " + context().getString(R.string.result) + " " + programmes.size(),
                row(home, 2).getHeaderItem().getName());
        List<Card> found = cards(home, 2);
        assertEquals(programmes.size(), found.size());
        // The card's title is the name part of the "time name" entry, split at its first space.
        assertEquals(programmes.get(0).split(" ", 2)[1], found.get(0).getTitle());

        // One of them plays with the channel's found programmes, newest first, as the play list.
        Intent play = click(home, 2, found.get(0));
        assertStarted(RecordsPlayActivity.class, play);
        assertTrue(RecordsPlayActivity.isSearch);
        assertTrue(RecordsPlayActivity.flag_delete);
        // The picture path starts with two slashes and has no scheme before the host and port.
        assertEquals("//" + server().hostPort() + "/media/kan11.png", RecordsPlayActivity.show_pic);
        assertEquals("11", AllChannelsFragment.channel_id);
        assertEquals(kan11.get("name").getAsString(), AllChannelsFragment.channel_name);
        List<String> list = new ArrayList<>();
        // The static play list holds the channel's found programmes in the same newest-first order
        // as recorded().
        for (SetgetLoadScheduleRecord record : LoadRecordListFragment.LoadScheduleRecordsList) list.add(record.getTime() + " " + record.getName(context()));
        assertEquals(programmes, list);
        // The card's description ends with the date of the recording that opens, in the Israel
        // time zone.
        assertTrue(found.get(0).getDescription().endsWith(" " + Instant.ofEpochSecond(Long.parseLong(RecordsPlayActivity.rdatetime))
                .atZone(israel()).format(DATE)));
    }

    @Test
    public void upGoesBackToTheFieldAndASecondQueryReplacesTheFirstAndTakesTheFocus() {
        HomeActivity home = openSearch();
        // The longest word of the programme on Keshet 12 now finds it live.
        JsonObject keshet = tvChannels().get(1);
        JsonObject programme = running(keshet);
        String word = "";
        // The longest word of the running programme's name; of words of equal length, the first
        // one wins because the comparison is strict.
        for (String part : programme.get("name").getAsString().split(" ")) if (part.length() > word.length()) word = part;
        search(home, word);
        List<String> live = new ArrayList<>();
        // Expected live cards: the running programme of each TV channel that contains the word, in
        // channel order.
        for (JsonObject channel : tvChannels()) if (running(channel).get("name").getAsString().contains(word)) live.add(running(channel).get("name").getAsString());
        assertEquals(live, titles(cards(home, 0)));
        // The card is picked by the programme's place in that list, since other channels may match
        // the word too.
        Card card = cards(home, 0).get(live.indexOf(programme.get("name").getAsString()));
        assertEquals(timeRange(programme), card.getDescription());
        assertTrue(cards(home, 1).size() > 0);
        Intent player = click(home, 0, card);
        assertStarted(LiveChannelsPlayActivity.class, player);
        // Both channel extras carry Keshet's id, and the icon extra its logo.
        assertEquals("12", player.getStringExtra("CHANNEL_ID"));
        assertEquals("12", player.getStringExtra("MAIN_CH_ID"));
        assertEquals(server().media("keshet12.png"), player.getStringExtra("CH_ICON"));

        // Up from the top row moves to the search field; the field opens the keyboard again.
        EditText field = home.findViewById(R.id.edit_text_search);
        assertTrue(focusInRows(home));
        View focused = results(home).getView().findFocus();
        // From the focused card in the top row, the next focus up is the search field.
        assertEquals(field, focused.focusSearch(View.FOCUS_UP));
        assertTrue(field.isFocused());
        Host.settle(100);
        field.performClick();
        // Clicking the field brings the keyboard back and hides the results.
        assertEquals(View.GONE, results(home).getView().getVisibility());
        // One backspace per typed character empties the field so the next query is typed fresh.
        for (int i = 0; i < word.length(); i++) home.findViewById(R.id.xBack).performClick();

        // Only the radio station is found now, and the results take the focus.
        search(home, GALGALATZ);
        assertEquals(List.of(rowTitle(R.string.live_streaming_found, 0), rowTitle(R.string.recording_found, 0),
                rowTitle(R.string.tv_shows_found, 0), rowTitle(R.string.movies_found, 0), rowTitle(R.string.radio_found, 1)), rowTitles(results(home).getAdapter()));
        // After this query the focus is in the result rows, not on the field.
        assertTrue(focusInRows(home));
        Intent radio = click(home, 4, cards(home, 4).get(0));
        assertEquals("91", radio.getStringExtra("CHANNEL_ID"));
        assertEquals(server().media("glglz.png"), radio.getStringExtra("CH_ICON"));
        VideoView video = launch(LiveChannelsPlayActivity.class, radio).findViewById(R.id.live_video_view);
        // The player sets its video path only after it gets the stream, so this waits up to 5
        // seconds.
        assertTrue(Host.until(() -> shadowOf(video).getVideoPath() != null, 5000));
        assertEquals(server().base() + "live/91/stream.mp4", shadowOf(video).getVideoPath());
    }

    @Test
    public void shortQueryIsRefusedAndAQueryWithoutMatchShowsEmptyRows() {
        HomeActivity home = openSearch();
        // Clicking change_lang_he brings up the keyboard whose keys include the letters typed
        // below.
        home.findViewById(R.id.change_lang_he).performClick();
        int before = requestsTo("/search.php");
        search(home, "QZ");
        assertEquals(context().getString(R.string.enter_3_symbol), ShadowToast.getTextOfLatestToast());
        // The refused query sends no request, so the request count is unchanged and no results
        // fragment exists.
        assertEquals(before, requestsTo("/search.php"));
        assertNull(results(home));

        search(home, "X");
        // Typing adds to the text left in the field, so the query sent is three characters long.
        assertEquals("QZX", text(home, R.id.edit_text_search));
        assertEquals(context().getString(R.string.no_result_found), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(rowTitle(R.string.live_streaming_found, 0), rowTitle(R.string.recording_found, 0),
                rowTitle(R.string.tv_shows_found, 0), rowTitle(R.string.movies_found, 0), rowTitle(R.string.radio_found, 0)), rowTitles(results(home).getAdapter()));
    }

    @Test
    public void englishSettingOpensTheEnglishKeyboard() {
        // The language is set before the tab opens, so the tab shows the English keyboard from the
        // start.
        new SettingManager(context()).setLanguage(SettingManager.Language.en);
        HomeActivity home = openSearch();
        assertTrue(home.findViewById(R.id.keyboard_layout_en).isShown());
        assertFalse(home.findViewById(R.id.keyboard_layout).isShown());
    }

    /** Binds the first card to a new card view and waits for its picture, then binds the next card to that view. */
    private static View rebound(Presenter presenter, Card first, Card next) {
        // A fresh view holder, as the presenter makes for a card that is not yet shown.
        Presenter.ViewHolder holder = presenter.onCreateViewHolder(null);
        ImageView picture = holder.view.findViewById(R.id.main_image);
        presenter.onBindViewHolder(holder, first);
        // Picasso hands the picture over after a short delay on the device's clock.
        assertTrue(Host.until(() -> {
            idle(250);
            return shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.channel_placeholder;
        }, 5000));
        // Binding the next card into the same holder shows what the presenter resets when it
        // reuses a view.
        presenter.onBindViewHolder(holder, next);
        return holder.view;
    }

    @Test
    public void aReusedResultCardShowsNothingOfTheResultBeforeIt() {
        SetgetSearchRecordDatesDetails details = new SetgetSearchRecordDatesDetails();
        // A time in the details gives the recording presenter text to show, which the next, empty
        // card must clear.
        details.setTime("20:00");
        Card recorded = new Card();
        recorded.setLocalImageResource(server().media("kan11.png"));
        recorded.setMainObject(details);

        // The next result has no picture (nor, for a programme, its details): the old ones go.
        View channel = rebound(new SearchLivePresenter(context()), recorded, new Card());
        assertEquals(R.drawable.channel_placeholder, shadowOf(((ImageView) channel.findViewById(R.id.main_image)).getDrawable()).getCreatedFromResId());
        View programme = rebound(new SearchRecordPresenter(context()), recorded, new Card());
        assertEquals(R.drawable.channel_placeholder, shadowOf(((ImageView) programme.findViewById(R.id.main_image)).getDrawable()).getCreatedFromResId());
        assertEquals("", text(programme, R.id.time_epgtime));
    }
}

package israel14.androidradio.search;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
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
import israel14.androidradio.v2.model.Card;
import israel14.androidradio.v2.search.NewSearchFragment;
import israel14.androidradio.v2.vod.tvshow.NewVodTvShowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: typing a query, the rows of results, opening each kind of result, back to the field. */
public class SearchTest extends AppTest {
    private static final String NIGHT = "\u05dc\u05d9\u05dc\u05d4";
    private static final String GALGALATZ = "\u05d2\u05dc\u05d2\u05dc\u05e6";

    /** Signs in and opens the search tab as its menu button does; the Hebrew keyboard is open. */
    private HomeActivity openSearch() {
        signIn("dana@example.com");
        return launch(HomeActivity.class, new Intent(context(), HomeActivity.class).putExtra("click", "layout_search"));
    }

    /** Presses the on-screen key of each character, then submit; waits for the answer when one is due. */
    private static void search(HomeActivity home, String query) {
        for (char c : query.toCharArray()) key(home.getWindow().getDecorView(), String.valueOf(c)).performClick();
        int searches = searches();
        (home.findViewById(R.id.keyboard_layout).isShown() ? home.findViewById(R.id.xSubmit) : home.findViewById(R.id.enxSubmit)).performClick();
        if (query.length() >= 3) assertTrue(Host.until(() -> searches() > searches && results(home).getAdapter().size() == 5, 5000));
        Host.settle(300);
    }

    private static int searches() {
        synchronized (server().requests) {
            return java.util.Collections.frequency(server().requests, "/search.php");
        }
    }

    private static Button key(View root, String label) {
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
        return (NewSearchFragment) search.getChildFragmentManager().findFragmentByTag("new_search");
    }

    private static ListRow row(HomeActivity home, int index) {
        return (ListRow) results(home).getAdapter().get(index);
    }

    private static List<String> rowTitles(HomeActivity home) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < results(home).getAdapter().size(); i++) titles.add(row(home, i).getHeaderItem().getName());
        return titles;
    }

    private static List<Card> cards(HomeActivity home, int index) {
        List<Card> cards = new ArrayList<>();
        for (int i = 0; i < row(home, index).getAdapter().size(); i++) cards.add((Card) row(home, index).getAdapter().get(i));
        return cards;
    }

    private static List<String> titles(List<Card> cards) {
        List<String> titles = new ArrayList<>();
        for (Card card : cards) titles.add(card.getTitle());
        return titles;
    }

    /** The view of a card of that row, after the row is selected as the remote's arrows do. */
    private static View cardView(HomeActivity home, int index, Card card) {
        results(home).setSelectedPosition(index);
        Host.settle(300);
        View found = find(results(home).getView(), card);
        assertNotNull("card not shown: " + card.getTitle(), found);
        return found;
    }

    private static View find(View view, Card card) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof ItemBridgeAdapter.ViewHolder && ((ItemBridgeAdapter.ViewHolder) holder).getItem() == card) {
                    return ((ItemBridgeAdapter.ViewHolder) holder).getViewHolder().view;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), card);
                if (found != null) return found;
            }
        }
        return null;
    }

    private Intent click(HomeActivity home, int index, Card card) {
        cardView(home, index, card).performClick();
        return awaitStarted(3000);
    }

    private String rowTitle(int found, int count) {
        return context().getString(found) + " " + count + " " + context().getString(R.string.items_search);
    }

    private static JsonObject channels() {
        return server().data("channels").getAsJsonObject();
    }

    private static ZoneId israel() {
        return ZoneId.of(channels().get("timezone").getAsString());
    }

    private static List<JsonObject> tvChannels() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement group : channels().getAsJsonArray("groups")) {
            if (group.getAsJsonObject().get("isradio").getAsInt() == 1) continue;
            for (JsonElement channel : group.getAsJsonObject().getAsJsonArray("channels")) list.add(channel.getAsJsonObject());
        }
        return list;
    }

    private static long start(JsonObject programme, LocalDate day) {
        return ZonedDateTime.of(day, LocalTime.parse(programme.get("time").getAsString()), israel()).toEpochSecond();
    }

    private static long end(JsonObject programme, LocalDate day) {
        return start(programme, day) + programme.get("lengthtime").getAsLong() * 60;
    }

    /** The channel's programme on the air now. */
    private static JsonObject running(JsonObject channel) {
        long now = System.currentTimeMillis() / 1000;
        LocalDate today = LocalDate.now(israel());
        for (LocalDate day : new LocalDate[]{today.minusDays(1), today}) {
            for (JsonElement programme : channel.getAsJsonArray("schedule")) {
                if (start(programme.getAsJsonObject(), day) <= now && now < end(programme.getAsJsonObject(), day)) return programme.getAsJsonObject();
            }
        }
        throw new AssertionError("nothing on the air on " + channel.get("ename"));
    }

    /** The channel's programmes named with the query that have ended in the days the channels keep, newest first, as "time name". */
    private static List<String> recorded(JsonObject channel, String query) {
        long now = System.currentTimeMillis() / 1000;
        LocalDate today = LocalDate.now(israel());
        List<Object[]> found = new ArrayList<>();
        for (LocalDate day = today.minusDays(channels().get("days_back").getAsInt()); !day.isAfter(today); day = day.plusDays(1)) {
            for (JsonElement element : channel.getAsJsonArray("schedule")) {
                JsonObject programme = element.getAsJsonObject();
                if (end(programme, day) <= now && programme.get("name").getAsString().contains(query)) {
                    found.add(new Object[]{start(programme, day), programme.get("time").getAsString() + " " + programme.get("name").getAsString()});
                }
            }
        }
        found.sort(Comparator.comparing((Object[] entry) -> (Long) entry[0]).reversed());
        List<String> names = new ArrayList<>();
        for (Object[] entry : found) names.add((String) entry[1]);
        return names;
    }

    private static List<String> vodNames(String array, String query) {
        List<String> names = new ArrayList<>();
        for (JsonElement item : server().data("vod").getAsJsonObject().getAsJsonArray(array)) {
            JsonObject object = item.getAsJsonObject();
            if (object.get("name").getAsString().contains(query) && (!object.has("kind") || object.get("kind").getAsString().equals("show"))) {
                names.add(object.get("name").getAsString());
            }
        }
        return names;
    }

    @Test
    public void queryShowsLiveRecordingsShowsAndMoviesWithTheQueryHighlighted() {
        HomeActivity home = openSearch();
        search(home, NIGHT);
        assertEquals(NIGHT, ((EditText) home.findViewById(R.id.edit_text_search)).getText().toString());

        List<JsonObject> live = new ArrayList<>();
        List<JsonObject> recorded = new ArrayList<>();
        for (JsonObject channel : tvChannels()) {
            if (running(channel).get("name").getAsString().contains(NIGHT)) live.add(channel);
            if (!recorded(channel, NIGHT).isEmpty()) recorded.add(channel);
        }
        assertEquals(List.of(rowTitle(R.string.live_streaming_found, live.size()), rowTitle(R.string.recording_found, recorded.size()),
                rowTitle(R.string.tv_shows_found, 1), rowTitle(R.string.movies_found, 6), rowTitle(R.string.radio_found, 0)), rowTitles(home));
        // A recordings card per channel, in channel order, with how many of its programmes were found.
        List<String> counts = new ArrayList<>();
        for (JsonObject channel : recorded) counts.add(context().getString(R.string.result) + " " + recorded(channel, NIGHT).size());
        assertEquals(counts, titles(cards(home, 1)));
        assertEquals(server().media("kan11.png"), cards(home, 1).get(0).getLocalImageResource());
        assertEquals(vodNames("categories", NIGHT), titles(cards(home, 2)));
        assertEquals(vodNames("movies", NIGHT), titles(cards(home, 3)));
        assertEquals("2022", cards(home, 3).get(0).getDescription());

        // The movie's title shows the query in the search colour.
        Card movie = cards(home, 3).get(0);
        CharSequence shown = ((TextView) cardView(home, 3, movie).findViewById(R.id.title_text)).getText();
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

        Intent show = click(home, 2, cards(home, 2).get(0));
        assertEquals(NewVodTvShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("220", VodSubcategoryFragment.vod_subcategory_id);

        Intent movie = click(home, 3, cards(home, 3).get(0));
        assertEquals(VodMovieVideoPlayActivity.class.getName(), movie.getComponent().getClassName());
        VodMovieVideoPlayActivity player = launch(VodMovieVideoPlayActivity.class, movie);
        VideoView video = player.findViewById(R.id.vod_video_view);
        assertTrue(Host.until(() -> shadowOf(video).getVideoPath() != null, 5000));
        assertEquals(server().media("vod.mp4") + "?vodid=5002", shadowOf(video).getVideoPath());

        // Kan 11's recordings card adds the row of its found programmes under the recordings row.
        JsonObject kan11 = tvChannels().get(0);
        List<String> programmes = recorded(kan11, NIGHT);
        cardView(home, 1, cards(home, 1).get(0)).performClick();
        Host.settle(300);
        assertEquals(6, results(home).getAdapter().size());
        assertEquals(kan11.get("name").getAsString() + " - " + context().getString(R.string.result) + " " + programmes.size(),
                row(home, 2).getHeaderItem().getName());
        List<Card> found = cards(home, 2);
        assertEquals(programmes.size(), found.size());
        assertEquals(programmes.get(0).substring(6), found.get(0).getTitle());

        // One of them plays with the channel's found programmes, newest first, as the play list.
        Intent play = click(home, 2, found.get(0));
        assertEquals(RecordsPlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(RecordsPlayActivity.isSearch);
        assertTrue(RecordsPlayActivity.flag_delete);
        assertEquals("//" + server().hostPort() + "/media/kan11.png", RecordsPlayActivity.show_pic);
        assertEquals("11", AllChannelsFragment.channel_id);
        assertEquals(kan11.get("name").getAsString(), AllChannelsFragment.channel_name);
        List<String> list = new ArrayList<>();
        for (SetgetLoadScheduleRecord record : LoadRecordListFragment.LoadScheduleRecordsList) list.add(record.getTime() + " " + record.getName(context()));
        assertEquals(programmes, list);
        assertTrue(found.get(0).getDescription().endsWith(" " + java.time.Instant.ofEpochSecond(Long.parseLong(RecordsPlayActivity.rdatetime))
                .atZone(israel()).toLocalDate().format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"))));
    }
}

/*
 * Shows one TV show's seasons in a horizontal row above a child episode grid, and pages episodes
 * into that grid as the user moves down it. onViewCreated binds the views and adds the grid;
 * onActivityCreated wires the grid's callbacks and then starts loadSeasons, whose response fills
 * the season row and picks the first season. Each season pick resets paging and calls
 * loadEpisodes(1), and later pages are asked for through onBottomNext. The static episodes list
 * mirrors every episode the grid holds for the current season, and the static season_name and
 * selecte_epi_* fields carry state to other screens.
 */
package israel14.androidradio.fragments.vod;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import israel14.androidradio.R;
import israel14.androidradio.adapters.OnSeasonAction;
import israel14.androidradio.adapters.SeasonRecyclerAdapter;
import israel14.androidradio.models.SetgetTvShowSeason;
import israel14.androidradio.models.SetgetVodTvShowVideoPlay;
import israel14.androidradio.server.ServerApi;
import israel14.androidradio.server.model.request.CatListRequest;
import israel14.androidradio.server.model.request.VodSubCatRequest;
import israel14.androidradio.utils.Constant;
import israel14.androidradio.v2.vod.tvshow.NewVodSubTvShowFragment;

/**
 * TV-show screen (seasons and episodes); the selecte_epi_* fields hand the chosen episode to TvShowPlayActivity.
 * The show is VodSubcategoryFragment.vod_subcategory_id: its seasons are its sub-categories
 * (vodcatesubs.php) and a season's episodes are its list (vodcatelist.php).
 */
public class VodTvShowVideoFragment extends Fragment implements OnSeasonAction, NewVodSubTvShowFragment.OnBottomNext {

    public static String selecte_epi_id, selecte_epiyear, selecte_epi_genre, selecte_epi_vodlist, selecte_epi_name,
            selecte_epi_description, selecte_epi_created, selecte_epi_updated, selecte_epi_views, selecte_epi_length,
            selecte_epi_stars, selecte_epi_showpic, selecte_epi_year;
    /**
     * Where the user stopped the chosen episode, in seconds, as the list it was chosen from reports it.
     */
    public static int selecte_epi_position;
    /**
     * Name of the season last picked, in the language the settings choose; onSeasonClicked
     * rewrites it on every pick.
     */
    public static String season_name;
    public static boolean flag;
    /**
     * The episodes of the season on screen; TvShowPlayActivity keeps the chosen one's position here.
     */
    public static final ArrayList<SetgetVodTvShowVideoPlay> episodes = new ArrayList<>();

    /**
     * Used for both requests; seasons are only ever asked for as page 1, so at most one page of 40
     * seasons is requested.
     */
    private static final int PAGE_SIZE = 40;

    private TextView header, description, showMore;
    private RecyclerView seasonList;
    private NewVodSubTvShowFragment episodeGrid;
    private SharedPreferences logindetails;
    /**
     * Seasons in the order the server sent them, so an adapter position is also an index here.
     */
    private final ArrayList<SetgetTvShowSeason> seasons = new ArrayList<>();
    /**
     * The season on screen; loadEpisodes takes its id, so a season must be picked before any
     * episode page is requested.
     */
    private SetgetTvShowSeason season;
    /**
     * nCurPageNo is the last page that returned at least one episode, and nTotalPageCnt is the
     * server's page count; both are 0 until the first page of a season arrives.
     */
    private int nCurPageNo = 0, nTotalPageCnt = 0;
    // Set while a page of episodes is on its way, so selections meanwhile ask for no page again.
    private boolean loading = false;

    public VodTvShowVideoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vod_tv_show, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The session id saved here at login goes into every request this screen sends.
        logindetails = getActivity().getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        TextView title = view.findViewById(R.id.tv_show_title);
        header = view.findViewById(R.id.tv_show_header);
        description = view.findViewById(R.id.tv_show_description);
        showMore = view.findViewById(R.id.tv_show_more);
        seasonList = view.findViewById(R.id.Select_season);

        // As on the grids: the "cat" breadcrumb when the opener gave one, otherwise the show's name.
        if (getActivity().getIntent() != null && getActivity().getIntent().hasExtra("cat"))
            title.setText(getActivity().getIntent().getStringExtra("cat"));
        else
            title.setText(VodSubcategoryFragment.vod_subcategory_name);
        // Lets the description grow to any number of lines and hides the button; each new season
        // pick shows the button again.
        showMore.setOnClickListener(v -> {
            description.setMaxLines(Integer.MAX_VALUE);
            showMore.setVisibility(View.GONE);
        });
        // Seasons scroll sideways in one row.
        seasonList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        episodeGrid = new NewVodSubTvShowFragment();
        // commitNow adds the grid at once instead of on a later pass, so it is in place when
        // onActivityCreated and onSeasonClicked call into it.
        getChildFragmentManager().beginTransaction().add(R.id.tv_show_episodes, episodeGrid).commitNow();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grid calls these on its first selection, so they are set before it gets any card.
        episodeGrid.setOnBottomNext(this);
        episodeGrid.setOnTopPressed(v -> seasonList.requestFocus());
        // Runs after both grid listeners are set, because the seasons' arrival leads straight to
        // an episode load.
        loadSeasons();
    }

    private void loadSeasons() {
        VodSubCatRequest request = new VodSubCatRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = VodSubcategoryFragment.vod_subcategory_id;
        request.page = "1";
        request.pagesize = String.valueOf(PAGE_SIZE);
        // A missing results, subetcs or sons object raises a JSONException, which is caught and
        // printed, leaving the season row empty.
        ServerApi.General.vodSubCat(getActivity(), request, response -> {
            // A page left before its seasons arrive has nothing to show them in.
            if (!isAdded())
                return;
            try {
                seasonsProcessing(new JSONObject(response));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void seasonsProcessing(JSONObject response) throws JSONException {
        // The season list sits at results.subetcs.sons in the reply.
        JSONArray sons = response.getJSONObject("results").getJSONObject("subetcs").getJSONArray("sons");
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < sons.length(); i++) {
            JSONObject item = sons.getJSONObject(i);
            SetgetTvShowSeason tvShowSeason = new SetgetTvShowSeason();
            // optString gives "" for a missing key, so a season with gaps still gets an entry.
            tvShowSeason.setSeason_id(item.optString("id"));
            tvShowSeason.setName(item.optString("name"));
            tvShowSeason.setEname(item.optString("ename"));
            tvShowSeason.setDescription(item.optString("description"));
            tvShowSeason.setEdescription(item.optString("edescription"));
            tvShowSeason.setGenre(item.optString("genre"));
            tvShowSeason.setYear(item.optString("year"));
            tvShowSeason.setViews(item.optString("views"));
            tvShowSeason.setStars(item.optString("stars"));
            tvShowSeason.setShowpic(item.optString("showpic"));
            seasons.add(tvShowSeason);
            // The row shows each name already in the chosen language.
            names.add(tvShowSeason.getName(getActivity()));
        }
        // The adapter marks the first season as chosen; its episodes are loaded right away.
        seasonList.setAdapter(new SeasonRecyclerAdapter(getActivity(), names, this));
        // With no seasons nothing is picked and no episodes are requested, so the grid stays
        // empty.
        if (!seasons.isEmpty())
            onSeasonClicked(0, names.get(0));
    }

    /**
     * The adapter hands over the season's name; the season itself is the one at pos.
     */
    @Override
    public void onSeasonClicked(int pos, String seasonName) {
        // pos must be a valid index into seasons; it comes from the adapter built over the same
        // names.
        season = seasons.get(pos);
        season_name = season.getName(getActivity());
        header.setText(season_name);
        description.setText(season.getDescription(getActivity()));
        showMore.setVisibility(View.VISIBLE);
        // Hands the header views and the full description to the grid as well.
        episodeGrid.setTitles(header, description, showMore, season.getDescription(getActivity()));
        // Resetting both to 0 makes onBottomNext's nCurPageNo < nTotalPageCnt false until the new
        // season's first page arrives, so no stale page number is reused.
        nCurPageNo = 0;
        nTotalPageCnt = 0;
        loadEpisodes(1);
    }

    @Override
    public void onSeasonFocused(boolean focused, String seasonName) {
    }

    private void loadEpisodes(int pageNo) {
        CatListRequest request = new CatListRequest();
        request.sid = logindetails.getString("sid", "");
        request.id = season.getSeason_id();
        request.gs = "1";
        request.page = String.valueOf(pageNo);
        request.pagesize = String.valueOf(PAGE_SIZE);
        // Set before the request goes out so a bottom-row selection in between cannot start a
        // second load.
        loading = true;
        ServerApi.General.getCatList(getActivity(), request, response -> {
            // Cleared before the isAdded check, so the flag drops even when the page has been
            // left.
            loading = false;
            if (!isAdded())
                return;
            try {
                episodesProcessing(new JSONObject(response), pageNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void episodesProcessing(JSONObject response, int pageNo) throws JSONException {
        // The page sits at results.subshows; a missing object or totp raises a JSONException that
        // is caught in loadEpisodes.
        JSONObject subshows = response.getJSONObject("results").getJSONObject("subshows");
        // totp is the season's total page count, the upper bound onBottomNext checks.
        nTotalPageCnt = Constant.parseInt(subshows.getString("totp"));
        JSONArray vodms = subshows.getJSONArray("vodms");
        ArrayList<SetgetVodTvShowVideoPlay> list = new ArrayList<>();
        for (int i = 0; i < vodms.length(); i++) {
            JSONObject item = vodms.getJSONObject(i);
            SetgetVodTvShowVideoPlay episode = new SetgetVodTvShowVideoPlay();
            episode.setTvshow_id(item.optString("id"));
            episode.setName(item.optString("name"));
            episode.setEname(item.optString("ename"));
            episode.setDescription(item.optString("description"));
            episode.setEdescription(item.optString("edescription"));
            episode.setGenre(item.optString("genre"));
            episode.setEgenre(item.optString("egenre"));
            episode.setYear(item.optString("year"));
            episode.setVodlist(item.optString("vodlist"));
            episode.setCreated(item.optString("created"));
            // The server key read here is "update".
            episode.setUpdated(item.optString("update"));
            episode.setViews(item.optString("views"));
            episode.setLength(item.optString("length"));
            episode.setStars(item.optString("stars"));
            episode.setShowpic(item.optString("showpic"));
            // A missing isAlreadySeen reads as false and a missing position as 0.
            episode.setAlreadySeen(item.optBoolean("isAlreadySeen"));
            episode.seenPos(item.optInt("position"));
            list.add(episode);
        }
        // An empty page leaves nCurPageNo where it was, so the next bottom-row selection asks for
        // the same page number again.
        if (vodms.length() > 0)
            nCurPageNo = pageNo;
        // Page 1 starts a season afresh: the shared list is emptied and the grid is told it is
        // filling for the first time.
        if (pageNo == 1) {
            episodes.clear();
            episodeGrid.setFirstTime(true);
        }
        episodes.addAll(list);
        // The second argument is true only for page 1, so only that page starts the grid over;
        // later pages follow it.
        episodeGrid.setList(list, pageNo == 1);
    }

    /**
     * Selecting a card in the grid's last row loads the season's next page, if it has one and
     * no page is on its way.
     */
    @Override
    public void onBottomNext(boolean isLast) {
        // Example with totp 3: after page 1 nCurPageNo is 1, so a last-row selection loads page 2,
        // then page 3; at 3 the test 3 < 3 fails and no more pages load.
        if (isLast && !loading && nCurPageNo < nTotalPageCnt)
            loadEpisodes(nCurPageNo + 1);
    }

    @Override
    public void selected() {
    }
}

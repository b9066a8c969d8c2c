package israel14.androidradio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static israel14.androidradio.standin.StandInServer.copy;
import static israel14.androidradio.standin.StandInServer.str;

/**
 * Stands in for the favourites part of the app's backend (myfav.php): each account's favourite
 * channels (TV and radio), movies and TV shows, seeded from stubs/data/favorites.json (account id
 * to "channels", "movies" and "shows", each a list of item ids) and kept by the server while it
 * runs. The items are listed from the live part's channels and the VOD part's catalogue.
 */
class FavoriteApi {
    /** stfor of a removal: the favourite list it removes from. */
    private static final Map<String, String> LISTS = Map.of("0", "channels", "2", "movies", "3", "shows");

    private final StandInServer s;
    /** Favourites of each account (by its id): list name to item ids, in the order they are listed. */
    private final Map<String, Map<String, List<String>>> favorites = new ConcurrentHashMap<>();

    private FavoriteApi(StandInServer s) {
        this.s = s;
    }

    static void register(StandInServer s) {
        FavoriteApi api = new FavoriteApi(s);
        s.on("/myfav.php", api::myfav);
    }

    /**
     * myfav.php?sid&stfor&act&ch&vodid: act 0 with stfor 99 lists every favourite; act 11 removes
     * the channel ch (stfor 0), the movie vodid (stfor 2) or the TV show vodid (stfor 3).
     */
    Object myfav(StandInServer.Call call) {
        JsonObject user = s.user(call);
        if (user == null) return StandInServer.sessionEnded();
        Map<String, List<String>> mine = of(user.get("id").getAsString());
        String act = call.param("act");
        String stfor = call.param("stfor");
        synchronized (mine) {
            if ("0".equals(act) && "99".equals(stfor)) return list(mine, user);
            if ("11".equals(act) && LISTS.containsKey(stfor)) {
                String id = stfor.equals("0") ? call.param("ch") : call.param("vodid");
                if (!mine.get(LISTS.get(stfor)).remove(id)) return StandInServer.error("not in favourites");
                JsonObject removed = new JsonObject();
                removed.addProperty("stfor", stfor);
                removed.addProperty("id", id);
                return StandInServer.wrap("results", removed);
            }
        }
        return StandInServer.error("unknown act");
    }

    /** The account's favourites, seeded from the data file the first time they are asked for. */
    private Map<String, List<String>> of(String userId) {
        return favorites.computeIfAbsent(userId, id -> {
            Map<String, List<String>> lists = new LinkedHashMap<>();
            JsonObject seed = s.data("favorites").getAsJsonObject().getAsJsonObject(id);
            for (String name : LISTS.values()) {
                List<String> ids = new ArrayList<>();
                if (seed != null && seed.has(name)) {
                    for (JsonElement item : seed.getAsJsonArray(name)) ids.add(item.getAsString());
                }
                lists.put(name, ids);
            }
            return lists;
        });
    }

    /**
     * {"results": {"live": [{"channel"}], "vod": [{"show", "category"}], "tvshow": [{"category",
     * "isAlreadySeen"}]}}: channels with their running programme, movies with their movie list,
     * shows with whether the user has watched any of their episodes.
     */
    private JsonObject list(Map<String, List<String>> mine, JsonObject user) {
        LiveApi live = s.part(LiveApi.class);
        long now = Instant.now().getEpochSecond();
        JsonArray channels = new JsonArray();
        for (String id : mine.get("channels")) {
            JsonObject channel = live.channel(id);
            if (channel == null) continue;
            JsonObject group = live.group(id);
            JsonObject entry = live.channelEntry(group, channel, now);
            entry.addProperty("gname", group.get("gname").getAsString());
            JsonObject item = new JsonObject();
            item.add("channel", entry);
            channels.add(item);
        }

        JsonObject vod = s.data("vod").getAsJsonObject();
        JsonArray categories = vod.getAsJsonArray("categories");
        JsonArray movies = new JsonArray();
        for (String id : mine.get("movies")) {
            JsonObject movie = VodApi.find(vod.getAsJsonArray("movies"), id);
            if (movie == null) continue;
            String list = movie.getAsJsonArray("cats").get(0).getAsString();
            JsonObject show = VodApi.video(s, movie, user);
            show.addProperty("picture", VodApi.pic(s, movie));
            show.addProperty("cateid", list);
            JsonObject item = new JsonObject();
            item.add("show", show);
            item.add("category", copy(VodApi.find(categories, list), "stars", "name", "ename"));
            movies.add(item);
        }

        JsonArray shows = new JsonArray();
        Map<String, Integer> positions = VodApi.positionsOf(user.get("id").getAsString());
        for (String id : mine.get("shows")) {
            JsonObject show = VodApi.find(categories, id);
            if (show == null) continue;
            // The position of the show's last episode (by season, then number) the user has stopped in.
            Integer position = null;
            for (JsonObject season : VodApi.children(vod, id)) {
                for (JsonElement episode : vod.getAsJsonArray("episodes")) {
                    JsonObject e = episode.getAsJsonObject();
                    if (str(e, "season").equals(str(season, "id")) && positions.containsKey(str(e, "id"))) {
                        position = positions.get(str(e, "id"));
                    }
                }
            }
            JsonObject category = copy(show, "id", "name", "ename");
            category.addProperty("showpic", VodApi.pic(s, show));
            category.addProperty("position", position == null ? 0 : position);
            JsonObject item = new JsonObject();
            item.add("category", category);
            item.addProperty("isAlreadySeen", position != null);
            shows.add(item);
        }

        JsonObject results = new JsonObject();
        results.add("live", channels);
        results.add("vod", movies);
        results.add("tvshow", shows);
        return StandInServer.wrap("results", results);
    }
}

package israel14.androidradio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static israel14.androidradio.standin.StandInServer.copy;
import static israel14.androidradio.standin.StandInServer.str;

/**
 * Stands in for the app's VOD backend: the category tree, movies, TV shows with their seasons and
 * episodes, their streams, and each user's saved playback positions, all from stubs/data/vod.json
 * and the positions saved while the server runs.
 *
 * vod.json: "categories" (id, parent ("" at the top), kind: folder | movies | show | season, names,
 * descriptions, genre, year, views, stars, pic), "movies" (id, cats: the movie lists holding it, ...),
 * "episodes" (id, season, episodeno, ...), "positions" (user id to vod id to seconds).
 */
public class VodApi {
    /** How many of the newest episodes and movies vodnew.php reports. */
    private static final int NEW_COUNT = 6;

    /** Saved positions in seconds: user id to vod id to position. */
    private static final Map<String, Map<String, Integer>> positions = new ConcurrentHashMap<>();

    static void register(StandInServer s) {
        JsonObject vod = s.data("vod").getAsJsonObject();
        for (Map.Entry<String, JsonElement> user : vod.getAsJsonObject("positions").entrySet()) {
            for (Map.Entry<String, JsonElement> saved : user.getValue().getAsJsonObject().entrySet()) {
                positionsOf(user.getKey()).put(saved.getKey(), saved.getValue().getAsInt());
            }
        }
        s.on("/vodcatemain.php", call -> mainCategories(s, vod));
        s.on("/vodnew.php", call -> newVods(s, vod, s.user(call)));
        s.on("/vodcatesubs.php", call -> subCategories(s, vod, call));
        s.on("/vodcatelist.php", call -> vodList(s, vod, call));
        s.on("/loadvod2.php", call -> stream(s, vod, call));
        s.on("/loadvod.php", call -> stream(s, vod, call));
        s.on("/user/position/vod/", call -> savePosition(s, call));
    }

    /** The saved position of a user's vod in seconds, or null; for tests that check a save arrived. */
    public static Integer savedPosition(String userId, String vodId) {
        return positionsOf(userId).get(vodId);
    }

    static Map<String, Integer> positionsOf(String userId) {
        return positions.computeIfAbsent(userId, id -> new ConcurrentHashMap<>());
    }

    static JsonObject mainCategories(StandInServer s, JsonObject vod) {
        JsonArray results = new JsonArray();
        for (JsonObject category : children(vod, "")) {
            JsonObject item = copy(category, "id", "name", "ename", "stars", "year", "description");
            item.addProperty("showpic", pic(s, category));
            results.add(item);
        }
        return StandInServer.wrap("results", results);
    }

    /** The newest episodes and movies, with the season and show of each episode and the list of each movie. */
    static JsonObject newVods(StandInServer s, JsonObject vod, JsonObject user) {
        JsonArray episodes = new JsonArray();
        JsonArray movies = new JsonArray();
        JsonObject cates = new JsonObject();
        for (JsonObject episode : newest(vod.getAsJsonArray("episodes"))) {
            JsonObject item = video(s, episode, user);
            item.addProperty("cateid", str(episode, "season"));
            item.addProperty("pic", pic(s, episode));
            episodes.add(item);
            cates.add(str(episode, "season"), withParent(vod, str(episode, "season")));
        }
        for (JsonObject movie : newest(vod.getAsJsonArray("movies"))) {
            JsonObject item = video(s, movie, user);
            String list = movie.getAsJsonArray("cats").get(0).getAsString();
            item.addProperty("cateid", list);
            item.addProperty("pic", pic(s, movie));
            movies.add(item);
            cates.add(list, withParent(vod, list));
        }
        JsonObject newvodms = new JsonObject();
        newvodms.add("episodes", episodes);
        newvodms.add("movies", movies);
        JsonObject results = new JsonObject();
        results.add("newvodms", newvodms);
        results.add("cates", cates);
        return StandInServer.wrap("results", results);
    }

    /** One page of a category's children: sub-categories, movie lists, shows, or a show's seasons. */
    static JsonObject subCategories(StandInServer s, JsonObject vod, StandInServer.Call call) {
        List<JsonObject> sons = children(vod, call.param("id"));
        JsonArray page = new JsonArray();
        for (JsonObject category : page(sons, call)) {
            JsonObject item = copy(category, "id", "name", "ename", "description", "edescription", "genre", "egenre", "year", "views", "stars");
            item.addProperty("showpic", pic(s, category));
            String kind = str(category, "kind");
            item.addProperty("gotoact", kind.equals("folder") ? "0" : kind.equals("show") ? "2" : "1");
            item.addProperty("isepisode", kind.equals("season") ? "1" : "0");
            page.add(item);
        }
        JsonObject subetcs = new JsonObject();
        subetcs.addProperty("totp", String.valueOf(pages(sons.size(), call)));
        subetcs.add("sons", page);
        return StandInServer.wrap("results", StandInServer.wrap("subetcs", subetcs));
    }

    /** One page of the videos of a movie list (its movies) or of a season (its episodes). */
    static JsonObject vodList(StandInServer s, JsonObject vod, StandInServer.Call call) {
        String id = call.param("id");
        JsonObject user = s.user(call);
        List<JsonObject> videos = new ArrayList<>();
        for (JsonElement movie : vod.getAsJsonArray("movies")) {
            for (JsonElement list : movie.getAsJsonObject().getAsJsonArray("cats")) {
                if (list.getAsString().equals(id)) videos.add(movie.getAsJsonObject());
            }
        }
        for (JsonElement episode : vod.getAsJsonArray("episodes")) {
            if (str(episode.getAsJsonObject(), "season").equals(id)) videos.add(episode.getAsJsonObject());
        }
        JsonArray page = new JsonArray();
        for (JsonObject video : page(videos, call)) {
            JsonObject item = video(s, video, user);
            item.addProperty("showpic", pic(s, video));
            page.add(item);
        }
        JsonObject subshows = new JsonObject();
        subshows.addProperty("totp", String.valueOf(pages(videos.size(), call)));
        subshows.add("vodms", page);
        return StandInServer.wrap("results", StandInServer.wrap("subshows", subshows));
    }

    /** The stream address of a movie or episode, for a signed-in user who may watch. */
    static JsonObject stream(StandInServer s, JsonObject vod, StandInServer.Call call) {
        if (s.user(call) == null) return StandInServer.sessionEnded();
        JsonObject refused = StandInServer.refused(s.user(call));
        if (refused != null) return refused;
        String id = call.param("vodid");
        if (find(vod.getAsJsonArray("movies"), id) == null && find(vod.getAsJsonArray("episodes"), id) == null) {
            return StandInServer.error("vod_not_found");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("vodid", id);
        answer.addProperty("url", s.media("vod.mp4") + "?vodid=" + id);
        return answer;
    }

    /** POST user/position/vod/<id> with "position" (seconds): keeps it for the session's user. */
    static JsonObject savePosition(StandInServer s, StandInServer.Call call) {
        JsonObject user = s.user(call);
        if (user == null) return StandInServer.sessionEnded();
        String id = call.rest("/user/position/vod/");
        int position = Integer.parseInt(call.param("position"));
        positionsOf(str(user, "id")).put(id, position);
        JsonObject answer = new JsonObject();
        answer.addProperty("vodid", id);
        answer.addProperty("position", position);
        return answer;
    }

    /** A movie or an episode as the lists report it, with the user's saved position. */
    static JsonObject video(StandInServer s, JsonObject video, JsonObject user) {
        JsonObject item = copy(video, "id", "name", "ename", "description", "edescription", "genre", "egenre", "year",
                "length", "stars", "views", "created");
        if (video.has("season")) {
            item.addProperty("episodeno", str(video, "episodeno"));
            item.addProperty("vodlist", str(video, "season"));
            item.addProperty("update", str(video, "updated"));
        }
        Integer position = user == null ? null : positionsOf(str(user, "id")).get(str(video, "id"));
        item.addProperty("isAlreadySeen", position != null);
        item.addProperty("position", position == null ? 0 : position);
        return item;
    }

    /** [the category, its parent], as vodnew.php names the category of each new video. */
    static JsonArray withParent(JsonObject vod, String id) {
        JsonArray pair = new JsonArray();
        JsonObject category = find(vod.getAsJsonArray("categories"), id);
        pair.add(copy(category, "id", "name", "ename", "description"));
        JsonObject parent = find(vod.getAsJsonArray("categories"), str(category, "parent"));
        if (parent != null) pair.add(copy(parent, "id", "name", "ename", "description"));
        return pair;
    }

    static List<JsonObject> newest(JsonArray videos) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement video : videos) all.add(video.getAsJsonObject());
        all.sort(Comparator.comparing((JsonObject video) -> str(video, "created")).reversed());
        return all.subList(0, Math.min(NEW_COUNT, all.size()));
    }

    static List<JsonObject> children(JsonObject vod, String parent) {
        List<JsonObject> children = new ArrayList<>();
        for (JsonElement category : vod.getAsJsonArray("categories")) {
            if (str(category.getAsJsonObject(), "parent").equals(parent == null ? "" : parent)) {
                children.add(category.getAsJsonObject());
            }
        }
        return children;
    }

    static int pageSize(StandInServer.Call call) {
        String size = call.param("pagesize");
        return size == null ? 40 : Integer.parseInt(size);
    }

    static int pages(int count, StandInServer.Call call) {
        return (count + pageSize(call) - 1) / pageSize(call);
    }

    static List<JsonObject> page(List<JsonObject> items, StandInServer.Call call) {
        String number = call.param("page");
        int from = ((number == null ? 1 : Integer.parseInt(number)) - 1) * pageSize(call);
        return items.subList(Math.min(from, items.size()), Math.min(from + pageSize(call), items.size()));
    }

    static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (str(item.getAsJsonObject(), "id").equals(id)) return item.getAsJsonObject();
        }
        return null;
    }

    /**
     * A picture as the app expects it: protocol-relative, since the app puts "https:" before it.
     * This plain server can't answer https, so the address names a loopback port that nothing
     * listens on, and the picture fails at once instead of holding an image thread until timeout.
     */
    static String pic(StandInServer s, JsonObject item) {
        return s.media(str(item, "pic")).replaceFirst("^http://([^/:]+):\\d+", "//$1:" + s.closedPort);
    }
}

// Backend replacement state of the rooms part: music and workbench room ids, the game catalogue, play-wall
// entries, game scores, play-room map locations and the users' office documents.
package stub.server.rooms;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class RoomsState {
    /** Room ids of this part; the room WebSocket makes the room on first use. */
    final AtomicLong roomIds = new AtomicLong(700001);
    final Map<String, Long> roomKeys = new HashMap<>();

    final AtomicLong ids = new AtomicLong(1);
    /** The games that rooms can play, by id. */
    final Map<String, JSONObject> games = new LinkedHashMap<>();
    final List<JSONObject> wall = new ArrayList<>();
    /** gid -> user -> best score */
    final Map<String, Map<Long, Long>> scores = new HashMap<>();
    /** room -> locations, oldest first */
    final Map<Long, List<JSONObject>> locations = new HashMap<>();
    /** user -> documents, oldest first */
    final Map<Long, List<JSONObject>> offices = new HashMap<>();

    RoomsState() {
        addGame("1", "Gomoku", 2, "Five in a row wins.");
        addGame("2", "Draw and guess", 6, "One draws, the others guess.");
        addGame("3", "Dice", 6, "The highest roll wins the round.");
    }

    private void addGame(String id, String title, int maxPlayer, String intro) {
        JSONObject g = new JSONObject();
        g.put("id", id);
        g.put("title", title);
        g.put("max_player", maxPlayer);
        g.put("min_player", 2);
        g.put("intro", intro);
        g.put("type", 1);
        games.put(id, g);
    }
}

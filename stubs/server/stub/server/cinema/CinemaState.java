// Backend replacement state of the cinema part: rooms with their members, host and movie, and the published movies.
package stub.server.cinema;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class CinemaState {

    static final class Room {
        final long id;
        int bType;
        long owner;
        long host;
        int permission;
        String name = "";
        String content = "";
        final long created = System.currentTimeMillis();
        /** user id -> member json (id, nickname, headicon), in joining order. */
        final Map<Long, JSONObject> members = new LinkedHashMap<>();

        Room(long id, int bType, long owner) {
            this.id = id;
            this.bType = bType;
            this.owner = owner;
            this.host = owner;
        }
    }

    final AtomicLong roomIds = new AtomicLong(90001);
    final AtomicLong movieIds = new AtomicLong(1);
    final Map<Long, Room> rooms = new ConcurrentHashMap<>();
    /** "type:a:b" of generate_cinema_room -> room id, so both sides of a pair meet in one room. */
    final Map<String, Long> roomKeys = new ConcurrentHashMap<>();
    /** Rooms each user has been in, newest last. */
    final Map<Long, List<Long>> visited = new ConcurrentHashMap<>();
    final List<JSONObject> movies = new ArrayList<>();
    final List<JSONObject> reports = new ArrayList<>();

    synchronized Room room(long id, int bType, long owner) {
        Room r = rooms.get(id);
        if (r == null) {
            r = new Room(id, bType, owner);
            rooms.put(id, r);
        }
        return r;
    }

    synchronized void visit(long userId, long roomId) {
        List<Long> list = visited.computeIfAbsent(userId, k -> new ArrayList<>());
        list.remove(roomId);
        list.add(roomId);
    }

    static JSONObject roomJson(Room r, JSONObject ownerJson) {
        JSONObject o = new JSONObject();
        o.put("room_id", r.id);
        o.put("b_type", r.bType);
        o.put("host", r.host);
        o.put("permission", r.permission);
        o.put("room_name", r.name);
        o.put("content", r.content);
        o.put("time", r.created);
        o.put("owner", ownerJson);
        JSONArray members = new JSONArray();
        members.addAll(r.members.values());
        o.put("members", members);
        o.put("total_member", members.size());
        return o;
    }
}

// Stand-in: the files of each troop (folders and uploaded files), kept in memory and answered to the group-file screens.
package stub.server.im;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stub.server.StubServer;
import stub.server.StubServer.Request;

final class TroopFiles {
    static final class Entry {
        final String id;
        String name;
        final String parent;
        final boolean folder;
        final int type;
        final long size;
        final String rid;
        final long owner;
        final long time = System.currentTimeMillis();

        Entry(String id, String name, String parent, boolean folder, int type, long size, String rid, long owner) {
            this.id = id;
            this.name = name;
            this.parent = parent;
            this.folder = folder;
            this.type = type;
            this.size = size;
            this.rid = rid;
            this.owner = owner;
        }
    }

    /** Per troop: entry id -> entry. */
    final Map<Long, Map<String, Entry>> byTroop = new ConcurrentHashMap<>();

    private TroopFiles() {
    }

    static void register(StubServer s, ImState st) {
        TroopFiles tf = s.state(TroopFiles.class);
        s.route("/api/space/get_troop_files", r -> tf.list(s, st, r));
        s.route("/api/space/upload_files", r -> tf.upload(s, st, r));
        s.route("/api/space/create_folder", r -> tf.createFolder(s, st, r));
        s.route("/api/space/rename_folder", r -> tf.rename(s, st, r));
        s.route("/api/space/delete_files", r -> tf.delete(s, st, r, false));
        s.route("/api/space/delete_folders", r -> tf.delete(s, st, r, true));
    }

    /** The user a request acts for: the session's user as the part that keeps sessions tells it, else user_id. */
    static long user(StubServer s, Request r) {
        for (String part : new String[]{"account", "start", "core"}) {
            try {
                Method m = Class.forName("stub.server." + part + ".Routes").getMethod("userId", StubServer.class, Request.class);
                Object v = m.invoke(null, s, r);
                if (v instanceof Number && ((Number) v).longValue() > 0) return ((Number) v).longValue();
            } catch (ReflectiveOperationException ignored) {
                // that part keeps no sessions
            }
        }
        return r.longParam("user_id", 0);
    }

    private Map<String, Entry> files(long troopId) {
        return byTroop.computeIfAbsent(troopId, k -> new ConcurrentHashMap<>());
    }

    /** Null when the caller may use the troop's files, else the refusal. */
    private static JSONObject refuse(ImState st, long troopId, long uid) {
        ImState.Troop t = st.troops.get(troopId);
        if (t == null) return StubServer.fail(404, "no such group");
        if (uid > 0 && !t.members.contains(uid)) return StubServer.fail(403, "not in the group");
        return null;
    }

    private static String folder(Request r, String name) {
        String v = r.param(name, "");
        return v == null ? "" : v;
    }

    JSONObject list(StubServer s, ImState st, Request r) {
        long troopId = r.longParam("troop_id", 0);
        JSONObject no = refuse(st, troopId, user(s, r));
        if (no != null) return no;
        String parent = folder(r, "folder_id");
        List<Entry> here = new ArrayList<>();
        for (Entry e : files(troopId).values()) if (e.parent.equals(parent)) here.add(e);
        here.sort((a, b) -> a.folder != b.folder ? (a.folder ? -1 : 1) : Long.compare(b.time, a.time));
        int per = Math.max(r.intParam("per_page", 20), 1);
        int page = Math.max(r.intParam("page", 1), 1);
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * per; i < here.size() && i < page * per; i++) list.add(json(s, st, troopId, here.get(i)));
        JSONObject data = new JSONObject();
        data.put("list", list);
        data.put("has_more", page * per < here.size());
        data.put("currentPage", page);
        return StubServer.ok(data);
    }

    private JSONObject json(StubServer s, ImState st, long troopId, Entry e) {
        JSONObject o = new JSONObject();
        o.put("id", e.id);
        o.put("name", e.name);
        o.put("is_folder", e.folder);
        o.put("type", e.type);
        o.put("file_type", e.folder ? 4 : e.type);
        o.put("file_size", e.size);
        o.put("time", e.time);
        o.put("user_id", e.owner);
        o.put("nick_name", st.user(e.owner).nickname);
        o.put("task_type", 1);
        o.put("troop_id", troopId);
        if (e.folder) {
            int n = 0;
            for (Entry c : files(troopId).values()) if (c.parent.equals(e.id)) n++;
            o.put("count", n);
        } else {
            o.put("download_url", s.httpUrl() + "/upload2/file/" + e.rid + "/" + e.name);
        }
        return o;
    }

    JSONObject upload(StubServer s, ImState st, Request r) {
        long troopId = r.longParam("troop_id", 0);
        long uid = user(s, r);
        JSONObject no = refuse(st, troopId, uid);
        if (no != null) return no;
        String name = r.param("name", "");
        String rid = r.param("r_id", "");
        if (name.isEmpty() || rid.isEmpty()) return StubServer.fail(400, "name and r_id are needed");
        Entry e = new Entry(String.valueOf(st.ids.incrementAndGet()), name, folder(r, "folder_id"), false,
                r.intParam("type", 3), r.longParam("size", 0), rid, uid);
        files(troopId).put(e.id, e);
        return StubServer.ok(json(s, st, troopId, e));
    }

    JSONObject createFolder(StubServer s, ImState st, Request r) {
        long troopId = r.longParam("troop_id", 0);
        long uid = user(s, r);
        JSONObject no = refuse(st, troopId, uid);
        if (no != null) return no;
        String name = r.param("name", "").trim();
        if (name.isEmpty()) return StubServer.fail(400, "name is needed");
        String parent = folder(r, "parent_id");
        for (Entry e : files(troopId).values()) {
            if (e.folder && e.parent.equals(parent) && e.name.equals(name)) return StubServer.fail(1, "a folder of that name exists");
        }
        Entry e = new Entry(String.valueOf(st.ids.incrementAndGet()), name, parent, true, 3, 0, "", uid);
        files(troopId).put(e.id, e);
        return StubServer.ok(json(s, st, troopId, e));
    }

    JSONObject rename(StubServer s, ImState st, Request r) {
        long troopId = r.longParam("troop_id", 0);
        JSONObject no = refuse(st, troopId, user(s, r));
        if (no != null) return no;
        Entry e = files(troopId).get(folder(r, "folder_id"));
        String name = r.param("new_name", "").trim();
        if (e == null || !e.folder) return StubServer.fail(404, "no such folder");
        if (name.isEmpty()) return StubServer.fail(400, "name is needed");
        e.name = name;
        return StubServer.ok(json(s, st, troopId, e));
    }

    /** Deletes files (file_id) or folders with what is in them (folder_id, a JSON array); the owner of the troop or of the entry only. */
    JSONObject delete(StubServer s, ImState st, Request r, boolean folders) {
        long troopId = r.longParam("troop_id", 0);
        long uid = user(s, r);
        JSONObject no = refuse(st, troopId, uid);
        if (no != null) return no;
        List<String> ids = new ArrayList<>();
        String raw = folders ? r.param("folder_id", "") : r.param("file_id", "");
        if (raw.startsWith("[")) {
            for (Object o : JSON.parseArray(raw)) ids.add(String.valueOf(o));
        } else if (!raw.isEmpty()) {
            for (String one : raw.split(",")) ids.add(one.trim());
        }
        ImState.Troop t = st.troops.get(troopId);
        int removed = 0;
        for (String id : ids) {
            Entry e = files(troopId).get(id);
            if (e == null || e.folder != folders) continue;
            if (uid > 0 && e.owner != uid && t.owner != uid) return StubServer.fail(403, "not yours");
            removed += remove(troopId, id);
        }
        if (removed == 0) return StubServer.fail(404, "nothing deleted");
        JSONObject data = new JSONObject();
        data.put("count", removed);
        return StubServer.ok(data);
    }

    private int remove(long troopId, String id) {
        int n = files(troopId).remove(id) == null ? 0 : 1;
        for (Entry c : new ArrayList<>(files(troopId).values())) {
            if (c.parent.equals(id)) n += remove(troopId, c.id);
        }
        return n;
    }
}

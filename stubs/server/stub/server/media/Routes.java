// Stand-in: the backend's media endpoints (uploads under /upload2, the user space, materials,
// circle posts), answered from the uploaded files and the space state kept in memory.
package stub.server.media;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.StubServer;
import stub.server.StubServer.Request;

public final class Routes {

    private Routes() {
    }

    public static void register(StubServer s) {
        MediaState st = s.state(MediaState.class);
        s.route("/upload2/upload", r -> upload(s, st, r, -1));
        s.route("/upload2/pic-upload", r -> upload(s, st, r, 0));
        s.route("/upload2/video-upload", r -> upload(s, st, r, 1));
        s.route("/upload2/file/*", r -> download(st, r));

        s.route("/api/app/space/get_user_folder", r -> userFolders(s, st, r));
        s.route("/api/space/get_user_list", r -> userItems(s, st, r, false));
        s.route("/api/space/get_user_folder_list", r -> userItems(s, st, r, true));
        s.route("/api/space/create_space_folder", r -> createFolder(s, st, r));
        s.route("/api/space/alter_space_folder", r -> renameFolder(s, st, r));
        s.route("/api/space/delete_space_item", r -> deleteItem(s, st, r));
        s.route("/api/space/upload_file_space", r -> addToSpace(s, st, r));
        s.route("/api/space/set_space_item_auth", r -> setAuth(s, st, r));
        s.route("/api/space/get_space_folder_auth", r -> getAuth(s, st, r));

        s.route("/api/video/get_material_type", r -> materialTypes(r));
        s.route("/api/video/get_material_info", r -> materials(s, st, r));

        s.route("/api/sns/add_circle_state", r -> addPost(s, st, r));
        s.route("/api/sns/add_circle_topic", r -> addTopic(s, st, r));
    }

    // ---- answers

    static JSONObject ok(Object result) {
        return stub.server.core.Routes.ok(result);
    }

    static JSONObject list(List<?> rows) {
        JSONObject o = new JSONObject();
        o.put("list", rows);
        return o;
    }

    /** The user a request acts for: its user_id when it names one, else the session's user. */
    static long user(StubServer s, Request r) {
        long id = r.longParam("user_id", 0);
        return id > 0 ? id : stub.server.core.Routes.userId(s, r);
    }

    // ---- uploads

    static int kindOf(String name, String contentType) {
        String n = name == null ? "" : name.toLowerCase();
        String t = contentType == null ? "" : contentType.toLowerCase();
        if (t.startsWith("image/") || n.matches(".*\\.(jpg|jpeg|png|gif|webp|bmp|jgp)$")) return 0;
        if (t.startsWith("video/") || n.matches(".*\\.(mp4|3gp|mov|mkv|avi|webm|ts)$")) return 1;
        if (t.startsWith("audio/") || n.matches(".*\\.(mp3|aac|m4a|wav|ogg|flac|amr)$")) return 2;
        return 3;
    }

    static String fileUrl(StubServer s, MediaState.StoredFile f) {
        return s.httpUrl() + "/upload2/file/" + f.id + "/" + f.name;
    }

    /**
     * Stores the multipart field "upfile" and answers {status 0, data: JSON text with key (the
     * file's address) and the id under the name its kind reads: pic_id, video_id, music_id, and
     * file_id for every file}. forcedKind -1 takes the kind from the file name.
     */
    static Object upload(StubServer s, MediaState st, Request r, int forcedKind) {
        Map<String, Part> parts = Part.parse(r.header("Content-Type"), r.body);
        Part file = parts.get("upfile");
        JSONObject answer = new JSONObject();
        if (file == null || file.data.length == 0) {
            answer.put("status", 1);
            answer.put("message", "no file");
            return answer;
        }
        MediaState.StoredFile f = new MediaState.StoredFile();
        synchronized (st) {
            f.id = st.ids.incrementAndGet();
            f.name = file.filename == null || file.filename.isEmpty() ? "file" + f.id : file.filename.replaceAll("[/\\\\]", "_");
            f.contentType = file.contentType;
            f.kind = forcedKind >= 0 ? forcedKind : kindOf(f.name, file.contentType);
            f.bytes = file.data;
            f.time = st.now();
            st.files.put(f.id, f);
        }
        JSONObject data = new JSONObject();
        data.put("key", fileUrl(s, f));
        data.put("file_id", f.id);
        data.put("size", f.bytes.length);
        if (f.kind == 0) data.put("pic_id", f.id);
        if (f.kind == 1) {
            data.put("video_id", f.id);
            data.put("video_img_url", "");
        }
        if (f.kind == 2) data.put("music_id", f.id);
        answer.put("status", 0);
        answer.put("message", "");
        answer.put("data", data.toJSONString());
        return answer;
    }

    static Object download(MediaState st, Request r) {
        String rest = r.path.substring("/upload2/file/".length());
        int slash = rest.indexOf('/');
        MediaState.StoredFile f;
        synchronized (st) {
            f = st.files.get(parseLong(slash < 0 ? rest : rest.substring(0, slash)));
        }
        if (f == null) {
            r.status(404);
            return StubServer.fail(404, "no such file");
        }
        r.contentType(f.contentType != null && !f.contentType.startsWith("application/octet-stream") ? f.contentType
                : f.kind == 0 ? "image/jpeg" : f.kind == 1 ? "video/mp4" : f.kind == 2 ? "audio/mpeg" : "application/octet-stream");
        return f.bytes;
    }

    static long parseLong(String v) {
        try {
            return Long.parseLong(v.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    // ---- the space

    static JSONObject folderJson(MediaState st, MediaState.Folder f) {
        int count = 0;
        for (MediaState.Item i : st.items.values()) {
            if (i.folderId == f.id) count++;
        }
        JSONObject o = new JSONObject();
        o.put("id", String.valueOf(f.id));
        o.put("name", f.name);
        o.put("count", count);
        o.put("time", f.time);
        return o;
    }

    static Object userFolders(StubServer s, MediaState st, Request r) {
        long owner = user(s, r);
        int type = r.intParam("type", 0);
        long lastId = r.longParam("last_id", 0);
        int limit = r.intParam("limit", 18);
        List<JSONObject> rows = new ArrayList<>();
        synchronized (st) {
            List<MediaState.Folder> mine = new ArrayList<>();
            for (MediaState.Folder f : st.folders.values()) {
                if (f.owner == owner && f.type == type && (lastId <= 0 || f.time < lastId)) mine.add(f);
            }
            mine.sort(Comparator.comparingLong((MediaState.Folder f) -> f.time).reversed());
            for (MediaState.Folder f : mine) {
                if (rows.size() >= limit) break;
                rows.add(folderJson(st, f));
            }
        }
        return ok(list(rows));
    }

    static JSONObject itemJson(StubServer s, MediaState st, MediaState.Item i) {
        MediaState.StoredFile f = st.files.get(i.fileId);
        MediaState.Folder folder = st.folders.get(i.folderId);
        String url = f == null ? "" : fileUrl(s, f);
        JSONObject o = new JSONObject();
        o.put("id", String.valueOf(i.id));
        o.put("name", i.name);
        o.put("time", i.time);
        o.put("size", f == null ? 0 : f.bytes.length);
        o.put("folder_name", folder == null ? "" : folder.name);
        o.put("from", 0);
        o.put("pixel", "");
        if (i.type == 0) {
            o.put("play_url", url);
            o.put("icon", "");
            o.put("duration", 0);
            o.put("state", 3);
            o.put("in_channel", i.inChannel);
        } else if (i.type == 1) {
            o.put("url", url);
        } else {
            o.put("url", url);
            o.put("length", 0);
            o.put("singer", "");
            o.put("status", 4);
        }
        return o;
    }

    static Object userItems(StubServer s, MediaState st, Request r, boolean inFolder) {
        long owner = user(s, r);
        int type = r.intParam("type", 0);
        long lastId = r.longParam("last_id", 0);
        int limit = r.intParam("limit", 18);
        long folderId = inFolder ? r.longParam("folder_id", -1) : -1;
        List<JSONObject> rows = new ArrayList<>();
        synchronized (st) {
            List<MediaState.Item> found = new ArrayList<>();
            for (MediaState.Item i : st.items.values()) {
                if (i.owner == owner && i.type == Math.min(type, 2) && (!inFolder || i.folderId == folderId)
                        && (lastId <= 0 || i.time < lastId)) {
                    found.add(i);
                }
            }
            found.sort(Comparator.comparingLong((MediaState.Item i) -> i.time).reversed());
            for (MediaState.Item i : found) {
                if (rows.size() >= limit) break;
                rows.add(itemJson(s, st, i));
            }
        }
        return ok(list(rows));
    }

    static Object createFolder(StubServer s, MediaState st, Request r) {
        String name = r.param("name", "");
        if (name.trim().isEmpty()) {
            return StubServer.fail(1, "name is empty");
        }
        MediaState.Folder f = new MediaState.Folder();
        synchronized (st) {
            f.id = st.ids.incrementAndGet();
            f.owner = user(s, r);
            f.type = Math.min(r.intParam("type", 0), 2);
            f.name = name;
            f.time = st.now();
            st.folders.put(f.id, f);
            return ok(folderJson(st, f));
        }
    }

    static MediaState.Folder ownFolder(StubServer s, MediaState st, Request r, long id) {
        MediaState.Folder f = st.folders.get(id);
        return f != null && f.owner == user(s, r) ? f : null;
    }

    static Object renameFolder(StubServer s, MediaState st, Request r) {
        synchronized (st) {
            MediaState.Folder f = ownFolder(s, st, r, r.longParam("id", -1));
            String name = r.param("new_name", "");
            if (f == null) return StubServer.fail(2, "no such folder");
            if (name.trim().isEmpty()) return StubServer.fail(1, "name is empty");
            f.name = name;
            return ok(folderJson(st, f));
        }
    }

    /** type 0 deletes a folder with its items, type 1 one item. */
    static Object deleteItem(StubServer s, MediaState st, Request r) {
        long target = r.longParam("target_id", -1);
        long owner = user(s, r);
        synchronized (st) {
            if (r.intParam("type", 1) == 0) {
                if (ownFolder(s, st, r, target) == null) return StubServer.fail(2, "no such folder");
                st.folders.remove(target);
                st.items.values().removeIf(i -> i.folderId == target);
            } else {
                MediaState.Item i = st.items.get(target);
                if (i == null || i.owner != owner) return StubServer.fail(2, "no such item");
                st.items.remove(target);
            }
        }
        return ok(null);
    }

    /** resource: [{r_id (an uploaded file), name, type "0" video / "1" photo / else music, add_channel}]. */
    static Object addToSpace(StubServer s, MediaState st, Request r) {
        JSONArray resource;
        try {
            resource = JSON.parseArray(r.param("resource", "[]"));
        } catch (RuntimeException e) {
            return StubServer.fail(1, "bad resource");
        }
        List<JSONObject> added = new ArrayList<>();
        synchronized (st) {
            MediaState.Folder folder = ownFolder(s, st, r, r.longParam("folder_id", -1));
            if (folder == null) return StubServer.fail(2, "no such folder");
            for (int k = 0; k < resource.size(); k++) {
                JSONObject res = resource.getJSONObject(k);
                MediaState.StoredFile f = st.files.get(res.getLongValue("r_id"));
                if (f == null) return StubServer.fail(3, "no such file: " + res.get("r_id"));
                MediaState.Item i = new MediaState.Item();
                i.id = st.ids.incrementAndGet();
                i.owner = folder.owner;
                i.folderId = folder.id;
                String type = res.getString("type");
                i.type = "0".equals(type) ? 0 : "1".equals(type) ? 1 : 2;
                i.fileId = f.id;
                String name = res.getString("name");
                i.name = name == null || name.trim().isEmpty() ? f.name : name.trim();
                i.inChannel = res.getIntValue("add_channel") == 1;
                i.time = st.now();
                st.items.put(i.id, i);
                added.add(itemJson(s, st, i));
            }
        }
        return ok(list(added));
    }

    /** type 0 a folder (adapt_to_its_files 1 also sets its items), 1 an item. */
    static Object setAuth(StubServer s, MediaState st, Request r) {
        long id = r.longParam("id", -1);
        int authType = r.intParam("auth_type", 1);
        String auth = r.param("auth", "");
        synchronized (st) {
            if (r.intParam("type", 1) == 0) {
                MediaState.Folder f = ownFolder(s, st, r, id);
                if (f == null) return StubServer.fail(2, "no such folder");
                f.authType = authType;
                f.authority = auth;
                if (r.intParam("adapt_to_its_files", 0) == 1) {
                    for (MediaState.Item i : st.items.values()) {
                        if (i.folderId == id) {
                            i.authType = authType;
                            i.authority = auth;
                        }
                    }
                }
            } else {
                MediaState.Item i = st.items.get(id);
                if (i == null || i.owner != user(s, r)) return StubServer.fail(2, "no such item");
                i.authType = authType;
                i.authority = auth;
            }
        }
        return ok(null);
    }

    static Object getAuth(StubServer s, MediaState st, Request r) {
        long id = r.longParam("id", -1);
        JSONObject o = new JSONObject();
        synchronized (st) {
            if (r.intParam("type", 1) == 0) {
                MediaState.Folder f = st.folders.get(id);
                if (f == null) return StubServer.fail(2, "no such folder");
                o.put("auth_type", f.authType);
                o.put("authority", authority(f.authType, f.authority));
            } else {
                MediaState.Item i = st.items.get(id);
                if (i == null) return StubServer.fail(2, "no such item");
                o.put("auth_type", i.authType);
                o.put("authority", authority(i.authType, i.authority));
            }
        }
        return ok(o);
    }

    /** The permission as the app reads it back: the words it was set with, else the permission itself ({"type":N}). */
    static String authority(int authType, String auth) {
        return auth == null || auth.isEmpty() ? "{\"type\":" + authType + "}" : auth;
    }

    // ---- materials: the uploaded videos (business 1 and 8) and music (business 9)

    static int materialKind(int business) {
        return business == 9 ? 2 : 1;
    }

    static Object materialTypes(Request r) {
        int business = r.intParam("business_id", 1);
        JSONObject t = new JSONObject();
        t.put("id", materialKind(business));
        t.put("name", materialKind(business) == 2 ? "Music" : "Videos");
        t.put("business_id", business);
        List<JSONObject> rows = new ArrayList<>();
        rows.add(t);
        return ok(list(rows));
    }

    static Object materials(StubServer s, MediaState st, Request r) {
        int business = r.intParam("business_id", 1);
        int kind = materialKind(business);
        int type = r.intParam("type", 0);
        int page = Math.max(1, r.intParam("page", 1));
        int perPage = Math.max(1, r.intParam("per_page", 10));
        List<JSONObject> rows = new ArrayList<>();
        if (type == 0 || type == kind) {
            synchronized (st) {
                List<MediaState.StoredFile> found = new ArrayList<>();
                for (MediaState.StoredFile f : st.files.values()) {
                    if (f.kind == kind) found.add(f);
                }
                found.sort(Comparator.comparingLong((MediaState.StoredFile f) -> f.time).reversed());
                for (int k = (page - 1) * perPage; k < found.size() && rows.size() < perPage; k++) {
                    MediaState.StoredFile f = found.get(k);
                    JSONObject o = new JSONObject();
                    o.put("id", f.id);
                    o.put("name", f.name);
                    o.put("author", "");
                    o.put("duration", 0);
                    o.put("picture", "");
                    o.put("uploaded_url", fileUrl(s, f));
                    o.put("type_id", kind);
                    o.put("time", f.time);
                    o.put("business_id", business);
                    rows.add(o);
                }
            }
        }
        return ok(list(rows));
    }

    // ---- circle posts

    static final String[] POST_TYPES = {"img", "video", "link", "music", "sync", "live", "text"};

    static Object addPost(StubServer s, MediaState st, Request r) {
        String type = r.param("type", "");
        if (!java.util.Arrays.asList(POST_TYPES).contains(type)) {
            return StubServer.fail(1, "unknown type: " + type);
        }
        if ("text".equals(type) && r.param("content", "").trim().isEmpty()) {
            return StubServer.fail(1, "content is empty");
        }
        MediaState.Post p = new MediaState.Post();
        synchronized (st) {
            p.id = st.ids.incrementAndGet();
            p.owner = user(s, r);
            p.type = type;
            p.groupId = r.longParam("group_id", 0);
            p.fields.putAll(r.params);
            p.time = st.now();
            st.posts.put(p.id, p);
        }
        JSONObject o = new JSONObject();
        o.put("id", p.id);
        o.put("circle_id", p.id);
        o.put("time", p.time);
        return ok(o);
    }

    static Object addTopic(StubServer s, MediaState st, Request r) {
        synchronized (st) {
            MediaState.Post p = st.posts.get(r.longParam("resource_circle_id", -1));
            if (p == null) return StubServer.fail(2, "no such post");
            long id = st.ids.incrementAndGet();
            p.topics.add(id);
            p.fields.put("title", r.param("title", ""));
            JSONObject o = new JSONObject();
            o.put("id", id);
            return ok(o);
        }
    }

    // ---- multipart

    static final class Part {
        String name;
        String filename;
        String contentType;
        byte[] data = new byte[0];

        /** The parts of a multipart body by field name; tolerant of bare \n line ends. */
        static Map<String, Part> parse(String contentType, byte[] body) {
            Map<String, Part> parts = new LinkedHashMap<>();
            if (contentType == null || !contentType.contains("boundary=")) {
                return parts;
            }
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
            if (boundary.startsWith("\"")) boundary = boundary.substring(1, boundary.length() - 1);
            String text = new String(body, StandardCharsets.ISO_8859_1);
            String delim = "--" + boundary;
            int pos = text.indexOf(delim);
            while (pos >= 0) {
                int start = pos + delim.length();
                int next = text.indexOf(delim, start);
                String chunk = text.substring(start, next < 0 ? text.length() : next);
                pos = next;
                if (chunk.startsWith("--")) break;
                int sep = chunk.indexOf("\r\n\r\n");
                int skip = 4;
                if (sep < 0) {
                    sep = chunk.indexOf("\n\n");
                    skip = 2;
                }
                if (sep < 0) continue;
                Part p = new Part();
                for (String h : chunk.substring(0, sep).split("\r?\n")) {
                    String lower = h.toLowerCase();
                    if (lower.startsWith("content-disposition:")) {
                        p.name = attr(h, "name");
                        p.filename = attr(h, "filename");
                        if (p.filename != null) {
                            p.filename = new String(p.filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                        }
                    } else if (lower.startsWith("content-type:")) {
                        p.contentType = h.substring(13).trim();
                    }
                }
                String data = chunk.substring(sep + skip);
                if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
                else if (data.endsWith("\n")) data = data.substring(0, data.length() - 1);
                p.data = data.getBytes(StandardCharsets.ISO_8859_1);
                if (p.name != null) parts.put(p.name, p);
            }
            return parts;
        }

        static String attr(String header, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?:^|;|\\s)" + key + "=\"([^\"]*)\"").matcher(header);
            return m.find() ? m.group(1) : null;
        }
    }
}

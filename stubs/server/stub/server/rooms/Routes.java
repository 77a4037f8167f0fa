// Backend replacement of the rooms part (music room, play room and play wall, workbench): room ids, the game
// catalogue, wall pushes, game scores, map locations, office documents and a document-to-PDF converter. The rooms'
// WebSocket traffic (join, members, calls, chat, gifts, whiteboard relay) goes through the room socket of stub.server.cinema.
package stub.server.rooms;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stub.server.StubServer;
import stub.server.StubServer.Request;

public final class Routes {

    private Routes() {
    }

    public static void register(StubServer s) {
        RoomsState st = s.state(RoomsState.class);
        s.route("/api/room/generate_music_room", r -> generateRoom(s, st, r, "music"));
        s.route("/api/room/generate_workbench_room", r -> generateRoom(s, st, r, "workbench"));
        s.route("/api/synch/get_games", r -> games(s, st, r));
        s.route("/games/*", r -> gamePage(st, r));
        s.route("/api/synch/push_to_wall", r -> pushToWall(s, st, r));
        s.route("/api/synch/report_score", r -> reportScore(s, st, r));
        s.route("/api/synch/game_rank", r -> gameRank(s, st, r));
        s.route("/api/room/location_list", r -> locations(st, r));
        s.route("/api/room/set_location", r -> setLocation(s, st, r));
        s.route("/api/room/del_location", r -> delLocation(st, r));
        s.route("/api/file/get_office_server", r -> ok(encrypt("{\"server_list\":[\"" + s.httpUrl() + "/office/convert\"]}")));
        s.route("/office/convert", Routes::convert);
        s.route("/api/space/upload_office_file", r -> uploadOffice(s, st, r));
        s.route("/api/space/get_my_offices", r -> myOffices(s, st, r));
        s.route("/api/space/modify_office_file", r -> modifyOffice(s, st, r));
        s.route("/api/space/del_office_file", r -> delOffice(s, st, r));
    }

    static JSONObject ok(Object result) {
        return stub.server.core.Routes.ok(result);
    }

    static long userId(StubServer s, Request r) {
        return stub.server.core.Routes.userId(s, r);
    }

    /** The app's AES (ECB, PKCS5) with its base key, Base64: what ApiRequest.getResult(key) reads. */
    static String encrypt(String text) {
        try {
            byte[] key = Arrays.copyOf(com.ivideo.security.SecurityUtils.getBaseOneKey().getBytes(StandardCharsets.UTF_8), 16);
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject page(List<?> all, Request r) {
        int perPage = Math.max(1, r.intParam("per_page", 20));
        int page = Math.max(1, r.intParam("page", 1));
        int from = Math.min(all.size(), (page - 1) * perPage);
        int to = Math.min(all.size(), from + perPage);
        JSONObject o = new JSONObject();
        o.put("list", new JSONArray(new ArrayList<Object>(all.subList(from, to))));
        o.put("has_more", to < all.size());
        return ok(o);
    }

    /** One room per kind, friend (type 1) or group (type 2) and pair of the caller and target_id. */
    static Object generateRoom(StubServer s, RoomsState st, Request r, String kind) {
        long me = userId(s, r);
        if (me <= 0) {
            return StubServer.fail(1001, "not logged in");
        }
        int type = r.intParam("type", 0);
        long target = r.longParam("target_id", 0);
        if ((type != 1 && type != 2) || target <= 0) {
            return StubServer.fail(1002, "bad target");
        }
        String key = type == 1 ? kind + ":1:" + Math.min(me, target) + ":" + Math.max(me, target) : kind + ":2:" + target;
        long id;
        synchronized (st) {
            Long known = st.roomKeys.get(key);
            id = known != null ? known : st.roomIds.getAndIncrement();
            st.roomKeys.put(key, id);
        }
        JSONObject o = new JSONObject();
        o.put("room_id", id);
        return ok(o);
    }

    static JSONObject game(StubServer s, JSONObject g) {
        JSONObject o = new JSONObject(g);
        o.put("play_url", s.httpUrl() + "/games/" + g.getString("id") + ".html");
        JSONArray covers = new JSONArray();
        covers.add(s.httpUrl() + "/games/" + g.getString("id") + ".png");
        o.put("cover_list", covers);
        return o;
    }

    /** The catalogue; from_type 1 (a private room) leaves out the games for more than two. */
    static Object games(StubServer s, RoomsState st, Request r) {
        int fromType = r.intParam("from_type", 2);
        List<JSONObject> list = new ArrayList<>();
        synchronized (st) {
            for (JSONObject g : st.games.values()) {
                if (fromType == 1 && g.getIntValue("max_player") > 2) {
                    continue;
                }
                list.add(game(s, g));
            }
        }
        return page(list, r);
    }

    /** A game's page: its name and the bridge calls the play room answers; ID.png is its cover, one colour per game. */
    static Object gamePage(RoomsState st, Request r) throws java.io.IOException {
        String file = r.path.substring(r.path.lastIndexOf('/') + 1);
        String id = file.replace(".html", "").replace(".png", "");
        JSONObject g;
        synchronized (st) {
            g = st.games.get(id);
        }
        if (g == null) {
            r.status(404);
            return StubServer.fail(404, "no such game");
        }
        if (file.endsWith(".png")) {
            java.awt.image.BufferedImage cover = new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D pen = cover.createGraphics();
            pen.setColor(new java.awt.Color(g.getString("title").hashCode() & 0xffffff));
            pen.fillRect(0, 0, 64, 64);
            pen.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            javax.imageio.ImageIO.write(cover, "png", png);
            r.contentType("image/png");
            return png.toByteArray();
        }
        r.contentType("text/html; charset=utf-8");
        return "<html><head><title>" + g.getString("title") + "</title></head><body><h1>" + g.getString("title")
                + "</h1><p>" + g.getString("intro") + "</p>"
                + "<button onclick=\"window.jsBridgeChannel.reportGameRank(JSON.stringify({gid:" + g.getString("id") + ",score:Math.floor(Math.random()*100)}))\">Score</button>"
                + "<button onclick=\"window.jsBridgeChannel.buttonTrigger('exit')\">Exit</button></body></html>";
    }

    /** A room pushed to the play wall (type 3): the game must be known and the rule name the room. */
    static Object pushToWall(StubServer s, RoomsState st, Request r) {
        long me = userId(s, r);
        if (me <= 0) {
            return StubServer.fail(1001, "not logged in");
        }
        JSONObject rule;
        try {
            rule = JSON.parseObject(r.param("rule", "{}"));
        } catch (Exception e) {
            rule = null;
        }
        String gameId = r.param("content_id", "");
        synchronized (st) {
            if (rule == null || rule.getLongValue("synch_room_id") <= 0 || !(r.intParam("type", 3) == 2 ? stub.server.cinema.Routes.hasMovie(s, gameId) : st.games.containsKey(gameId))) {
                return StubServer.fail(1115, "rejected");
            }
            JSONObject w = new JSONObject();
            w.put("id", st.ids.getAndIncrement());
            w.put("type", r.intParam("type", 3));
            w.put("user_id", me);
            w.put("content_id", gameId);
            w.put("cover_url", r.param("cover_url", ""));
            w.put("rule", rule);
            w.put("time", System.currentTimeMillis());
            st.wall.add(w);
            return ok(w);
        }
    }

    /** Keeps each user's best score of a game. */
    static Object reportScore(StubServer s, RoomsState st, Request r) {
        long user = r.longParam("user_id", 0);
        if (user <= 0) {
            user = userId(s, r);
        }
        String gid = r.param("gid", "");
        if (user <= 0 || gid.isEmpty()) {
            return StubServer.fail(1002, "bad score");
        }
        long score = r.longParam("score", 0);
        synchronized (st) {
            Map<Long, Long> board = st.scores.computeIfAbsent(gid, k -> new TreeMap<>());
            board.merge(user, score, Math::max);
        }
        return ok(new JSONObject());
    }

    /** The game's best scores, highest first, with rank and whether the row is the caller's. */
    static Object gameRank(StubServer s, RoomsState st, Request r) {
        long me = userId(s, r);
        List<Map.Entry<Long, Long>> rows;
        synchronized (st) {
            rows = new ArrayList<>(st.scores.getOrDefault(r.param("gid", ""), new TreeMap<>()).entrySet());
        }
        rows.sort(Comparator.comparing((Map.Entry<Long, Long> e) -> e.getValue()).reversed());
        JSONArray list = new JSONArray();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject o = new JSONObject();
            o.put("rank", i + 1);
            o.put("user_id", rows.get(i).getKey());
            o.put("score", rows.get(i).getValue());
            o.put("mine", rows.get(i).getKey() == me);
            list.add(o);
        }
        JSONObject o = new JSONObject();
        o.put("list", list);
        return ok(o);
    }

    static Object locations(RoomsState st, Request r) {
        List<JSONObject> list;
        synchronized (st) {
            list = new ArrayList<>(st.locations.getOrDefault(r.longParam("room_id", 0), new ArrayList<>()));
        }
        return page(list, r);
    }

    /** A map location of a room: every field the page sent, with an id and its author. */
    static Object setLocation(StubServer s, RoomsState st, Request r) {
        long room = r.longParam("room_id", 0);
        if (room <= 0) {
            return StubServer.fail(1002, "no room");
        }
        JSONObject loc = new JSONObject();
        loc.putAll(r.params);
        loc.put("room_id", room);
        loc.put("user_id", userId(s, r));
        synchronized (st) {
            loc.put("id", st.ids.getAndIncrement());
            st.locations.computeIfAbsent(room, k -> new ArrayList<>()).add(loc);
        }
        return ok(loc);
    }

    /** Removes the room's location with the given id, or else those whose fields all match the request's. */
    static Object delLocation(RoomsState st, Request r) {
        long room = r.longParam("room_id", 0);
        long id = r.longParam("id", 0);
        int removed = 0;
        synchronized (st) {
            List<JSONObject> list = st.locations.getOrDefault(room, new ArrayList<>());
            for (int i = list.size() - 1; i >= 0; i--) {
                JSONObject loc = list.get(i);
                boolean match = id > 0 ? loc.getLongValue("id") == id : true;
                if (id <= 0) {
                    for (Map.Entry<String, String> e : r.params.entrySet()) {
                        if (!e.getKey().equals("room_id") && !String.valueOf(e.getValue()).equals(loc.getString(e.getKey()))) {
                            match = false;
                        }
                    }
                }
                if (match) {
                    list.remove(i);
                    removed++;
                }
            }
        }
        JSONObject o = new JSONObject();
        o.put("removed", removed);
        return ok(o);
    }

    static String format(String name, String format) {
        String f = format == null || format.isEmpty()
                ? (name != null && name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "") : format;
        return f.toLowerCase(Locale.ROOT);
    }

    /** The tab a format shows in: 1 Word, 2 Excel, 3 PPT, 4 PDF. */
    static int kind(String format) {
        switch (format) {
            case "doc": case "docx": return 1;
            case "xls": case "xlsx": case "csv": return 2;
            case "ppt": case "pptx": return 3;
            case "pdf": return 4;
            default: return 0;
        }
    }

    static Object uploadOffice(StubServer s, RoomsState st, Request r) {
        long me = userId(s, r);
        if (me <= 0) {
            return StubServer.fail(1001, "not logged in");
        }
        String url = r.param("url", "");
        String name = r.param("name", "");
        if (url.isEmpty() || name.isEmpty()) {
            return StubServer.fail(1002, "no file");
        }
        JSONObject f = new JSONObject();
        synchronized (st) {
            f.put("id", String.valueOf(st.ids.getAndIncrement()));
        }
        f.put("name", name);
        f.put("url", url);
        f.put("format", format(name, r.param("format", "")));
        f.put("size", r.longParam("size", 0));
        f.put("time", System.currentTimeMillis());
        synchronized (st) {
            st.offices.computeIfAbsent(me, k -> new ArrayList<>()).add(f);
        }
        return ok(f);
    }

    /** The caller's documents, newest first; type 1..4 keeps one tab's formats. */
    static Object myOffices(StubServer s, RoomsState st, Request r) {
        long me = userId(s, r);
        if (me <= 0) {
            return StubServer.fail(1001, "not logged in");
        }
        int type = r.intParam("type", 0);
        List<JSONObject> list = new ArrayList<>();
        synchronized (st) {
            List<JSONObject> mine = st.offices.getOrDefault(me, new ArrayList<>());
            for (int i = mine.size() - 1; i >= 0; i--) {
                if (type <= 0 || kind(mine.get(i).getString("format")) == type) {
                    list.add(mine.get(i));
                }
            }
        }
        return page(list, r);
    }

    static JSONObject findOffice(RoomsState st, long me, String id) {
        for (JSONObject f : st.offices.getOrDefault(me, new ArrayList<>())) {
            if (f.getString("id").equals(id)) {
                return f;
            }
        }
        return null;
    }

    static Object modifyOffice(StubServer s, RoomsState st, Request r) {
        long me = userId(s, r);
        String name = r.param("name", "").trim();
        synchronized (st) {
            JSONObject f = findOffice(st, me, r.param("id", ""));
            if (f == null) {
                return StubServer.fail(1004, "no such file");
            }
            if (name.isEmpty() || name.length() > 20) {
                return StubServer.fail(1002, "bad name");
            }
            f.put("name", name);
            return ok(f);
        }
    }

    static Object delOffice(StubServer s, RoomsState st, Request r) {
        long me = userId(s, r);
        synchronized (st) {
            JSONObject f = findOffice(st, me, r.param("id", ""));
            if (f == null) {
                return StubServer.fail(1004, "no such file");
            }
            st.offices.get(me).remove(f);
        }
        return ok(new JSONObject());
    }

    /** The conversion server: the body is a Word or PowerPoint file (or text); the answer is a PDF of its text. */
    static Object convert(Request r) throws Exception {
        if (r.body.length == 0) {
            r.status(400);
            return StubServer.fail(400, "no file");
        }
        String name = r.param("name", "").toLowerCase(Locale.ROOT);
        List<String> lines = new ArrayList<>();
        if (name.endsWith(".docx") || name.endsWith(".pptx")) {
            Pattern para = name.endsWith(".docx") ? Pattern.compile("</w:p>") : Pattern.compile("</a:p>");
            Pattern text = name.endsWith(".docx") ? Pattern.compile("<w:t[^>]*>([^<]*)</w:t>") : Pattern.compile("<a:t>([^<]*)</a:t>");
            TreeMap<String, String> parts = new TreeMap<>();
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(r.body))) {
                ZipEntry e;
                while ((e = zip.getNextEntry()) != null) {
                    if (e.getName().equals("word/document.xml") || e.getName().matches("ppt/slides/slide\\d+\\.xml")) {
                        parts.put(e.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
                    }
                }
            }
            for (String xml : parts.values()) {
                for (String p : para.split(xml)) {
                    StringBuilder b = new StringBuilder();
                    Matcher m = text.matcher(p);
                    while (m.find()) {
                        b.append(m.group(1));
                    }
                    if (b.length() > 0) {
                        lines.add(b.toString());
                    }
                }
                lines.add("");
            }
        } else {
            lines.addAll(Arrays.asList(new String(r.body, StandardCharsets.UTF_8).split("\r?\n")));
        }
        r.contentType("application/pdf");
        return pdf(lines);
    }

    /** A PDF of text lines in Helvetica, 50 lines a page; characters outside Latin-1 show as '?'. */
    static byte[] pdf(List<String> lines) {
        List<String> objects = new ArrayList<>();
        int perPage = 50;
        int pages = Math.max(1, (lines.size() + perPage - 1) / perPage);
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) {
            kids.append(4 + p * 2).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder content = new StringBuilder("BT /F1 11 Tf 50 800 Td 14 TL\n");
            for (int i = p * perPage; i < Math.min(lines.size(), (p + 1) * perPage); i++) {
                StringBuilder esc = new StringBuilder();
                for (char ch : lines.get(i).toCharArray()) {
                    if (ch == '(' || ch == ')' || ch == '\\') {
                        esc.append('\\').append(ch);
                    } else {
                        esc.append(ch < 32 || ch > 255 ? '?' : ch);
                    }
                }
                content.append('(').append(esc).append(") Tj T*\n");
            }
            content.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + p * 2) + " 0 R >>");
            byte[] stream = content.toString().getBytes(StandardCharsets.ISO_8859_1);
            objects.add("<< /Length " + stream.length + " >>\nstream\n" + content + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) {
            x.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        }
        x.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}

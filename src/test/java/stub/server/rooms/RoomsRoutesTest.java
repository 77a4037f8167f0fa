package stub.server.rooms;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stub.server.StubServer;
import stub.server.core.Accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rooms' backend as the app calls it: rooms per pair, games, wall pushes, ranks, documents and their conversion. */
public class RoomsRoutesTest {
    private StubServer server;
    private Accounts.User alice;
    private Accounts.User bob;
    private String aliceSession;
    private String bobSession;

    @Before
    public void start() throws Exception {
        server = StubServer.start();
        Accounts a = server.state(Accounts.class);
        alice = a.create("13900000001", "pw");
        bob = a.create("13900000002", "pw");
        aliceSession = a.openSession(alice);
        bobSession = a.openSession(bob);
    }

    @After
    public void stop() {
        server.stop();
    }

    private byte[] call(String session, String pathAndQuery, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.httpUrl() + "/" + pathAndQuery).openConnection();
        if (session != null) {
            c.setRequestProperty("Cookie", stub.server.core.Routes.COOKIE + "=" + session);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return in.readAllBytes();
        }
    }

    private JSONObject get(String session, String pathAndQuery) throws Exception {
        return JSON.parseObject(new String(call(session, pathAndQuery, null), StandardCharsets.UTF_8));
    }

    @Test
    public void musicRoomIsSharedByAPairAndWorkbenchRoomIsAnother() throws Exception {
        long music = get(aliceSession, "api/room/generate_music_room?type=1&target_id=" + bob.id).getJSONObject("result").getLongValue("room_id");
        assertEquals(music, get(bobSession, "api/room/generate_music_room?type=1&target_id=" + alice.id).getJSONObject("result").getLongValue("room_id"));
        long bench = get(aliceSession, "api/room/generate_workbench_room?type=1&target_id=" + bob.id).getJSONObject("result").getLongValue("room_id");
        assertTrue(bench > 0 && bench != music);
        assertEquals(1001, get(null, "api/room/generate_music_room?type=1&target_id=5").getIntValue("code"));
        assertEquals(1002, get(aliceSession, "api/room/generate_music_room?type=3&target_id=5").getIntValue("code"));
    }

    @Test
    public void privateRoomsListOnlyTwoPlayerGamesAndTheWallRefusesUnknownGames() throws Exception {
        JSONArray all = get(aliceSession, "api/synch/get_games?page=1&per_page=20&from_type=2").getJSONObject("result").getJSONArray("list");
        JSONArray two = get(aliceSession, "api/synch/get_games?page=1&per_page=20&from_type=1").getJSONObject("result").getJSONArray("list");
        assertTrue(all.size() > two.size());
        for (int i = 0; i < two.size(); i++) {
            assertEquals(2, two.getJSONObject(i).getIntValue("max_player"));
        }
        String game = two.getJSONObject(0).getString("id");
        String rule = java.net.URLEncoder.encode("{\"description\":\"d\",\"max_member\":2,\"synch_room_id\":77}", "UTF-8");
        assertEquals(0, get(aliceSession, "api/synch/push_to_wall?type=3&content_id=" + game + "&rule=" + rule).getIntValue("code"));
        assertEquals(1115, get(aliceSession, "api/synch/push_to_wall?type=3&content_id=nope&rule=" + rule).getIntValue("code"));
    }

    @Test
    public void rankKeepsEachPlayersBestScoreHighestFirst() throws Exception {
        get(aliceSession, "api/synch/report_score?gid=1&user_id=" + alice.id + "&score=30");
        get(aliceSession, "api/synch/report_score?gid=1&user_id=" + alice.id + "&score=10");
        get(bobSession, "api/synch/report_score?gid=1&user_id=" + bob.id + "&score=50");
        JSONArray rank = get(aliceSession, "api/synch/game_rank?gid=1").getJSONObject("result").getJSONArray("list");
        assertEquals(2, rank.size());
        assertEquals(bob.id, rank.getJSONObject(0).getLongValue("user_id"));
        assertEquals(30, rank.getJSONObject(1).getLongValue("score"));
        assertTrue(rank.getJSONObject(1).getBooleanValue("mine"));
    }

    @Test
    public void documentsAreListedByTabRenamedWithinTwentyCharsAndDeleted() throws Exception {
        get(aliceSession, "api/space/upload_office_file?size=2048&url=http://f/a&name=plan.docx&format=docx");
        get(aliceSession, "api/space/upload_office_file?size=10&url=http://f/b&name=sheet.xlsx&format=xlsx");
        JSONArray all = get(aliceSession, "api/space/get_my_offices?page=1&per_page=20").getJSONObject("result").getJSONArray("list");
        assertEquals("sheet.xlsx", all.getJSONObject(0).getString("name"));
        JSONArray word = get(aliceSession, "api/space/get_my_offices?page=1&per_page=20&type=1").getJSONObject("result").getJSONArray("list");
        assertEquals(1, word.size());
        String id = word.getJSONObject(0).getString("id");
        assertEquals(0, get(bobSession, "api/space/get_my_offices?page=1&per_page=20").getJSONObject("result").getJSONArray("list").size());

        assertEquals(1002, get(aliceSession, "api/space/modify_office_file?id=" + id + "&name=" + "x".repeat(21)).getIntValue("code"));
        assertEquals(1004, get(bobSession, "api/space/modify_office_file?id=" + id + "&name=mine").getIntValue("code"));
        assertEquals(0, get(aliceSession, "api/space/modify_office_file?id=" + id + "&name=final").getIntValue("code"));
        assertEquals(0, get(aliceSession, "api/space/del_office_file?id=" + id).getIntValue("code"));
        assertEquals(1, get(aliceSession, "api/space/get_my_offices?page=1&per_page=20").getJSONObject("result").getJSONArray("list").size());
    }

    @Test
    public void converterTurnsAWordDocumentIntoAPdfOfItsText() throws Exception {
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(docx)) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write("<w:document><w:body><w:p><w:r><w:t>Hello</w:t></w:r><w:r><w:t xml:space=\"preserve\"> board</w:t></w:r></w:p><w:p><w:r><w:t>Line two</w:t></w:r></w:p></w:body></w:document>"
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        String pdf = new String(call(null, "office/convert?format=pdf&name=plan.docx", docx.toByteArray()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-1.4"));
        assertTrue(pdf.contains("(Hello board) Tj"));
        assertTrue(pdf.contains("(Line two) Tj"));
        assertTrue(pdf.trim().endsWith("%%EOF"));
        assertFalse(new String(call(null, "office/convert?format=pdf&name=x.docx", new byte[0]), StandardCharsets.UTF_8).startsWith("%PDF"));
    }
}

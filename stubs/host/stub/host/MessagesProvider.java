// Stand-in: another chat app of the device and its message provider (authority messages.provider.example), whose
// messages the app's migration copies. Its rows come from the file that the setting lover.migrate names: JSON lines,
// one message a line, with the provider's columns as members (CONVERSATION_ID, MSG_CHAT_TYPE, CONTENT, MSG_TIME, ...;
// a column left out is null). msg_search answers the rows that the selection picks, msg_total their count (one row:
// _id, name, value). Without the setting that app is not installed.
package stub.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class MessagesProvider extends ContentProvider {
    static final String AUTHORITY = "messages.provider.example";
    private static final String[] COLUMNS = {"MSG_BIG_TYPE", "MSG_CHAT_TYPE", "IS_TROOP", "IS_SEND", "MSG_STATUS",
        "CONVERSATION_ID", "TALKER_ID", "MSG_UNIQUE_ID", "IS_DOWNLOAD", "CONTENT", "IMG_PATH", "IS_RE_SEND", "MSG_TIME",
        "TALKER_NAME", "TOPIC_UUID", "TOPIC_NEW_MSG", "TOPIC_TYPE", "TOPIC_MSG_NUMS", "TOPIC_MEMBERS", "TOPIC_NEW_MSG_NUM",
        "RESERVE1", "RESERVE2", "LIMIT_TYPE", "LIMIT_TIME", "RESERVE3", "RESERVE4", "COIN_TYPE", "COIN"};
    private static final String TEXT = " MSG_UNIQUE_ID CONTENT IMG_PATH TALKER_NAME TOPIC_UUID TOPIC_NEW_MSG RESERVE4 ";

    private SQLiteDatabase db;

    /** Installs that app on the device when the setting names its messages. */
    public static void install() {
        String file = System.getProperty("lover.migrate");
        if (file == null) return;
        Robolectric.setupContentProvider(MessagesProvider.class, AUTHORITY);
        System.out.println("# other app's messages: " + file);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase db() throws IOException {
        if (db == null) {
            SQLiteDatabase d = SQLiteDatabase.create(null);
            StringBuilder table = new StringBuilder("CREATE TABLE msg (_id INTEGER PRIMARY KEY");
            for (String c : COLUMNS) table.append(", ").append(c).append(TEXT.contains(" " + c + " ") ? " TEXT" : " INTEGER");
            d.execSQL(table.append(")").toString());
            for (String line : Files.readAllLines(Paths.get(System.getProperty("lover.migrate")))) {
                if (line.trim().isEmpty()) continue;
                JSONObject row = JSON.parseObject(line);
                ContentValues v = new ContentValues();
                for (String c : COLUMNS) if (row.get(c) != null) v.put(c, row.getString(c));
                d.insert("msg", null, v);
            }
            db = d;
        }
        return db;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        try {
            String where = selection == null ? "" : " WHERE " + selection;
            switch (uri.getLastPathSegment()) {
                case "msg_search":
                    return db().query("msg", projection, selection, args, null, null, sortOrder == null ? "MSG_TIME, _id" : sortOrder);
                case "msg_total":
                    return db().rawQuery("SELECT 1 AS _id, 'total' AS name, COUNT(*) AS value FROM msg" + where, args);
                default:
                    return null;
            }
        } catch (IOException e) {
            System.out.println("# other app's messages: " + e);
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}

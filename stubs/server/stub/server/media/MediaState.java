package stub.server.media;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** The media part's server state: stored uploads, space folders and items, posts. */
final class MediaState {

    /** A file received by /upload2/*: kind 0 image, 1 video, 2 music, 3 other. */
    static final class StoredFile {
        long id;
        int kind;
        String name;
        String contentType;
        byte[] bytes;
        long time;
    }

    static final class Folder {
        long id;
        long owner;
        int type;
        String name;
        long time;
        int authType = 1;
        String authority = "";
    }

    /** An entry of a user's space (type 0 video, 1 photo, 2 music) pointing at a stored file. */
    static final class Item {
        long id;
        long owner;
        long folderId;
        int type;
        long fileId;
        String name;
        long time;
        boolean inChannel;
        int authType = 1;
        String authority = "";
    }

    static final class Post {
        long id;
        long owner;
        String type;
        long groupId;
        Map<String, String> fields = new LinkedHashMap<>();
        List<Long> topics = new ArrayList<>();
        long time;
    }

    final AtomicLong ids = new AtomicLong(1000);
    final Map<Long, StoredFile> files = new LinkedHashMap<>();
    final Map<Long, Folder> folders = new LinkedHashMap<>();
    final Map<Long, Item> items = new LinkedHashMap<>();
    final Map<Long, Post> posts = new LinkedHashMap<>();
    /** Ever-growing clock so that items made in one millisecond still page apart. */
    private long lastTime;

    synchronized long now() {
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        return lastTime;
    }
}

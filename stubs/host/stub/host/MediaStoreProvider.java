// Stand-in: the device's media store (authority "media"). Lists the pictures, videos and audio of the folder
// that the setting lover.media names (its subfolders are the albums), with the columns the app reads, opens
// each file, and takes new pictures (saving) into that folder's Pictures; a file that the device's user picks
// elsewhere (`pick <path>`) gets an id too, as does one that the media scanner is asked about (scan_file).
package stub.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {"_id", "_data", "_display_name", "_size", "mime_type", "title",
        "date_added", "date_modified", "datetaken", "orientation", "duration", "width", "height", "artist", "album",
        "bucket_id", "bucket_display_name"};
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        for (String t : ("jpg image/jpeg,jpeg image/jpeg,png image/png,gif image/gif,webp image/webp,bmp image/bmp,"
                + "mp4 video/mp4,3gp video/3gpp,mkv video/x-matroska,webm video/webm,mov video/quicktime,avi video/x-msvideo,"
                + "mp3 audio/mpeg,m4a audio/mp4,aac audio/aac,wav audio/x-wav,ogg audio/ogg,amr audio/amr,flac audio/flac,"
                + "pdf application/pdf,txt text/plain,doc application/msword,ppt application/vnd.ms-powerpoint,"
                + "docx application/vnd.openxmlformats-officedocument.wordprocessingml.document,"
                + "pptx application/vnd.openxmlformats-officedocument.presentationml.presentation,"
                + "xls application/vnd.ms-excel,xlsx application/vnd.openxmlformats-officedocument.spreadsheetml.sheet").split(",")) {
            TYPES.put(t.split(" ")[0], t.split(" ")[1]);
        }
    }

    /** Every file the store has given an id, by id. */
    private static final Map<Long, File> files = new LinkedHashMap<>();

    /** Registers the store on the device (at the start, before the first screen). */
    static void install() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        System.out.println("# media store: " + (folder() == null ? "no folder (-Dlover.media=<folder>)" : folder()));
    }

    private static File folder() {
        String f = System.getProperty("lover.media");
        return f == null ? null : new File(f).getAbsoluteFile();
    }

    static String mime(File f) {
        String name = f.getName(), ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String t = TYPES.get(ext);
        return t == null ? "application/octet-stream" : t;
    }

    /** The store's Uri of a file: content://media/external/{images,video,audio}/media/ID, or .../file/ID for others. */
    static synchronized Uri uriOf(File file) {
        file = file.getAbsoluteFile();
        long id = -1;
        for (Map.Entry<Long, File> e : files.entrySet()) {
            if (e.getValue().equals(file)) id = e.getKey();
        }
        if (id < 0) files.put(id = files.size() + 1, file);
        String kind = mime(file).split("/")[0];
        Uri base = kind.equals("image") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : kind.equals("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : kind.equals("audio") ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
        return ContentUris.withAppendedId(base, id);
    }

    /** The folder's files of one kind (image, video, audio; null for all), newest first. */
    private static List<File> scan(String kind) {
        List<File> out = new ArrayList<>();
        if (folder() != null) walk(folder(), kind, out);
        out.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return out;
    }

    private static void walk(File dir, String kind, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        Arrays.sort(list);
        for (File f : list) {
            if (f.isDirectory()) walk(f, kind, out);
            else if (kind == null || mime(f).startsWith(kind + "/")) out.add(f);
        }
    }

    private static synchronized File file(long id) {
        return files.get(id);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> seg = uri.getPathSegments();
        String last = uri.getLastPathSegment();
        List<File> rows = new ArrayList<>();
        if (last != null && last.matches("\\d+")) {
            File f = file(Long.parseLong(last));
            if (f != null) rows.add(f);
        } else {
            String kind = seg.contains("images") ? "image" : seg.contains("video") ? "video" : seg.contains("audio") ? "audio" : null;
            rows = scan(kind);
        }
        MatrixCursor c = new MatrixCursor(projection == null ? COLUMNS : projection);
        for (File f : rows) {
            long id = ContentUris.parseId(uriOf(f));
            long[] p = mime(f).startsWith("video/") || mime(f).startsWith("audio/") ? MediaProbe.probe(f) : new long[5];
            File album = f.getParentFile();
            Map<String, Object> v = new HashMap<>();
            v.put("_id", id);
            v.put("_data", f.getPath());
            v.put("_display_name", f.getName());
            v.put("_size", f.length());
            v.put("mime_type", mime(f));
            v.put("title", f.getName().replaceFirst("\\.[^.]*$", ""));
            v.put("date_added", f.lastModified() / 1000);
            v.put("date_modified", f.lastModified() / 1000);
            v.put("datetaken", f.lastModified());
            v.put("orientation", 0);
            v.put("duration", p[0]);
            v.put("width", p[1]);
            v.put("height", p[2]);
            v.put("bucket_id", album.getPath().hashCode());
            v.put("bucket_display_name", album.getName());
            Object[] row = new Object[c.getColumnCount()];
            for (int i = 0; i < row.length; i++) row[i] = v.get(c.getColumnName(i));
            c.addRow(row);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        String last = uri.getLastPathSegment();
        File f = last != null && last.matches("\\d+") ? file(Long.parseLong(last)) : null;
        return f == null ? null : mime(f);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = file(ContentUris.parseId(uri));
        if (f == null) throw new FileNotFoundException(uri.toString());
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
    }

    /** A picture saved to the gallery: a new file in the folder's Pictures. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (folder() == null) return null;
        String name = values.getAsString("_display_name");
        if (name == null) name = values.getAsString("title");
        if (name == null) name = "saved_" + System.currentTimeMillis();
        if (!name.contains(".")) name += "image/png".equals(values.getAsString("mime_type")) ? ".png" : ".jpg";
        File f = new File(new File(folder(), "Pictures"), name);
        f.getParentFile().mkdirs();
        try {
            f.createNewFile();
        } catch (java.io.IOException e) {
            return null;
        }
        System.out.println("# media store: saved " + f);
        return uriOf(f);
    }

    /** The media scanner's call (MediaStore.scanFile of the path arg, which a file Uri handed to another app goes through): the file's store Uri. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) return null;
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, uriOf(new File(arg)));
        return out;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 1;
    }
}

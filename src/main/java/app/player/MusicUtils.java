/*
 * Converts between the app's music models and media-session types: column models become queue
 * items or Music objects, Music objects and group files become column models, material models
 * become Music with a local-file state, and queue descriptions become metadata. toMetadata reads
 * back the album, image, duration and genre extras that toQueueItems writes. It also guesses a
 * text file's charset from its first two bytes, and fills empty singer names with one shared
 * unknown-singer string.
 */
package app.player;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.elnovio.basic.LoverApplication;
import com.elnovio.chatgroup.model.GrpFileModel;
import com.elnovio.interact.model.Music;
import com.elnovio.lover.R;
import com.elnovio.musiclist.model.MusicColumnModel;
import com.elnovio.resouce.MaterialChooseActivity;
import com.elnovio.resouce.model.MateModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;
import app.util.VideoLog;

public abstract class MusicUtils {

    /**
     * Duration is read as seconds and scaled to milliseconds, so 215 becomes 215000; missing
     * string extras become empty. Any exception, such as from null extras, is logged and null is
     * returned.
     */
    public static MediaMetadataCompat toMetadata(MediaDescriptionCompat description) {
        String title = "";
        MediaMetadataCompat result = null;
        try {
            Bundle extras = description.getExtras();
            long duration = StringUtils.parseLongFromObject(extras.getInt("duration", 0), 0L) * 1000L;
            String album = extras.getString("album", "");
            String artist = description.getSubtitle() == null ? "" : description.getSubtitle().toString();
            String genre = extras.getString("genre", "");
            String sourceUri = extras.getString("image", "");
            if (description.getTitle() != null) {
                title = description.getTitle().toString();
            }
            result = new MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, description.getMediaId())
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, genre)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, sourceUri)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                    .build();

        } catch (Exception e) {
            VideoLog.error("MusicUtils buildMetadata error %s", e.toString());
        }
        return result;
    }

    public static List toQueueItems(List info) {
        List queueItems = new ArrayList<>();
        // One builder serves all items; each field the loop sets is set again on every pass, the
        // URI included, so no value carries over. A null path becomes the URI ".".
        MediaDescriptionCompat.Builder description = new MediaDescriptionCompat.Builder();
        for (MusicColumnModel item : (List<MusicColumnModel>) info) {
            Bundle extra = new Bundle();
            extra.putString("album", item.getAlbum());
            extra.putString("image", item.getImage());
            extra.putLong("channelId", item.getChannelId());
            extra.putString("channelName", item.getChannelName());
            // Length is stored unscaled; toMetadata multiplies it by 1000.
            extra.putInt("duration", item.getLength());
            extra.putString("genre", item.getMusicFormat());
            description.setMediaId(StringUtils.toStringOrEmpty(item.getId()))
                    .setTitle(item.getMusicName())
                    .setSubtitle(singerOrUnknown(item.getSinger()))
                    .setDescription(item.getIntro())
                    .setExtras(extra);
            if (item.getMusicPath() != null) {
                description.setMediaUri(Uri.parse(item.getMusicPath()));
            } else {
                description.setMediaUri(Uri.parse("."));
            }
            queueItems.add(new MediaSessionCompat.QueueItem(description.build(), item.getId()));
        }
        return queueItems;
    }

    /**
     * Duration is copied from length without scaling, unlike toColumnModel.
     */
    public static Music toMusic(MusicColumnModel model) {
        Music music = new Music();
        music.setName(model.getMusicName());
        music.setSingerName(singerOrUnknown(model.getSinger()));
        music.setDuration(model.getLength());
        music.setIconUrl(model.getImage());
        music.setUrl(model.getMusicPath());
        music.setId(StringUtils.toStringOrEmpty(model.getId()));
        return music;
    }

    /**
     * Every result gets id -2; duration is divided by 1000, so 215000 becomes 215.
     */
    public static MusicColumnModel toColumnModel(Music music) {
        MusicColumnModel model = new MusicColumnModel();
        model.setId(-2L);
        model.setImage(music.getIconUrl());
        model.setLength(music.getDuration() / 1000);
        model.setMusicName(music.getName());
        model.setSinger(singerOrUnknown(music.getSingerName()));
        model.setMusicPath(music.getUrl());
        return model;
    }

    /**
     * Looks for a regular file at MEDIA_DIR + "m_" + id + ".mp3", so m_42.mp3 for id 42: missing
     * or not a regular file gives state 1, present gives state 3 and records that path.
     */
    public static List materialsToMusic(List info) {
        List result = new ArrayList<>();
        for (MateModel mateModel : (List<? extends MateModel>) info) {
            Music music = new Music();
            music.setId(String.valueOf(mateModel.getId()));
            music.setUrl(mateModel.getVideoUrl());
            music.setName(mateModel.getName());
            music.setSingerName(singerOrUnknown(mateModel.getAuthor()));
            music.setDuration(mateModel.getDuration());
            String localMusic = MaterialChooseActivity.MEDIA_DIR + "m_" + music.getId() + ".mp3";
            File file = new File(localMusic);
            if (!file.exists() || !file.isFile()) {
                music.setState(1);
            } else {
                music.setState(3);
                music.setLocalPath(localMusic);
            }
            result.add(music);
        }
        return result;
    }

    /**
     * Each entry goes through toColumnModel, so all of them share id -2.
     */
    public static List musicToColumnModels(List info) {
        List newMusics = new ArrayList<>();
        for (Music music : (List<? extends Music>) info) {
            newMusics.add(toColumnModel(music));
        }
        return newMusics;
    }

    /**
     * Reads two bytes and joins them high byte first, defaulting to GBK: bytes FE FF give 0xfeff
     * and UTF-16BE, while an empty file reads -1 twice, giving -257 and so GBK. Only the first two
     * bytes of a UTF-8 mark are checked.
     */
    public static String detectEncoding(String filePath) throws IOException {
        String charset = "GBK";
        FileInputStream original = new FileInputStream(filePath);
        BufferedInputStream buffered = new BufferedInputStream(original);
        int bomPattern = (buffered.read() << 8) + buffered.read();
        buffered.close();
        original.close();
        switch (bomPattern) {
            case 0xefbb:
                charset = "UTF-8";
                break;
            case 0xfeff:
                charset = "UTF-16BE";
                break;
            case 0xfffe:
                charset = "Unicode";
                break;
            default:
                break;
        }
        return charset;
    }

    /**
     * The local path wins unless it is an empty string, in which case the download URL is used;
     * the id is always -2 and the singer always the unknown-singer text.
     */
    public static MusicColumnModel fromGroupFile(GrpFileModel model) {
        MusicColumnModel musicModel = new MusicColumnModel();
        musicModel.setMusicName(model.getName());
        musicModel.setSinger(unknownSinger);
        String path = model.getLocalPath().equals("") ? model.getDownloadUrl() : model.getLocalPath();
        musicModel.setMusicPath(path);
        musicModel.setId(-2L);
        musicModel.setLength(model.getAudioLength());
        return musicModel;
    }

    /**
     * Loaded from app resources when the class initializes, so any first use of MusicUtils needs
     * the application instance ready.
     */
    public static String unknownSinger = LoverApplication.getInstance().getResources().getString(R.string.Il);

    /**
     * Names that StringUtils.isEmpty accepts are replaced by the shared text.
     */
    public static String singerOrUnknown(String singerName) {
        return StringUtils.isEmpty(singerName) ? unknownSinger : singerName;
    }
}

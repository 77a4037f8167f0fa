package app.alvenor;

import com.elnovio.im.chat.ImDbOpera;
import com.elnovio.im.table.VideoPtpModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The peer-to-peer video list of each room (by room id), kept in memory and written through to
 * the VIDEO_PTP_MODEL table, and the room's two switches: list sync and automatic receiving.
 */
public class VideoPtpStore {
    private static VideoPtpStore instance;
    private final Map<Long, List<VideoPtpModel>> videos = new HashMap<>();

    public static synchronized VideoPtpStore getInstance() {
        if (instance == null) {
            instance = new VideoPtpStore();
        }
        return instance;
    }

    private List<VideoPtpModel> room(long roomId) {
        List<VideoPtpModel> list = videos.get(roomId);
        if (list == null) {
            list = new ArrayList<>();
            videos.put(roomId, list);
        }
        return list;
    }

    /** Newest first. */
    public synchronized List<VideoPtpModel> getVideos(long roomId) {
        List<VideoPtpModel> list = new ArrayList<>(room(roomId));
        Collections.sort(list);
        return list;
    }

    /** Adds each model to its room; a model with a known uuid replaces the old entry. */
    public synchronized void addVideos(List<VideoPtpModel> models) {
        if (models == null) {
            return;
        }
        for (VideoPtpModel model : models) {
            update(model);
        }
    }

    public synchronized VideoPtpModel findVideo(String uuid, long roomId) {
        if (uuid == null) {
            return null;
        }
        for (VideoPtpModel model : room(roomId)) {
            if (uuid.equals(model.getUuid())) {
                return model;
            }
        }
        return null;
    }

    public synchronized void update(VideoPtpModel model) {
        if (model == null || model.getUuid() == null) {
            return;
        }
        List<VideoPtpModel> list = room(model.getRoom_id());
        for (int i = 0; i < list.size(); i++) {
            if (model.getUuid().equals(list.get(i).getUuid())) {
                list.set(i, model);
                persist(model);
                return;
            }
        }
        list.add(model);
        persist(model);
    }

    private static void persist(VideoPtpModel model) {
        try {
            ImDbOpera.getInstance().updateVideoPtpModel(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean deleteVideo(long roomId, String uuid) {
        Iterator<VideoPtpModel> it = room(roomId).iterator();
        while (it.hasNext()) {
            if (it.next().getUuid().equals(uuid)) {
                it.remove();
                ImDbOpera.getInstance().deleteVideoPtpModel(roomId, uuid);
                return true;
            }
        }
        return false;
    }

    /** True when the room had any video. */
    public synchronized boolean clearVideos(long roomId) {
        List<VideoPtpModel> list = videos.remove(roomId);
        ImDbOpera.getInstance().deleteVideoPtpModels(roomId);
        return list != null && !list.isEmpty();
    }

    public boolean isSyncEnabled(long roomId) {
        return ImDbOpera.getInstance().getBooleaSetting("ptp_sync_" + roomId, 1) == 1;
    }

    public void setSyncEnabled(boolean enabled, long roomId) {
        ImDbOpera.getInstance().updateBooleaSetting("ptp_sync_" + roomId, enabled ? 1 : 0);
    }

    public boolean isAutoReceive(long roomId) {
        return ImDbOpera.getInstance().getBooleaSetting("ptp_auto_receive_" + roomId, 0) == 1;
    }

    public void setAutoReceive(boolean autoReceive, long roomId) {
        ImDbOpera.getInstance().updateBooleaSetting("ptp_auto_receive_" + roomId, autoReceive ? 1 : 0);
    }
}

package media;

import com.elnovio.basic.LoverApplication;
import com.elnovio.resourcepick.photopicker.LocalImageHelper.LocalVideoFile;
import com.elnovio.webview.SessionHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;

import util.UiUtils;

/**
 * The device's videos grouped by the name of their folder. Setting a listener starts a scan;
 * the listener then hears, on the main thread, whether no video was found.
 */
public class LocalVideoHelper {
    private static LocalVideoHelper instance;

    private volatile Map<String, List<LocalVideoFile>> videoMap;
    private SessionHelper.ResultCallback listener;

    public static synchronized LocalVideoHelper getInstance() {
        if (instance == null) {
            instance = new LocalVideoHelper();
        }
        return instance;
    }

    public void setListener(SessionHelper.ResultCallback listener) {
        this.listener = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, List<LocalVideoFile>> map = new LinkedHashMap<>();
                for (LocalVideoFile v : LocalVideoLoader.scan(LoverApplication.getInstance())) {
                    File parent = new File(v.getPath()).getParentFile();
                    String folder = parent == null ? "" : parent.getName();
                    List<LocalVideoFile> list = map.get(folder);
                    if (list == null) {
                        list = new ArrayList<>();
                        map.put(folder, list);
                    }
                    list.add(v);
                }
                videoMap = map;
                final boolean empty = map.isEmpty();
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SessionHelper.ResultCallback l = LocalVideoHelper.this.listener;
                        if (l != null) {
                            l.onResult(true, empty);
                        }
                    }
                });
            }
        }).start();
    }

    public Map<String, List<LocalVideoFile>> getVideoMap() {
        return videoMap;
    }
}

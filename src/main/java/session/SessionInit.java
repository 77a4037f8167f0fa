package session;

import com.elnovio.baseframework.http.HttpConfig;
import com.elnovio.basic.LoverApplication;

import config.NetworkConfig;

/**
 * Makes the process's HTTP configuration (folders and values) once.
 */
public class SessionInit {

    public static SessionInit instance;

    public static synchronized void init() {
        if (instance == null) {
            NetworkConfig.instance = new HttpConfig(LoverApplication.getInstance() != null ? LoverApplication.getInstance() : util.UiUtils.getContext());
            instance = new SessionInit();
        }
    }
}

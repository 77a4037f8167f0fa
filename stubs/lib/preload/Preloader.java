// Small replacement for a web page preloader: opens connections to the configured pages of the app host in the background so the first WebView load finds them warm.
package preload;

import com.elnovio.basic.AppConfig;

import java.net.HttpURLConnection;
import java.net.URL;

public final class Preloader {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public void init(final String[] paths) {
            if (paths == null) {
                return;
            }
            Thread worker = new Thread(() -> {
                for (String path : paths) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.httpBaseUrl + path).openConnection();
                        conn.setConnectTimeout(3000);
                        conn.setReadTimeout(3000);
                        conn.getResponseCode();
                        conn.disconnect();
                    } catch (Exception e) {
                        // a page that does not answer is simply not warmed
                    }
                }
            }, "preloader");
            worker.setDaemon(true);
            worker.start();
        }
    }
}

// Stand-in: the page's JavaScript. The host runs no page script; the start command's line
// `js [name.]method [json array of arguments]` calls a method of a JavaScript interface that the app added to the
// open screen's WebView, on a thread of its own as the WebView's JavaScript bridge does.
package stub.host;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

final class PageScript {

    private PageScript() {
    }

    /** Calls {@code [name.]method} with the arguments of {@code json} (a JSON array, or nothing); returns what it gives back. */
    static Object call(List<View> roots, String target, String json) throws Exception {
        String name = null, method = target;
        int dot = target.lastIndexOf('.');
        if (dot > 0) {
            name = target.substring(0, dot);
            method = target.substring(dot + 1);
        }
        JSONArray args = json == null || json.trim().isEmpty() ? new JSONArray() : JSON.parseArray(json);
        for (View root : roots) {
            WebView web = webView(root);
            if (web == null) continue;
            for (Map.Entry<String, Object> e : interfaces(web).entrySet()) {
                if (name != null && !name.equals(e.getKey())) continue;
                for (Method m : e.getValue().getClass().getMethods()) {
                    if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)
                            && m.getParameterCount() == args.size()) {
                        System.out.println("# page script: " + e.getKey() + "." + method + JSON.toJSONString(args));
                        return invoke(e.getValue(), m, args);
                    }
                }
            }
            throw new IllegalArgumentException("the page's interfaces " + interfaces(web).keySet() + " have no " + target + " of " + args.size() + " arguments");
        }
        throw new IllegalArgumentException("no page (WebView) on the screen");
    }

    private static Object invoke(Object bridge, Method m, JSONArray args) throws Exception {
        Object[] values = new Object[args.size()];
        Class<?>[] types = m.getParameterTypes();
        for (int i = 0; i < values.length; i++) {
            Object a = args.get(i);
            values[i] = types[i] == String.class && !(a instanceof String) && a != null ? JSON.toJSONString(a) : args.getObject(i, types[i]);
        }
        m.setAccessible(true);
        Object[] result = new Object[1];
        Throwable[] fault = new Throwable[1];
        Thread bridgeThread = new Thread(() -> {
            try {
                result[0] = m.invoke(bridge, values);
            } catch (java.lang.reflect.InvocationTargetException e) {
                fault[0] = e.getCause();
            } catch (Throwable t) {
                fault[0] = t;
            }
        }, "JavaBridge");
        bridgeThread.start();
        bridgeThread.join(30000);
        if (fault[0] instanceof Exception) throw (Exception) fault[0];
        if (fault[0] != null) throw new RuntimeException(fault[0]);
        return result[0];
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> interfaces(WebView web) throws ReflectiveOperationException {
        Object shadow = shadowOf(web);
        Field f = org.robolectric.shadows.ShadowWebView.class.getDeclaredField("javascriptInterfaces");
        f.setAccessible(true);
        return (Map<String, Object>) f.get(shadow);
    }

    private static WebView webView(View v) {
        if (!v.isShown()) return null;
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = webView(g.getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}

// Stand-in: the device's activity manager as a tester uses it (`am start -n ... --es/--ei/--ez ...`):
// the start command's line `open <class> {json}` builds the intent that opens a screen of the manifest by name.
package stub.host;

import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Map;

final class OpenLine {

    private OpenLine() {
    }

    /**
     * The intent for {@code <class> {json}}: each JSON member is an extra; a whole number is an int (a long
     * when it does not fit), a decimal a double, true/false a boolean, text a String, a list of numbers or
     * texts an int/long or String ArrayList. A key written {@code name:long}, {@code name:float} or
     * {@code name:double} gives that type, as am's --el/--ef does.
     */
    static Intent intent(String className, String json) {
        Intent intent = new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), className));
        if (json == null || json.isEmpty()) return intent;
        JSONObject extras = JSON.parseObject(json);
        for (Map.Entry<String, Object> e : extras.entrySet()) {
            String key = e.getKey();
            String type = "";
            int colon = key.lastIndexOf(':');
            if (colon > 0) {
                type = key.substring(colon + 1);
                key = key.substring(0, colon);
            }
            put(intent, key, type, e.getValue());
        }
        return intent;
    }

    /** What a screen opened by name hands back as it finishes, as a tester reads it: the code and the extras. */
    static String result(int code, Intent data) {
        StringBuilder s = new StringBuilder().append(code);
        android.os.Bundle extras = data == null ? null : data.getExtras();
        if (extras == null) return s.toString();
        for (String key : new java.util.TreeSet<>(extras.keySet())) {
            Object v = extras.get(key);
            String text = v == null || v instanceof String || v instanceof Number || v instanceof Boolean ? String.valueOf(v)
                    : (v.getClass().isArray() || v instanceof java.util.Collection ? "" : v.getClass().getSimpleName()) + json(v);
            s.append(' ').append(key).append('=').append(text);
        }
        return s.toString();
    }

    /** An extra as JSON; one whose getters fail (a getter that reads an unset field) by its fields. */
    private static String json(Object v) {
        try {
            return JSON.toJSONString(v);
        } catch (RuntimeException e) {
            JSONObject fields = new JSONObject(new java.util.LinkedHashMap<>());
            for (Class<?> c = v.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                    try {
                        f.setAccessible(true);
                        Object o = f.get(v);
                        fields.put(f.getName(), o == null || o instanceof Number || o instanceof Boolean ? o : String.valueOf(o));
                    } catch (RuntimeException | IllegalAccessException x) {
                        fields.put(f.getName(), "?");
                    }
                }
            }
            return fields.toJSONString();
        }
    }

    private static void put(Intent intent, String key, String type, Object v) {
        if (v instanceof Number) {
            Number n = (Number) v;
            switch (type) {
                case "long": intent.putExtra(key, n.longValue()); return;
                case "float": intent.putExtra(key, n.floatValue()); return;
                case "double": intent.putExtra(key, n.doubleValue()); return;
                default:
                    if (v instanceof java.math.BigDecimal || v instanceof Double || v instanceof Float) intent.putExtra(key, n.doubleValue());
                    else if (n.longValue() == n.intValue()) intent.putExtra(key, n.intValue());
                    else intent.putExtra(key, n.longValue());
                    return;
            }
        }
        if (v instanceof Boolean) {
            intent.putExtra(key, (Boolean) v);
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            if (!a.isEmpty() && a.get(0) instanceof Number) {
                if ("long".equals(type)) {
                    ArrayList<Long> longs = new ArrayList<>();
                    for (Object o : a) longs.add(((Number) o).longValue());
                    intent.putExtra(key, longs);
                } else {
                    ArrayList<Integer> ints = new ArrayList<>();
                    for (Object o : a) ints.add(((Number) o).intValue());
                    intent.putIntegerArrayListExtra(key, ints);
                }
            } else {
                ArrayList<String> texts = new ArrayList<>();
                for (Object o : a) texts.add(String.valueOf(o));
                intent.putStringArrayListExtra(key, texts);
            }
        } else if (v != null) {
            intent.putExtra(key, String.valueOf(v));
        }
    }
}

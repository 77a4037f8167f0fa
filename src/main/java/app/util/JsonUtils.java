package app.util;

import com.alibaba.fastjson.JSONArray;

import java.util.Collection;

/**
 * JSON helpers.
 */
public class JsonUtils {

    public static JSONArray toJsonArray(Collection items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            array.addAll(items);
        }
        return array;
    }
}

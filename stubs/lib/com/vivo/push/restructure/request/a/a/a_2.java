// Stand-in for the vivo push SDK's request parcel: values written in order into a JSON array and read back in the same order.
package com.vivo.push.restructure.request.a.a;

import org.json.JSONArray;
import org.json.JSONException;

public final class a_2 {
    private final JSONArray values = new JSONArray();
    private int next;

    public void a(String value) {
        values.put(value);
    }

    public void a(int value) {
        values.put(value);
    }

    public void a(long value) {
        values.put(value);
    }

    public String c() throws JSONException {
        return values.getString(next++);
    }

    public int a() throws JSONException {
        return values.getInt(next++);
    }

    public long b() throws JSONException {
        return values.getLong(next++);
    }
}

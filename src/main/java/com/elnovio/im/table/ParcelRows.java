package com.elnovio.im.table;

import android.os.Parcel;

import com.alibaba.fastjson.JSON;
import com.elnovio.im.chat.AbsSlothMsg;
import com.elnovio.im.chat.MessageChatBody;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Parcels a message row for the service binders: its stored fields in declaration order, then the
 * body's class name and JSON.
 */
final class ParcelRows {

    private ParcelRows() {
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.getName().equals("body")) continue;
                if (!f.getType().isPrimitive() && f.getType() != String.class && f.getType() != Long.class && f.getType() != Integer.class) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    static void write(Parcel dest, AbsSlothMsg row) {
        try {
            for (Field f : fields(row.getClass())) {
                dest.writeValue(f.get(row));
            }
            MessageChatBody body = row.body;
            dest.writeString(body == null ? null : body.getClass().getName());
            dest.writeString(body == null ? null : JSON.toJSONString(body));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void read(Parcel in, AbsSlothMsg row) {
        try {
            for (Field f : fields(row.getClass())) {
                Object v = in.readValue(ParcelRows.class.getClassLoader());
                if (v != null || !f.getType().isPrimitive()) {
                    f.set(row, v);
                }
            }
            String cls = in.readString();
            String json = in.readString();
            if (cls != null && json != null) {
                row.body = (MessageChatBody) JSON.parseObject(json, Class.forName(cls));
            }
        } catch (IllegalAccessException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.elnovio.im.table;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Field;

/**
 * Shared body of the table DAOs: each property of a DAO's Properties is bound to the entity field
 * of the same name (long key "_id" first), so a DAO only lists its columns.
 */
public abstract class TableDao<T> extends AbstractDao<T, Long> {

    private final Class<T> entityClass;
    private final Field[] fields;

    protected TableDao(DaoConfig config, AbstractDaoSession daoSession, Class<T> entityClass) {
        super(config, daoSession);
        this.entityClass = entityClass;
        Property[] properties = config.properties;
        fields = new Field[properties.length];
        for (int i = 0; i < properties.length; i++) {
            fields[i] = findField(entityClass, properties[i].name);
        }
    }

    private static Field findField(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalStateException("no field " + name + " in " + cls.getName());
    }

    /** CREATE TABLE statement for the given DAO's columns. */
    public static void createTable(Database db, String table, Property[] properties, boolean ifNotExists) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(ifNotExists ? "IF NOT EXISTS " : "")
                .append('"').append(table).append("\" (");
        for (int i = 0; i < properties.length; i++) {
            Property p = properties[i];
            if (i > 0) sql.append(',');
            sql.append('"').append(p.columnName).append("\" ");
            if (p.primaryKey) {
                sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
            } else if (p.type == String.class) {
                sql.append("TEXT");
            } else if (p.type == Double.class || p.type == Float.class) {
                sql.append("REAL");
            } else {
                sql.append("INTEGER");
            }
        }
        db.execSQL(sql.append(");").toString());
    }

    public static void dropTable(Database db, String table, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + table + "\"");
    }

    @Override
    protected T readEntity(Cursor cursor, int offset) {
        try {
            T entity = entityClass.newInstance();
            readEntity(cursor, entity, offset);
            return entity;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected void readEntity(Cursor cursor, T entity, int offset) {
        try {
            for (int i = 0; i < fields.length; i++) {
                Field f = fields[i];
                int c = offset + i;
                Class<?> t = f.getType();
                if (cursor.isNull(c)) {
                    if (!t.isPrimitive()) f.set(entity, null);
                } else if (t == long.class || t == Long.class) {
                    f.set(entity, cursor.getLong(c));
                } else if (t == int.class || t == Integer.class) {
                    f.set(entity, cursor.getInt(c));
                } else if (t == double.class || t == Double.class) {
                    f.set(entity, cursor.getDouble(c));
                } else if (t == boolean.class || t == Boolean.class) {
                    f.set(entity, cursor.getInt(c) != 0);
                } else {
                    f.set(entity, cursor.getString(c));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void bindValues(DatabaseStatement stmt, T entity) {
        stmt.clearBindings();
        try {
            for (int i = 0; i < fields.length; i++) {
                Object v = fields[i].get(entity);
                if (v == null) {
                    continue;
                }
                if (v instanceof Long || v instanceof Integer) {
                    stmt.bindLong(i + 1, ((Number) v).longValue());
                } else if (v instanceof Double) {
                    stmt.bindDouble(i + 1, (Double) v);
                } else if (v instanceof Boolean) {
                    stmt.bindLong(i + 1, ((Boolean) v) ? 1 : 0);
                } else {
                    stmt.bindString(i + 1, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    protected Long updateKeyAfterInsert(T entity, long rowId) {
        try {
            fields[0].set(entity, rowId);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return rowId;
    }

    @Override
    public Long getKey(T entity) {
        if (entity == null) {
            return null;
        }
        try {
            return (Long) fields[0].get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected boolean hasKey(T entity) {
        return getKey(entity) != null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

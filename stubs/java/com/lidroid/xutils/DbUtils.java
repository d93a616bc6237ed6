// Small working replacement of xUtils 2 DbUtils: stores beans in the platform's SQLite, one table per
// class, one column per String/int/long/boolean/float/double field; the @Id field (else "id") is the key.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    private static final Map<String, DbUtils> OPEN = new HashMap<String, DbUtils>();

    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /** Opens (or creates) the database file dbName of the app; one instance per file. */
    public static synchronized DbUtils create(Context context, String dbName) {
        String path = context.getDatabasePath(dbName).getPath();
        DbUtils d = OPEN.get(path);
        if (d == null || !d.db.isOpen()) {
            d = new DbUtils(context.getApplicationContext().openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
            OPEN.put(path, d);
        }
        return d;
    }

    public void createTableIfNotExist(Class<?> type) throws DbException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table(type)).append("\" (");
        Field key = key(type);
        List<Field> fields = fields(type);
        for (int i = 0; i < fields.size(); i++) {
            Field f = fields.get(i);
            sql.append(i > 0 ? ", " : "").append(q(f)).append(' ').append(sqlType(f.getType()));
            if (f.equals(key)) {
                sql.append(isInteger(f) ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            }
        }
        try {
            db.execSQL(sql.append(')').toString());
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Inserts the bean, or replaces the row with the same key. A 0 integer key is assigned by SQLite. */
    public void saveOrUpdate(Object entity) throws DbException {
        Class<?> type = entity.getClass();
        createTableIfNotExist(type);
        Field key = key(type);
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(type)) {
                Object v = f.get(entity);
                if (f.equals(key) && (v == null || (isInteger(f) && ((Number) v).longValue() == 0))) {
                    continue;
                }
                if (v == null) {
                    values.putNull(q(f));
                } else if (v instanceof Boolean) {
                    values.put(q(f), (Boolean) v ? 1 : 0);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(q(f), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(q(f), ((Number) v).longValue());
                } else {
                    values.put(q(f), v.toString());
                }
            }
            long rowId = db.insertWithOnConflict(table(type), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (rowId == -1) {
                throw new DbException("insert failed: " + table(type));
            }
            if (key != null && isInteger(key) && !values.containsKey(q(key))) {
                if (key.getType() == int.class) {
                    key.setInt(entity, (int) rowId);
                } else {
                    key.setLong(entity, rowId);
                }
            }
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** All rows of the class's table, or null when the table does not exist yet. */
    public <T> List<T> findAll(Class<T> type) throws DbException {
        Cursor exists = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table(type)});
        try {
            if (!exists.moveToFirst()) {
                return null;
            }
        } finally {
            exists.close();
        }
        List<T> result = new ArrayList<T>();
        Cursor c = null;
        try {
            c = db.query(table(type), null, null, null, null, null, null);
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            List<Field> fields = fields(type);
            while (c.moveToNext()) {
                T bean = ctor.newInstance();
                for (Field f : fields) {
                    int col = c.getColumnIndex(f.getName());
                    if (col >= 0 && !c.isNull(col)) {
                        read(bean, f, c, col);
                    }
                }
                result.add(bean);
            }
            return result;
        } catch (ReflectiveOperationException e) {
            throw new DbException(e);
        } catch (SQLException e) {
            throw new DbException(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        // The selector's conditions, ordering and limit are ignored, and every row of its entity's
        // table is returned (or null when there is no table). xUtils instead builds its query from
        // the selector.
        return (List<T>) findAll(selector.getEntityType());
    }

    private static void read(Object bean, Field f, Cursor c, int col) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == String.class) {
            f.set(bean, c.getString(col));
        } else if (t == int.class || t == Integer.class) {
            f.set(bean, c.getInt(col));
        } else if (t == long.class || t == Long.class) {
            f.set(bean, c.getLong(col));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(bean, c.getInt(col) != 0);
        } else if (t == float.class || t == Float.class) {
            f.set(bean, c.getFloat(col));
        } else {
            f.set(bean, c.getDouble(col));
        }
    }

    private static String table(Class<?> type) {
        return type.getName().replace('.', '_').replace('$', '_');
    }

    /** A column name quoted for SQL, so that field names such as "order" need no care. */
    private static String q(Field f) {
        return '"' + f.getName() + '"';
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        return t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL" : "INTEGER";
    }

    private static boolean isInteger(Field f) {
        Class<?> t = f.getType();
        return t == int.class || t == Integer.class || t == long.class || t == Long.class;
    }

    /** The stored fields: instance fields of the supported types, the class's own and its superclasses'. */
    private static List<Field> fields(Class<?> type) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> k = type; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && supported(f.getType())) {
                    f.setAccessible(true);
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static boolean supported(Class<?> t) {
        return t == String.class || t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == float.class || t == Float.class
                || t == double.class || t == Double.class;
    }

    private static Field key(Class<?> type) {
        Field byName = null;
        for (Field f : fields(type)) {
            if (f.isAnnotationPresent(Id.class)) {
                return f;
            }
            // Without an @Id field, only a field named id becomes the key here, whereas xUtils
            // also accepts a field named _id.
            if (byName == null && f.getName().equals("id")) {
                byName = f;
            }
        }
        return byName;
    }
}

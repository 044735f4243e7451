/* Stand-in for LitePal's DataSupport: models stored in Android's SQLite, one table per class
 * (named like the class), one column per field of a basic type, plus the row id. */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.litepal.tablemanager.Connector;

public class DataSupport {
    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, Date.class, int.class,
            Integer.class, long.class, Long.class, float.class, Float.class, double.class, Double.class,
            boolean.class, Boolean.class);
    private transient long baseObjId;

    /** Inserts the row, or updates it when this object was saved or read before. */
    public boolean save() {
        ContentValues values = values(false);
        SQLiteDatabase db = Connector.getDatabase();
        if (baseObjId > 0) {
            return db.update(getClass().getSimpleName(), values, "id = ?", new String[]{"" + baseObjId}) > 0;
        }
        baseObjId = db.insert(getClass().getSimpleName(), null, values);
        return baseObjId > 0;
    }

    /** Writes only the fields whose value is not the type default (null, 0, false). */
    public int updateAll(String... conditions) {
        return Connector.getDatabase().update(getClass().getSimpleName(), values(true), clause(conditions), args(conditions));
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery().find(modelClass);
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery().where(conditions);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery().order(column);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return Connector.getDatabase().delete(modelClass.getSimpleName(), clause(conditions), args(conditions));
    }

    public static <T extends DataSupport> void saveAll(Collection<T> collection) {
        for (T model : collection) {
            model.save();
        }
    }

    /** Query built by where/order; find runs it. */
    public static class ClusterQuery {
        private String[] mConditions = new String[0];
        private String mOrder;

        public ClusterQuery where(String... conditions) {
            mConditions = conditions;
            return this;
        }

        public ClusterQuery order(String column) {
            mOrder = column;
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> list = new ArrayList<T>();
            Cursor cursor = Connector.getDatabase().query(modelClass.getSimpleName(), null,
                    clause(mConditions), args(mConditions), null, null, mOrder);
            try {
                Constructor<T> constructor = modelClass.getDeclaredConstructor();
                constructor.setAccessible(true);
                while (cursor.moveToNext()) {
                    T model = constructor.newInstance();
                    ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                    for (Field f : columns(modelClass)) {
                        int i = cursor.getColumnIndex(f.getName());
                        if (i >= 0 && !cursor.isNull(i)) {
                            f.set(model, read(cursor, i, f.getType()));
                        }
                    }
                    list.add(model);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                cursor.close();
            }
            return list;
        }
    }

    /** The stored fields of a model class: non-static, non-transient, of a type in TYPES. */
    public static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && TYPES.contains(f.getType())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private ContentValues values(boolean skipDefaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                if (v instanceof Date) {
                    v = ((Date) v).getTime();
                } else if (v instanceof Boolean) {
                    v = (Boolean) v ? 1 : 0;
                }
                if (v == null) {
                    if (!skipDefaults) values.putNull(f.getName());
                } else if (!skipDefaults || !(v instanceof Number && ((Number) v).doubleValue() == 0)) {
                    if (v instanceof String) values.put(f.getName(), (String) v);
                    else if (v instanceof Double || v instanceof Float) values.put(f.getName(), ((Number) v).doubleValue());
                    else values.put(f.getName(), ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) return cursor.getString(i);
        if (t == Date.class) return new Date(cursor.getLong(i));
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(i) != 0;
        if (t == int.class || t == Integer.class) return cursor.getInt(i);
        if (t == long.class || t == Long.class) return cursor.getLong(i);
        if (t == float.class || t == Float.class) return cursor.getFloat(i);
        return cursor.getDouble(i);
    }

    private static String clause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    private static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }
}

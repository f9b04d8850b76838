// Stand-in for LitePal's org.litepal.crud.DataSupport (not served): a model's table is named after
// its class and has an "id" key and a column for each of its plain fields (numbers, booleans,
// strings; static and transient fields are left out). Conditions keep LitePal's form
// ("md5 = ?", value): the values always go to SQLite as parameters.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import org.litepal.LitePal;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DataSupport {

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The row id, 0 until the object is saved or when it was not read from the database. */
    private transient long baseObjId;

    /** Inserts the object, or updates its row when it was saved or found before. */
    public synchronized boolean save() {
        ContentValues values = toValues(this, false);
        SQLiteDatabase db = LitePal.getDatabase();
        if (baseObjId > 0) {
            return db.update(table(getClass()), values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
        }
        baseObjId = db.insert(table(getClass()), null, values);
        return baseObjId > 0;
    }

    /** Writes the fields that differ from a new object's onto every row the conditions match. */
    public int updateAll(String... conditions) {
        // A field can't be set back to its default value through this call, and this stub has no
        // setToDefault, which LitePal offers for that case.
        return updateAll(getClass(), toValues(this, true), conditions);
    }

    /**
     * Only this object's own row is removed, unlike LitePal, whose delete also removes associated
     * rows that hold this object's id as a foreign key.
     */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = deleteAll(getClass(), "id = ?", String.valueOf(baseObjId));
        baseObjId = 0;
        return rows;
    }

    public static <T extends DataSupport> boolean saveAll(Collection<T> models) {
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (T model : models) {
                if (!model.save()) {
                    return false;
                }
            }
            db.setTransactionSuccessful();
            return true;
        } finally {
            db.endTransaction();
        }
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePal.getDatabase().delete(table(modelClass), clause(conditions), args(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        if (values.size() == 0) {
            return 0;
        }
        return LitePal.getDatabase().update(table(modelClass), values, clause(conditions), args(conditions));
    }

    public static ClusterQuery where(String... conditions) {
        ClusterQuery query = new ClusterQuery();
        query.conditions = conditions;
        return query;
    }

    /**
     * With no order set, the row comes back in SQLite's own order, unlike LitePal's findFirst,
     * which picks the row with the lowest id.
     */
    public static <T> T findFirst(Class<T> modelClass) {
        return new ClusterQuery().findFirst(modelClass);
    }

    public static <T extends DataSupport> SaveExecutor saveAllAsync(final Collection<T> models) {
        final SaveExecutor executor = new SaveExecutor();
        // The save starts on the single worker thread right away, whether or not listen is ever
        // called, unlike LitePal, whose executor starts the task only when listen is called.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    success = saveAll(models);
                } catch (RuntimeException e) {
                    success = false;
                }
                executor.finish(success);
            }
        });
        return executor;
    }

    public static UpdateOrDeleteExecutor updateAllAsync(final Class<?> modelClass, final ContentValues values,
                                                        final String... conditions) {
        final UpdateOrDeleteExecutor executor = new UpdateOrDeleteExecutor();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                executor.finish(updateAll(modelClass, values, conditions));
            }
        });
        return executor;
    }

    /** Calls back on the main thread once the save ran, whether listen came before or after. */
    public static class SaveExecutor {
        private SaveCallback callback;
        private Boolean result;

        public synchronized void listen(SaveCallback callback) {
            this.callback = callback;
            deliver();
        }

        synchronized void finish(boolean success) {
            result = success;
            deliver();
        }

        private void deliver() {
            if (callback == null || result == null) {
                return;
            }
            final SaveCallback target = callback;
            final boolean success = result;
            callback = null;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    target.onFinish(success);
                }
            });
        }
    }

    public static class UpdateOrDeleteExecutor {
        private UpdateOrDeleteCallback callback;
        private Integer result;

        public synchronized void listen(UpdateOrDeleteCallback callback) {
            this.callback = callback;
            deliver();
        }

        synchronized void finish(int rows) {
            result = rows;
            deliver();
        }

        private void deliver() {
            if (callback == null || result == null) {
                return;
            }
            final UpdateOrDeleteCallback target = callback;
            final int rows = result;
            callback = null;
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    target.onFinish(rows);
                }
            });
        }
    }

    /**
     * This query offers only order, find and findFirst, unlike LitePal's, which also has select,
     * limit and offset.
     */
    public static class ClusterQuery {
        private String[] conditions = new String[0];
        private String orderBy;
        private String limit;

        public ClusterQuery order(String column) {
            orderBy = column;
            return this;
        }

        public <T> List<T> find(Class<T> modelClass) {
            List<T> result = new ArrayList<>();
            Cursor cursor = LitePal.getDatabase().query(table(modelClass), null, clause(conditions),
                    args(conditions), null, null, orderBy, limit);
            try {
                List<Field> fields = fields(modelClass);
                while (cursor.moveToNext()) {
                    T model = newInstance(modelClass);
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        if (index >= 0 && !cursor.isNull(index)) {
                            field.set(model, read(cursor, index, field.getType()));
                        }
                    }
                    ((DataSupport) model).baseObjId = cursor.getLong(cursor.getColumnIndex("id"));
                    result.add(model);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } finally {
                cursor.close();
            }
            return result;
        }

        public <T> T findFirst(Class<T> modelClass) {
            limit = "1";
            List<T> list = find(modelClass);
            return list.isEmpty() ? null : list.get(0);
        }
    }

    /** The CREATE TABLE statement of a model class, used by LitePal when it creates the database. */
    public static String createTableSql(String className) {
        try {
            Class<?> modelClass = Class.forName(className);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(modelClass))
                    .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Field field : fields(modelClass)) {
                Class<?> type = field.getType();
                sql.append(", ").append(field.getName()).append(type == String.class ? " TEXT"
                        : type == float.class || type == double.class || type == Float.class
                        || type == Double.class ? " REAL" : " INTEGER");
            }
            return sql.append(')').toString();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
        }
    }

    private static String table(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    private static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    private static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null
                : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                Class<?> type = field.getType();
                // Fields that hold other models, collections or dates are skipped, so associations
                // and Date values are neither stored nor loaded, unlike LitePal, which maps
                // associations to foreign keys or join tables and stores dates.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || "id".equalsIgnoreCase(field.getName())
                        || !(type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
                        || type == Boolean.class)) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static <T> T newInstance(Class<T> modelClass) {
        try {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(modelClass + " needs a constructor without arguments", e);
        }
    }

    private static ContentValues toValues(Object model, boolean changedOnly) {
        ContentValues values = new ContentValues();
        try {
            Object fresh = changedOnly ? newInstance(model.getClass()) : null;
            for (Field field : fields(model.getClass())) {
                Object value = field.get(model);
                if (changedOnly && (value == null ? field.get(fresh) == null : value.equals(field.get(fresh)))) {
                    continue;
                }
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        return null;
    }
}

/*
 * Maps plain Java classes to SQLite tables by reflection. resolveClass scans a class once and
 * caches the result. The table name comes from @Table or the simple class name. Non-static,
 * non-final fields are collected unless @TableField excludes them, and exactly one primary field
 * is required. buildCreateStatement turns the mapping into DDL, resolveAll fills new instances
 * from cursor rows, and insert and insertAll build ContentValues that leave the primary column out
 * so SQLite assigns it.
 */
package com.mivonia.base.language.DBbinding;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBBindingUtil {
    /**
     * Cache keyed by class. An entry is stored only after a successful scan, so a class that
     * throws is scanned again, and throws again, on every call.
     */
    private static Map<Class, TableInfo> tables = new HashMap<>();

    private static TableInfo resolveClass(Class clazz) {
        TableInfo tableInfo = tables.get(clazz);
        if (tableInfo == null) {
            tableInfo = new TableInfo();
            Table table = (Table) clazz.getAnnotation(Table.class);
            if (table != null) {
                if (table.name().length() == 0) {
                    throw new RuntimeException("表名不正确:" + clazz);
                }
                tableInfo.tableName = table.name();

            } else {
                tableInfo.tableName = clazz.getSimpleName();
            }

            // getDeclaredFields returns only fields declared on this class, so inherited fields
            // are never mapped. The order reflection returns fixes the column order in the create
            // statement.
            Field[] fields = clazz.getDeclaredFields();
            for (Field field : fields) {
                TableField tableField = field.getAnnotation(TableField.class);
                if (tableField != null) {
                    if (!tableField.include()) {
                        continue;
                    }
                }
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                FieldInfo f = new FieldInfo();
                f.name = field.getName();
                f.field = field;
                // The primary field is also kept in fieldInfos, marked isPrimary, so reads fill it
                // while create and insert skip it.
                tableInfo.fieldInfos.add(f);
                if (tableField != null && tableField.primary()) {
                    f.isPrimary = true;
                    if (tableInfo.primary != null) {
                        throw new RuntimeException("不能有2个主码:" + clazz);
                    }
                    tableInfo.primary = f;
                }
            }
            if (tableInfo.primary == null) {
                throw new RuntimeException("必须有主码:" + clazz);
            }
            tables.put(clazz, tableInfo);
        }
        return tableInfo;
    }

    /**
     * Needs a public no-arg constructor, since getConstructor finds only public ones. Any failure
     * is printed and yields null, which resolveAll turns into an exception.
     */
    private static <T> T newObject(Class<T> clazz) {
        try {
            Constructor constructor = clazz.getConstructor();
            return (T) constructor.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: a class Note with primary long id, String title and int count gives create table if
     * not exists Note(id integer primary key autoincrement,title text,count integer); with columns
     * in reflection order.
     */
    public static String buildCreateStatement(Class clazz) {
        TableInfo tableInfo = resolveClass(clazz);
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ");
        sb.append(tableInfo.tableName);
        sb.append("(");
        sb.append(tableInfo.primary.name);
        sb.append(" integer primary key autoincrement,");
        for (FieldInfo fieldInfo : tableInfo.fieldInfos) {
            if (fieldInfo.isPrimary) {
                continue;
            }
            sb.append(fieldInfo.name);
            Class fieldType = fieldInfo.field.getType();
            if (fieldType == int.class || fieldType == long.class) {
                sb.append(" integer,");
            } else if (fieldType == String.class) {
                sb.append(" text,");
            } else {
                throw new RuntimeException("仅支持int,long,String");
            }
        }
        // Drops the trailing comma. With only a primary field it removes the comma after
        // autoincrement, giving Note(id integer primary key autoincrement);.
        sb.setLength(sb.length() - 1);
        sb.append(");");
        return sb.toString();
    }

    /**
     * Looks up each mapped column once per cursor so rows are filled by position. A field missing
     * from the cursor's columns gets -1 and keeps its default value.
     */
    private static int[] resolveIndexes(Cursor cursor, TableInfo tableInfo) {
        int[] indexes = new int[tableInfo.fieldInfos.size()];
        for (int i = 0; i < tableInfo.fieldInfos.size(); i++) {
            FieldInfo fieldInfo = tableInfo.fieldInfos.get(i);
            indexes[i] = cursor.getColumnIndex(fieldInfo.name);
        }
        return indexes;
    }

    private static void fillObject(Cursor cursor, Object obj, TableInfo tableInfo, int[] indexes) {
        for (int i = 0; i < tableInfo.fieldInfos.size(); i++) {
            FieldInfo fieldInfo = tableInfo.fieldInfos.get(i);
            int index = indexes[i];
            if (index > -1) {
                String str = cursor.getString(index);
                Class fieldType = fieldInfo.field.getType();
                try {
                    if (fieldType == int.class) {
                        fieldInfo.field.setInt(obj, Integer.parseInt(str));
                    } else if (fieldType == long.class) {
                        fieldInfo.field.setLong(obj, Long.parseLong(str));
                    } else if (fieldType == String.class) {
                        fieldInfo.field.set(obj, str);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads from the cursor's current position with moveToNext, so a fresh cursor yields all rows
     * and an advanced cursor skips earlier ones. The cursor is left open for the caller.
     */
    public static <T> List<T> resolveAll(Cursor cursor, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        TableInfo tableInfo = resolveClass(clazz);
        int[] indexes = resolveIndexes(cursor, tableInfo);
        while (cursor.moveToNext()) {
            T obj = newObject(clazz);
            if (obj == null) {
                throw new RuntimeException("需要一个空参构造方法:" + clazz);
            }
            fillObject(cursor, obj, tableInfo, indexes);
            list.add(obj);
        }
        return list;
    }

    /**
     * field.get boxes int and long into Integer and Long, which the instanceof checks then match.
     * The primary field is skipped so autoincrement assigns the id, and a null String field is
     * left unset.
     */
    private static ContentValues buildInsertContentValues(Object obj) {
        TableInfo tableInfo = resolveClass(obj.getClass());
        ContentValues values = new ContentValues();
        for (FieldInfo fieldInfo : tableInfo.fieldInfos) {
            try {
                if (fieldInfo.isPrimary) {
                    continue;
                }
                Object value = fieldInfo.field.get(obj);
                if (value != null) {
                    if (value instanceof Long) {
                        values.put(fieldInfo.name, (Long) value);
                    } else if (value instanceof Integer) {
                        values.put(fieldInfo.name, (Integer) value);
                    } else if (value instanceof String) {
                        values.put(fieldInfo.name, (String) value);
                    } else {
                        throw new RuntimeException("仅支持int,long,String,传入的类型是:" + value.getClass());
                    }
                }
            } catch (IllegalAccessException e) {
                throw new RuntimeException("访问对象失败", e);
            }
        }
        return values;
    }

    /**
     * Returns the row ID from SQLiteDatabase.insert, or -1 on failure; the object's primary field
     * is not updated.
     */
    public static long insert(Object obj, SQLiteDatabase database) {
        ContentValues values = buildInsertContentValues(obj);
        TableInfo tableInfo = resolveClass(obj.getClass());
        return database.insert(tableInfo.tableName, null, values);
    }

    /**
     * Inserts every element in one transaction into the table of the first element's class, so all
     * elements are expected to map to that table.
     */
    public static int insertAll(List<?> list, SQLiteDatabase database) {
        if (list.isEmpty()) {
            return 0;
        }
        int sum = 0;
        TableInfo tableInfo = resolveClass(list.get(0).getClass());
        database.beginTransaction();
        try {
            for (Object obj : list) {
                ContentValues values = buildInsertContentValues(obj);
                // A -1 insert is not counted but does not abort. For three objects where one
                // fails, sum is 2 and the other two are committed.
                if (database.insert(tableInfo.tableName, null, values) > -1) {
                    sum++;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            database.endTransaction();
        }
        return sum;
    }
}

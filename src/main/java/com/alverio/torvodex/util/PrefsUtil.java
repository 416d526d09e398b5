/*
 * Every method reaches its file through prefs, so each call opens the named file, reads or edits
 * one key, and returns. Writes go through apply, which updates the in-memory values at once and
 * saves to disk later, so a read right after a write sees the new value. Objects make their round
 * trip through saveObject and readObject, and readMap and readList add the empty fallbacks on top
 * of readObject. The class itself holds no state beyond its constants.
 */
package com.alverio.torvodex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 偏好设置: values kept in the app's SharedPreferences. Each call names the key and the
 * preferences file; the two-argument forms use the default file "star_prefsname". Maps, lists and
 * other objects are stored Java-serialized and Base64-encoded under their key; a map or list that
 * was never stored reads as an empty one. The several names of one operation are the names the
 * screens call it by.
 */
public class PrefsUtil {

    /**
     * File used by the forms without a name argument: putList, getList, saveStringList,
     * getStringList and the WeChat open id pair.
     */
    public static final String DEFAULT_NAME = "star_prefsname";
    private static final String WX_OPEN_ID = "wx_open_id";

    /**
     * Private mode keeps the file to this app. The platform hands out one shared instance per file
     * name, so fetching it on each call costs no reload and every caller sees the same values.
     */
    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // ---- strings
    public static void putString(Context context, String key, String value, String name) {
        prefs(context, name).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue, String name) {
        return prefs(context, name).getString(key, defValue);
    }

    public static String getString(Context context, String key, String name) {
        // A key that was never written reads as the empty string, not null.
        return getString(context, key, "", name);
    }

    public static void saveString(Context context, String key, String value, String name) {
        putString(context, key, value, name);
    }

    public static void setPrefString(Context context, String key, String value, String name) {
        putString(context, key, value, name);
    }

    public static String getPrefString(Context context, String key, String name) {
        return getString(context, key, name);
    }

    public static String readString(Context context, String key, String name) {
        return getString(context, key, name);
    }

    public static String getValue(Context context, String key, String name) {
        return getString(context, key, name);
    }

    public static String getPrefsValue(Context context, String key, String name) {
        return getString(context, key, name);
    }

    public static String getPrefsValue(Context context, String key, String defValue, String name) {
        return getString(context, key, defValue, name);
    }

    public static String getStringWithDefault(Context context, String key, String defValue, String name) {
        return getString(context, key, defValue, name);
    }

    /**
     * Overloaded with the int form below, and the type of defValue picks between them: get(ctx, k,
     * "x", n) reads a string, while get(ctx, k, 0, n) reads an int.
     */
    public static String get(Context context, String key, String defValue, String name) {
        return getString(context, key, defValue, name);
    }

    // ---- numbers and flags
    public static void putInt(Context context, String key, int value, String name) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    /**
     * Reading a key that was written under another type throws ClassCastException from the
     * platform, for example a string read as an int.
     */
    public static int getInt(Context context, String key, int defValue, String name) {
        return prefs(context, name).getInt(key, defValue);
    }

    public static int getInt(Context context, String key, String name) {
        return getInt(context, key, 0, name);
    }

    public static int get(Context context, String key, int defValue, String name) {
        return getInt(context, key, defValue, name);
    }

    public static void putLong(Context context, String key, long value, String name) {
        prefs(context, name).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue, String name) {
        return prefs(context, name).getLong(key, defValue);
    }

    public static long getLong(Context context, String key, String name) {
        return getLong(context, key, 0L, name);
    }

    public static void putBoolean(Context context, String key, boolean value, String name) {
        prefs(context, name).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue, String name) {
        return prefs(context, name).getBoolean(key, defValue);
    }

    public static void saveBoolean(Context context, String key, boolean value, String name) {
        putBoolean(context, key, value, name);
    }

    public static boolean getBooleanPref(Context context, String key, boolean defValue, String name) {
        return getBoolean(context, key, defValue, name);
    }

    /** Stores a String, Integer, Long or Boolean under its own type; anything else as its text. */
    public static void put(Context context, String key, Object value, String name) {
        // One editor commits one value. The instanceof chain tests the boxed types in turn, so a
        // Float or Double falls to the text branch: 1.5 is stored as "1.5" and must be read back
        // with getString.
        SharedPreferences.Editor editor = prefs(context, name).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value writes a null string, which the editor treats as removing the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    // ---- objects, maps and lists
    public static void saveObject(Context context, String key, Object value, String name) {
        // Stays null for a null value, so the key is removed below and later map or list reads
        // fall back to empty ones.
        String text = null;
        if (value != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                // This throws when the value isn't Serializable or holds a field that isn't. The
                // catch then returns before writing, so any earlier stored value stays in place.
                out.writeObject((Serializable) value);
                out.close();
                // NO_WRAP gives a single line with no line breaks, and readObject decodes with the
                // same flag.
                text = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        prefs(context, name).edit().putString(key, text).apply();
    }

    /** The stored object, or null when none is stored or it can't be read back. */
    @SuppressWarnings("unchecked")
    public static <T> T readObject(Context context, String key, String name) {
        // The null default tells an absent key apart from a stored one.
        String text = prefs(context, name).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            // Text that isn't valid Base64 or a serialized object throws, and so does a stored
            // class that no longer matches. The exception lands in the catch, which turns it into
            // null.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                // The cast is unchecked, so a wrong T shows up as a ClassCastException where the
                // caller assigns the result, not here.
                return (T) in.readObject();
            } finally {
                // Closes the stream whether or not readObject succeeded, before any exception
                // reaches the outer catch.
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T readMap(Context context, String key, String name) {
        Object map = readObject(context, key, name);
        // An absent or unreadable value becomes a new empty HashMap, so callers can use the result
        // without a null check. A stored value of any other type is returned as it is.
        return (T) (map == null ? new HashMap<String, String>() : map);
    }

    @SuppressWarnings("unchecked")
    private static <T> T readList(Context context, String key, String name) {
        Object list = readObject(context, key, name);
        // Same fallback as readMap, with an empty ArrayList.
        return (T) (list == null ? new ArrayList<String>() : list);
    }

    public static void putMap(Context context, String key, Object map, String name) {
        saveObject(context, key, map, name);
    }

    public static void saveMap(Context context, String key, Object map, String name) {
        saveObject(context, key, map, name);
    }

    public static void putPrefsMap(Context context, String key, Object map, String name) {
        saveObject(context, key, map, name);
    }

    public static void saveStringMap(Context context, String key, Object map, String name) {
        saveObject(context, key, map, name);
    }

    public static <T> T getPrefsMap(Context context, String key, String name) {
        return readMap(context, key, name);
    }

    public static <T> T getStringMap(Context context, String key, String name) {
        return readMap(context, key, name);
    }

    public static <T> T loadMap(Context context, String key, String name) {
        return readMap(context, key, name);
    }

    public static <T> T getConfigMap(Context context, String key, String name) {
        return readMap(context, key, name);
    }

    public static <T> T getAll(Context context, String key, String name) {
        return readMap(context, key, name);
    }

    /**
     * Goes through readMap, so an absent key gives an empty HashMap rather than the null that
     * readObject returns.
     */
    public static <T> T getObject(Context context, String key, String name) {
        return readMap(context, key, name);
    }

    public static <T> T getPrefsObject(Context context, String key, String name) {
        return readMap(context, key, name);
    }

    public static void putList(Context context, String key, Object list, String name) {
        saveObject(context, key, list, name);
    }

    /**
     * Same as the four-argument form with DEFAULT_NAME, so it shares its data with
     * getList(context, key).
     */
    public static void putList(Context context, String key, Object list) {
        saveObject(context, key, list, DEFAULT_NAME);
    }

    public static void putListMap(Context context, String key, Object list, String name) {
        saveObject(context, key, list, name);
    }

    public static void saveListMapData(Context context, String key, Object list, String name) {
        saveObject(context, key, list, name);
    }

    public static void saveStringList(Context context, String key, Object list) {
        saveObject(context, key, list, DEFAULT_NAME);
    }

    public static <T> T getList(Context context, String key, String name) {
        return readList(context, key, name);
    }

    public static <T> T getList(Context context, String key) {
        return readList(context, key, DEFAULT_NAME);
    }

    public static <T> T getListMap(Context context, String key, String name) {
        return readList(context, key, name);
    }

    public static <T> T getListMapData(Context context, String key, String name) {
        return readList(context, key, name);
    }

    public static <T> T getStringList(Context context, String key) {
        return readList(context, key, DEFAULT_NAME);
    }

    // ---- the WeChat open id of the last WeChat login
    public static void saveOpenId(Context context, String openId) {
        // Stored as a plain string under WX_OPEN_ID in the default file; getWxOpenId returns ""
        // until this is called.
        putString(context, WX_OPEN_ID, openId, DEFAULT_NAME);
    }

    public static String getWxOpenId(Context context) {
        return getString(context, WX_OPEN_ID, DEFAULT_NAME);
    }

    /**
     * Called after the WeChat account got its mobile number bound. Values are read from the
     * preferences on every call, so there is no copy here to reload.
     */
    public static void refresh(Context context) {
    }
}

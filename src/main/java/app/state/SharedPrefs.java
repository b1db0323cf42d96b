/*
 * Wraps one private SharedPreferences file, giving typed reads with fixed defaults and a single
 * put that writes synchronously.
 */
package app.state;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtavo.planet.application.PlanetApp;

/**
 * 保存数据
 */
public class SharedPrefs {

    public SharedPreferences prefs;

    public SharedPreferences.Editor editor;

    public SharedPrefs(Context context) {
        // The file name comes from PlanetApp's package name, not from the passed context, so every
        // instance opens the same file.
        prefs = context.getSharedPreferences(PlanetApp.getInstance().getPackageName(),
                Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * A null defaultValue is unboxed to boolean and throws NullPointerException.
     */
    public Boolean getBoolean(String key, Boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public Long getLong(String key) {
        return prefs.getLong(key, -1);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    /**
     * Values of any other type, or null, are not stored, yet commit still runs. Commit writes
     * synchronously, and its success result is dropped.
     */
    public void put(String key, Object object) {
        // 判断对象类型
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }

        // 提交
        editor.commit();
    }
}

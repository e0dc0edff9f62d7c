/*
 * Keeps string key-value save data in one Gdx Preferences store named after the app. init must run
 * before any load or save, because every method uses the static prefs that init assigns.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.taltavik.log.Logger;

/**
 * 数据存档
 */
public class GameStorage {

    public static Preferences prefs;

    public static void init() {
        //获取全局应用实例
        Platform platform = GameApplication.instance.platform;

        // 空格替换为 "_"
        String sName = platform.getAppName().replace(" ", "_");

        // Spaces are replaced, so an app named "My Game" uses the store
        // "com.taltavik.My_Game".
        prefs = Gdx.app.getPreferences("com.taltavik." + sName);
        Profile.save();
    }


    //取值
    public static String load(String varName, String _default) {
        String val = prefs.getString(varName, _default);
        Logger.log("STROAGE DATA READ: " + "key: " + varName + " value: " + val);
        return val;
    }

    //存值
    public static void save(String varName, String var) {
        Logger.log("STROAGE DATA SAVE: " + "key: " + varName + " value: " + var);
        // A null value deletes the key instead of storing it, and flush then writes the change out
        // at once.
        if (var == null) {
            prefs.remove(varName);
        } else {
            prefs.putString(varName, var);
        }
        prefs.flush();
    }

    //存值但不立即写入
    public static void saveNoFlush(String key, String value, String method) {
        Logger.log("SAVEDATA: " + "key: " + key + " value: " + value);
        // Changes stay in memory until flush is called, and a null value removes the key as in
        // save.
        if (value == null) {
            prefs.remove(key);
        } else {
            prefs.putString(key, value);
        }
    }

    public static void flush() {
        prefs.flush();
    }

}

package com.tordevio.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordevio.sdk.auth.Authentication;
import com.google.gson.Gson;

/**
 * The app's own stored settings: the signed-in identity (kept as JSON, so it survives restarts)
 * and a few plain strings such as the last web page shown.
 */
public class Prefs {
    protected static final String PREFERENCES = "com.tordevio.app.prefs";
    protected static final String KEY_IDENTITY = "identity";

    protected static Gson sGson = new Gson();

    protected static SharedPreferences get(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean hasIdentity(Context context) {
        return get(context).contains(KEY_IDENTITY);
    }

    /**
     * Null when no identity is stored.
     */
    public static Authentication getIdentity(Context context) {
        String json = get(context).getString(KEY_IDENTITY, null);
        return json == null ? null : sGson.fromJson(json, Authentication.class);
    }

    /**
     * A null identity removes the stored one.
     */
    public static void putIdentity(Context context, Authentication auth) {
        if (auth == null) {
            remove(context, KEY_IDENTITY);
        } else {
            putString(context, KEY_IDENTITY, sGson.toJson(auth));
        }
    }

    public static void putString(Context context, String key, String value) {
        get(context).edit().putString(key, value).commit();
    }

    public static void remove(Context context, String key) {
        get(context).edit().remove(key).commit();
    }

    public static void clear(Context context) {
        get(context).edit().clear().commit();
    }
}

/*
 * Wraps the app's private "settings" preferences. getInstance builds a new wrapper on every call,
 * on the application context, so no activity is held. Only the login type is written here, and
 * apply saves it in the background without waiting.
 */
package jp.gartador.awajiyamamoto.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps between starts, in SharedPreferences.
 */
public class SettingsStore {
    public static final String PREFERENCES_NAME = "settings";
    public static final String KEY_LOGIN_TYPE = "login_type";

    private final SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static SettingsStore getInstance(Context context) {
        return new SettingsStore(context.getApplicationContext());
    }

    public void setLoginType(int loginType) {
        preferences.edit().putInt(KEY_LOGIN_TYPE, loginType).apply();
    }
}

/*
 * Reads six page URLs from string resources when constructed. The fields are public and not final,
 * so any caller can change them later. RootActivityImpl builds one in onCreate and keeps it in a
 * static field.
 */
package jp.gartador.awajiyamamoto.settings;

import android.content.res.Resources;

import jp.gartador.awajiyamamoto.R;

/**
 * The web pages that the point screens open, from res/values/settings.xml.
 */
public class UrlSettings {
    public String forgotPasswordUrl;
    public String useUrl;
    public String aboutUrl;
    public String ownerUrl;
    public String lscUrl;
    public String mainteUrl;

    public UrlSettings(Resources resources) {
        forgotPasswordUrl = resources.getString(R.string.url_forgot_password);
        useUrl = resources.getString(R.string.url_use);
        aboutUrl = resources.getString(R.string.url_about);
        ownerUrl = resources.getString(R.string.url_owner);
        lscUrl = resources.getString(R.string.url_lsc);
        mainteUrl = resources.getString(R.string.url_mainte);
    }
}

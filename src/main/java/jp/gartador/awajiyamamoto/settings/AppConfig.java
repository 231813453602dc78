/*
 * Reads the API base URL and the barcode prefix from string resources once, at construction. Only
 * the URL can be changed afterwards, which lets a test send requests to a local server.
 */
package jp.gartador.awajiyamamoto.settings;

import android.content.res.Resources;

import jp.gartador.awajiyamamoto.R;

/**
 * The app's settings from res/values/settings.xml.
 */
public class AppConfig {
    private String apiUrl;
    private String barcodePrefix;

    public AppConfig(Resources resources) {
        apiUrl = resources.getString(R.string.api_url);
        barcodePrefix = resources.getString(R.string.barcode_prefix);
    }

    /** The Cart Plus API's base URL. */
    public String getApiUrl() {
        return apiUrl;
    }

    public void setApiUrl(String apiUrl) {
        this.apiUrl = apiUrl;
    }

    /** Put before the member code in the member barcode. */
    public String getBarcodePrefix() {
        return barcodePrefix;
    }
}

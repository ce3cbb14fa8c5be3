/*
 * Loads the assets file pritatix.properties once, as UTF-8, and serves its keys from the cached
 * Properties.
 */
package com.pritatix.sdk.util;

import com.pritatix.sdk.PritatixApplication;

import java.io.InputStream;
import java.util.Properties;

/**
 * The channel properties file shipped in the assets.
 */
public class PropertiesUtil {
    public static final String GAME = "GAME";
    public static final String CHANNEL_TYPE = "CHANNEL_TYPE";
    static final String FILE_NAME = "pritatix.properties";

    private static Properties sProperties;

    /** Null when the key is absent. */
    public static String getPropertiesValue(String key) {
        return load().getProperty(key);
    }

    static synchronized Properties load() {
        if (sProperties == null) {
            Properties p = new Properties();
            try (InputStream in = PritatixApplication.getAppContext().getAssets().open(FILE_NAME)) {
                // A UTF-8 reader lets values hold non-Latin text, which Properties.load on a raw
                // stream would read as ISO-8859-1.
                p.load(new java.io.InputStreamReader(in, "UTF-8"));
                sProperties = p;
            } catch (Exception e) {
                BaseUtil.logErrorMsg(ConstantUtil.TAG, "cannot read " + FILE_NAME, e);
                // The cache is set only after a full load. A failure returns an empty Properties,
                // and the next call tries again.
                return p;
            }
        }
        return sProperties;
    }
}

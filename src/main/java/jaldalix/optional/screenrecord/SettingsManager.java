/*
 * Keeps one shared settings object, filled first from JSON cached in shared preferences and then
 * from a network request. initialize registers a listener that sets the logger's forced-enable
 * flag from isOpenAllDebugLog, then starts a request. A successful response is cached back to
 * preferences, parsed and announced to every listener; a failure only clears the pending request.
 * The request field also acts as the in-flight guard, so at most one request runs at a time.
 */
package jaldalix.optional.screenrecord;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding SettingsHolder: starts from the JSON saved in shared preferences, then refreshes
 * it through SettingRequester.
 */
public class SettingsManager {
    private final String TAG = "SettingsManager";

    private static final String SP_NAME = "grecorder_settings";
    private static final String KEY_SETTINGS = "settings";

    private static SettingsManager instance;
    private SettingRequester request;
    private SharedPreferences preferences;

    private SettingsHolder settingsData;

    private List<SettingsListener> listeners = new CopyOnWriteArrayList<>();

    public static SettingsManager getInstance() {
        // Created on first use. The constructor reads preferences through GRecorderSdk's app
        // context, so that context must exist before this runs.
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager();
                }
            }
        }
        return instance;
    }

    public static void initialize() {
        SettingsManager settingsManager = SettingsManager.getInstance();
        // Each call to initialize adds another listener. The constructor has already parsed cached
        // settings while no listeners were registered, so the flag is first set when a request
        // succeeds.
        settingsManager.addListener(new SettingsListener() {
            @Override
            public void onSettingsUpdated() {
                ByteRecLogger.setForceEnabled(SettingsManager.getInstance().getSettings().isOpenAllDebugLog());
            }
        });
        settingsManager.refreshSettings();
    }

    private SettingsManager() {
        settingsData = new SettingsHolder();
        preferences = GRecorderSdk.getAppContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        loadLocalSettings();
    }
    /**
     * 刷新设置
     */
    private void refreshSettings() {
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "refreshSettings");
        }
        // A request is still pending. Both callbacks clear it, after which a new refresh can
        // start.
        if (request != null) {
            return;
        }
        request = new SettingRequester(requestCallback);
        request.start();
    }

    public SettingsHolder getSettings() {
        return settingsData;
    }

    private void addListener(SettingsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SettingsListener listener) {
        listeners.remove(listener);
    }

    private void loadLocalSettings() {
        if (preferences == null) return;
        String localConfigStr = preferences.getString(KEY_SETTINGS, "");
        // A missing key yields the empty default and is skipped. Unparseable JSON is ignored,
        // leaving the current SettingsHolder values in place.
        if (!TextUtils.isEmpty(localConfigStr)) {
            try {
                JSONObject jsonObject = new JSONObject(localConfigStr);
                settingsData.resolveSettings(jsonObject);
                notifyListeners();
            } catch (JSONException ignored) {
            }
        }
    }

    private SettingRequester.SettingCallback requestCallback = new SettingRequester.SettingCallback() {
        @Override
        public void onSuccess(JSONObject body) {
            if (ByteRecLogger.enable()) {
                ByteRecLogger.debug(TAG, "RequestCallback onSuccess:" + body.toString());
            }
            request = null;
            // apply writes asynchronously. Saving the raw body lets the next launch start from
            // this response.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_SETTINGS, body.toString());
            editor.apply();

            settingsData.resolveSettings(body);
            notifyListeners();
        }

        @Override
        public void onFailure(int code, String msg, Exception e) {
            if (ByteRecLogger.enable()) {
                ByteRecLogger.debug(TAG, "RequestCallback onFailed:" + e.getMessage());
            }
            request = null;
        }
    };

    public interface SettingsListener {
        /**
         * 设置更新回调
         */
        void onSettingsUpdated();
    }

    private void notifyListeners() {
        // The copy-on-write list lets a listener remove itself during this loop without breaking
        // iteration.
        for (SettingsListener listener : listeners) {
            listener.onSettingsUpdated();
        }
    }
}

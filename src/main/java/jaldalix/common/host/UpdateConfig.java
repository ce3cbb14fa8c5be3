/*
 * The fields take their values by Gson name from the settings called update_config. hintText
 * starts as an empty string, while updatePlugins has no default.
 */
package jaldalix.common.host;

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The remote "update_config" settings: the update notice's hints ("title,hint one,hint two") and
 * the plugin versions it watches.
 */
public class UpdateConfig {
    public static final String SETTINGS_NAME = "update_config";

    @SerializedName("hint_text")
    public String hintText = "";
    @SerializedName("update_plugins")
    public ArrayList<UpdatePluginInfo> updatePlugins;

    /**
     * @return the config, or null when the settings hold none
     */
    public static UpdateConfig getInstance() {
        return SettingsJsonParser.parse(UpdateConfig.class, SETTINGS_NAME);
    }
}

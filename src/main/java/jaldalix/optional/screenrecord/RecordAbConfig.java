/*
 * Holds two A/B style choices read from the settings entry named by SETTINGS_NAME, where the
 * constants 0 and 1 name the default and alternative styles. The serialized names map the JSON
 * keys page_style and edit_icon_style onto the fields.
 */
package jaldalix.optional.screenrecord;

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;
import com.google.gson.annotations.SerializedName;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

/**
 * 录屏功能用到的AB配置
 */
public class RecordAbConfig {

    public static final String SETTINGS_NAME = "screen_record_ab_config";

    public static ChangeQuickRedirect changeQuickRedirect;

    public static final int PAGE_STYLE_DEFAULT = 0;
    public static final int PAGE_STYLE_ALT = 1;

    public static final int EDIT_ICON_STYLE_DEFAULT = 0;
    public static final int EDIT_ICON_STYLE_ALT = 1;


    @SerializedName("page_style")
    public int pageStyle = PAGE_STYLE_DEFAULT;

    @SerializedName("edit_icon_style")
    public int editIconStyle = EDIT_ICON_STYLE_DEFAULT;

    public static RecordAbConfig load(){
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
                "0eaa690259a4feec65e547fcf43e238f");
        if (result != null) {
            return (RecordAbConfig) result.result;
        }

        // When parsing yields null, a new instance is returned with both styles at their defaults,
        // so callers still get usable values.
        RecordAbConfig abConfig = SettingsJsonParser.parse(RecordAbConfig.class, SETTINGS_NAME);
        if(abConfig == null){
            abConfig = new RecordAbConfig();
        }
        return abConfig;
    }
}

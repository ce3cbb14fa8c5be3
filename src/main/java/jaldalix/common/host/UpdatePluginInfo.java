/*
 * Two Gson-named fields that UpdateConfig lists: the plugin's package name and the version code to
 * look for.
 */
package jaldalix.common.host;

import com.google.gson.annotations.SerializedName;

/**
 * A plugin version that must load, or else the update notice shows.
 */
public class UpdatePluginInfo {
    @SerializedName("package_name")
    public String packageName;
    @SerializedName("version_code")
    public int versionCode;
}

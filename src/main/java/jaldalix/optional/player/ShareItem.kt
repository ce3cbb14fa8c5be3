/*
 * Holds one share target's icon, label and share type. The SerializedName keys give the Gson names
 * for JSON.
 */
package jaldalix.optional.player

import android.graphics.drawable.Drawable
import com.bytedance.ttgame.tob.optional.share.api.TTShareItemType
import com.google.gson.annotations.SerializedName

data class ShareItem(
    @SerializedName("share_icon")
    val shareIcon: Drawable?,
    @SerializedName("share_name")
    val shareName: String,
    @SerializedName("share_item_type")
    val shareItemType: TTShareItemType,
)

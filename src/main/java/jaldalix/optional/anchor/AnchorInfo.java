/*
 * Plain data holder for one anchor's client, game, entrance, icon and type values, with public
 * fields and getters for four of them.
 */
package jaldalix.optional.anchor;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class AnchorInfo {

    public static ChangeQuickRedirect changeQuickRedirect;
    public String mClientId = "";

    public String mGameId = "";
    public String mGameName = "";
    /**
     * Defaults stay in place unless a caller assigns the public field: 2 here, 10 for mAnchorType,
     * and empty strings for the text fields.
     */
    public int mEntranceId = 2;
    public String mGameExtra = "";

    public String mIconUrl = "";

    public int mAnchorType = 10;

    public int getAnchorType() {
        return mAnchorType;
    }

    public int getEntranceId() {
        return mEntranceId;
    }

    public String getGameId() {
        return mGameId;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * Prints the client, game and entrance fields only; mIconUrl and mAnchorType are left out. If a
     * hot patch handles this method, its result replaces this text.
     */
    @Override
    public String toString() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false,
                "79787d60919d4571cc77684ffe97ea45");
        if (result != null) {
            return (String) result.result;
        }
        return "AnchorInfo{" +
                "mClientId='" + mClientId + '\'' +
                ", mGameId='" + mGameId + '\'' +
                ", mGameName='" + mGameName + '\'' +
                ", mEntranceId=" + mEntranceId +
                ", mGameExtra='" + mGameExtra + '\'' +
                '}';
    }
}

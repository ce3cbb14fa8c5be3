/*
 * Implements ICoreDataService by first offering every call to PatchProxy.proxy with the shared
 * changeQuickRedirect, then forwarding it to one of four sources. The CommonCoreData singleton
 * serves context, config, versions, session and user id, game activity, logging and event
 * parameters. The FunctionManager singleton serves the feature switches, ApkChannelUtils serves
 * channel, attribution and ticket id, and SdkLogHandler serves the debug flag. A non-null proxy
 * answer ends each method early, and for getters its result is cast to the declared return type.
 * The class keeps no state apart from the static redirect field, so all values read or written
 * here live in those delegates.
 */
package com.bytedance.ttgame.tob.common.host.base.impl.core

import android.app.Activity
import android.content.Context
import android.util.Pair
import com.bytedance.ttgame.tob.common.host.base.api.core.CommonConfig
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.impl.applog.ApkChannelUtils
import com.bytedance.ttgame.tob.common.host.base.impl.settings.FunctionManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import jaldalix.common.host.SdkLogHandler
import org.json.JSONObject

class CoreDataService : ICoreDataService {
    companion object {
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun getAppContext(): Context {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "5cbaf503dd8577a637bb7965a9c3a90f")
        if (patch != null) {
            // The replacement result must be a Context, since a null or any other type makes this
            // cast throw.
            return patch.result as Context
        }
        return CommonCoreData.getInstance().getAppContext()
    }

    override fun getConfig(): CommonConfig {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "fc9570c320f803cce7453cdff2d9dfba")
        if (patch != null) {
            return patch.result as CommonConfig
        }
        return CommonCoreData.getInstance().getConfig()
    }

    override fun isPluginSdk(): Boolean {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "227f0c4f2f3a05f4912d1cead08bda86")
        if (patch != null) {
            return patch.result as Boolean
        }
        return CommonCoreData.getInstance().isPluginSdk()
    }

    override fun getHostVersion(): Pair<String, Int> {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "6630c34ec07d972ecf397edcdeaa09ae")
        if (patch != null) {
            // Only the Pair class is checked at run time. Its String and Int type arguments are
            // erased, so a wrongly typed Pair would fail later, where its fields are read.
            return patch.result as Pair<String, Int>
        }
        return CommonCoreData.getInstance().getHostVersion()
    }

    override fun getPluginVersion(): Pair<String, Int> {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "bb3ff2ebd4038702a1454144d0174009")
        if (patch != null) {
            return patch.result as Pair<String, Int>
        }
        return CommonCoreData.getInstance().getPluginVersion()
    }

    override fun getAllPluginVersion(): Map<String, Int> {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "fb887fa72201454b851f7973f47586bc")
        if (patch != null) {
            // The Map cast is likewise unchecked on its key and value types.
            return patch.result as Map<String, Int>
        }
        return CommonCoreData.getInstance().getAllPluginVersion()
    }

    override fun getAllOptionalVersion(): Map<String, Pair<String, Int>> {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "ecba8fbb5bef086489faa64bd4253dd6")
        if (patch != null) {
            return patch.result as Map<String, Pair<String, Int>>
        }
        return CommonCoreData.getInstance().getAllOptionalVersion()
    }

    override fun getSessionValue(): String? {
        // Nullable getters cast to String?, so a replacement may return null here, unlike in the
        // String getters.
        val patch = PatchProxy.proxy(arrayOfNulls<Any?>(0), this, changeQuickRedirect, false, "90b3cfc4437c8ecb70cbd7e39339e849")
        if (patch != null) {
            return patch.result as String?
        }
        return CommonCoreData.getInstance().getSessionValue()
    }

    override fun getUserId(): String? {
        val patch = PatchProxy.proxy(arrayOfNulls<Any?>(0), this, changeQuickRedirect, false, "50397bfd46c955505a19c9ce3aab5003")
        if (patch != null) {
            return patch.result as String?
        }
        return CommonCoreData.getInstance().getUserId()
    }

    override fun setUserId(userId: String?) {
        val patch = PatchProxy.proxy(arrayOf(userId), this, changeQuickRedirect, false, "3e9afc6e7ffa38c0111c11633d89fe4a")
        // This follows the same early-return rule as the other setters, written on one line.
        // userId may be null and is passed on as is.
        if (patch != null) return
        CommonCoreData.getInstance().setUserId(userId)
    }

    /**
     * The Activity? return type allows a null activity from either the delegate or a replacement.
     */
    override fun getGameActivity(): Activity? {
        val patch = PatchProxy.proxy(arrayOfNulls<Any?>(0), this, changeQuickRedirect, false, "8ec71058e40517e989e2a43934e1fcac")
        if (patch != null) {
            return patch.result as Activity?
        }
        return CommonCoreData.getInstance().getGameActivity()
    }

    override fun getShareSwitch(): Boolean {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "489bad787e0a41acc0bfbd1a31ac160f")
        if (patch != null) {
            return patch.result as Boolean
        }
        // The four switch getters read FunctionManager rather than CommonCoreData, so their values
        // follow whatever state that singleton holds.
        return FunctionManager.getInstance().getShareSwitch()
    }

    override fun getAwemeAuthSwitch(): Boolean {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "daab8af3d93c310e1a00bc38f5485f28")
        if (patch != null) {
            return patch.result as Boolean
        }
        return FunctionManager.getInstance().getAwemeAuthSwitch()
    }

    override fun getScreenSwitch(): Boolean {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "ecd55359e769505aede2c4e589180b2f")
        if (patch != null) {
            return patch.result as Boolean
        }
        return FunctionManager.getInstance().getScreenSwitch()
    }

    override fun getVideoEditSwitch(): Boolean {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "cf1c127c1a837c7e28fcd88aa981362b")
        if (patch != null) {
            return patch.result as Boolean
        }
        return FunctionManager.getInstance().getVideoEditSwitch()
    }

    override fun sendLog(addPrefix: Boolean, event: String?, eventParams: JSONObject?) {
        // The Boolean is converted to a Byte and placed first, before event and eventParams, so
        // addPrefix true gives 1 and false gives 0.
        val patch = PatchProxy.proxy(arrayOf((if (addPrefix) 1 else 0).toByte(), event, eventParams), this, changeQuickRedirect, false, "93dfefece7367f388938991fb172e95c")
        if (patch != null) {
            return
        }
        CommonCoreData.getInstance().sendLog(addPrefix, event, eventParams)
    }

    override fun sendLog(event: String?, eventParams: JSONObject?) {
        val patch = PatchProxy.proxy(arrayOf(event, eventParams), this, changeQuickRedirect, false, "5120d5cd514d6311ccaa72697e195728")
        if (patch != null) {
            return
        }
        // This overload calls CommonCoreData's two-argument sendLog directly, not the
        // three-argument method above. A replacement installed for one overload therefore does not
        // affect the other.
        CommonCoreData.getInstance().sendLog(event, eventParams)
    }

    override fun addEventExternalParams(externalParams: HashMap<String, Any>?) {
        val patch = PatchProxy.proxy(arrayOf(externalParams), this, changeQuickRedirect, false, "baf8c1411c3c03c4f5d596aaf8737c20")
        if (patch != null) {
            return
        }
        // This is the bulk form, while the single key/value form below goes to
        // addEventExternalParam on the same singleton. Both take nullable arguments and pass them
        // on unchanged.
        CommonCoreData.getInstance().addEventExternalParams(externalParams)
    }

    override fun addEventExternalParam(key: String?, value: Any?) {
        val patch = PatchProxy.proxy(arrayOf(key, value), this, changeQuickRedirect, false, "7fef3440883fd7247c23d5a323bace99")
        if (patch != null) {
            return
        }
        CommonCoreData.getInstance().addEventExternalParam(key, value)
    }

    override fun getPackageChannel(): String {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "e7ef93b26c2cd45e3f941d2fe8b7bf80")
        if (patch != null) {
            return patch.result as String
        }
        // Channel, attribution and ticket id come from ApkChannelUtils, not from CommonCoreData.
        return ApkChannelUtils.getChannel()
    }

    override fun getApkAttribution(): String? {
        val patch = PatchProxy.proxy(arrayOfNulls<Any?>(0), this, changeQuickRedirect, false, "29bcf733bb3ac2d3ea67c052268b46be")
        if (patch != null) {
            return patch.result as String?
        }
        // Attribution is the nullable result of getExtra, so the interface method name and the
        // delegate name differ.
        return ApkChannelUtils.getExtra()
    }

    override fun getTicketId(): String {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "f215c64ef643478aaeed9e144b02154a")
        if (patch != null) {
            return patch.result as String
        }
        return ApkChannelUtils.getTicketId()
    }

    override fun isDebugMode(): Boolean {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "75ca1374acce08a1f16f36303fb47c50")
        if (patch != null) {
            // Boolean results are unboxed, so a null replacement result throws here.
            return patch.result as Boolean
        }
        // This goes through this class's getAppContext(), so a replacement for getAppContext also
        // changes the context SdkLogHandler receives.
        return SdkLogHandler.isDebugEnabled(getAppContext())
    }

    override fun addDebugInfo(key: String, value: String) {
        val patch = PatchProxy.proxy(arrayOf(key, value), this, changeQuickRedirect, false, "2d3d6764a21ef27dae0fec39fe033c13")
        if (patch != null) {
            return
        }
        // This forwards to addDebugInfoParam on CommonCoreData, and key and value are non-null on
        // this path.
        CommonCoreData.getInstance().addDebugInfoParam(key, value)
    }

    override fun getSettingsResponse(): String? {
        val patch = PatchProxy.proxy(arrayOfNulls<Any>(0), this, changeQuickRedirect, false, "3103240cfb2e6ce269a688a55997d191")
        if (patch != null) {
            return patch.result as String?
        }
        // The result may be null, whether it comes from the delegate or from a replacement.
        return CommonCoreData.getInstance().getSettingsResponse()
    }
}

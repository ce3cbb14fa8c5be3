/*
 * Covers the STSDKHelper entry points for payment, reports, getters, ads, permissions and web
 * pages. Payment results are read from the log, not from Unity messages: awaitPayLog polls for the
 * "payCallBack：" line under the LanriRen tag while draining the looper. BillingStandIn decides
 * whether a payment counts as paid, and the @After hook resets it to unpaid so one test's setting
 * never reaches the next. Pay needs a logged-in account, which login() provides with a fresh name.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.lanriren.stsdkhelper.STSDKHelper;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.BillingStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChannelPayPlugTest extends ChannelTestBase {
    /**
     * The one order every pay test sends. Its money 6 is what a paid answer must report back as
     * the string "6".
     */
    private static final String ORDER = "{\"userId\":\"1\",\"money\":6,\"orderId\":\"o1\",\"zoneId\":\"1\","
            + "\"notifyUri\":\"http://127.0.0.1/notify\",\"productId\":\"p1\",\"roleId\":\"r1\",\"roleName\":\"n\"}";

    @After
    public void unpaid() {
        BillingStandIn.setPaid(false);
    }

    /** The payload of the first payCallBack log line, waiting up to 10 s for it. */
    private static JSONObject awaitPayLog() throws Exception {
        // Polls for up to 10 s and drains the main looper on each pass so posted callbacks run.
        // The prefix uses a full-width colon that must match exactly, and the text after it is
        // parsed as JSON.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LanriRen")) {
                if (item.msg.startsWith("payCallBack：")) {
                    return new JSONObject(item.msg.substring("payCallBack：".length()));
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no payCallBack");
    }

    /**
     * The "p" plus nanoTime name keeps each test's payer a new account, and awaiting the callback
     * makes sure Pay runs only after the login finished.
     */
    private void login() throws Exception {
        loginWithPassword("p" + System.nanoTime(), "pw");
        awaitUnity("OnPlatformLoginCbk");
    }

    @Test
    public void payBeforeLoginToastsOnly() throws Exception {
        // Before any login, Pay only shows a toast. After 200 ms and a drain, no payCallBack line
        // may appear in the log.
        STSDKHelper.Pay("", ORDER);
        idle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LanriRen")) {
            assertTrue(!item.msg.startsWith("payCallBack"));
        }
    }

    @Test
    public void payIsAnsweredUnpaidByBilling() throws Exception {
        login();
        STSDKHelper.Pay("", ORDER);
        JSONObject p = awaitPayLog();
        // Status "2" marks a failure, and a resultMsg starting with "unpaid" shows the billing
        // answer was passed through.
        assertEquals("2", p.getString("status"));
        assertTrue(p.getString("resultMsg").startsWith("unpaid"));
    }

    @Test
    public void payOnlyATestMarksPaid() throws Exception {
        login();
        BillingStandIn.setPaid(true);
        STSDKHelper.Pay("", ORDER);
        JSONObject p = awaitPayLog();
        // Status "1" marks a success. money comes back as "6" from the order, and pritatixNo
        // starts with lanriren, the same value GetPropertiesValue("GAME") returns.
        assertEquals("1", p.getString("status"));
        assertEquals("6", p.getString("money"));
        assertTrue(p.getString("pritatixNo").startsWith("lanriren"));
    }

    @Test
    public void guestPayIsStoppedByThePayLevel() throws Exception {
        STSDKHelper.Login(0);
        idle();
        view(ShadowDialog.getLatestDialog(), "visitor").performClick();
        agreeToProtocol();
        awaitUnity("OnPlatformLoginCbk");
        // A guest reaching Pay gets a reminder alert instead of a payment. Its negative button
        // ends the payment with status "2" and the generic failure message.
        STSDKHelper.Pay("", ORDER);
        idle();
        AlertDialog remind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("游客账号不能充值，请先升级为正式账号。", shadowOf(remind).getMessage().toString());
        remind.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        JSONObject p = awaitPayLog();
        assertEquals("2", p.getString("status"));
        assertEquals("支付失败", p.getString("resultMsg"));
    }

    @Test
    public void badOrderJsonFailsWithDataFormat() throws Exception {
        login();
        // A payload that is not JSON fails with status "2" and the data format message.
        STSDKHelper.Pay("", "not json");
        JSONObject p = awaitPayLog();
        assertEquals("2", p.getString("status"));
        assertEquals("数据格式错误", p.getString("resultMsg"));
    }

    @Test
    public void reportsReachTheServiceAsRouted() {
        // Reports are only logged here. Login, create and level-up reports appear with their JSON,
        // an event for an unsupported plug is logged with its name and value, and Unity receives
        // nothing.
        STSDKHelper.LoginReport("{\"roleId\":\"1\"}");
        STSDKHelper.CreateReport("{\"roleId\":\"2\"}");
        STSDKHelper.LevelUpReport("{\"roleId\":\"3\"}");
        STSDKHelper.EventReport("Kochava", "Purchase", "6");
        idle();
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logs.add(item.msg);
        }
        assertTrue(logs.contains("loginReport: {\"roleId\":\"1\"}"));
        assertTrue(logs.contains("调用createRoleReport 接口--》{\"roleId\":\"2\"}"));
        assertTrue(logs.contains("调用levelUpReport 接口--》{\"roleId\":\"3\"}"));
        assertTrue(logs.contains("eventReport: plug Kochava not supported, Purchase=6"));
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void productPricesStayEmptyOnTheOfficialChannel() {
        // On this channel, InitPurchaseList sends no OnGetProductsCbk, and a price lookup returns
        // "0".
        STSDKHelper.InitPurchaseList("a,b");
        idle();
        assertNull(unity("OnGetProductsCbk"));
        assertEquals("0", STSDKHelper.GetPriceString("a"));
    }

    @Test
    public void gettersAnswerFromDeviceAndProperties() {
        // GetDeviceInfo maps key names to Build fields. An unknown property key returns null, not
        // an empty string.
        assertEquals(Build.MODEL, STSDKHelper.GetDeviceInfo("model"));
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), STSDKHelper.GetDeviceInfo("sdkInt"));
        assertNotNull(STSDKHelper.GetMAC());
        assertEquals("lanriren", STSDKHelper.GetPropertiesValue("GAME"));
        assertNull(STSDKHelper.GetPropertiesValue("noSuchKey"));
    }

    @Test
    public void rewardedAdReportsEachStageToUnity() throws Exception {
        STSDKHelper.ShowAd("OfficialAd", "{\"userId\":\"42\",\"place\":\"shop\"}");
        idle();
        // The ad stages are posted with delays, so the looper is advanced 4 s. The four
        // OnShowAdCbk codes must arrive in the order 3, 4, 7, 6, and the third carries data status
        // 9 with the userId 42 as sid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        List<JSONObject> codes = new ArrayList<>();
        for (String[] m : UnityPlayer.messages) {
            if ("OnShowAdCbk".equals(m[1])) {
                codes.add(new JSONObject(m[2]));
            }
        }
        assertEquals(4, codes.size());
        assertEquals("3", codes.get(0).getString("code"));
        assertEquals("4", codes.get(1).getString("code"));
        assertEquals("7", codes.get(2).getString("code"));
        assertEquals(9, codes.get(2).getJSONObject("data").getInt("status"));
        assertEquals("42", codes.get(2).getJSONObject("data").getString("sid"));
        assertEquals("6", codes.get(3).getString("code"));
    }

    @Test
    public void permissionTipAnswersGrantedAndRefused() throws Exception {
        // CAMERA is granted beforehand, so only RECORD_AUDIO should be requested, which the
        // single-entry check confirms.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        STSDKHelper.ShowPermissionTip(Manifest.permission.CAMERA + "," + Manifest.permission.RECORD_AUDIO);
        idle();
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(1, asked.length);
        // The result goes to STSDKHelper the way the activity's callback would pass it, with the
        // request code Robolectric recorded. Denying it leaves CAMERA agreed and RECORD_AUDIO
        // refused.
        STSDKHelper.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                asked, new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject p = json(awaitUnity("OnShowPermissionTipCBK"));
        assertEquals(Manifest.permission.CAMERA, p.getJSONArray("agreepers").getString(0));
        assertEquals(Manifest.permission.RECORD_AUDIO, p.getJSONArray("disagreepers").getString(0));
    }

    @Test
    public void privacyProtocolAndPlugsShowTheirPages() throws Exception {
        // Privacy and protocol each open a web alert whose loaded URL contains their page path.
        STSDKHelper.ShowPrivacy();
        assertTrue(awaitPage("/mobile/sdk/privacy.html").isShowing());
        STSDKHelper.ShowProtocol();
        assertTrue(awaitPage("/mobile/sdk/protocol.html").isShowing());
        // The dialog count taken before StartPlug shows that an unknown plug name opens no dialog,
        // and it also starts no activity.
        int shown = ShadowDialog.getShownDialogs().size();
        STSDKHelper.StartPlug("NoSuchPlug", "{}");
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void helperOpensCustomerServiceForTheLoggedInAccount() throws Exception {
        String name = "cs" + System.nanoTime();
        loginWithPassword(name, "pw");
        awaitUnity("OnPlatformLoginCbk");
        // The name is kept in a local because the customer service alert's message must contain
        // the logged-in account's name.
        STSDKHelper.Helper("1", "role", "zone");
        idle();
        AlertDialog service = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(service.isShowing());
        assertTrue(String.valueOf(shadowOf(service).getMessage()).contains(name));
    }
}

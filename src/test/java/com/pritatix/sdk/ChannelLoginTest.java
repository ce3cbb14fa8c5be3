/*
 * Exercises the channel SDK's login flows from end to end under Robolectric. Each test calls an
 * STSDKHelper entry point or taps a dialog view found by its resource name. It then waits for the
 * JSON payload the SDK posts to Unity through UnityPlayer.messages and checks its fields.
 * ChannelTestBase resets the message list, the UserManager singleton and the last-click time
 * before every test, and the SDK talks to the local service that ChannelServiceStandIn starts on
 * 127.0.0.1. Tests that log in twice clear the messages and call later() between steps, so the
 * second answer is the one awaited and the second call is not dropped as a repeated click.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.lanriren.stsdkhelper.STSDKHelper;
import com.pritatix.sdk.activity.SdkActivity;
import com.pritatix.sdk.channel.pritatix.UserManager;
import com.pritatix.sdk.channel.pritatix.object.AccountObject;
import com.pritatix.sdk.util.DesUtil;
import com.pritatix.sdk.util.HttpUtilsNew;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ChannelServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest extends ChannelTestBase {

    /**
     * Prefixing System.nanoTime() gives each call a different name, so a test's account never
     * shares a name with an account another test made on the same service.
     */
    private String newName() {
        return "u" + System.nanoTime();
    }

    @Test
    public void passwordLoginAnswersUnityWithTheAccountAndShowsWelcome() throws Exception {
        // The success payload is checked field by field. It has status 1, statusCode "0", an empty
        // userName, and no isGuest key for a password account; userId and token only need to be
        // non-empty because the service chooses them.
        loginWithPassword(newName(), "secret1");
        JSONObject p = json(awaitUnity("OnPlatformLoginCbk"));
        assertEquals(1, p.getInt("status"));
        assertEquals("100001", p.getString("channelNo"));
        assertEquals("lanriren", p.getString("game"));
        assertEquals("", p.getString("userName"));
        assertEquals("0", p.getString("statusCode"));
        assertTrue(!p.has("isGuest"));
        assertEquals("20", p.getString("age"));
        assertTrue(p.getString("userId").length() > 0);
        assertTrue(p.getString("token").length() > 0);
        // Every dialog shown during the test is searched, not just the latest one, so the check
        // does not depend on which dialog happened to open last.
        boolean welcome = false;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            welcome |= d instanceof com.pritatix.sdk.channel.pritatix.view.WelcomeBar;
        }
        assertTrue("welcome bar shown", welcome);
    }

    @Test
    public void failedLoginRequestAnswersUnityWithAFailure() throws Exception {
        // the request answers 404, which the HTTP helper turns into its network message
        SdkConfigManager.getInstance().setUrlApi("login", "/sdk/v2/no_such_login");
        loginWithPassword(newName(), "pw");
        JSONObject p = json(awaitUnity("OnPlatformLoginFailedCbk"));
        // A transport failure reports status -1001, which differs from the service's own rejection
        // codes such as 10002 in the next test.
        assertEquals(-1001, p.getInt("status"));
        assertTrue(p.getString("memo").startsWith(HttpUtilsNew.NET_ERROR));
    }

    @Test
    public void sameNameWithAnotherPasswordFails() throws Exception {
        String name = newName();
        loginWithPassword(name, "right");
        awaitUnity("OnPlatformLoginCbk");
        // Logging out first means the second Login(0) cannot reuse the saved account and opens the
        // login page again.
        PritatixSDK.getInstance().logout(null);
        idle();
        // Clearing the list matters because unity() returns the first match, which would otherwise
        // still be the earlier success.
        UnityPlayer.messages.clear();
        // One second of looper time passes so the next Login(0) is not taken for a repeated click.
        later();
        loginWithPassword(name, "wrong");
        JSONObject p = json(awaitUnity("OnPlatformLoginFailedCbk"));
        // 10002 is the status expected for a known name with a different password, and the null
        // check proves no success message followed the failure.
        assertEquals(10002, p.getInt("status"));
        assertNull(unity("OnPlatformLoginCbk"));
    }

    @Test
    public void emptyPasswordToastsAndSendsNothing() throws Exception {
        // An empty password is refused on the device. The toast text is looked up by resource
        // name, so the check follows whatever the strings file holds.
        loginWithPassword(newName(), "");
        assertEquals(activity.getString(activity.getResources().getIdentifier("lt_input_password_msg", "string",
                activity.getPackageName())), ShadowToast.getTextOfLatestToast());
        // Waiting 300 ms and then draining the looper gives any background work time to post; an
        // empty list afterwards shows Unity heard nothing.
        Thread.sleep(300);
        idle();
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void closingTheHomePageCancels() throws Exception {
        // Login(0) opens the home page dialog, and clicking its ltclose view must reach Unity as a
        // failure with status -2 and the cancel memo.
        STSDKHelper.Login(0);
        idle();
        view(ShadowDialog.getLatestDialog(), "ltclose").performClick();
        JSONObject p = json(awaitUnity("OnPlatformLoginFailedCbk"));
        assertEquals(-2, p.getInt("status"));
        assertEquals("用户取消登录", p.getString("memo"));
    }

    @Test
    public void loginPageBackReturnsHomeWithoutAnswer() {
        STSDKHelper.Login(0);
        idle();
        Dialog home = ShadowDialog.getLatestDialog();
        // registered_login opens the login page as a second dialog. Its left view closes only that
        // dialog, and no Unity message is sent because the login is not over.
        view(home, "registered_login").performClick();
        idle();
        Dialog login = ShadowDialog.getLatestDialog();
        view(login, "left").performClick();
        idle();
        assertTrue(home.isShowing());
        assertTrue(!login.isShowing());
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void nextLoginUsesTheSavedAccountWithoutDialog() throws Exception {
        // A successful password login keeps the account, so the next Login(0) signs in with it
        // directly and returns the same userId.
        loginWithPassword(newName(), "pw");
        String first = json(awaitUnity("OnPlatformLoginCbk")).getString("userId");
        UnityPlayer.messages.clear();
        later();
        STSDKHelper.Login(0);
        JSONObject p = json(awaitUnity("OnPlatformLoginCbk"));
        assertEquals(first, p.getString("userId"));
        // The check passes only if no dialog that holds the home page's registered_login view is
        // still showing; a home dialog dismissed earlier still passes.
        int home = activity.getResources().getIdentifier("registered_login", "id", activity.getPackageName());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue(d.findViewById(home) == null || !d.isShowing());
        }
    }

    @Test
    public void staleSavedAccountFailsAndShowsHome() throws Exception {
        String name = newName();
        loginWithPassword(name, "pw");
        awaitUnity("OnPlatformLoginCbk");
        // the same account logs in elsewhere, so the saved token is no longer the last one issued
        String other = HttpUtilsNew.postNew("http://127.0.0.1:" + ChannelServiceStandIn.PORT + "/sdk/v2/login",
                new JSONObject().put("username", name).put("userpwd", DesUtil.encrypt("pw")).toString());
        // Status "1" confirms the second login elsewhere succeeded, so the token saved on the
        // device is now the older one.
        assertEquals("1", json(other).getString("status"));
        UnityPlayer.messages.clear();
        later();
        STSDKHelper.Login(0);
        JSONObject p = json(awaitUnity("OnPlatformLoginFailedCbk"));
        // 10010 is the status for the outdated saved token. After it the home page is shown again
        // so the player can sign in by hand.
        assertEquals(10010, p.getInt("status"));
        assertTrue(view(ShadowDialog.getLatestDialog(), "registered_login").isShown());
    }

    /** Login(0), the login page, then the account list that the arrow beside the account field opens. */
    private ListView accountList() {
        // later() comes first because this helper is called right after other taps, which the
        // click throttle would otherwise ignore.
        later();
        STSDKHelper.Login(0);
        idle();
        view(ShadowDialog.getLatestDialog(), "registered_login").performClick();
        idle();
        // push is the arrow beside the account field. The list it opens is a window of its own,
        // not a dialog, so it is searched for among the window manager's root views.
        view(ShadowDialog.getLatestDialog(), "push").performClick();
        idle();
        ListView list = null;
        // Each root view is searched, and the last root holding listView1 in the window manager's
        // order is kept; if no root has it the method returns null.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            ListView found = root.findViewById(activity.getResources().getIdentifier("listView1", "id", activity.getPackageName()));
            list = found != null ? found : list;
        }
        return list;
    }

    /**
     * Reads the adapter's items in order and casts each one to String, so the adapter must hold
     * Strings.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add((String) list.getAdapter().getItem(i));
        }
        return names;
    }

    @Test
    public void eachLoginPageShowingListsTheSavedAccounts() throws Exception {
        String first = newName();
        String second = newName();
        loginWithPassword(first, "pw");
        awaitUnity("OnPlatformLoginCbk");
        PritatixSDK.getInstance().logout(null);
        // the list as this showing had it, before the second account logs in
        accountList();
        UnityPlayer.messages.clear();
        later();
        loginWithPassword(second, "pw");
        awaitUnity("OnPlatformLoginCbk");
        PritatixSDK.getInstance().logout(null);
        // The second showing must list the newest login first, so the expected list is [second,
        // first].
        ListView list = accountList();
        assertEquals(Arrays.asList(second, first), names(list));
        // Row 1 is the first account. Clicking its delete view opens a confirming alert, whose
        // positive button is then clicked.
        list.getAdapter().getView(1, null, list)
                .findViewById(activity.getResources().getIdentifier("delete", "id", activity.getPackageName())).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The reopened list is compared with what UserManager now stores, which ties the shown
        // list to the saved history instead of to a fixed result.
        assertEquals(UserManager.getInstance().getUserHistoryList(activity), names(accountList()));
    }

    @Test
    public void guestLoginIsKeptAndUsedAgain() throws Exception {
        // The visitor view starts a guest login. No consent was given on the login page, so the
        // protocol page must be agreed to first.
        STSDKHelper.Login(0);
        idle();
        view(ShadowDialog.getLatestDialog(), "visitor").performClick();
        agreeToProtocol();
        JSONObject p = json(awaitUnity("OnPlatformLoginCbk"));
        assertEquals("1", p.getString("isGuest"));
        String sid = p.getString("userId");
        UnityPlayer.messages.clear();
        // fastRegister(null) must reuse the kept guest: the answer is again marked isGuest "1" and
        // carries the same userId.
        PritatixSDK.getInstance().fastRegister(null);
        JSONObject again = json(awaitUnity("OnPlatformLoginCbk"));
        assertEquals("1", again.getString("isGuest"));
        assertEquals(sid, again.getString("userId"));
    }

    @Test
    public void qqAndWechatLoginOfferTheChannelLogin() {
        // Login(1) and Login(2) must both show a dialog holding registered_login; view() itself
        // asserts that the view exists. The first dialog is dismissed, and later() spaces the two
        // calls.
        STSDKHelper.Login(1);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        view(ShadowDialog.getLatestDialog(), "registered_login");
        ShadowDialog.getLatestDialog().dismiss();
        later();
        STSDKHelper.Login(2);
        idle();
        view(ShadowDialog.getLatestDialog(), "registered_login");
    }

    @Test
    public void status9OpensTheActivationPage() throws Exception {
        // The property makes the local service require activation for the guest. The SDK must then
        // open the activation page in a web alert and send no login answer yet.
        System.setProperty(ChannelServiceStandIn.REQUIRE_ACTIVATION, "true");
        STSDKHelper.Login(0);
        idle();
        view(ShadowDialog.getLatestDialog(), "visitor").performClick();
        agreeToProtocol();
        AlertDialog page = awaitPage("/mobile/sdk/Activation_code.html?sid=");
        assertTrue(page.isShowing());
        assertNull(unity("OnPlatformLoginCbk"));
        assertNull(unity("OnPlatformLoginFailedCbk"));
        // the cancel ends the login: the account is not kept logged in
        page.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // -2 is the same cancel status that closing the home page gives.
        assertEquals(-2, json(awaitUnity("OnPlatformLoginFailedCbk")).getInt("status"));
        later();
        // Nobody is kept logged in, so ShowUserCenter answers with a logout and starts no
        // activity.
        STSDKHelper.ShowUserCenter();
        assertEquals(1, json(awaitUnity("OnLoginOutCbk")).getInt("status"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void userCenterOpensAccountPageAndItsLogoutReachesUnity() throws Exception {
        loginWithPassword(newName(), "pw");
        awaitUnity("OnPlatformLoginCbk");
        // For a logged-in account, ShowUserCenter starts SdkActivity with a url extra ending in
        // the account centre path.
        STSDKHelper.ShowUserCenter();
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SdkActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").endsWith("/mobile/sdk/account_center.html"));
        // The activity is built from the captured intent so it reads the same url. Its WebView is
        // the first child of the content frame.
        SdkActivity page = Robolectric.buildActivity(SdkActivity.class, started).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // AccountObject is the JavaScript interface registered on that WebView. Calling
        // bindResult(true) directly, as the page's script would, must send OnLoginOutCbk with
        // status 1 and finish the activity.
        AccountObject bridge = (AccountObject) shadowOf(web).getJavascriptInterface("AccountObject");
        bridge.bindResult(true);
        JSONObject p = json(awaitUnity("OnLoginOutCbk"));
        assertEquals(1, p.getInt("status"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void userCenterWhenLoggedOutLogsOutAndShowsHome() throws Exception {
        // With nobody logged in, ShowUserCenter answers a logout and shows the home page; view()
        // asserts that by finding registered_login.
        STSDKHelper.ShowUserCenter();
        JSONObject p = json(awaitUnity("OnLoginOutCbk"));
        assertEquals(1, p.getInt("status"));
        view(ShadowDialog.getLatestDialog(), "registered_login");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void quitAnswersOnQuit() throws Exception {
        // Quit answers OnQuit with status 1 and the success memo.
        STSDKHelper.Quit();
        JSONObject p = json(awaitUnity("OnQuit"));
        assertEquals(1, p.getInt("status"));
        assertEquals("退出成功", p.getString("memo"));
    }
}

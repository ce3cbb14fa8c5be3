/*
 * Shared setup and helpers for the channel tests. Before each test it starts the local service,
 * clears the activation property and the Unity messages, resets two statics by reflection, then
 * builds a plain Activity and passes it to STSDKHelper.onCreate. The helpers drive dialogs by
 * resource-id name and poll UnityPlayer.messages or the shown dialogs while draining the main
 * looper, because SDK answers come from background work and posted callbacks. Every wait gives up
 * after 10 s with an AssertionError that names what was missing.
 */
package com.pritatix.sdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.lanriren.stsdkhelper.STSDKHelper;
import com.pritatix.sdk.channel.pritatix.UserManager;
import com.pritatix.sdk.util.BaseUtil;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.ChannelServiceStandIn;

/**
 * Starts the channel SDK as the game activity's onCreate does (STSDKHelper.onCreate), under the
 * app's application, against the sign-in stand-in.
 */
public abstract class ChannelTestBase {
    /**
     * The Activity passed to onCreate, also used to resolve view and string resource names.
     */
    protected Activity activity;

    @Before
    public void startSdk() throws Exception {
        ChannelServiceStandIn.start();
        // A test that sets REQUIRE_ACTIVATION would otherwise leave it set for the tests that
        // follow.
        System.clearProperty(ChannelServiceStandIn.REQUIRE_ACTIVATION);
        // The list is locked here just as it is wherever this class reads it.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // Clearing UserManager._instance and BaseUtil.sLastClick keeps the previous test's
        // singleton and last click time out of this one.
        setStatic(UserManager.class, "_instance", null);
        setStatic(BaseUtil.class, "sLastClick", 0L);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        STSDKHelper.onCreate(activity, null);
    }

    /**
     * Writes a private static field. getDeclaredField throws if the name does not exist, which
     * fails the setup loudly.
     */
    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass so a later call is not taken for a repeated click. */
    protected static void later() {
        // One second of looper time separates two calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The payload of the first Unity message of that method, waiting up to 10 s for it. */
    protected static String awaitUnity(String method) throws Exception {
        // Polls for up to 10 s, draining the looper on each pass. On timeout the error lists every
        // message received, to show what arrived instead.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            String p = unity(method);
            if (p != null) {
                return p;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no Unity message " + method + "; got " + describe());
    }

    protected static String unity(String method) {
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // Each entry is {object, method, payload}. Only messages to
                // Boot/UnityMessagesUtils count, and the first match wins, so tests clear the list
                // before awaiting a second answer of the same method.
                if ("Boot/UnityMessagesUtils".equals(m[0]) && method.equals(m[1])) {
                    return m[2];
                }
            }
        }
        return null;
    }

    private static String describe() {
        StringBuilder sb = new StringBuilder();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                sb.append(m[1]).append(' ').append(m[2]).append("; ");
            }
        }
        return sb.toString();
    }

    protected View view(Dialog dialog, String id) {
        // Looks the id up by name in the app package; a missing view fails with the id name as the
        // message.
        View v = dialog.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        assertNotNull(id, v);
        return v;
    }

    /** Login(0), the home page's account entry, then name and password on the login page. */
    protected void loginWithPassword(String name, String password) {
        // Login(0) must open the home page, so no account can still be saved and logged in when
        // this is called.
        STSDKHelper.Login(0);
        idle();
        view(ShadowDialog.getLatestDialog(), "registered_login").performClick();
        idle();
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) view(login, "username")).setText(name);
        ((EditText) view(login, "password")).setText(password);
        view(login, "login_submit_text").performClick();
        idle();
        Dialog latest = ShadowDialog.getLatestDialog();
        String agree = activity.getString(activity.getResources().getIdentifier("lt_agree_privacy_msg", "string",
                activity.getPackageName()));
        // The consent alert appears only on some logins, so it is recognised by its exact message
        // text before it is accepted. When it is absent the method simply returns.
        if (latest instanceof AlertDialog && latest.isShowing()
                && agree.equals(String.valueOf(shadowOf((AlertDialog) latest).getMessage()))) {
            // the agreement to the user agreement and privacy policy asked before a first login
            ((AlertDialog) latest).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    /** Waits up to 10 s for a showing alert whose web view loaded a URL containing the page. */
    protected static AlertDialog awaitPage(String page) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof AlertDialog && d.isShowing() && shadowOf((AlertDialog) d).getView() instanceof WebView) {
                    // Only alerts whose view is a WebView are checked, and the match is on the
                    // last URL that WebView loaded.
                    String url = shadowOf((WebView) shadowOf((AlertDialog) d).getView()).getLastLoadedUrl();
                    if (url != null && url.contains(page)) {
                        return (AlertDialog) d;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no page " + page);
    }

    /** Agrees to the user agreement that a first login without the login page's consent asks for. */
    protected static void agreeToProtocol() throws Exception {
        // Waits for the protocol page and accepts it, then drains the looper so the login can
        // continue.
        awaitPage("/mobile/sdk/protocol.html").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }
}

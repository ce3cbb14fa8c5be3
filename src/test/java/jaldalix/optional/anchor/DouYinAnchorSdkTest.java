/*
 * Tests the anchor SDK singleton against the service that AnchorServiceStandIn starts. setUp
 * registers one known client key with its anchor and a video link, clears the static instance so
 * each test builds a fresh object, and turns logging off. init2 fetches anchor info in the
 * background, so tests poll with await until the getters change. The debug tests attach a floating
 * ball to an activity through initView3 and setSdkDebug2, drive it with touch and key events, and
 * check the debug dialog, the clipboard and the video check against the same service.
 */
package jaldalix.optional.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.AnchorServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DouYinAnchorSdkTest {
    /**
     * KNOWN is the client key that setUp registers with anchor_42; the VIDEO link is registered to
     * it.
     */
    private static final String KNOWN = "ck_anchor_known";
    private static final String VIDEO = "https://v.example.com/AbC123";

    private final Context context = RuntimeEnvironment.getApplication();
    private DouYinAnchorSdk sdk;

    @Before
    public void setUp() {
        AnchorServiceStandIn.start();
        AnchorServiceStandIn.registerAnchor(KNOWN, "anchor_42", "Dragon Raid", "http://127.0.0.1/icon.png", 3);
        AnchorServiceStandIn.registerVideo(VIDEO, KNOWN);
        DouYinAnchorSdk.instance = null;
        LogConfig.enabled = false;
        sdk = DouYinAnchorSdk.getInstance();
    }

    /**
     * Polls for up to 10 s while draining the main looper. The final assert reads the condition
     * again, so a result that lands at the deadline still passes.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void init2WithKnownClientFillsAnchorInfo() {
        sdk.init2(KNOWN, context);
        await(() -> "Dragon Raid".equals(sdk.getAnchorTitle()));
        assertEquals("http://127.0.0.1/icon.png", sdk.getAnchorIconUrl());
        assertEquals(3, sdk.getAnchorType());
        assertEquals("anchor_42", sdk.anchorInfo.getGameId());
        // For this registered key, anchorBound stays false once the info has been filled in.
        assertFalse(sdk.anchorBound);
    }

    @Test
    public void init2WithUnknownClientMarksUnboundAndToastsInDebug() {
        // Debug mode is what makes the unregistered-key result show a toast, and anchorBound turns
        // true for that key.
        sdk.setSdkDebug2(true);
        sdk.init2("ck_nobody", context);
        await(() -> sdk.anchorBound);
        await(() -> "ClientId 未绑定锚点！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", sdk.getAnchorTitle());

        // the status message comes from BaseResp
        AtomicReference<String> msg = new AtomicReference<>();
        // Calling the request directly shows the callback receives code 1 and a text built from
        // the service's code and msg.
        AnchorRequests.fetchAnchorInfo("ck_nobody", (code, text) -> msg.set(code + " " + text));
        await(() -> msg.get() != null);
        assertEquals("1 code = 1，msg = client_key has no anchor", msg.get());
    }

    @Test
    public void init2WithoutNetworkRetriesUntilNetworkComes() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, 900 ms of looper time passes without a title. Restoring the
        // network and advancing 300 ms more lets the fetch run, and the title then arrives.
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.init2(KNOWN, context);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals("", sdk.getAnchorTitle());

        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> "Dragon Raid".equals(sdk.getAnchorTitle()));
    }

    @Test
    public void fetchAnchorInfoAnswersPayloadAndRejectsOversizeExtra() throws Exception {
        sdk.init2(KNOWN, context);
        await(() -> "Dragon Raid".equals(sdk.getAnchorTitle()));

        AtomicReference<String> answer = new AtomicReference<>();
        // The answer is read right after the call with no await, so fetchAnchorInfo must answer on
        // the calling thread. aid is lifted into extra, and the remaining keys go into game_extra
        // as a string.
        sdk.fetchAnchorInfo(new JSONObject("{\"aid\":7,\"level\":3}"), (code, content) -> answer.set(code + "|" + content));
        String[] parts = answer.get().split("\\|", 2);
        assertEquals("0", parts[0]);
        JSONObject payload = new JSONObject(parts[1]);
        assertEquals("anchor_42", payload.getString("id"));
        assertEquals("Dragon Raid", payload.getString("keyword"));
        JSONObject extra = new JSONObject(payload.getString("extra"));
        assertEquals(KNOWN, extra.getString("client_key"));
        assertEquals(2, extra.getInt("entrance_id"));
        assertEquals(7, extra.getInt("aid"));
        assertEquals("{\"level\":3}", extra.getString("game_extra"));

        // A 1001-character value makes the call answer -1 with empty content instead of a payload.
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 1001; i++) {
            big.append('x');
        }
        sdk.fetchAnchorInfo(new JSONObject().put("note", big), (code, content) -> answer.set(code + "|" + content));
        assertEquals("-1|", answer.get());
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0 and the meta state is 0; the event is recycled once
        // it has been dispatched.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Resolves the id by name in the app package; the generic type lets callers assign the result
     * without a cast.
     */
    private <T extends View> T find(View root, String name) {
        return root.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
    }

    @Test
    public void debugBallDragsAndItsTapOpensDialogWithCopyAndVideoCheck() {
        sdk.init2(KNOWN, context);
        await(() -> "Dragon Raid".equals(sdk.getAnchorTitle()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.initView3(activity);
        sdk.setSdkDebug2(true);
        shadowOf(Looper.getMainLooper()).idle();
        DebugSuspendBall ball = sdk.anchorViewHolder.suspendBall;
        View ballView = ball.rootView;
        assertTrue(ball.showing);
        assertTrue(ballView.isAttachedToWindow());

        // Moving from (10,10) to (110,60) is a (100,50) drag. The window params must end at x 500
        // and y 550, and a drag must not open the dialog.
        touch(ballView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(ballView, MotionEvent.ACTION_MOVE, 110, 60);
        touch(ballView, MotionEvent.ACTION_UP, 110, 60);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ballView.getLayoutParams();
        assertEquals(500, lp.x);
        assertEquals(550, lp.y);
        assertNull(ShadowDialog.getLatestDialog());

        // A down and up at the same point counts as a tap and opens the debug dialog with the
        // anchor's title and icon URL.
        touch(ballView, MotionEvent.ACTION_DOWN, 20, 20);
        touch(ballView, MotionEvent.ACTION_UP, 20, 20);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View debugView = sdk.anchorViewHolder.panel.debugView;
        assertEquals("锚点标题：Dragon Raid", ((TextView) find(debugView, "debug_gameName_tv")).getText().toString());
        assertEquals("图标URL：http://127.0.0.1/icon.png", ((TextView) find(debugView, "debug_iconUrl_tv")).getText().toString());

        // Copy puts the debug text on the clipboard, starting with the ClientId line and including
        // the anchor ID line, then shows the success toast.
        find(debugView, "debug_info_copy_btn").performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("ClientId：" + KNOWN + "\n"));
        assertTrue(copied, copied.contains("锚点ID：anchor_42\n"));
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast());

        // the pasted share text holds the link once, and the service receives it as shared
        EditText url = find(debugView, "debug_video_url_et");
        // The link sits inside surrounding share text, so the check must pull it out before
        // sending. The reply is shown as JSON with StatusCode 0 and the anchor title.
        url.setText("看看这个视频 " + VIDEO + " 复制此链接");
        TextView response = find(debugView, "debug_response_check_video_tv");
        find(debugView, "debug_request_check_video_btn").performClick();
        await(() -> response.getText().length() > 0);
        String shown = response.getText().toString();
        assertTrue(shown, shown.contains("\"StatusCode\":0"));
        assertTrue(shown, shown.contains("\"anchor_title\":\"Dragon Raid\""));

        // Turning debug off hides the ball, dismisses the dialog and clears suspendBall.
        sdk.setSdkDebug2(false);
        assertFalse(ball.showing);
        assertFalse(dialog.isShowing());
        assertNull(sdk.anchorViewHolder.suspendBall);
    }

    @Test
    public void videoCheckRejectsEmptyAndLinklessInput() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The panel is built without init2, so it shows whatever anchorInfo a fresh instance
        // holds. Only the input checks are exercised here.
        DebugInfoDialog panel = new DebugInfoDialog(activity);
        panel.showDebugInfo(sdk.anchorInfo);
        EditText url = find(panel.debugView, "debug_video_url_et");
        View check = find(panel.debugView, "debug_request_check_video_btn");
        // An empty field and text with no link each show their own toast before any request is
        // sent.
        check.performClick();
        assertEquals("请输入视频分享链接！", ShadowToast.getTextOfLatestToast());
        url.setText("没有链接");
        check.performClick();
        assertEquals("视频分享链接错误！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backKeyAndActivityDestroyCloseTheBall() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        sdk.initView3(controller.get());
        sdk.setSdkDebug2(true);
        DebugSuspendBall ball = sdk.anchorViewHolder.suspendBall;
        // A back key down and up closes the ball and detaches its view from the window.
        ball.rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ball.rootView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(ball.showing);
        assertFalse(ball.rootView.isAttachedToWindow());

        // Turning debug on again builds a new ball. Destroying the activity then clears
        // anchorViewHolder and hides that second ball.
        sdk.setSdkDebug2(true);
        DebugSuspendBall second = sdk.anchorViewHolder.suspendBall;
        assertTrue(second.showing);
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        assertNull(sdk.anchorViewHolder);
        assertFalse(second.showing);
    }
}

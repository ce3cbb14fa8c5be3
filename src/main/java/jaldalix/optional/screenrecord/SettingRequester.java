/*
 * Fetches remote recorder settings once, with an HTTP GET on its own worker thread, and reports to
 * a SettingCallback from that same thread. run builds the query from GRecorderSdk's package name,
 * channel, device id and the device model, opens the URL that pointUrl returns, and reads the body
 * with readStream. A 200 response whose JSON message is "success" passes data.settings to
 * onSuccess; any other status or message, and any exception, ends in onFailure.
 */
package jaldalix.optional.screenrecord;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class SettingRequester extends Thread {

    private static final String SETTINGS_URL = "https://settings.example/service/settings/v3/?caller_name=grecorder_sdk"
        + "&device_platform=android";

    private static final String TAG = "SettingRequester";

    public static ChangeQuickRedirect changeQuickRedirect;

    private SettingCallback callback;

    SettingRequester(SettingCallback callback) {
        super("SettingRequester");
        this.callback = callback;
    }

    @Override
    public void run() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "9033c297b965631252b5d8886212d9a6")
                != null) {
            return;
        }
        String url = null;
        try {
            // Of the appended values, only the device model goes through URLEncoder with UTF-8, so
            // a model "Model X 1" is sent as "Model+X+1".
            url = SETTINGS_URL + "&package_name=" + GRecorderSdk.getAppContext().getPackageName() + "&channel="
                + GRecorderSdk.getChannel() + "&device_id=" + GRecorderSdk.getDid() + "&version_code=12654"
                + "&device_type=" + URLEncoder.encode(DeviceInfoUtils.getDeviceModel(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "Request url = " + url);
        }

        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) (new URL(CommonCoreData.getInstance().getConfig().pointUrl(url))).openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            int responseCode = httpURLConnection.getResponseCode();
            // Only 200 counts as an answer. Every other code, including other 2xx codes, goes to
            // onFailure with that code and a null message.
            if (responseCode == 200) {
                String result = readStream(httpURLConnection.getInputStream());
                ByteRecLogger.info(TAG, "Request result = " + result);
                JSONObject jsonObject = new JSONObject(result);
                // optString returns "" when message is absent, which sends the response to the
                // failure branch.
                String message = jsonObject.optString("message");
                if ("success".equals(message)) {
                    // getJSONObject throws JSONException if data or settings is missing, and the
                    // catch below turns that into onFailure(0, null, e).
                    JSONObject data = jsonObject.getJSONObject("data");
                    JSONObject settings = data.getJSONObject("settings");
                    callback.onSuccess(settings);
                } else {
                    ByteRecLogger.error(TAG, "Request failed. Message = " + message);
                    callback.onFailure(responseCode, message, null);
                }
            } else {
                ByteRecLogger.error(TAG, "Request failed. Http code = " + responseCode);
                callback.onFailure(responseCode, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ByteRecLogger.error(TAG, "Request failed.", e);
            // Code 0 is passed for every exception, including JSON parse errors after a 200
            // response.
            callback.onFailure(0, null, e);
        }
    }

    /**
     * Reads the whole stream in 1024-char chunks until read returns -1, decoding with the platform
     * default charset.
     */
    private String readStream(InputStream is) throws IOException {
        PatchProxyResult patchResult = PatchProxy.proxy(new Object[]{is}, this, changeQuickRedirect, false,
                "cbfde2a0685a921d1298014cd066c4b2");
        if (patchResult != null) {
            return (String) patchResult.result;
        }
        char[] buff = new char[1024];
        StringBuilder sb = new StringBuilder();
        Reader reader = new InputStreamReader(is);
        int count;
        while ((count = reader.read(buff, 0, buff.length)) >= 0) {
            sb.append(buff, 0, count);
        }
        return sb.toString();
    }

    interface SettingCallback {

        void onSuccess(JSONObject json);

        /**
         * code is the HTTP status, or 0 when e is set. message is non-null only for a 200 response
         * whose message was not "success".
         */
        void onFailure(int code, String message, Exception e);
    }
}

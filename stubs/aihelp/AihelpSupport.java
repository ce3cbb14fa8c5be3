// Stand-in for the Aihelp customer-service SDK (outside code, not served by any registry): shows a
// plain customer-service screen naming the game and the account it was opened for, with a button
// that closes it. No agent answers here.
package aihelp;

import android.app.Activity;
import android.app.AlertDialog;

public class AihelpSupport {
    /** account is null when nobody is logged in. */
    public static void showConversation(Activity activity, String game, String account) {
        new AlertDialog.Builder(activity)
                .setTitle("在线客服")
                .setMessage("游戏：" + game + "\n账号：" + (account == null ? "未登录" : account))
                .setNegativeButton("关闭", null)
                .show();
    }
}

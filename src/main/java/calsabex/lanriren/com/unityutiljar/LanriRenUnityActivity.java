/*
 * Unity player activity that passes its lifecycle and result callbacks on to helper libraries,
 * always calling the superclass first. STSDKHelper gets every callback shown here. CalsaBex gets
 * creation, activity results and permission results, always after STSDKHelper. ByteRecHelper gets
 * only creation. The static mContext lets code without an instance reach the activity.
 */
package calsabex.lanriren.com.unityutiljar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.lanriren.byterechelper.ByteRecHelper;
import com.lanriren.stsdkhelper.STSDKHelper;
import com.lanriren.calsabex.CalsaBex;
import com.unity3d.player.UnityPlayerActivity;

public class LanriRenUnityActivity extends UnityPlayerActivity {

    /**
     * Set at the end of onCreate and not reset in this class, so it is null before the first
     * onCreate and afterwards points to the most recently created instance.
     */
    public static Activity mContext;

    /**
     * Returns mContext, so callers get null if no onCreate has finished yet.
     */
    public static Activity GetActivity() {
        return mContext;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Pause, resume, start, stop and restart go only to STSDKHelper, each after the superclass
     * call.
     */
    @Override
    protected void onPause() {
        super.onPause();
        STSDKHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        STSDKHelper.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        STSDKHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        STSDKHelper.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        STSDKHelper.onRestart();
    }

    @Override
    @SuppressLint("LongLogTag")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //服务初始化
        STSDKHelper.onCreate(this, savedInstanceState);

        //Unity Util类初始化
        CalsaBex.onCreate(this, savedInstanceState);

        // ByteRecHelper starts last, after STSDKHelper and CalsaBex have been set up.
        ByteRecHelper.onActivityCreate(this,savedInstanceState);

        // Assigned after all three helpers, so GetActivity still returns null, or an earlier
        // instance, while their onCreate calls run.
        mContext = this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code goes to both helpers without filtering, STSDKHelper first.
        STSDKHelper.onActivityResult(requestCode, resultCode, data);

        CalsaBex.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Uses setIntent instead of super.onNewIntent, so later getIntent calls return the new
        // intent; only STSDKHelper is told about it.
        super.setIntent(intent);
        STSDKHelper.onNewIntent(intent);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes go only to STSDKHelper.
        STSDKHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwarded like activity results: STSDKHelper first, then CalsaBex, each receiving every
        // request code.
        STSDKHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

        CalsaBex.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}

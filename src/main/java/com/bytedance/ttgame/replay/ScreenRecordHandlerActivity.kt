/*
 * Obtains the user's screen-capture consent and passes it to SRService as a CMD_START command.
 * onCreate resets the recorder state, reads the debug flag and quality, and builds the client
 * proxy. If SRService already has a start intent, it sends null data and finishes at once.
 * Otherwise debug mode on API 23+ may first request storage permission, and then the system
 * consent screen opens. onActivityResult forwards the result or reports USER_REJECT to the client,
 * then finishes. debugMode and quality live in the companion and are shared across instances.
 */
package com.bytedance.ttgame.replay

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import jaldalix.optional.screenrecord.RecordError

class ScreenRecordHandlerActivity : Activity() {

    /**
     * Built in onCreate from the launcher's binder; every result path that reports to the client
     * needs it set first.
     */
    lateinit var client: IScreenRecorderClient


    /**
     * Launches the system consent screen, and the answer comes back in onActivityResult under
     * captureRequestCode; if the projection service is missing, it only logs and finishes, and the
     * client gets no prepare result.
     */
    @SuppressLint("WrongConstant")
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun startScreenCapture() {
        val mpManager =
            getSystemService(Context.MEDIA_PROJECTION_SERVICE)
        if (mpManager == null) {
            ReplayReporter.logger.logDebug(
                "getSystemService(Context.MEDIA_PROJECTION_SERVICE) == null",
                TAG
            );
            finish();
            return
        }
        startActivityForResult(
            (mpManager as MediaProjectionManager)
                .createScreenCaptureIntent(),
            captureRequestCode
        );
    }

    /**
     * Results with other request codes return early without finishing; a capture result is either
     * forwarded or reported as a refusal, and then the activity finishes.
     */
    @RequiresApi(18)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        ReplayReporter.logger.logDebug("sr handler activity returns: $requestCode, $resultCode")
        if (requestCode != captureRequestCode) {
            return
        }
        if (resultCode == RESULT_OK) {
            ReplayReporter.logger.logDebug("用户给了权限")
            sendDataToService(data)
        } else {
            //用户拒绝后，callback返回
            ReplayReporter.logger.logDebug("用户拒绝了录屏权限")
            // Any exception from the client call is logged so the activity still reaches finish().
            try {
                client.onPrepareResult(false, RecordError.USER_REJECT.code)
            } catch (ex: Exception) {
                ReplayReporter.logger.logError("client.onPrepareResult failed", ex, TAG)
            }
        }
        finish()
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ReplayReporter.logger.logDebug("create sr handler activity")
        // Reset on every launch, even when an earlier grant is reused below.
        ScreenRecorderHolder.state = ScreenRecorderHolder.RecordState.UNINITED
        // Missing extra means false, so each launch overwrites any value set through setDebugMode.
        debugMode = intent.getBooleanExtra("debug", false)
        // The launcher's quality reaches this process (SRService's) with the intent.
        quality = intent.getIntExtra(EXTRA_QUALITY, quality)
        // The !! throws NullPointerException when the launch intent lacks the client bundle; the
        // stored binder is wrapped as a client proxy.
        client = IScreenRecorderClient.ClientStub.asInterface(
            intent.getBundleExtra(ReplayConstants.CLIENT_BUNDLE_KEY)!!
                .getBinder(ReplayConstants.CLIENT_KEY)
        )
        //已经给过权限，直接启动录屏
        if (SRService.getStartIntent() != null) {
            ReplayReporter.logger.logDebug("已经创建过mpData，直接返回")
            // Null data is sent because consent is not asked again on this path.
            sendDataToService(null)
            finish()
            return
        }
        if (debugMode) {
            val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !hasPermissions(this, *perms)
            ) {
                // In debug mode, storage write permission is asked for first.
                // onRequestPermissionsResult then either starts capture or shows a toast, reports
                // the refusal and finishes.
                ActivityCompat.requestPermissions(this, perms, permissionRequestCode)
                return
            }
        }
        // Reached outside debug mode, below API 23, or when storage permission is already held.
        startScreenCapture();
    }

    /**
     * Only the first grant result is checked, matching the single permission requested; an empty
     * array, as from an interrupted request, counts as refusal.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScreenCapture()
            } else {
                Toast.makeText(this, "未获得写磁盘权限，不处理.", Toast.LENGTH_LONG).show()
                try {
                    client.onPrepareResult(false, RecordError.USER_REJECT.code)
                } catch (ex: Exception) {
                    ReplayReporter.logger.logError("client.onPrepareResult failed", ex, TAG)
                }
                finish()
            }
        }
    }

    /**
     * The projection result, possibly null, goes under "data", and the client binder is wrapped in
     * a Bundle under CLIENT_KEY; a failed startService is only logged, and the client is not told.
     */
    private fun sendDataToService(data: Intent?) {
        val serviceIntent = Intent(this, SRService::class.java)
        serviceIntent.putExtra(SRService.EXTRA_CMD, SRService.CMD_START)
        serviceIntent.putExtra("data", data)
        val bundle = Bundle()
        bundle.putBinder(ReplayConstants.CLIENT_KEY, client.asBinder())
        serviceIntent.putExtra(ReplayConstants.CLIENT_KEY, bundle)
        try {
            startService(serviceIntent)
        } catch (ex: Exception) {
            ReplayReporter.logger.logError("startService failed", ex, TAG)
        }
    }

    /**
     * Returns true below API 23, for a null context or an empty list; otherwise returns false at
     * the first permission not granted.
     */
    private fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(
                        context, permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    return false
                }
            }
        }
        return true
    }

    companion object {
        const val TAG = "ScreenRecordHandlerActivity"
        /**
         * The two request codes tell the capture result apart from the permission result.
         */
        const val captureRequestCode = 1
        const val permissionRequestCode = 2
        const val EXTRA_QUALITY = "quality"
        /**
         * Written by onCreate from the intent and by setDebugMode; read through isDebugMode.
         */
        private var debugMode = false

        /**
         * Quality index that SRService hands to ProjectionQuality.setQuality on CMD_START.
         */
        var quality = 0

        //是否debug模式，会弹出request权限的toast.
        val isDebugMode: Boolean
            get() = debugMode

        /**
         * Takes effect only until the next onCreate, which reads the flag from its intent again.
         */
        fun setDebugMode(value: Boolean) {
            debugMode = value
        }
    }
}

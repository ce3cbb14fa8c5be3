/*
 * Gives the host a debug mode that shows a one-time reminder dialog, records uncaught exceptions
 * as serialized Throwable files in the app cache, and opens DebugModeActivity to show them. init
 * shows the dialog, and its buttons install this object as the default uncaught-exception handler.
 * uncaughtException writes the crash file and sets a "last_crash_happened" preference. On the next
 * launch, start() reads that flag and opens the activity, which clears it. A companion-held
 * singleton and a background HandlerThread carry the shared state.
 */
package com.bytedance.ttgame.tob.common.host.main.debug

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.widget.Toast

import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.ttgame.tob.common.host.base.api.utils.DebugUtils
import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.bytedance.ttgame.tob.common.host.framework.callback.IFactory
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.framework.dynamic_r.DynamicR
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InvalidClassException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.util.ArrayList
import java.util.Collections
import java.util.Date

class DebugModeManager: Thread.UncaughtExceptionHandler {

    private var mContext: Context? = null

    private val TAG = "DebugModeManager"

    companion object {

        /**
         * Lives in the companion, so it is shared by all instances and suppresses the dialog for
         * the rest of the process once set.
         */
        private var dialogShown = false

        private val instance = DebugModeManager()

        /**
         * Captured when the companion is initialised, before a reminder button installs this object
         * as the default handler. Chaining to this value therefore never calls back into this class.
         */
        private val previousHandler = Thread.getDefaultUncaughtExceptionHandler()

        fun setDialogShown(show: Boolean) {
            dialogShown = show
        }

        fun getInstance (): DebugModeManager {
            return instance
        }

        fun isDialogShown(): Boolean {
            return dialogShown
        }
    }

    /**
     * Adds the factory rather than an interceptor instance, so the retrofit service can build a
     * new DebugInterceptor on each create() call.
     */
    fun registerInterceptor() {
        ServiceManager.getService(IRetrofitService::class.java).addInterceptor(InterceptorFactory)
    }

    object InterceptorFactory: IFactory<Interceptor> {
       override  fun create(): Interceptor {
            return DebugInterceptor()
        }
    }

    /**
     * Skips the dialog and crash capture entirely whenever DebugUtils reports a debugger attached.
     */
    fun prepare(context: Context) {
        if (!DebugUtils.isAttachDebugger(context)) {
            init(context)
        }
    }

    /**
     * The thread starts only on first use and is never quit, so one looper serves every later
     * toast and delayed dispatch.
     */
    private val handlerLazy: Lazy<Handler> = lazy {
        val thread = HandlerThread(TAG)
        thread.start()
        Handler(thread.looper)
    }

    /**
     * Evaluated once, on the first getLastCrashFlag call, and cached afterwards. It yields null
     * when mContext has not been set yet.
     */
    private val crashFlagLazy: Lazy<Boolean?> = lazy {
        mContext?.getSharedPreferences("debug_mode_prefs", Context.MODE_PRIVATE)?.getBoolean("last_crash_happened", false)
    }

    /**
     * Synchronized so that two concurrent callers cannot both pass the dialogShown check and show
     * two dialogs.
     */
    @Synchronized
    fun init(context: Context) {
        if (!dialogShown) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("Debug Mode")
            builder.setMessage(DynamicR.getResId("debug_mode_remind_message", "string"))
            builder.setCancelable(false)
            builder.setPositiveButton("知道了") { dialog, _ ->
                dialog?.cancel()
                start()
            }

            builder.setNegativeButton("查看上一次崩溃栈") { dialog, _ ->
                dialog?.cancel()
                // Crash capture is installed on this button too, without start()'s reopening.
                Thread.setDefaultUncaughtExceptionHandler(this)
                openCrashActivity()
            }
            builder.show()
            dialogShown = true
        }

        // Set after the dialog is built but before any button can be pressed, so start() and
        // openCrashActivity see a non-null context. The application context is kept so no Activity
        // is retained.
        mContext = context.applicationContext
    }

    private fun start() {
        Thread.setDefaultUncaughtExceptionHandler(this)
        // A null flag (no context) counts as no previous crash.
        if (getLastCrashFlag() == true) {
            Toast.makeText(mContext, DynamicR.getResId("debug_mdoe_showing_recent_crash_message", "string"), Toast.LENGTH_SHORT).show()
            openCrashActivity()
        }
    }

    private fun openCrashActivity() {
        // commit writes synchronously, so the cleared flag is persisted before the activity opens.
        mContext?.getSharedPreferences("debug_mode_prefs", Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean("last_crash_happened", false)
        }?.commit()

        val intent = Intent(mContext, DebugModeActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        mContext?.startActivity(intent)
    }

    /**
     * Runs on the crashing thread, so the file and preference are written synchronously before any
     * handling is delegated.
     */
    override fun uncaughtException(t: Thread, e: Throwable?) {
        ALogger.d(TAG, t.toString())
        ALogger.d(TAG, Log.getStackTraceString(e))
        writeCrashFile(e, createCrashFile())

        mContext?.getSharedPreferences("debug_mode_prefs", Context.MODE_PRIVATE)?.edit()?.apply {
            putBoolean("last_crash_happened", true)
        }?.commit()

        // The toast is posted to the HandlerThread's looper because the crashing thread may have
        // no looper.
        getHandler().post {
            Toast.makeText(mContext, DynamicR.getResId("debug_mode_record_crash_information", "string"), Toast.LENGTH_SHORT).show()
        }

        // After 2000 ms, handling passes to the handler that was installed before this one, which
        // gives the posted toast time to run.
        getHandler().postDelayed(CrashDispatchRunnable(t, e), 2000)
    }

    private class CrashDispatchRunnable(private val thread: Thread, private val throwable: Throwable?): Runnable {
        override fun run() {
            previousHandler?.uncaughtException(thread, throwable)
        }
    }

    /**
     * Throws if mContext is still null. mkdir creates only the last level, and cacheDir already
     * exists.
     */
    private fun getCrashDir(): File {
        // make dir
        val dir = mContext!!.cacheDir.toString() + File.separator + "crash"
        val file = File(dir)
        if (!file.exists()) {
            file.mkdir()
        }
        return file
    }

    /**
     * The file name is the Date's default toString text at the moment of the crash.
     */
    private fun createCrashFile(): File {
        val date = Date().toString()
        return File(getCrashDir().toString() + File.separator + date)
    }

    /**
     * Files that cannot be read, or that hold something other than a Throwable, are skipped. The
     * record time is the file's last-modified time.
     */
    fun getCrashRecords(): List<CrashRecord> {
        val dir = getCrashDir()
        val backTraceFiles = dir.listFiles()

        val throwableList = ArrayList<CrashRecord>()
        backTraceFiles?.forEach {
            val crash = readCrashFile(it)
            if (crash is Throwable) {
                throwableList.add(CrashRecord(crash, it.lastModified()))
            }
        }

        // Sorts by the reverse of CrashRecord's own natural ordering.
        Collections.sort(throwableList, Collections.reverseOrder())
        return throwableList
    }

    /**
     * Returns true only when the object was written and flushed. IO errors are logged and give
     * false, and both streams are closed in every case.
     */
    private fun writeCrashFile(serializable: Serializable?, file: File): Boolean {
        var fos: FileOutputStream? = null
        var oos: ObjectOutputStream? = null
        try {
            fos = FileOutputStream(file)
            oos = ObjectOutputStream(fos)
            oos.writeObject(serializable)
            oos.flush()

            return true
        } catch (e: IOException) {
            Log.d(TAG, e.toString())
        } finally {
            try {
                oos?.close()
            } catch (e: IOException) {
                Log.d(TAG, e.toString())
            }
            try {
                fos?.close()
            } catch (e: IOException) {
                Log.d(TAG, e.toString())
            }
        }
        return false
    }

    /**
     * Returns null for a missing file, a directory, or any read or class-resolution failure.
     */
    private fun readCrashFile(file: File?): Serializable? {
        var serializable: Serializable? = null
        if (file != null && file.exists() && !file.isDirectory) {
            var fis: FileInputStream? = null
            var ois: ObjectInputStream? = null

            try {
                fis = FileInputStream(file)
                ois = ObjectInputStream(fis)
                serializable = ois.readObject() as Serializable
            } catch (e: IOException) {
                // A file whose serialized class no longer matches is deleted, so later listings
                // stop retrying it.
                if (e is InvalidClassException) {
                    file.delete()
                }
                Log.d(TAG, e.toString())
            } catch (e: ClassNotFoundException) {
                Log.d(TAG, e.toString())
            } finally {
                try {
                    fis?.close()
                } catch (e: IOException) {
                    Log.d(TAG, e.toString())
                }
                try {
                    ois?.close()
                } catch (e: IOException) {
                    Log.d(TAG, e.toString())
                }
            }
        }
        return serializable
    }

    private fun getHandler(): Handler {
        return handlerLazy.value
    }

    private fun getLastCrashFlag(): Boolean? {
        return crashFlagLazy.value
    }
}

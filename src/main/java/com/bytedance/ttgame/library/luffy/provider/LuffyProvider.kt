/*
 * A content provider whose only working operation is call("request"), which answers with a Bundle
 * holding a "result" Boolean read from ConfigRepositoryImpl.initialized. The query, insert,
 * update, delete and getType operations do nothing and return null or 0. Every method first passes
 * its arguments, the shared changeQuickRedirect field and an id string to PatchProxy.proxy. When
 * that returns a non-null result, the method casts and returns it instead of running its own body.
 * The provider keeps no state of its own apart from that static field.
 */
package com.bytedance.ttgame.library.luffy.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.bytedance.ttgame.library.luffy.core.ConfigRepositoryImpl
import com.bytedance.ttgame.library.luffy.core.Logger
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.meituan.robust.PatchProxyResult

class LuffyProvider : ContentProvider() {
    private val TAG = "LuffyProvider"

    companion object {
        /**
         * Static and shared by every instance, null until assigned from outside, and read on entry
         * by each method here.
         */
        @JvmField
        var changeQuickRedirect: ChangeQuickRedirect? = null
    }

    override fun onCreate(): Boolean {
        val patchRedirect: PatchProxyResult? = PatchProxy.proxy(
            arrayOf<Any?>(),
            this,
            changeQuickRedirect,
            false,
            "c2aaa335e6a8656acbc4729210f1d17b"
        )
        // The cast assumes the result produced for this id is a Boolean.
        if (patchRedirect != null) {
            return patchRedirect.result as Boolean
        } else {
            // No setup happens on creation; the provider only logs it.
            Logger.logDebug(TAG, "onCreate")
            return false
        }
    }

    /**
     * Lets another process ask for the "request" state without going through the cursor-based
     * operations.
     */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val patchRedirect: PatchProxyResult? = PatchProxy.proxy(
            arrayOf<Any?>(method, arg, extras),
            this,
            changeQuickRedirect,
            false,
            "7be907a74bdf3fef3bdb4eca07441a79"
        )
        if (patchRedirect != null) {
            return patchRedirect.result as Bundle?
        } else {
            try {
                // Only this method name gets a reply here; any other name falls through to
                // ContentProvider.call, which returns null unless overridden.
                if ("request" == method) {
                    return Bundle().apply {
                        // The flag is read when the call arrives, so the caller gets a snapshot: a
                        // call made before initialization completes gets false, and a later call
                        // may get true.
                        putBoolean("result", ConfigRepositoryImpl.initialized.get())
                    }
                }
            } catch (throwable: Throwable) {
                // A throwable while building the reply is logged, not thrown back to the caller,
                // and the method then returns the base-class result.
                Logger.logError(TAG, "fail to call $method, $throwable")
            }
            return super.call(method, arg, extras)
        }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val patchRedirect: PatchProxyResult? = PatchProxy.proxy(
            arrayOf<Any?>(uri, selection, selectionArgs),
            this,
            changeQuickRedirect,
            false,
            "ebe1b684752db1810c80a2ce27ddbf06"
        )
        if (patchRedirect != null) {
            return patchRedirect.result as Int
        } else {
            // No rows are ever removed, so 0 is reported.
            return 0
        }
    }

    override fun getType(uri: Uri): String? {
        val patchRedirect: PatchProxyResult? = PatchProxy.proxy(
            arrayOf<Any?>(uri),
            this,
            changeQuickRedirect,
            false,
            "6a7fb8d673326e539739caf36eb70102"
        )
        if (patchRedirect != null) {
            return patchRedirect.result as String?
        } else {
            // No MIME type is declared for any uri.
            return null
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val patchRedirect: PatchProxyResult? = PatchProxy.proxy(
            arrayOf<Any?>(uri, values),
            this,
            changeQuickRedirect,
            false,
            "432c02f52e15b499b94c39d02c05ed01"
        )
        if (patchRedirect != null) {
            return patchRedirect.result as Uri?
        } else {
            // Nothing is stored, so no new row uri exists to return.
            return null
        }
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        val patchRedirect: PatchProxyResult? = PatchProxy.proxy(
            arrayOf<Any?>(uri, projection, selection, selectionArgs, sortOrder),
            this,
            changeQuickRedirect,
            false,
            "6fbcd597a911795df4163159bacd91bd"
        )
        if (patchRedirect != null) {
            return patchRedirect.result as Cursor?
        } else {
            // With no patch result, every query gets null rather than an empty cursor.
            return null
        }
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        val patchRedirect: PatchProxyResult? = PatchProxy.proxy(
            arrayOf<Any?>(uri, values, selection, selectionArgs),
            this,
            changeQuickRedirect,
            false,
            "ce663d3282d7ae9b63301aab0b75d30f"
        )
        if (patchRedirect != null) {
            return patchRedirect.result as Int
        } else {
            // Reports 0 rows changed because nothing is written.
            return 0
        }
    }
}

/*
 * Keeps one process-wide list of progress listeners. getInstance lazily creates the single
 * instance, addListener and removeListener edit its list, and the package-private getListeners
 * hands that list to code in the same package. getInstance, addListener and removeListener first
 * call PatchProxy.proxy; when that gives a non-null result, they skip their own body.
 */
package com.bytedance.thanos.hdiff;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProgressNotifier {
    public static ChangeQuickRedirect changeQuickRedirect;

    public interface ProgressListener {
        void onProgress(float progress);
    }

    private static volatile ProgressNotifier instance;
    /**
     * Starts as the shared immutable empty list, which rejects add, so it is swapped for a
     * CopyOnWriteArrayList before the first add. Once the list is emptied again, it is replaced
     * with a new one on the next add or remove.
     */
    private List<ProgressListener> listeners = Collections.emptyList();

    private ProgressNotifier() {
    }

    public static ProgressNotifier getInstance() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "a1ee6a7b37ec29fa3bbecc9766874b29");
        if (proxy != null) {
            return (ProgressNotifier) proxy.result;
        }
        if (instance == null) {
            synchronized (ProgressNotifier.class) {
                if (instance == null) {
                    instance = new ProgressNotifier();
                }
            }
        }
        return instance;
    }

    public void addListener(ProgressListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "f7df96a3cfbf208426f89608403eacbb") == null) {
            if (listeners.isEmpty()) {
                listeners = new CopyOnWriteArrayList<>();
            }
            listeners.add(listener);
        }
    }

    public void removeListener(ProgressListener listener) {
        if (PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "5ad98faa0a6ead258bc379c2ad2a0d59") == null) {
            if (listeners.isEmpty()) {
                listeners = new CopyOnWriteArrayList<>();
            }
            listeners.remove(listener);
        }
    }

    List<ProgressListener> getListeners() {
        return listeners;
    }
}

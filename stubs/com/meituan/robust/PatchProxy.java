// Stand-in for the hot-patch library: nothing is patched, so every call answers null ("not patched").
package com.meituan.robust;

public class PatchProxy {
    public static PatchProxyResult proxy(Object[] args, Object target, ChangeQuickRedirect redirect,
                                         boolean isStatic, String methodId) {
        // Answers null here, while Robust always returns a result object, with isSupported false
        // when unpatched.
        return null;
    }
}

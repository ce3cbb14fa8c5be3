// Stand-in for the hot-patch library's result holder.
package com.meituan.robust;

/**
 * Lacks the isSupported flag that Robust's class holds beside result.
 */
public class PatchProxyResult {
    public Object result;
}

// Stand-in for the hot-patch library's redirect type: no patch is ever installed here.
package com.meituan.robust;

/**
 * Empty here, while Robust's interface declares isSupport and accessDispatch.
 */
public interface ChangeQuickRedirect {
}

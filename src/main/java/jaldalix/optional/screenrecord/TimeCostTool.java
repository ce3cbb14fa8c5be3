/*
 * Measures elapsed wall-clock milliseconds per string key, using static concurrent maps. begin
 * stores a start time, which endSession or endOnce consumes through takeElapsed. endOnce and
 * addCost also add to a running total and call count, which finishAverage turns into an average
 * and then removes. Debug messages are written only while ByteRecLogger.enable() is true.
 */
package jaldalix.optional.screenrecord;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimeCostTool {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * A second begin with the same key overwrites the pending start, so timing restarts. A null
     * key throws NullPointerException here and in every method, as ConcurrentHashMap rejects null
     * keys.
     */
    private static Map<String, Long> startTimes = new ConcurrentHashMap<>();
    private static Map<String, Long> totalCosts = new ConcurrentHashMap<>();
    private static Map<String, Long> callCounts = new ConcurrentHashMap<>();

    private static final String TAG = "TimeCostLogTool";

    public static void begin(String key) {
        if (PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, "9b87e1d3ef76981ea110c9ff3b88140a") != null) {
            return;
        }
        startTimes.put(key, System.currentTimeMillis());
    }

    public static long endSession(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, "8f4fda9a88f6cb66c8a3966beffaff0a");
        if (result != null) {
            return ((Long) result.result).longValue();
        } else if (!startTimes.containsKey(key)) {
            if (ByteRecLogger.enable()) {
                ByteRecLogger.debug(TAG, "error, not find " + key);
            }
            return 0;
        } else {
            // takeElapsed removes the start time, so a second end without a new begin finds
            // nothing, logs the miss and returns 0.
            long cost = takeElapsed(key);
            if (ByteRecLogger.enable()) {
                ByteRecLogger.debug(TAG, "#Session [" + key + "] : " + cost + " ms");
            }
            return cost;
        }
    }

    public static synchronized long endOnce(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, "2b9e4fdc63caefb59880eb0460e3bf50");
        if (result != null) {
            return ((Long) result.result).longValue();
        } else if (!startTimes.containsKey(key)) {
            if (ByteRecLogger.enable()) {
                ByteRecLogger.debug(TAG, "error, not find " + key);
            }
            return 0;
        } else {
            // For example, two rounds taking 10 ms and 15 ms leave a total of 25 and a count of 2.
            long cost = takeElapsed(key);
            Long total = totalCosts.get(key);
            if (total == null) total = 0l;
            totalCosts.put(key, cost + total);

            Long count = callCounts.get(key);
            if (count == null) count = 0l;
            callCounts.put(key, count + 1);

            if (ByteRecLogger.enable()) {
                ByteRecLogger.debug(TAG, "#End of once. Session [" + key + "]: " + cost + " ms");
            }
            return cost;
        }
    }

    public static synchronized long finishAverage(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, "54703ab4716ebdfe7980d153f7a59ba2");
        if (result != null) {
            return ((Long) result.result).longValue();
        } else {
            // Removing both entries before computing means the next round of endOnce or addCost
            // starts from zero.
            Long total = totalCosts.remove(key);
            Long count = callCounts.remove(key);
            if (total != null && count != null) {
                // Integer division truncates, so a total of 25 over a count of 2 gives 12. The
                // count is at least 1 whenever present, because endOnce and addCost both start it
                // at 1.
                long avg = total / count;
                if (ByteRecLogger.enable()) {
                    ByteRecLogger.debug(TAG, "Session [" + key + "] : Average cost " + avg + " ms for " + count + " count.");
                }
                return avg;
            } else {
                if (ByteRecLogger.enable()) {
                    ByteRecLogger.debug(TAG, "error, not find " + key);
                }
                return 0;
            }
        }
    }

    public static synchronized void addCost(String key, long cost) {
        if (PatchProxy.proxy(new Object[]{key, new Long(cost)}, null, changeQuickRedirect, true, "a25bf9da2fb2b13c30ad9c5bf9673cdd") == null) {
            Long total = totalCosts.get(key);
            // Counts an externally measured cost as one call; addCost(k, 7) on an empty key gives
            // a total of 7 and a count of 1.
            totalCosts.put(key, total == null ? cost : total + cost);

            Long count = callCounts.get(key);
            callCounts.put(key, count == null ? 1 : count + 1);
        }
    }

    public static long getTotalCost(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, "e1814de87e340836fe62ed10675bddd5");
        if (result != null) {
            return ((Long) result.result).longValue();
        }
        Long total = totalCosts.get(key);
        return total == null ? 0l : total;
    }

    public static long getCallCount(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, "6c7d3f34d27646695cf3832cc0f8a946");
        if (result != null) {
            return ((Long) result.result).longValue();
        }
        Long count = callCounts.get(key);
        return count == null ? 0l : count;
    }

    /**
     * Leaves any pending start time in place, so a running begin can still be ended.
     */
    public static void remove(String key) {
        if (PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, "92d520a57f8e46632e70d2889e58e33a") == null) {
            callCounts.remove(key);
            totalCosts.remove(key);
        }
    }

    private static long takeElapsed(String key) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{key}, null, changeQuickRedirect, true, "b281ff64f7726a2c315d762633485ee0");
        if (result != null) {
            return ((Long) result.result).longValue();
        }
        Long beginTime = startTimes.remove(key);
        if (beginTime != null) {
            // Returns 0 when the start time is already gone, for example when a concurrent end
            // removed it between the caller's containsKey check and this remove.
            return System.currentTimeMillis() - beginTime;
        } else {
            return 0;
        }
    }
}

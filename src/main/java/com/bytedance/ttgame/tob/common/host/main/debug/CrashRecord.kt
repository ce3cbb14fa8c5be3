/*
 * compareTo looks only at time, so sorting puts the oldest first, and two records with equal time
 * compare as 0.
 */
package com.bytedance.ttgame.tob.common.host.main.debug

/**
 * A crash read back from the crash dir with the time it was written; ordered by that time.
 */
class CrashRecord(val throwable: Throwable, val time: Long) : Comparable<CrashRecord> {
    override fun compareTo(other: CrashRecord): Int = time.compareTo(other.time)
}

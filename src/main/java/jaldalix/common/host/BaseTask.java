/*
 * Subclasses supply the work in execute, a name, and the timing values the host reads: a single
 * interval, a list of intervals and the repeat flag.
 */
package jaldalix.common.host;

/**
 * A task the host runs once, or again every interval while it is repeatable.
 */
public abstract class BaseTask {
    public BaseTask(HostContext hostContext) {
    }

    public abstract boolean execute();

    public abstract String getName();

    public abstract long[] getIntervals();

    public abstract boolean isRepeatable();

    public abstract long getInterval();
}

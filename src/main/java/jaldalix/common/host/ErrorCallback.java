/*
 * RestrictionChecker hands its failure text here, built from the caught throwable.
 */
package jaldalix.common.host;

public interface ErrorCallback {
    void onError(String message);
}

/*
 * Keeps one id in a volatile static, so a write from any thread is seen by later reads.
 */
package jaldalix.common.host;

/**
 * The device id the SDK runs with, set once AppLog has one.
 */
public class DeviceIdHolder {
    private static volatile String sDeviceId;

    public static void updateDeviceId(String deviceId) {
        sDeviceId = deviceId;
    }
}

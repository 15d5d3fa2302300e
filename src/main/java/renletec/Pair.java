/*
 * Holds one device and user entry from a location event and turns its textual range flag into a
 * boolean.
 */
package renletec;

public class Pair {

    private String deviceId;
    private boolean deviceInRange;
    private String userId;

    public Pair(String deviceId, String deviceInRange, String userId) {
        this.deviceId = deviceId;
        // The comparison is exact and case-sensitive, so "TRUE" or "" leaves deviceInRange at its
        // default of false.
        if (deviceInRange.equals("true")) {
            this.deviceInRange = true;
        } else if (deviceInRange.equals("false")) {
            this.deviceInRange = false;
        }
        this.userId = userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isDeviceInRange() {
        return deviceInRange;
    }

    public String getUserId() {
        return userId;
    }
}

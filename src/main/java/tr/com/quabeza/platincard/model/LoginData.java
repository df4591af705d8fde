package tr.com.quabeza.platincard.model;

/**
 * Credential holder with one setter and one getter per field. Values are stored unchanged and
 * start as null.
 */
public class LoginData {
    private String username, deviceId, password, pin;

    public String getUsername() {
        return username;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPassword() {
        return password;
    }

    public String getPin() {
        return pin;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}

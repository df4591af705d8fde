package tr.com.quabeza.platincard.model;

/**
 * Holds a single token string, which is null until setToken is called.
 */
public class Session {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

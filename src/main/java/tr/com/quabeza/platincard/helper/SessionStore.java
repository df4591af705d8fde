package tr.com.quabeza.platincard.helper;

/**
 * Process-wide singleton holding session and user fields in memory only. Values are lost when the
 * process ends.
 */
public class SessionStore {

    private static SessionStore instance = null;
    private String sessionId, deviceToken;
    private String userName, userEmail, userPhone, userAddress;
    private String accessToken, refreshToken, cardToken, lastAction;

    /**
     * lastAction starts as "FIRST_GET", the same value TokenReceiver stores when a fetch yields an
     * empty token.
     */
    private SessionStore() {
        lastAction = "FIRST_GET";
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The setters and
     * getters themselves are not synchronized.
     */
    public static synchronized SessionStore getInstance() {
        if (instance == null)
            instance = new SessionStore();
        return instance;
    }

    public void setNotificationsEnabled(boolean b) {

    }

    public void setTier(String s) {
    }

    public void setLanguage(String s) {
    }

    public void setCountry(String s) {

    }

    public void setCity(String s) {

    }

    public void setDistrict(String s) {

    }

    public void setSessionId(String s) {
        this.sessionId = s;
    }

    public void setUserName(String s) {
        this.userName = s;
    }

    public void setTitle(String s) {

    }

    public void setMiddleName(String s) {

    }

    public void setNickname(String s) {

    }

    public void setUserEmail(String s) {
        this.userEmail = s;
    }

    public void setGender(String s) {

    }

    public void setOccupation(String s) {

    }

    public void setNationality(String s) {

    }

    public void setDeviceToken(String s) {
        this.deviceToken = s;
    }

    public void setRegion(String s) {

    }

    public void setSuffix(String s) {

    }

    public void setFavorite(final String s) {

    }

    public void setBirthDate(String s) {

    }

    public void setPostalCode(String s) {

    }

    public void setIncome(String s) {

    }

    public void setAlias(String s) {

    }

    public void setSegment(String s) {

    }

    public void setAccessToken(String s) {
        this.accessToken = s;
    }

    public void setTheme(String s) {

    }

    public String getCardToken() {
        return cardToken;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public String getLastAction() {
        return lastAction;
    }

    /**
     * Stored strings are set to "" rather than null, so null checks after clear see a value.
     * refreshToken, cardToken, userPhone, userAddress and lastAction are left unchanged.
     */
    public void clear() {

        setNotificationsEnabled(false);
        setTier("");
        setLanguage("");
        setCountry("");
        setCity("");
        setDistrict("");
        setSessionId("");
        setUserName("");
        setTitle("");
        setMiddleName("");
        setNickname("");
        setUserEmail("");
        setGender("");
        setOccupation("");
        setNationality("");
        setDeviceToken("");
        setRegion("");
        setSuffix("");
        setFavorite("");
        setBirthDate("");
        setPostalCode("");
        setIncome("");
        setAlias("");
        setSegment("");
        setAccessToken("");
        setTheme("");
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setUserPhone(String phoneNumber) {
        this.userPhone = phoneNumber;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public void setLastAction(String lastAction) {
        this.lastAction = lastAction;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public void setNote(String s) {

    }

    public void setFlag(String s) {

    }

    public void setEmail(String s) {

    }

    public void setAddress(String s) {

    }
}

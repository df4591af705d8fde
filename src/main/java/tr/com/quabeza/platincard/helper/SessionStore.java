/*
 * Keeps session values in one lazily created, process-wide instance: session id, receipt number,
 * payment id, payment page URL, login card number, minimum top-up, virtual POS id and type, call
 * center number and client token. Code reaches it through getInstance, writes with the setters and
 * reads back with the matching getters, and clear empties the login-related values between
 * sessions. Values are plain strings held as given, without parsing or validation.
 */
package tr.com.quabeza.platincard.helper;

public class SessionStore {

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static SessionStore instance = null;
    private String sessionId, paymentPageUrl;
    private String receiptNo, paymentId, virtualPosId, virtualPosType;
    private String loginCardNumber, minTopUpAmount, callCenter, clientToken;

    /**
     * clientToken starts as "FIRST_GET", the same value TokenReceiver stores when a fetch yields an
     * empty token.
     */
    private SessionStore() {
        clientToken = "FIRST_GET";
    }

    /**
     * Synchronized so concurrent first calls can't create two instances.
     */
    public static synchronized SessionStore getInstance() {
        if (instance == null)
            instance = new SessionStore();
        return instance;
    }

    public void setNotificationsEnabled(boolean b) {

    }

    public void setHolderName(String s) {
    }

    public void setEmail(String s) {
    }

    public void setPassword(String s) {

    }

    public void setCity(String s) {

    }

    public void setDistrict(String s) {

    }

    public void setSessionId(String s) {
        this.sessionId = s;
    }

    public void setReceiptNo(String s) {
        this.receiptNo = s;
    }

    public void setTitle(String s) {

    }

    public void setMiddleName(String s) {

    }

    public void setPhoneNumber(String s) {

    }

    public void setPaymentId(String s) {
        this.paymentId = s;
    }

    public void setGender(String s) {

    }

    public void setOccupation(String s) {

    }

    public void setNationality(String s) {

    }

    public void setPaymentPageUrl(String s) {
        this.paymentPageUrl = s;
    }

    public void setLastLogin(String s) {

    }

    public void setBalance(String s) {

    }

    public void setLoginVirtualPosId(final String s) {

    }

    public void setEarnedAmount(String s) {

    }

    public void setPostalCode(String s) {

    }

    public void setLoginMinTopUpAmount(String s) {

    }

    public void setCardType(String s) {

    }

    public void setStatementPeriods(String s) {

    }

    public void setLoginCardNumber(String s) {
        this.loginCardNumber = s;
    }

    public void setPersonInfo(String s) {

    }

    /**
     * Null until setCallCenter runs; clear doesn't touch it.
     */
    public String getCallCenter() {
        return callCenter;
    }

    /**
     * Null before the first set, "" after clear.
     */
    public String getReceiptNo() {
        return receiptNo;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentPageUrl() {
        return paymentPageUrl;
    }

    /**
     * Holds exactly the string passed to setLoginCardNumber, with no masking or grouping.
     */
    public String getLoginCardNumber() {
        return loginCardNumber;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Reads only what setMinTopUpAmount stores; setLoginMinTopUpAmount never changes this value.
     */
    public String getMinTopUpAmount() {
        return minTopUpAmount;
    }

    /**
     * Reads only what setVirtualPosId stores; setLoginVirtualPosId leaves it unchanged.
     */
    public String getVirtualPosId() {
        return virtualPosId;
    }

    public String getVirtualPosType() {
        return virtualPosType;
    }

    /**
     * "FIRST_GET" until a token is stored through setClientToken.
     */
    public String getClientToken() {
        return clientToken;
    }

    /**
     * Stored strings are set to "" rather than null, so null checks after clear see a value.
     * minTopUpAmount, callCenter, virtualPosId, virtualPosType and clientToken are left unchanged.
     */
    public void clear() {

        setNotificationsEnabled(false);
        setHolderName("");
        setEmail("");
        setPassword("");
        setCity("");
        setDistrict("");
        setSessionId("");
        setReceiptNo("");
        setTitle("");
        setMiddleName("");
        setPhoneNumber("");
        setPaymentId("");
        setGender("");
        setOccupation("");
        setNationality("");
        setPaymentPageUrl("");
        setLastLogin("");
        setBalance("");
        setLoginVirtualPosId("");
        setEarnedAmount("");
        setPostalCode("");
        setLoginMinTopUpAmount("");
        setCardType("");
        setStatementPeriods("");
        setLoginCardNumber("");
        setPersonInfo("");
    }

    public void setMinTopUpAmount(String minTopUpAmount) {
        this.minTopUpAmount = minTopUpAmount;
    }

    public void setVirtualPosId(String virtualPosId) {
        this.virtualPosId = virtualPosId;
    }

    public void setVirtualPosType(String virtualPosType) {
        this.virtualPosType = virtualPosType;
    }

    /**
     * Any string is stored, including "FIRST_GET" or null, and clear keeps it.
     */
    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    /**
     * Only this setter sets the call center value.
     */
    public void setCallCenter(String callCenter) {
        this.callCenter = callCenter;
    }

    public void setNote(String s) {

    }

    public void setMaskedCardNumber(String s) {

    }

    public void setLoadedAmount(String s) {

    }

    public void setCreditAmount(String s) {

    }
}

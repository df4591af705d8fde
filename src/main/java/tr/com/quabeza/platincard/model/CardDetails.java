/*
 * Plain holder for one card's account data. Each field is a string set and read through its own
 * setter and getter, with no validation, conversion or derived values; a field never set reads as
 * null.
 */
package tr.com.quabeza.platincard.model;

public class CardDetails {

    /**
     * Kept as raw strings; what counts as active or permitted is decided by callers.
     */
    private String appActive;
    private String loginPermission;
    /**
     * Full and masked card numbers are separate fields, and neither is derived from the other.
     */
    private String cardNumber;
    private String holderName;
    /**
     * Contact fields are stored as given, with no format checks.
     */
    private String phoneNumber, email, callCenter;
    /**
     * Statement periods are one string, not a parsed list.
     */
    private String virtualPosId, virtualPosType, statementPeriods;
    private String cardType;
    /**
     * Amounts are strings. Comparing or adding them needs parsing first,
     * and the expected text format depends on the caller.
     */
    private String balance, spentAmount, loadedAmount, earnedAmount, creditAmount, minTopUpAmount;
    /**
     * Last login time kept as text, so no date parsing happens here.
     */
    private String lastLogin;
    /**
     * personInfo holds one string as given, with no parsed structure.
     */
    private String personInfo, maskedCardNumber;



    /**
     * Setters store the reference as given; null and empty strings are accepted.
     */
    public void setAppActive(String appActive) {
        this.appActive = appActive;
    }

    public void setLoginPermission(String loginPermission) {
        this.loginPermission = loginPermission;
    }

    public void setSpentAmount(String spentAmount) {
        this.spentAmount = spentAmount;
    }

    public void setLoadedAmount(String loadedAmount) {
        this.loadedAmount = loadedAmount;
    }

    public void setCreditAmount(String creditAmount) {
        this.creditAmount = creditAmount;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setVirtualPosId(String virtualPosId) {
        this.virtualPosId = virtualPosId;
    }

    public void setVirtualPosType(String virtualPosType) {
        this.virtualPosType = virtualPosType;
    }

    public void setEarnedAmount(String earnedAmount) {
        this.earnedAmount = earnedAmount;
    }

    public void setMaskedCardNumber(String maskedCardNumber) {
        this.maskedCardNumber = maskedCardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setCallCenter(String callCenter) {
        this.callCenter = callCenter;
    }

    public void setStatementPeriods(String statementPeriods) {
        this.statementPeriods = statementPeriods;
    }

    public void setPersonInfo(String personInfo) {
        this.personInfo = personInfo;
    }

    public void setMinTopUpAmount(String minTopUpAmount) {
        this.minTopUpAmount = minTopUpAmount;
    }

    /**
     * Getters return the stored value directly, null if the setter never ran.
     */
    public String getHolderName() {
        return holderName;
    }

    public String getBalance() {
        return balance;
    }

    public String getCallCenter() {
        return callCenter;
    }

    public String getLoginPermission() {
        return loginPermission;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getSpentAmount() {
        return spentAmount;
    }

    public String getStatementPeriods() {
        return statementPeriods;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getEarnedAmount() {
        return earnedAmount;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public String getMinTopUpAmount() {
        return minTopUpAmount;
    }

    public String getVirtualPosId() {
        return virtualPosId;
    }

    public String getVirtualPosType() {
        return virtualPosType;
    }

    public String getPersonInfo() {
        return personInfo;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public String getAppActive() {
        return appActive;
    }

    public String getLoadedAmount() {
        return loadedAmount;
    }

    public String getEmail() {
        return email;
    }
}

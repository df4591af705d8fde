package tr.com.quabeza.platincard.model;

/**
 * Mutable holder of card, holder and account fields, all kept exactly as the strings passed in.
 * Nothing is parsed or checked, so amounts and dates keep whatever format the caller used. Any
 * field that is never set stays null.
 */
public class CardDetails {

    private String cardNumber;
    private String expiryDate;
    private String cvv;
    private String holderName;
    /**
     * Several fields share a declaration line. Each one still has its own setter and getter below.
     */
    private String phoneNumber, email, address, city;
    private String issueDate, bankName, branchCode;
    private String cardType;
    /**
     * Limits and the minimum payment are strings. Comparing or adding them needs parsing first,
     * and the expected text format depends on the caller.
     */
    private String creditLimit, availableLimit, minimumPayment;
    /**
     * Dates are raw strings. Sorting them as text matches date order only if the source format
     * sorts that way.
     */
    private String statementDate, dueDate;
    private String accountStatus, tckn, customerNumber;



    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCreditLimit(String creditLimit) {
        this.creditLimit = creditLimit;
    }

    public void setAvailableLimit(String availableLimit) {
        this.availableLimit = availableLimit;
    }

    public void setMinimumPayment(String minimumPayment) {
        this.minimumPayment = minimumPayment;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public void setCustomerNumber(String customerNumber) {
        this.customerNumber = customerNumber;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    public void setStatementDate(String statementDate) {
        this.statementDate = statementDate;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setTckn(String tckn) {
        this.tckn = tckn;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getStatementDate() {
        return statementDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getCreditLimit() {
        return creditLimit;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getCvv() {
        return cvv;
    }

    public String getCustomerNumber() {
        return customerNumber;
    }

    public String getCardType() {
        return cardType;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public String getAddress() {
        return address;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getAvailableLimit() {
        return availableLimit;
    }

    public String getMinimumPayment() {
        return minimumPayment;
    }

    public String getTckn() {
        return tckn;
    }

    public String getCity() {
        return city;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getIssueDate() {
        return issueDate;
    }
}

/*
 * Stores the strings given to its setters and returns them through getters with other names:
 * getAvailableBalance gives what setBalance stored, getTotalBalance what setLoaded stored, and
 * getPendingBalance what setSpent stored.
 */
package tr.com.quabeza.platincard.model;

/**
 * Holder of a balance reply. Amounts stay the strings the service sent; fields never set stay
 * null.
 */
public class CardBalance {
    private String balance;
    private String loaded;
    private String spent;
    private String cardNo;
    private String personName;

    public String getAvailableBalance() {
        return balance;
    }

    public String getTotalBalance() {
        return loaded;
    }

    public String getPendingBalance() {
        return spent;
    }

    /**
     * Returns what setPersonName stored.
     */
    public String getHolderName() {
        return personName;
    }

    /**
     * The number comes back exactly as setCardNo got it, with no grouping or masking.
     */
    public String getCardNumber() {
        return cardNo;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setLoaded(String loaded) {
        this.loaded = loaded;
    }

    public void setSpent(String spent) {
        this.spent = spent;
    }

    public void setEarned(String earned) {

    }

    public void setPersonInfo(String personInfo) {

    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }
}

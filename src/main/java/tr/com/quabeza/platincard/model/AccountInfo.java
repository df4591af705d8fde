package tr.com.quabeza.platincard.model;

/**
 * Plain holder of account fields. Every field stays null until its setter is called.
 */
public class AccountInfo {
    private String iban;
    private String branch;
    private String holder;
    private String accountNo;
    private String currency;

    public String getIban() {
        return iban;
    }

    public String getBranch() {
        return branch;
    }

    public String getHolder() {
        return holder;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setResponse(String response) {

    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setRemarks(String remarks) {

    }

    public void setReference(String reference) {

    }

    public void setNote(String note) {

    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}

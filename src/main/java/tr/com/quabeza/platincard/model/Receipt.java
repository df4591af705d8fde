/*
 * Keeps five receipt strings. Each one is written by its same-named setter and returned unchanged
 * by its getter, and no value is parsed or checked.
 */
package tr.com.quabeza.platincard.model;

/**
 * Plain holder of receipt fields. Every field stays null until its setter is called.
 */
public class Receipt {
    private String description;
    private String receiptNo;
    private String payeeName;
    private String date;
    private String amount;

    public String getDescription() {
        return description;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public String getPayeeName() {
        return payeeName;
    }

    public String getDate() {
        // The date is kept as given and is not parsed, so its format is whatever the caller
        // supplied.
        return date;
    }

    /**
     * The amount is the raw string given to setAmount, so any currency text or formatting is left
     * to the caller.
     */
    public String getAmount() {
        return amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setResponse(String response) {

    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public void setCommission(String commission) {

    }

    public void setPayerName(String payerName) {

    }

    public void setPaymentAmount(String paymentAmount) {

    }

    public void setPayeeName(String payeeName) {
        this.payeeName = payeeName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}

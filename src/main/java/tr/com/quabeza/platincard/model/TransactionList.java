package tr.com.quabeza.platincard.model;

import java.util.ArrayList;

/**
 * Keeps transactions in the order add was called and keeps duplicates. Every value is stored as
 * the string passed in.
 */
public class TransactionList {

    private ArrayList<Transaction> transactions;

    public TransactionList() {
        transactions = new ArrayList<>();
    }

    public void add(String date, String description, String amount, String balance, String reference) {
        Transaction t = new Transaction(date, description, amount, balance, reference);
        transactions.add(t);
    }

    /**
     * Returns the backing list itself, not a copy.
     */
    public ArrayList<Transaction> getTransactions() {
        return transactions;
    }

    /**
     * Non-static inner class, so creating one outside add needs a TransactionList instance.
     */
    public class Transaction {
        private String date;
        private String description;
        private String amount;
        private String balance;
        private String reference;

        public Transaction(String date, String description, String amount, String balance, String reference) {
            this.date = date;
            this.description = description;
            this.amount = amount;
            this.balance = balance;
            this.reference = reference;
        }

        public String getDate() {
            return date;
        }

        public String getBalance() {
            return balance;
        }

        public String getAmount() {
            return amount;
        }

        public String getReference() {
            return reference;
        }

        public String getDescription() {
            return description;
        }
    }
}

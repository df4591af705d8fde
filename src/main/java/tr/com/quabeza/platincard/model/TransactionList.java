/*
 * Builds an ordered list of transactions, each a set of string fields for id, type, date,
 * description and amount. add appends in call order with no duplicate check, and getTransactions
 * returns the backing list itself, so callers see and make changes in place.
 */
package tr.com.quabeza.platincard.model;

import java.util.ArrayList;

public class TransactionList {

    private ArrayList<Transaction> transactions;

    public TransactionList() {
        transactions = new ArrayList<>();
    }

    /**
     * Arguments are positional strings in the order id, type, date, description, amount; swapping
     * two compiles silently.
     */
    public void add(String id, String type, String date, String description, String amount) {
        Transaction t = new Transaction(id, type, date, description, amount);
        transactions.add(t);
    }

    public ArrayList<Transaction> getTransactions() {
        return transactions;
    }

    /**
     * Inner, non-static class: each transaction keeps a reference to its list, and constructing
     * one outside needs a TransactionList instance.
     */
    public class Transaction {
        private String id;
        private String type;
        private String date;
        private String description;
        /**
         * The amount stays text, so sorting or summing needs parsing first.
         */
        private String amount;

        public Transaction(String id, String type, String date, String description, String amount) {
            this.id = id;
            this.type = type;
            this.date = date;
            this.description = description;
            this.amount = amount;
        }

        public String getId() {
            return id;
        }

        public String getDescription() {
            return description;
        }

        public String getDate() {
            return date;
        }

        public String getAmount() {
            return amount;
        }

        public String getType() {
            return type;
        }
    }
}

/*
 * Collects standing orders in an internal list. Each add call builds one Instruction from seven
 * strings and appends it, and getItems hands back that same list rather than a copy, so callers
 * see later adds and can change it.
 */
package tr.com.quabeza.platincard.model;

import java.util.ArrayList;

/**
 * Standing top-up orders in the order add was called. Every value is stored as the string passed
 * in.
 */
public class InstructionResponse {

    private ArrayList<Instruction> items;

    public InstructionResponse() {
        // The list starts empty, so getItems never returns null and has size zero before any add.
        items = new ArrayList<>();
    }

    public void add(String instructionId, String date, String cardInfo, String minAmount, String loadAmount,
                    String description, String status) {
        // Duplicates are kept, since ids and values are not checked, and the arguments must stay
        // in the order the Instruction constructor takes them.
        items.add(new Instruction(instructionId, date, cardInfo, minAmount, loadAmount, description, status));
    }

    public ArrayList<Instruction> getItems() {
        return items;
    }

    /**
     * This is an inner, non-static class, so each Instruction needs an enclosing
     * InstructionResponse to be created. Its fields are set once in the constructor and only read
     * afterwards.
     */
    public class Instruction {
        private String instructionId;
        private String date;
        private String cardInfo;
        private String minAmount;
        private String loadAmount;
        private String description;
        private String status;

        public Instruction(String instructionId, String date, String cardInfo, String minAmount, String loadAmount,
                           String description, String status) {
            this.instructionId = instructionId;
            this.date = date;
            this.cardInfo = cardInfo;
            this.minAmount = minAmount;
            this.loadAmount = loadAmount;
            this.description = description;
            this.status = status;
        }

        public String getInstructionId() {
            return instructionId;
        }

        public String getDate() {
            return date;
        }

        public String getCardInfo() {
            return cardInfo;
        }

        public String getMinAmount() {
            return minAmount;
        }

        public String getLoadAmount() {
            return loadAmount;
        }

        public String getDescription() {
            return description;
        }

        public String getStatus() {
            return status;
        }
    }
}

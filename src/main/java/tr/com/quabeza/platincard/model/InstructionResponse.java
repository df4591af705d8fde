package tr.com.quabeza.platincard.model;

import java.util.ArrayList;

/**
 * Standing top-up orders in the order add was called. Every value is stored as the string passed
 * in.
 */
public class InstructionResponse {

    private ArrayList<Instruction> items;

    public InstructionResponse() {
        items = new ArrayList<>();
    }

    public void add(String instructionId, String title, String name, String amount, String maxAmount,
                    String description, String status) {
        items.add(new Instruction(instructionId, title, name, amount, maxAmount, description, status));
    }

    public ArrayList<Instruction> getItems() {
        return items;
    }

    public class Instruction {
        private String instructionId;
        private String title;
        private String name;
        private String amount;
        private String maxAmount;
        private String description;
        private String status;

        public Instruction(String instructionId, String title, String name, String amount, String maxAmount,
                           String description, String status) {
            this.instructionId = instructionId;
            this.title = title;
            this.name = name;
            this.amount = amount;
            this.maxAmount = maxAmount;
            this.description = description;
            this.status = status;
        }

        public String getInstructionId() {
            return instructionId;
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

        public String getAmount() {
            return amount;
        }

        public String getMaxAmount() {
            return maxAmount;
        }

        public String getDescription() {
            return description;
        }

        public String getStatus() {
            return status;
        }
    }
}

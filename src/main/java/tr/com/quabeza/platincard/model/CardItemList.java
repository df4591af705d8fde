package tr.com.quabeza.platincard.model;

import java.util.ArrayList;

/**
 * Ordered list of name/value/type entries. add appends in call order and keeps duplicates.
 */
public class CardItemList {

    private ArrayList<CardItem> items;

    public CardItemList() {
        items = new ArrayList<>();
    }

    public void add(String name, String value, String type) {
        CardItem t = new CardItem(name, value, type);
        items.add(t);
    }

    /**
     * Returns the backing list itself, so changes made by callers show up here.
     */
    public ArrayList<CardItem> getItems() {
        return items;
    }

    /**
     * Non-static inner class, so each item needs an enclosing CardItemList instance.
     */
    public class CardItem {
        private String type;
        private String name;
        private String value;

        public CardItem(String name, String value, String type) {
            this.type = type;
            this.name = name;
            this.value = value;
        }

        public String getTitle() {
            return name;
        }

        public String getContent() {
            return value;
        }

        public String getImageUrl() {
            return type;
        }
    }
}

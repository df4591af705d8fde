/*
 * Builds an ordered list of display entries, each holding a title, content text and image URL.
 * getItems returns the backing list itself, so changes made by callers change this list too.
 */
package tr.com.quabeza.platincard.model;

import java.util.ArrayList;

/**
 * Ordered list of title/content/imageUrl entries. add appends in call order and keeps duplicates.
 */
public class CardItemList {

    private ArrayList<CardItem> items;

    public CardItemList() {
        items = new ArrayList<>();
    }

    /**
     * Argument order is title, content, imageUrl, matching the CardItem constructor.
     */
    public void add(String title, String content, String imageUrl) {
        CardItem t = new CardItem(title, content, imageUrl);
        items.add(t);
    }

    public ArrayList<CardItem> getItems() {
        return items;
    }

    /**
     * Inner, non-static class: each item keeps a reference to its list, and creating one outside
     * needs a CardItemList instance.
     */
    public class CardItem {
        private String imageUrl;
        private String title;
        private String content;

        public CardItem(String title, String content, String imageUrl) {
            this.imageUrl = imageUrl;
            this.title = title;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}

package tr.com.quabeza.platincard.model;

/**
 * Holds a single phone number string, which is null until setPhone is called.
 */
public class PersonInfo {
    private String phone;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}

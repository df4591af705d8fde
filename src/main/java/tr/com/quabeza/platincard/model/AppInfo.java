package tr.com.quabeza.platincard.model;

/**
 * Application settings holder with one setter and one getter per field. Values are stored
 * unchanged and start as null.
 */
public class AppInfo {
    private String callCenter, minTopUpAmount, virtualPosId, virtualPosType;

    public String getCallCenter() {
        return callCenter;
    }

    public String getMinTopUpAmount() {
        return minTopUpAmount;
    }

    public String getVirtualPosId() {
        return virtualPosId;
    }

    public String getVirtualPosType() {
        return virtualPosType;
    }

    public void setCallCenter(String callCenter) {
        this.callCenter = callCenter;
    }

    public void setMinTopUpAmount(String minTopUpAmount) {
        this.minTopUpAmount = minTopUpAmount;
    }

    public void setVirtualPosId(String virtualPosId) {
        this.virtualPosId = virtualPosId;
    }

    public void setVirtualPosType(String virtualPosType) {
        this.virtualPosType = virtualPosType;
    }
}

package tr.com.quabeza.platincard.helper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's IP address, which the service's requests carry.
 */
public class DeviceInfo {

    /**
     * Returns the first IPv4 address that is not loopback, or "" when there is none.
     */
    public String getInfo() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.log(e.toString());
        }
        return "";
    }
}

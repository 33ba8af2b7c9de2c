// Stand-in for the CCB pay SDK's IPUtil (com.ccb.ccbnetpay.util), written for this app: no
// registry serves the SDK here. getIPAddress answers the device's own IPv4 address, read from its
// network interfaces.
package com.ccb.ccbnetpay.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class IPUtil {
    public static void getIPAddress(GetPhoneIPListener listener) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        listener.success(address.getHostAddress());
                        return;
                    }
                }
            }
            listener.failed("没有可用的IP地址");
        } catch (SocketException e) {
            listener.failed("获取IP地址失败:" + e.getMessage());
        }
    }

    public interface GetPhoneIPListener {
        void success(String ip);

        void failed(String result);
    }
}

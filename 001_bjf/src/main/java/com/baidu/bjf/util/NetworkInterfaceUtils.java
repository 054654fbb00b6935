/*
 * Finds an IPv4 address for this host by walking the network interfaces and returning the first
 * IPv4 address that is not loopback. If no such address turns up, it falls back to the local
 * host's address. If both lookups fail, it returns null, and each failure is logged as a warning
 * rather than thrown.
 */
package com.baidu.bjf.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.apache.log4j.Logger;

public final class NetworkInterfaceUtils {

    private static final Logger LOGGER = Logger.getLogger(NetworkInterfaceUtils.class);

    /**
     * @return a non-loopback IPv4 address of this host, else the local host's address
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when no interfaces are found, so the null check
            // guards the loop.
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Every IPv6 address and every loopback address is skipped, and the first
                    // match wins, so on a host with several interfaces the result follows the
                    // enumeration order.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            LOGGER.warn(e.getMessage(), e);
        }
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            LOGGER.warn(e.getMessage(), e);
            return null;
        }
    }
}

package com.elreno.project.msign.next.core.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds the address of this machine on its local network.
 */
public class IPFinderUtil {
    private static final Logger LOGGER = LoggerFactory.getLogger(IPFinderUtil.class);

    private IPFinderUtil() {
    }

    /**
     * Returns the LAN address of this machine as text: the first site-local address (10.x, 172.16-31.x,
     * 192.168.x) of an interface that is up; else the first other non-loopback address, IPv4 before
     * IPv6; else the address the host name resolves to.
     *
     * @throws UnknownHostException when no interface address serves and the host name can't be resolved
     */
    public static String getLocalHostLANAddress() throws UnknownHostException {
        InetAddress candidate = null;
        try {
            // Interfaces are taken in the order the platform lists them, so with several LAN
            // interfaces the first one listed wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    if (address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                    // Keeps the first non-loopback address, replaced once by the first IPv4
                    // address if the first was IPv6. Later addresses never replace an IPv4
                    // candidate.
                    if (candidate == null || (!(candidate instanceof Inet4Address) && address instanceof Inet4Address)) {
                        candidate = address;
                    }
                }
            }
        } catch (SocketException e) {
            // The scan stops here, but any candidate found so far is still used.
            LOGGER.warn("Can't list the network interfaces. Error - {}", e.getMessage());
        }
        if (candidate != null) {
            return candidate.getHostAddress();
        }
        // Can be a loopback address when the host name resolves to one.
        return InetAddress.getLocalHost().getHostAddress();
    }
}

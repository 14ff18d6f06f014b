package br.com.lorrivik.enviolite.exec;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class IpUtil {

    /**
     * Returns the first site-local address in the order the system lists interfaces; for IPv4 that
     * is the 10/8, 172.16/12 and 192.168/16 ranges, so loopback is skipped. Returns null when
     * there is none or listing fails.
     */
    public static InetAddress getInetAddress() {
        Enumeration<NetworkInterface> ifaces = null;
        try {
            ifaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e1) {
        }
        if (ifaces == null) {
            return null;
        }
        while (ifaces.hasMoreElements()) { //We are going to look at each network interface
            Enumeration<InetAddress> addrs = ifaces.nextElement().getInetAddresses(); //Get the addresses
            while (addrs.hasMoreElements()) { //And for each addres...
                try {
                    InetAddress addr = addrs.nextElement(); //Get the address
                    if (addr.isSiteLocalAddress() && addr.getHostAddress() != null)//Verify it is LAN address
                    {
                        return addr;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }
            }
        }
        return null;
    }
}

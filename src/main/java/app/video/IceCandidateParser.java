/*
 * Fills an IceInfo with the transport, candidate type and address:port pairs found in an ICE
 * candidate line. parseCandidate classifies the line with substring tests, finds IPv4 addresses
 * with extractIpv4Addresses, and cuts out the ports with substringBetween. A failure in either
 * helper is printed and yields an empty list or "0" instead of propagating.
 */
package app.video;

import com.elnovio.im.webrtc.model.IceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.StringUtils;

public abstract class IceCandidateParser {

     public static List extractIpv4Addresses(String text) {
         List ipv4List = new ArrayList();
        Pattern pattern;
        try {
            // Each of the four groups is tried as 200-249, 250-255, or up to three digits led by 0
            // or 1. The pattern is unanchored, so matches are collected anywhere in the text, in
            // order.
            pattern = Pattern.compile("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)");
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                ipv4List.add(matcher.group());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ipv4List;
    }

    public static void parseCandidate(IceInfo iceInfo, String candidate) {
        if (StringUtils.isNotEmpty(candidate)) {
            //candidate:1872920232 1 udp 2122260223 192.168.0.69 49547 typ host generation 0 ufrag vfcf network-id 1 network-cost 10
            //candidate:3766138152 1 udp 2122194687 192.168.2.9 50176 typ host generation 0 ufrag riEq network-id 1 network-cost 10
            //candidate:1 1 udp 2113667327 203.0.113.1 31111 typ host generation 0 ifname pp
            //candidate:0 1 udp 2113667326 192.168.125.238 48861 typ host generation 0 network-id 1 network-cost 10
            if (candidate.contains("udp")) {
                iceInfo.setTran("udp");
            } else if (candidate.contains("tcp")) {
                iceInfo.setTran("tcp");
            }
            // The first matching type wins in this order, and each test is a plain substring
            // search over the whole line.
            if (candidate.contains("host")) {
                iceInfo.setType("host");
            } else if (candidate.contains("relay")) {
                iceInfo.setType("relay");
            } else if (candidate.contains("srflx")) {
                iceInfo.setType("srflx");
            } else if (candidate.contains("prflx")) {
                iceInfo.setType("prflx");
            }
            List ipAddr = extractIpv4Addresses(candidate);
            // Addresses are filled in only when at least two IPv4 addresses appear, as in a
            // candidate that carries raddr; a line with a single address leaves addr and raddr
            // unset.
            if (ipAddr != null && ipAddr.size() >= 2) {
                String addr = (String) ipAddr.get(0);
                String port = "0";
                try {
                    // The port is the text between the first address and "typ". For example, "...
                    // 3478 typ srflx raddr ... rport 49547 generation 0" gives "3478" here and
                    // "49547" for rport below.
                    port = substringBetween(candidate, (String) ipAddr.get(0), "typ").trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String raddr = (String) ipAddr.get(1);
                String rport = "0";
                try {
                    rport = substringBetween(candidate, "rport", "generation").trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                iceInfo.setAddr(addr + ":" + port);
                iceInfo.setRaddr(raddr + ":" + rport);
            }
        }
    }

    public static String substringBetween(String value, String left, String right) {
        try {
            // Both markers are found by their first occurrence. If right comes before left,
            // substring throws, and the method prints the trace and returns "0".
            int startIdx = value.indexOf(left);
            int endIdx = value.indexOf(right);
            if (startIdx < 0) return "0";
            if (endIdx < 0) return "0";
            return value.substring(startIdx, endIdx).substring(left.length());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }
}

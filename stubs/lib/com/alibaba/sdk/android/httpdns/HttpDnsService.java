// Stand-in for Alibaba HTTPDNS's service: pre-resolves hosts with the system resolver in the background; the async lookup answers from that cache (null until resolved).
package com.alibaba.sdk.android.httpdns;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsService {
    private final Map<String, String> resolved = new ConcurrentHashMap<>();

    public void setPreResolveHosts(final List<String> hosts) {
        Thread worker = new Thread(() -> {
            for (String host : hosts) {
                resolve(host);
            }
        }, "httpdns");
        worker.setDaemon(true);
        worker.start();
    }

    private void resolve(String host) {
        if (host == null || host.isEmpty()) {
            return;
        }
        String name = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
        try {
            resolved.put(host, InetAddress.getByName(name).getHostAddress());
        } catch (Exception e) {
            // unresolvable: stays absent
        }
    }

    public String getIpByHostAsync(String host) {
        return host == null ? null : resolved.get(host);
    }
}

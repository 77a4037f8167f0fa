// Stand-in for Alibaba HTTPDNS's log switch.
package com.alibaba.sdk.android.httpdns.log;

public final class HttpDnsLog {
    private static boolean enabled;

    private HttpDnsLog() {
    }

    public static void enable(boolean enable) {
        enabled = enable;
    }
}

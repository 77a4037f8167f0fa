// Stand-in for the HeyTap app push service base.
package com.heytap.mcssdk;

public class AppPushService extends PushService {
}

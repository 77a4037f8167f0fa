package server;

/**
 * The media-server region a room uses, by the room's media server type: 0 is the default region,
 * 1 mainland China, 2 overseas.
 */
public final class ServerRegion {
    public static final String DEFAULT = "default";
    public static final String CHINA = "cn";
    public static final String OVERSEAS = "global";

    public static String getRegion(int mediaServerType) {
        switch (mediaServerType) {
            case 1:
                return CHINA;
            case 2:
                return OVERSEAS;
            default:
                return DEFAULT;
        }
    }
}

package giftqueue;

/**
 * One gift waiting to be shown in the gift queue: its kind, its picture and who sent it with what
 * words.
 */
public class GiftQueueItem {

    private final int type;
    private final String giftUrl;
    private final String headIcon;
    private final String userName;
    private final String text;

    public GiftQueueItem(int type, String giftUrl, String headIcon, String userName, String text) {
        this.type = type;
        this.giftUrl = giftUrl;
        this.headIcon = headIcon;
        this.userName = userName;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public String getGiftUrl() {
        return giftUrl;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public String getUserName() {
        return userName;
    }

    public String getText() {
        return text;
    }
}

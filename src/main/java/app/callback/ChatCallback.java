package app.callback;

/**
 * Where the in-room chat strip (ChatFragment) hands a message to send: voice or text, the local
 * id of the row, and the content.
 */
public interface ChatCallback {
    void onSendMessage(boolean isVoice, long id, String content);
}

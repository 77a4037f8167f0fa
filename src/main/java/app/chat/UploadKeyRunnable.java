/*
 * Runs on the main thread with the key returned by an upload. A non-empty key on a message of type
 * 7005, 7007 or 7013 sets isDownload 5 and goes to onVoiceUploaded as the remote URL. Any other
 * type is left unchanged, and an empty or null key marks the message failed.
 */
package app.chat;

class UploadKeyRunnable implements Runnable {
    final UploadCallback callback;
    final String key;
    UploadKeyRunnable(UploadCallback callback,String key){
        this.callback = callback;
        this.key = key;
    }
    @Override
    public void run() {
        if (key != null && key.length() > 0) {
            switch (callback.msg.getMsgChatType()){
                case 7005:
                case 7007:
                case 7013:
                    callback.msg.setIsDownload(5);
                    callback.fragment.onVoiceUploaded(key,callback.msg);
                    break;
            }
        } else {
            callback.msg.setIsDownload(4);
            callback.msg.setMsgStatus(-1);
            callback.fragment.messageAdapter.refresh();
        }
    }

}

package com.elnovio.im.chat.chatbodys;

/**
 * Video call signal or record (7017); type 9071 while signalling, 9059 once stored as a record.
 */
public class MsgVideoCall extends MsgVoiceCall {

    public MsgVideoCall() {
        setMessage_type(7017);
    }

    /** Marks the call as answered automatically by the callee's app. */
    public void setUserAuto() {
        setUserAuto(1);
    }
}

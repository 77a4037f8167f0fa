package com.elnovio.im.table;

/**
 * One key/value setting of the chat module (table CHAT_SETTING).
 */
public class ChatSetting {

    private Long id;
    private String settingKey;
    private String settingValue;

    public ChatSetting() {
    }

    public ChatSetting(String settingKey, String settingValue) {
        this.settingKey = settingKey;
        this.settingValue = settingValue;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSettingKey() {
        return settingKey;
    }

    public void setSettingKey(String settingKey) {
        this.settingKey = settingKey;
    }

    public String getSettingValue() {
        return settingValue;
    }

    public void setSettingValue(String settingValue) {
        this.settingValue = settingValue;
    }

}

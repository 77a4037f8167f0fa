package com.elnovio.setting.model;

/**
 * One audio output the user can pick: its name and a line about it.
 */
public class AudioSettingModel {

    private String name;
    private String comment;

    public AudioSettingModel(String name, String comment) {
        this.name = name;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }
}

package com.elnovio.setting.model;

/**
 * The newest app version on the server: its number, whether updating is forced (1) and its name.
 */
public class VersionModel {

    private int version;
    private int forceUpdate;
    private String name;

    public int getVersion() { return version; }
    public void setVersion(int version) { this.version = version; }
    public int getForceUpdate() { return forceUpdate; }
    public void setForceUpdate(int forceUpdate) { this.forceUpdate = forceUpdate; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}

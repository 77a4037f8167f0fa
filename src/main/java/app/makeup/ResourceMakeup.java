/*
 * Makeup entry that points to one resource file.
 */
package app.makeup;

/**
 * 来源与资源的美妆
 */
public class ResourceMakeup extends MakeupBase {
    public String filePath;
}

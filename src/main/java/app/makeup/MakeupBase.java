/*
 * Abstract base with the name, icon path, type and intensity shared by makeup entries.
 */
package app.makeup;

import com.cyranor.filter.glfilter.makeup.bean.MakeupType;

/**
 * 基本的美妆类
 */
public abstract class MakeupBase {
    public String name;
    public String iconPath;
    public MakeupType makeupType;
    public float intensity;
}

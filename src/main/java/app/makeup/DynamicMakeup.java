/*
 * Holds a set of makeup entries together with the directory they were unzipped to. makeupList is a
 * raw list, so element types are unchecked.
 */
package app.makeup;

import java.util.ArrayList;
import java.util.List;

/**
 * 可动态替换的美妆
 */
public class DynamicMakeup {
    /**
     * 美妆解压路径
     */
    public String unzipPath = null;
    /**
     * 包含的美妆
     */
    public List makeupList = new ArrayList();

    @Override
    public String toString() {
        return "DynamicMakeup{" +
                "unzipPath='" + unzipPath + '\'' +
                ", makeupList=" + makeupList +
                '}';
    }
}

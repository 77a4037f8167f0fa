/*
 * Mutable holder for an index and width and height ratios, each set through its own setter.
 */
package app.call2;

public class ScaleParams {
    private int index;
    private float widthRatio;
    private float heightRatio;

    public void setIndex(int index){
        this.index = index;
    }
    public void setWidthRatio(float widthRatio){
        this.widthRatio = widthRatio;
    }
    public void setHeightRatio(float heightRatio){
        this.heightRatio = heightRatio;
    }
}

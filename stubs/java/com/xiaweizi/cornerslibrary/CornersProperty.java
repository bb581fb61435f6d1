// Stand-in for xiaweizi's cornerslibrary CornersProperty (not served): which corners to round and by how much.
package com.xiaweizi.cornerslibrary;

public class CornersProperty {
    public enum CornerType {
        ALL, TOP
    }

    private int cornersRadius;
    private CornerType cornersType = CornerType.ALL;

    public int getCornersRadius() {
        return cornersRadius;
    }

    public void setCornersRadius(int cornersRadius) {
        this.cornersRadius = cornersRadius;
    }

    public CornerType getCornersType() {
        return cornersType;
    }

    public void setCornersType(CornerType cornersType) {
        this.cornersType = cornersType;
    }
}

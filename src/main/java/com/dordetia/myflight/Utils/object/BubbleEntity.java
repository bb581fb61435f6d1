package com.dordetia.myflight.Utils.object;

/**
 * One home menu item as the server keeps it: its idx (CustomizeMenuObject's ids 1 to 16) and
 * whether it is shown, 1 or 0.
 */
public class BubbleEntity {
    private int idx;
    private int activate;

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public int isActivate() {
        return activate;
    }

    public void setActivate(int activate) {
        this.activate = activate;
    }
}

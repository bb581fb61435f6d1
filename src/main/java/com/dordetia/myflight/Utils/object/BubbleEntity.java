package com.dordetia.myflight.Utils.object;

/**
 * One home-menu shortcut in the card list's BUBBLES: its menu index and whether it is on (1) or
 * off (0).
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

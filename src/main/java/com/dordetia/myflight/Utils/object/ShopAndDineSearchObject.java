/*
 * Shares one search state across screens: the query text, a jump flag, a current position, a
 * have-data flag, and result counts for four categories. Only the four count setters notify
 * listeners, through a PropertyChangeSupport whose events are named by the constants below. The
 * other fields change silently.
 */
package com.dordetia.myflight.Utils.object;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ShopAndDineSearchObject{
    /**
     * Created with this object as the event source, so event.getSource() returns the shared
     * instance.
     */
    private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private String input = "";

    public static final String PROMOTIONDATESIZE = "promotionDateSize";
    /**
     * Every count starts at -1, so a listener can tell a category that has not been loaded yet
     * from one that returned 0 results.
     */
    private int promotionDataSize = -1;

    public static final String DINEDATASIZE = "dineDataSize";
    private int dineDataSize = -1;

    public static final String ENTERDATASIZE = "enterDataSize";
    private int entertainmentDataSize = -1;


    public static final String SHOPDATASIZE = "shopDataSize";
    private int shopDataSize = -1;

    private boolean Jump;

    private boolean currentHaveData;

    private int currentPosition = -1;

    /**
     * Created on the first getInstance call. The field is public, so assigning null makes the next
     * call build a fresh object with all counts at -1 and no listeners.
     */
    public static ShopAndDineSearchObject mShopAndDineSearchObject;
    public static ShopAndDineSearchObject getInstance(){
        if (mShopAndDineSearchObject==null){
            mShopAndDineSearchObject=new ShopAndDineSearchObject();
        }
        return mShopAndDineSearchObject;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public boolean isCurrentHaveData() {
        return currentHaveData;
    }

    public void setCurrentHaveData(boolean currentHaveData) {
        this.currentHaveData = currentHaveData;
    }

    public boolean isJump() {
        return Jump;
    }

    public void setJump(boolean jump) {
        Jump = jump;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public int getPromotionDataSize() {
        return promotionDataSize;
    }

    public void setPromotionDataSize(int promotionDataSize) {
        int oldDataSize = this.promotionDataSize;
        this.promotionDataSize = promotionDataSize;
        // PropertyChangeSupport skips the event when the old and new values are equal, so calling
        // setPromotionDataSize(3) twice notifies listeners once, while a change from the initial
        // -1 to 0 does fire. Listeners run on the calling thread before the setter returns.
        changeSupport.firePropertyChange(PROMOTIONDATESIZE,oldDataSize,promotionDataSize);
    }

    public int getDineDataSize() {
        return dineDataSize;
    }

    public void setDineDataSize(int dineDataSize) {
        int oldDataSize = this.dineDataSize;
        this.dineDataSize = dineDataSize;
        changeSupport.firePropertyChange(DINEDATASIZE,oldDataSize,dineDataSize);
    }

    public int getEntertainmentDataSize() {
        return entertainmentDataSize;
    }

    public void setEntertainmentDataSize(int entertainmentDataSize) {
        int oldDataSize = this.entertainmentDataSize;
        this.entertainmentDataSize = entertainmentDataSize;
        changeSupport.firePropertyChange(ENTERDATASIZE,oldDataSize,entertainmentDataSize);
    }

    public int getShopDataSize() {
        return shopDataSize;
    }

    public void setShopDataSize(int shopDataSize) {
        int oldDataSize = this.shopDataSize;
        this.shopDataSize = shopDataSize;
        changeSupport.firePropertyChange(SHOPDATASIZE,oldDataSize,shopDataSize);
    }

    /**
     * Each listener receives events for all four counts and must check getPropertyName() against
     * the constants.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener){
        changeSupport.removePropertyChangeListener(listener);
    }
}

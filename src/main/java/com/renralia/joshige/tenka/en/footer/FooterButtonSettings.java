/*
 * Holds one footer button's settings read from JSON: its order, an enabled flag, three image
 * settings and an action. Button numbers are kept as layout ids looked up by "Button" plus a
 * number. The image and action getters never return null.
 */
package com.renralia.joshige.tenka.en.footer;

import com.renralia.joshige.tenka.en.util.ResIdGetter;

/**
 * フッターの各ボタンから、タブで指定されたアクションを受け取るためのpojo
 * 
 */
public class FooterButtonSettings {
    private int                      sortNumber;
    private int                      enableFlag;
    private int                      buttonNumber;

    private FooterImageSetting       image;
    private FooterImageSetting       activeImage;
    private FooterImageSetting       inactiveImage;
    private FooterButtonActionSetting action;

    /**
     * @return buttonNumber
     */
    public int getButtonNumber() {
        // A positive sortNumber takes priority: sortNumber 3 returns the id looked up for
        // "Button3". With zero or a negative value, it returns the id stored by setButtonNumber,
        // which is 0 if that was never called.
        int number = getSortNumber();
        String tag = "Button";
        if (number > 0) {
            String cname = tag + String.valueOf(number);
            return ResIdGetter.getlayoutId(cname);
        } else {
            return this.buttonNumber;
        }
    }

    /**
     * @param buttonNumber セットする buttonNumber
     */
    public void setButtonNumber(int buttonNumber) {
        String tag = "Button";
        String cname = tag + String.valueOf(buttonNumber);
        // Stores the looked-up layout id, not the number passed in: setButtonNumber(2) keeps the
        // id for "Button2".
        this.buttonNumber = ResIdGetter.getlayoutId(cname);
    }

    /**
     * @return sortNumber
     */
    public int getSortNumber() {
        return sortNumber;
    }

    /**
     * @param sortNumber セットする sortNumber
     */
    public void setSortNumber(int sortNumber) {
        this.sortNumber = sortNumber;
    }

    /**
     * @return enableFlag
     */
    public int getEnableFlag() {
        return enableFlag;
    }

    /**
     * @param enableFlag セットする enableFlag
     */
    public void setEnableFlag(int enableFlag) {
        this.enableFlag = enableFlag;
    }

    public boolean getEnabled() {
        // Only a flag of exactly 1 counts as enabled; 0, 2 and -1 all read as disabled.
        if (enableFlag == 1) {
            return true;
        }
        return false;
    }

    public void setEnabled(boolean enable) {
        this.enableFlag = (enable) ? 1 : 0;
    }

    /**
     * @return image
     */
    public FooterImageSetting getImage() {
        // A missing image gives a new empty FooterImageSetting on each call instead of null. That
        // object is not stored, so changes to it are lost. The other image getters and getAction
        // work the same way.
        return (image == null) ? (new FooterImageSetting()) : image;
    }

    /**
     * @param image セットする image
     */
    public void setImage(FooterImageSetting image) {
        this.image = image;
    }

    /**
     * @return activeImage
     */
    public FooterImageSetting getActiveImage() {
        return (activeImage == null) ? (new FooterImageSetting()) : activeImage;
    }

    /**
     * @param activeImage セットする activeImage
     */
    public void setActiveImage(FooterImageSetting activeImage) {
        this.activeImage = activeImage;
    }

    /**
     * @return inactiveImage
     */
    public FooterImageSetting getInactiveImage() {
        return (inactiveImage == null) ? (new FooterImageSetting()) : inactiveImage;
    }

    /**
     * @param inactiveImage セットする inactiveImage
     */
    public void setInactiveImage(FooterImageSetting inactiveImage) {
        this.inactiveImage = inactiveImage;
    }

    /**
     * @return action
     */
    public FooterButtonActionSetting getAction() {
        return (action == null) ? (new FooterButtonActionSetting()) : action;
    }

    /**
     * @param action セットする action
     */
    public void setAction(FooterButtonActionSetting action) {
        this.action = action;
    }
}

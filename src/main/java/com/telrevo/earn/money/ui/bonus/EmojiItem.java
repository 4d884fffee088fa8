/*
 * Pairs an image resource id, which EmojiAdapter shows in a row, with a text label.
 */
package com.telrevo.earn.money.ui.bonus;

public class EmojiItem {

    int iconResId;
    String label;

    public EmojiItem(int iconResId, String label) {
        this.iconResId = iconResId;
        this.label = label;
    }


}

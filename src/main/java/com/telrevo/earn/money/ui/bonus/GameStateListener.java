package com.telrevo.earn.money.ui.bonus;

/**
 * Events raised by the color game to its host activity
 */
public interface GameStateListener {
    //game view created
    void onScreenShown();

    /**
     * Raised when the start or answer request returns a result other than 200.
     */
    void checkAdEnabled();

    //every seventh question
    void requestAd();

    //game finished
    void onColorGameCompleted();
}

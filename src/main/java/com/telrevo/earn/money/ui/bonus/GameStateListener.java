package com.telrevo.earn.money.ui.bonus;

/**
 * Events raised by the color game to its host activity
 */
public interface GameStateListener {
    //game view created
    void onReady();

    /**
     * Raised when the start or answer request returns a result other than 200.
     */
    void onError();

    //every seventh question
    void onWeekReset();

    //game finished
    void onGameFinished();
}

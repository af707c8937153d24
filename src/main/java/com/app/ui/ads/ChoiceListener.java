package com.app.ui.ads;

/**
 * Hears which button of the dialog ad was pressed; 0 is the one that goes on with the action.
 */
public interface ChoiceListener {
    void onChoice(int which);
}

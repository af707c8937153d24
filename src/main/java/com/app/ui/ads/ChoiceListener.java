package com.app.ui.ads;

/**
 * Told which action of the dialog ad was chosen.
 */
public interface ChoiceListener {
    void onChoice(int which);
}

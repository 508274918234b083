/*
 * Implemented by the host activity to hear ModeTabFragment's two tab taps.
 */
package com.lorrelio.manly_pro.main.activity;

interface ModeTabListener {
    void onFirstModeSelected();

    void onSecondModeSelected();
}

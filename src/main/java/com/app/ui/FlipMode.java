package com.app.ui;

/**
 * The interstitial placements whose priority between Bead and the other ad networks is configured
 * by bead_prioritized_interstitial_ad_types ("back", "midl", "exit").
 */
public enum FlipMode {
    Backflip, Middleflip, Exit,
}

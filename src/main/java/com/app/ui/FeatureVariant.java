/*
 * Answers which variant of a feature applies, based on an integer resource that must be 1, 2 or 4.
 * Every query returns false while the caller's condition holds and the always-block flag is off.
 * Otherwise it compares against the stored id. For id 4, isVariantOneOrFour and isVariantFour
 * return true and the other two return false.
 */
package com.app.ui;

import android.content.res.Resources;

import com.app.ui.res.AppResources;

public class FeatureVariant {
    public interface Condition {
        boolean check();
    }

    private Condition condition;
    private int variationId;

    public FeatureVariant(Resources resources, Condition condition) {
        this.condition = condition;
        variationId = resources.getInteger(AppResources.IntegerIds.block_variation_id);
        // Any other value makes the constructor throw, so the queries only ever see 1, 2 or 4.
        switch (variationId) { // check variationId
        case 1:
        case 2:
        case 4:
            break;
        default:
            throw new IllegalArgumentException("invalid variationId: " + variationId);
        }
    }

    private boolean isBlocked() {
        // Blocking needs the condition to hold and the always-block flag to be off. With that flag
        // on, nothing is blocked here.
        return condition.check() && !FeatureFlags.getInstance().isAlwaysBlockYoutube();
    }

    public boolean isVariantOne() {
        boolean result = false;
        if (!isBlocked()) {
            switch (variationId) {
            case 1:
                result = true;
                break;
            default:
                break;
            }
        }
        return result;
    }

    public boolean isVariantOneOrFour() {
        boolean result = false;
        if (!isBlocked()) {
            switch (variationId) {
            case 1:
            case 4:
                result = true;
                break;
            default:
                break;
            }
        }
        return result;
    }

    public boolean isVariantTwo() {
        boolean result = false;
        if (!isBlocked()) {
            switch (variationId) {
            case 2:
                result = true;
                break;
            default:
                break;
            }
        }
        return result;
    }

    public boolean isVariantFour() {
        boolean result = false;
        if (!isBlocked()) {
            switch (variationId) {
            case 4:
                result = true;
                break;
            default:
                break;
            }
        }
        return result;
    }
}

/*
 * Identifies the destination that share text and intents are built for.
 */
package com.app.core.share;

/**
 * 共有のターゲット
 *
 */
public enum ShareTarget {
    Twitter, FacebookSharer, Line, WhatsApp, Others
}

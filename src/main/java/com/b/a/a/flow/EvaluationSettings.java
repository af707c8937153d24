package com.b.a.a.flow;

public class EvaluationSettings {

    /**
     * Compared by identity in isDefault, so another instance with the same field values never
     * counts as default.
     */
    private static EvaluationSettings defaultInstance = new EvaluationSettings();

    /**
     * Get this singleton to indicate that no interruption should be displayed.
     */
    public static EvaluationSettings getDefault() {
        return defaultInstance;
    }

    /**
     * A custom message to display on the evaluation prompt.
     */
    public CharSequence message;

    /**
     * Text to display on the positive action.
     */
    public CharSequence eval;

    /**
     * Text to display on the negative action.
     */
    public CharSequence never;

    /**
     * Text to display on the neutral action.
     */
    public CharSequence later;

    /**
     * Check if the given settings are the default singleton. Default settings
     * indicate that no interruption should be displayed.
     */
    public static boolean isDefault(EvaluationSettings settings) {
        // Reference comparison; null is not default.
        return settings == defaultInstance;
    }
}

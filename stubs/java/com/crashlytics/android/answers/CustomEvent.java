package com.crashlytics.android.answers;

/** Stand-in for an Answers custom event. */
public class CustomEvent extends AnswersEvent<CustomEvent> {
    public final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    /**
     * Real Answers also accepts Number values.
     */
    public CustomEvent putCustomAttribute(String key, String value) {
        return put(key, value);
    }
}

package io.mpos.shared.helper;

/**
 * Records noteworthy events of an accessory's session, each with its category; here they go to the log.
 */
public class Profiler {

    public enum Category {
        ACCESSORY_ERROR
    }

    public void event(Category category, String message) {
        Log.i("Profiler", category + ": " + message);
    }
}

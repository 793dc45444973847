package io.mpos.shared.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records the events of a transaction's processing with the time they came, for later analysis.
 */
public class Profiler {

    public enum Category {
        TRANSACTION_PROCESSING_ON_DEVICE
    }

    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<>());

    public void event(Category category, String message) {
        mEvents.add(System.currentTimeMillis() + " " + category + " " + message);
    }

    public List<String> getEvents() {
        return new ArrayList<>(mEvents);
    }
}

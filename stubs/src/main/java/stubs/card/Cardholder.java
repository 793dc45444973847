/*
 * The cardholder at a device stand-in (see MiuraCardCommands, VipaCardCommands): acts a moment after the device asks,
 * on a thread of its own, holding the card side's lock. What it does (present the card, press a key, type the PIN,
 * take the card out) is the card side's, from the command and the settings.
 */
package stubs.card;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class Cardholder {

    public interface Action {
        void run() throws IOException;
    }

    private final Object lock;
    private final ScheduledExecutorService executor;

    public Cardholder(String name, Object lock) {
        this.lock = lock;
        this.executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /**
     * Does the action after the milliseconds, holding the lock.
     */
    public ScheduledFuture<?> later(long millis, Action action) {
        return executor.schedule(() -> {
            synchronized (lock) {
                try {
                    action.run();
                } catch (IOException hostGone) {
                    // nobody to tell
                }
            }
        }, millis, TimeUnit.MILLISECONDS);
    }
}

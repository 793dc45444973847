package io.mpos.platform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs the callbacks registered for the app being killed; the app's process ending stands for that here.
 */
public final class MposCleanUp {

    public interface AppKilledCallback {
        void onAppKilled();
    }

    private static final List<AppKilledCallback> CALLBACKS = new CopyOnWriteArrayList<>();

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(MposCleanUp::appKilled, "mpos-cleanup"));
    }

    private MposCleanUp() {
    }

    public static void addAndroidAppKilledCallback(AppKilledCallback callback) {
        if (!CALLBACKS.contains(callback)) {
            CALLBACKS.add(callback);
        }
    }

    static void appKilled() {
        for (AppKilledCallback callback : CALLBACKS) {
            callback.onAppKilled();
        }
    }
}

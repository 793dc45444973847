package io.mpos.accessories.displayupdate.infoscreen;

import io.mpos.shared.config.DelayConfig;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Screens of information to show the cardholder one after another before the transaction goes on (such as the
 * reason of a decline), each for the delay of the configuration.
 */
public class AdditionalInfo {

    private final DelayConfig mDelayConfig;
    private final Deque<String[]> mScreens = new ArrayDeque<>();

    public AdditionalInfo(DelayConfig delayConfig) {
        mDelayConfig = delayConfig;
    }

    public void add(String[] screen) {
        mScreens.add(screen);
    }

    public boolean hasNext() {
        return !mScreens.isEmpty();
    }

    public String[] next() {
        return mScreens.poll();
    }

    public long getDelayMillis() {
        return mDelayConfig.getAdditionalInfoDelayMillis();
    }
}

/*
 * Timer task that asks the stored display module to show its idle screen each time it runs,
 * discarding the result.
 */
package io.mpos.accessories.miura.modules;

import java.util.TimerTask;

final class IdleScreenTask extends TimerTask {
    private MiuraDisplayModule displayModule;

    IdleScreenTask(MiuraDisplayModule module) {
        this.displayModule = module;
    }

    @Override
    public final void run() {
        this.displayModule.displayIdleScreen(new IdleScreenTask$1(this));
    }
}

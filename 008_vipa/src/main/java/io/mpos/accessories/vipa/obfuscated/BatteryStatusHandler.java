/*
 * Reads the terminal's battery state through a fixed chain of up to five queries, each answered by
 * a BatteryInfoResponse. Only one response type is registered, so the handler tells the answers
 * apart by their position in the chain. responseHandler always holds the step for the next
 * expected answer, and each step replaces it before sending the next query. The chain ends either
 * with onConnected, when no battery is present, or with onBatteryState carrying a mapped battery
 * state and a charge percentage. Error statuses go to onFailure unless the accessory has no
 * battery or one particular status-word pair comes back.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;

import java.util.Collection;
import java.util.Collections;

public final class BatteryStatusHandler implements VipaCommandModule {
    private final VipaAccessoryIo accessoryIo;
    private final BatteryStateListener callback;
    /**
     * Mutable step pointer. It stays null until start runs, so handleResponse must not be called
     * before start.
     */
    private BatteryResponseHandler responseHandler;

    private boolean batteryPresent;
    private BatteryInfoResponse.BatteryType batteryType;
    private int maxLevel;
    private int currentLevel;
    private BatteryInfoResponse.ChargeState chargeState;

    public BatteryStatusHandler(VipaAccessoryIo accessoryIo, BatteryStateListener callback) {
        // These defaults stay in place until the matching query answers.
        this.batteryType = BatteryInfoResponse.BatteryType.UNKNOWN;
        this.chargeState = BatteryInfoResponse.ChargeState.UNKNOWN;
        this.accessoryIo = accessoryIo;
        this.callback = callback;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        return Collections.singleton(new BatteryInfoResponse());
    }

    @Override
    public final void start() {
        // Each response installs the handler for the next query in the sequence.
        this.responseHandler = (r, m) -> {
            // A missing accessory counts as having a battery, so the decision then rests only on
            // the presence flag in the first response.
            this.batteryPresent = hasBattery(this.accessoryIo) && m.readBatteryPresent(r.getTlv());
            if (this.batteryPresent) {
                this.responseHandler = (r2, m2) -> {
                    this.batteryType = m2.readBatteryType(r2.getTlv());
                    this.responseHandler = (r3, m3) -> {
                        this.maxLevel = m3.readLevel(r3.getTlv());
                        this.responseHandler = (r4, m4) -> {
                            this.currentLevel = m4.readLevel(r4.getTlv());
                            this.responseHandler = (r5, m5) -> {
                                this.chargeState = m5.readChargeState(r5.getTlv());
                                AccessoryBatteryState batteryState = BatteryStateMapper.toBatteryState(this.batteryType, this.chargeState);
                                // Float division avoids integer truncation. For example, a current
                                // level of 3 out of a maximum of 4 gives 0.75 times 100, so 75 is
                                // reported.
                                int levelChargedPercent = (int)(((float)this.currentLevel / (float)this.maxLevel) * 100.0f);
                                this.callback.onBatteryState(this, batteryState, levelChargedPercent);
                            };
                            this.accessoryIo.sendWithFlag(ParameterizedCommand.createMode2(), true);
                        };
                        this.accessoryIo.sendWithFlag(ParameterizedCommand.createMode6Option10(), true);
                    };
                    this.accessoryIo.sendWithFlag(ParameterizedCommand.createMode6Option9(), true);
                };
                this.accessoryIo.sendWithFlag(ParameterizedCommand.createMode3(), true);
                return;
            } else {
                this.callback.onConnected(this);
                return;
            }
        };
        // The first step is installed before the first query is sent, so that step handles the
        // first answer.
        this.accessoryIo.sendWithFlag(ParameterizedCommand.createDefault(),true);
    }

    private static boolean hasBattery(VipaAccessoryIo accessoryIo) {
        return accessoryIo.getAccessory() == null || accessoryIo.getAccessory().hasBattery();
    }

    @Override
    public final void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
        this.responseHandler.onResponse(response, (BatteryInfoResponse)expectedResponse);
    }

    @Override
    public final void handleError(VipaResponse response) {
        // When a battery is present, any status word other than the pair checked here fails the
        // read. When there is no battery, or when that pair comes back, the handler reports a
        // plain connection instead.
        if (hasBattery(this.accessoryIo) && (response.getSw1() != -97 || response.getSw2() != 17)) {
            this.callback.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Cannot get battery status"));
        } else {
            this.callback.onConnected(this);
        }
    }

    @Override
    public final void onFailure(MposError error) {
        this.callback.onFailure(this, error);
    }

    private interface BatteryResponseHandler {
        void onResponse(VipaResponse response, BatteryInfoResponse message);
    }
}

package io.mpos.accessories.vipa.modules;

import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.AccessoryType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.vipa.VipaPaymentAccessory;
import io.mpos.accessories.vipa.b;
import io.mpos.accessories.vipa.c;
import io.mpos.accessories.vipa.obfuscated.A;
import io.mpos.accessories.vipa.obfuscated.E;
import io.mpos.accessories.vipa.obfuscated.M;
import io.mpos.accessories.vipa.obfuscated.N;
import io.mpos.accessories.vipa.obfuscated.X;
import io.mpos.accessories.vipa.obfuscated.Y;
import io.mpos.accessories.vipa.obfuscated.aU;
import io.mpos.accessories.vipa.obfuscated.ab;
import io.mpos.accessories.vipa.obfuscated.af;
import io.mpos.accessories.vipa.obfuscated.ag;
import io.mpos.accessories.vipa.obfuscated.am;
import io.mpos.accessories.vipa.obfuscated.ao;
import io.mpos.accessories.vipa.obfuscated.cL;
import io.mpos.accessories.vipa.obfuscated.cN;
import io.mpos.accessories.vipa.obfuscated.p;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.listener.SystemGetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemGetInformationListener;
import io.mpos.shared.accessories.modules.listener.SystemInitializeListener;
import io.mpos.shared.accessories.modules.listener.SystemRestartListener;
import io.mpos.shared.accessories.modules.listener.SystemSetConfigurationListener;
import io.mpos.shared.accessories.modules.listener.SystemSetSoftwareListener;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.WhitelistAccessoryRequirement;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VipaSystemModule extends AbstractSystemModule {

    private static final Integer ENTRY_TIMEOUT = 180;
    private static final Integer PASSWORD_LAST_CHARACTER_TIMEOUT = 2;
    private final cL configurationModule;
    b handlerChain;
    private c accessoryIo;
    private Y softwareModule;

    public VipaSystemModule(PaymentAccessory paymentAccessory, b handlerChain, c accessoryIo) {
        super(paymentAccessory);
        this.handlerChain = handlerChain;
        this.accessoryIo = accessoryIo;
        configurationModule = new cL(handlerChain, new ao(accessoryIo));
        softwareModule = new Y(handlerChain, new X(handlerChain, new ao(accessoryIo)), new ao(accessoryIo));
    }

    @Override
    public void getInformation(final SystemGetInformationListener listener) {
        N request = new N(accessoryIo, new ab() {
            @Override
            public void a(p handler, MposError error) {
                handlerChain.c(handler);
                listener.failure(mAccessory, error);
            }

            @Override
            public void a(p handler, Object o) {
                AccessoryDetails details = (AccessoryDetails) o;
                handlerChain.c(handler);
                AccessoryType type = cN.a(details.getType());
                getBatteryInformation(listener, details, type);
            }
        });

        handlerChain.b(request);
    }

    void getBatteryInformation(final SystemGetInformationListener listener, final AccessoryDetails details, final AccessoryType type) {
        A request = new A(accessoryIo, new ag() {
            @Override
            public void a(p handler, AccessoryBatteryState o, int batteryLevel) {
                paymentAccessory().setBatteryLevel(batteryLevel);
                paymentAccessory().setAccessoryBatteryState(o);
                listener.success(mAccessory, details, type);
            }

            @Override
            public void a(p handler) {
                // no battery information available, report the details as they are
                listener.success(mAccessory, details, type);
            }

            @Override
            public void a(p handler, MposError error) {
                listener.failure(mAccessory, error);
            }
        });

        handlerChain.b(request);
    }

    public void getConfiguration(SystemGetConfigurationListener listener) {
        listener.success( (VipaPaymentAccessory) mAccessory, Collections.emptySet());
    }

    public void setConfiguration(final List<WhitelistAccessoryRequirement> configuration, final SystemSetConfigurationListener listener) {
        final cL.a callback = new cL.a() {
            @Override
            public void a() {
                applyConfiguration(configuration, listener);
            }

            @Override
            public void a(MposError error) {
                listener.failure(mAccessory, error);
            }
        };

        // entry timeouts are written to the terminal before the configuration is applied
        Map<String, String> miscSettings = new HashMap<>();
        miscSettings.put("TIMEOUT_NUMERIC_ENTRY", ENTRY_TIMEOUT.toString());
        miscSettings.put("TIMEOUT_ALPHANUMERIC_ENTRY", ENTRY_TIMEOUT.toString());
        miscSettings.put("TIMEOUT_PASSWORD_LAST_CHARACTER", PASSWORD_LAST_CHARACTER_TIMEOUT.toString());
        configurationModule.a("mapp.cfg", miscSettings, ((VipaPaymentAccessory) mAccessory).isFastFileDownloadAvailable(), callback);
    }

    public void setSoftware(final List<WhitelistAccessoryRequirement> software, final SystemSetSoftwareListener listener) {
        softwareModule.a(software, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object extraInfo) {
                listener.success(mAccessory, software, (Boolean) extraInfo);
            }

            @Override
            public void onFailure(MposError mposError) {
                listener.failure(mAccessory, software, mposError);
            }
        });
    }

    public void setFirmware(final List<WhitelistAccessoryRequirement> firmware, final SystemSetSoftwareListener listener) {
        softwareModule.a(firmware, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object extraInfo) {
                listener.success(mAccessory, firmware, (Boolean) extraInfo);
            }

            @Override
            public void onFailure(MposError mposError) {
                listener.failure(mAccessory, firmware, mposError);
            }
        });
    }

    @Override
    public void initialize(final SystemInitializeListener listener) {
        E request = new E(accessoryIo, new am() {
            @Override
            public void a(p handler) {
                handlerChain.c(handler);
                completeInitialization(listener);
            }

            @Override
            public void b(p handler) {
                handlerChain.c(handler);
                listener.failure(mAccessory, new DefaultMposError(ErrorType.ACCESSORY_REQUIRES_UPDATE));
            }

            @Override
            public void a(p handler, MposError error) {
                handlerChain.c(handler);
                Log.w("VipaSystemModule", "Enabling contactless module failed during connect, ignoring failure for now");
                completeInitialization(listener);
            }
        });

        handlerChain.b(request);
    }

    void completeInitialization(final SystemInitializeListener listener) {
        M request = new M(new aU(new Date()), accessoryIo, new af() {
            @Override
            public void a(p handler) {
                handlerChain.c(handler);
                listener.success(mAccessory);
            }

            @Override
            public void a(p handler, MposError error) {
                handlerChain.c(handler);
                listener.failure(mAccessory, error);
            }
        });
        handlerChain.b(request);
    }

    public void restart(SystemRestartListener listener) {
    }

    private void applyConfiguration(final List<WhitelistAccessoryRequirement> configuration, final SystemSetConfigurationListener listener) {
        softwareModule.a(configuration, new SuccessFailureListener() {
            @Override
            public void onSuccess(Object extraInfo) {
                listener.success(mAccessory, configuration, (Boolean) extraInfo);
            }

            @Override
            public void onFailure(MposError mposError) {
                listener.failure(mAccessory, mposError);
            }
        });
    }

    private VipaPaymentAccessory paymentAccessory() {
        return (VipaPaymentAccessory) mAccessory;
    }
}

package io.mpos.shared.accessories.payment;

import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.EncryptionKeyInjectionStrategy;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.workflows.accessory.ConfigurationItem;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A card reader on its communication module: the driver fills in its modules (system, card processing, interaction,
 * status, display, security), its features, and the state it learns from the device.
 * The state fields are public as the driver's listener classes set them.
 */
public abstract class AbstractPaymentAccessory extends AbstractAccessory implements PaymentAccessory {

    protected EnumSet<PaymentAccessoryFeatures> mPaymentAccessoryFeatures = EnumSet.noneOf(PaymentAccessoryFeatures.class);

    protected AbstractSystemModule mSystemModule;
    protected AbstractCardProcessingModule mCardProcessingModule;
    protected AbstractInteractionModule mInteractionModule;
    protected AbstractStatusModule mStatusModule;
    public GenericNotificationDisplayModule mDisplayModule;
    protected AbstractSecurityModule mSecurityModule;
    protected AbstractLogModule mLogModule;

    protected Set<ConfigurationItem> mCurrentConfiguration = new HashSet<>();
    public EncryptionDetails mEncryptionDetails;
    public AccessoryBatteryState mAccessoryBatteryState = AccessoryBatteryState.UNKNOWN;
    public int mBatteryLevel;
    public boolean mCardPresent;
    public boolean mShowIdleScreenTimerAfterCardRemoval;

    private final Locale mLocale = Locale.ENGLISH;

    public AbstractPaymentAccessory(CommunicationModule communicationModule) {
        super(communicationModule);
    }

    public EnumSet<PaymentAccessoryFeatures> getPaymentAccessoryFeatures() {
        return mPaymentAccessoryFeatures;
    }

    public AbstractSystemModule getSystemModule() {
        return mSystemModule;
    }

    public AbstractCardProcessingModule getCardProcessingModule() {
        return mCardProcessingModule;
    }

    public AbstractInteractionModule getInteractionModule() {
        return mInteractionModule;
    }

    public AbstractStatusModule getStatusModule() {
        return mStatusModule;
    }

    @Override
    public GenericNotificationDisplayModule getDisplayModule() {
        return mDisplayModule;
    }

    public AbstractSecurityModule getSecurityModule() {
        return mSecurityModule;
    }

    public void setAccessoryBatteryState(AccessoryBatteryState accessoryBatteryState) {
        mAccessoryBatteryState = accessoryBatteryState;
    }

    public void setBatteryLevel(int batteryLevel) {
        mBatteryLevel = batteryLevel;
    }

    public AbstractLogModule getLogModule() {
        return mLogModule;
    }

    @Override
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * Whether the display takes UTF-8 text; else text goes as a single-byte code page.
     */
    public boolean supportsUTF8() {
        return false;
    }

    /**
     * The idle screen's lines, centered to the display's width.
     */
    @Override
    public String[] getIdleScreenText() {
        return LocalizationServer.getInstance().getCenteredLocalizationArray(getLocale(), getDisplayModule().getLineWidth(), LocalizationPrompt.IDLE_SCREEN);
    }

    /**
     * A payment accessory hands out no component unless its driver overrides this.
     */
    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType accessoryComponentType) {
        return null;
    }

    protected EnumSet<PaymentAccessoryRequirement> mPaymentAccessoryRequirements = EnumSet.noneOf(PaymentAccessoryRequirement.class);
    protected EncryptionKeyInjectionStrategy mEncryptionKeyInjectionStrategy = EncryptionKeyInjectionStrategy.NONE;
    protected Profiler mProfiler;

    public void setSystemModule(AbstractSystemModule systemModule) {
        mSystemModule = systemModule;
    }

    public void setCardProcessingModule(AbstractCardProcessingModule cardProcessingModule) {
        mCardProcessingModule = cardProcessingModule;
    }

    public void setInteractionModule(AbstractInteractionModule interactionModule) {
        mInteractionModule = interactionModule;
    }

    public void setStatusModule(AbstractStatusModule statusModule) {
        mStatusModule = statusModule;
    }

    public void setDisplayModule(GenericNotificationDisplayModule displayModule) {
        mDisplayModule = displayModule;
    }

    public void setSecurityModule(AbstractSecurityModule securityModule) {
        mSecurityModule = securityModule;
    }

    public EnumSet<PaymentAccessoryRequirement> getPaymentAccessoryRequirements() {
        return mPaymentAccessoryRequirements;
    }

    public EncryptionKeyInjectionStrategy getEncryptionKeyInjectionStrategy() {
        return mEncryptionKeyInjectionStrategy;
    }

    public EncryptionDetails getEncryptionDetails() {
        return mEncryptionDetails;
    }

    /**
     * The profiler that records the accessory's processing events.
     */
    public void setProfiler(Profiler profiler) {
        mProfiler = profiler;
    }

    /**
     * Sets the accessory up once its link is connected (for an accessory whose link needs no connecting, the SDK
     * calls it directly); by default there is nothing to set up.
     */
    public void startConnection(SuccessFailureListener listener) {
        listener.onSuccess(null);
    }

    /**
     * Ends the accessory's session before its link goes; by default there is nothing to end.
     */
    public void endConnection(SuccessFailureListener listener) {
        listener.onSuccess(null);
    }

    /**
     * Whether the accessory's configuration, software or firmware must change to what the provider requires; by
     * default the accessory checks none of them.
     */
    public boolean configurationUpdateRequired(WhitelistAccessory whitelistAccessory) {
        return false;
    }

    public boolean softwareUpdateRequired(WhitelistAccessory whitelistAccessory) {
        return false;
    }

    public boolean firmwareUpdateRequired(WhitelistAccessory whitelistAccessory) {
        return false;
    }

    /**
     * The parts of the accessory that an update changes.
     */
    public EnumSet<AccessoryUpdateRequirementComponent> getComponentsToUpdate() {
        return EnumSet.noneOf(AccessoryUpdateRequirementComponent.class);
    }

    /**
     * Stops what the modules are doing, so that a new job can start.
     */
    public void resetModules() {
    }

    public boolean isCardPresent() {
        return mCardPresent;
    }
}

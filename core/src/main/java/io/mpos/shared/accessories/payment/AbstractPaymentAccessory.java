package io.mpos.shared.accessories.payment;

import io.mpos.shared.communicationmodules.SuccessFailureListener;
import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.components.AccessoryComponent;
import io.mpos.accessories.components.AccessoryComponentType;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.accessories.payment.PaymentAccessoryFeatures;
import io.mpos.accessories.payment.listener.PaymentAccessoryDisplayActionListener;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.AbstractAccessory;
import io.mpos.shared.accessories.EncryptionDetails;
import io.mpos.shared.accessories.EncryptionKeyInjectionStrategy;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.AbstractInteractionModule;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.AbstractSecurityModule;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.AbstractSystemModule;
import io.mpos.shared.accessories.modules.DisplayHtmlData;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.communicationmodules.CommunicationModule;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.workflows.WorkflowInteraction;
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

    public EnumSet<PaymentAccessoryFeatures> mPaymentAccessoryFeatures = EnumSet.noneOf(PaymentAccessoryFeatures.class);
    protected EnumSet<PaymentAccessoryRequirement> mPaymentAccessoryRequirements = EnumSet.noneOf(PaymentAccessoryRequirement.class);
    protected EncryptionKeyInjectionStrategy mEncryptionKeyInjectionStrategy;
    /** Whether the accessory's type is learnt from the accessory itself. */
    protected boolean mTypeProvidedByAccessory;
    public Profiler mProfiler = new Profiler();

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
    private WorkflowInteraction mWorkflowInteraction;

    private Locale mLocale = Locale.ENGLISH;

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
    public AccessoryBatteryState getBatteryState() {
        return mAccessoryBatteryState;
    }

    @Override
    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    @Override
    public boolean isCardPresent() {
        return mCardPresent;
    }

    /**
     * The SDK's running workflow, which the program hands in; the accessory asks it for the merchant's actions.
     */
    @Override
    public WorkflowInteraction getWorkflowInteraction() {
        return mWorkflowInteraction;
    }

    public void setWorkflowInteraction(WorkflowInteraction workflowInteraction) {
        mWorkflowInteraction = workflowInteraction;
    }

    /**
     * The configuration that the accessory reported last (system module's getConfiguration), which the SDK keeps here
     * for the update checks.
     */
    public void setCurrentConfiguration(Set<ConfigurationItem> currentConfiguration) {
        mCurrentConfiguration = currentConfiguration;
    }

    /**
     * Whether the accessory's configuration, software or firmware differs from what the whitelist requires.
     */
    public abstract boolean configurationUpdateRequired(WhitelistAccessory whitelistAccessory);

    public abstract boolean softwareUpdateRequired(WhitelistAccessory whitelistAccessory);

    public abstract boolean firmwareUpdateRequired(WhitelistAccessory whitelistAccessory);

    /**
     * The parts that an update of this accessory may change; all of them unless the driver says fewer.
     */
    public EnumSet<AccessoryUpdateRequirementComponent> getComponentsToUpdate() {
        return EnumSet.allOf(AccessoryUpdateRequirementComponent.class);
    }

    /**
     * Shows the text on the accessory, through its display module unless the driver does it otherwise.
     */
    public void displayText(GenericOperationSuccessFailureListener listener, String[] text) {
        getDisplayModule().displayText(text, listener);
    }

    /**
     * Shows the idle screen, through the display module unless the driver does it otherwise.
     */
    public void displayIdleScreen(final PaymentAccessoryDisplayActionListener listener) {
        getDisplayModule().displayIdleScreen(new DisplayIdleScreenListener() {
            @Override
            public void success(Accessory accessory) {
                listener.success();
            }

            @Override
            public void failure(Accessory accessory, MposError error) {
                listener.failure(error);
            }
        });
    }

    @Override
    public Locale getLocale() {
        return mLocale;
    }

    /**
     * The language the accessory speaks to the cardholder in; the SDK sets it.
     */
    @Override
    public void setLocale(Locale locale) {
        mLocale = locale;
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
     * Shows a styled screen's text; a display without styled screens shows its text lines.
     */
    public void displayText(DisplayHtmlData data, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        mDisplayModule.displayText(data.getText(), listener);
    }

    /**
     * A payment accessory hands out no component unless its driver overrides this.
     */
    @Override
    public AccessoryComponent getAccessoryComponent(AccessoryComponentType accessoryComponentType) {
        return null;
    }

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
    protected void startConnection(SuccessFailureListener listener) {
        listener.onSuccess(null);
    }

    /**
     * Ends the accessory's session before its link goes; by default there is nothing to end.
     */
    protected void endConnection(SuccessFailureListener listener) {
        listener.onSuccess(null);
    }

    /**
     * Stops what the modules are doing, so that a new job can start.
     */
    public void resetModules() {
    }
}

/*
 * Adapts the integrated PAX terminal to the SDK's payment accessory base class. The constructor
 * takes the context, model and serial number from an IntegratedCommunicationsModule, fills the
 * inherited m-prefixed fields and builds one module or component per capability. startConnection
 * applies configuration files, collects versions and checks the minimum BroadPOS version. It
 * reports to the listener on a background task and then adjusts the shared feature set from the
 * version it found. The interleave methods use one ResultWaiter so that only one InputAccount
 * section runs at a time.
 */
package io.mpos.accessories.pax

import android.content.Context
import android.os.Build

import bolts.Task

import io.mpos.accessories.AccessibilityModeFriendlyAccessory
import io.mpos.accessories.AccessoryFamily
import io.mpos.accessories.AccessoryUpdateRequirementComponent
import io.mpos.accessories.components.AccessoryComponent
import io.mpos.accessories.components.AccessoryComponentType
import io.mpos.accessories.components.interaction.EbtInteraction
import io.mpos.accessories.components.interaction.GiftCardInteraction
import io.mpos.accessories.components.interaction.IntegratedAccessory
import io.mpos.accessories.components.interaction.MotoInteraction
import io.mpos.accessories.components.interaction.tipping.TippingInteraction
import io.mpos.accessories.pax.link.IntegratedCommunicationsModule
import io.mpos.accessories.pax.link.PaxModel
import io.mpos.accessories.pax.modules.PaxCardProcessingModule
import io.mpos.accessories.pax.modules.PaxDisplayModule
import io.mpos.accessories.pax.modules.PaxSecurityModule
import io.mpos.accessories.pax.modules.PaxStatusModule
import io.mpos.accessories.pax.modules.PaxSystemModule
import io.mpos.accessories.pax.obfuscated.BroadPosVersion
import io.mpos.accessories.pax.obfuscated.PayDroidVersion
import io.mpos.accessories.pax.obfuscated.BroadPosConfigManager
import io.mpos.accessories.pax.obfuscated.MposResult
import io.mpos.accessories.pax.obfuscated.PaxCardReader
import io.mpos.accessories.pax.obfuscated.PaxEbtComponent
import io.mpos.accessories.pax.obfuscated.PaxInteractionComponent
import io.mpos.accessories.pax.obfuscated.PaxMotoComponent
import io.mpos.accessories.pax.obfuscated.PaxPrinterAccessoryComponent
import io.mpos.accessories.pax.obfuscated.PaxTippingComponent
import io.mpos.accessories.pax.obfuscated.PaxVersionChecker
import io.mpos.accessories.pax.obfuscated.ProfilerEventLogger
import io.mpos.accessories.pax.obfuscated.ResultWaiter
import io.mpos.accessories.pax.obfuscated.StringPairListener
import io.mpos.accessories.pax.poslink.PosLinkApiWrapper
import io.mpos.accessories.pax.poslink.api.PosLinkCommSettingsWrapper
import io.mpos.accessories.payment.PaymentAccessoryFeatures
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.Log
import io.mpos.platform.MposCleanUp
import io.mpos.shared.accessories.DefaultAccessoryDetails
import io.mpos.shared.accessories.EncryptionDetails
import io.mpos.shared.accessories.EncryptionDetailsState
import io.mpos.shared.accessories.EncryptionKeyInjectionStrategy
import io.mpos.shared.accessories.PaymentAccessoryRequirement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.GenericInteractionModule
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.communicationmodules.CommunicationModule
import io.mpos.shared.communicationmodules.SuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.provider.WhitelistAccessory
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.util.isVersionGreaterOrEqual

import java.lang.ref.WeakReference
import java.util.EnumSet

class PaxPaymentAccessory constructor(
    communicationModule: CommunicationModule?
) : AbstractPaymentAccessory(communicationModule), AccessibilityModeFriendlyAccessory,
    IntegratedAccessory {

    /**
     * Taken from the communication module during construction and passed to the config manager,
     * updaters, version checker, printer and several components.
     */
    var context: Context

    /**
     * Built from the context and mAccessoryDetails, so it is created only after both are set. It
     * holds stored preferences, checksums and saved versions.
     */
    internal val config: BroadPosConfigManager

    /**
     * Written only through setCardPresent and read back unchanged by isCardPresent.
     */
    private var cardPresent = false

    private val paxModel: PaxModel
    /**
     * Non-null from ensureNoInterleaveStart until the matching ensureNoInterleaveEnd.
     */
    private var interleaveSession: ResultWaiter? = null
    /**
     * Stays null until setProfiler runs, and tracePoint drops events while it is null.
     */
    private var traceRecorder: StringPairListener? = null
    /**
     * Only set through setAccessibilityModeEnabled, which stores true only when the mode is
     * supported.
     */
    private var accessibilityModeEnabled = false

    private val motoModule: PaxMotoComponent
    private val ebtModule: PaxEbtComponent
    private val tippingModule: PaxTippingComponent
    private val giftCardModule: PaxInteractionComponent
    private val cardReaderModule: PaxCardReader

    /**
     * One settings object, created in init, is shared by the config updater and the version
     * checker in startConnection.
     */
    val posLinkCommSettingsWrapper: PosLinkCommSettingsWrapper

    companion object {
        /**
         * Passed as a string to createPosLinkCommSettingsWrapper when each accessory is
         * constructed.
         */
        const val TIMEOUT_COMM_SETTINGS = "60000"

        /**
         * Lives in the companion, so every instance registers the same callback object. When the
         * app is killed it forces PosLink to abort.
         */
        private val appKilledCallback =
            MposCleanUp.AppKilledCallback { PosLinkApiWrapper.forceAbort() }
    }

    init {
        // The constructor takes a nullable CommunicationModule, but this cast throws if the value
        // is null or of any other type. Everything below depends on the integrated module.
        val integratedCommunicationsModule =
            communicationModule as IntegratedCommunicationsModule
        val description = String.format(
            "PaxPaymentAccessory - Manufacturer: %s Brand: %s Model: %s Serial number: %s",
            Build.MANUFACTURER,
            Build.BRAND,
            Build.MODEL,
            integratedCommunicationsModule.serialNumber
        )
        posLinkCommSettingsWrapper =
            PosLinkApiWrapper.createPosLinkCommSettingsWrapper(TIMEOUT_COMM_SETTINGS)
        context = integratedCommunicationsModule.context
        paxModel = integratedCommunicationsModule.paxModel
        mAccessoryFamily = AccessoryFamily.PAX
        mAccessoryType = paxModel.accessoryType()
        // The details hold the serial number and the model's type name, and their accessoryType is
        // set to the type resolved just above.
        mAccessoryDetails = DefaultAccessoryDetails(
            integratedCommunicationsModule.serialNumber, null, null, paxModel.accessoryType().name
        ).apply {
            this.accessoryType = this@PaxPaymentAccessory.mAccessoryType
        }
        config = BroadPosConfigManager(context, mAccessoryDetails)
        mPaymentAccessoryRequirements = EnumSet.of(PaymentAccessoryRequirement.NONE)
        // This set is later changed in place by updateScaSecondTapFeature, and
        // getPaymentAccessoryFeatures returns it directly.
        mPaymentAccessoryFeatures = paxModel.accessoryFeatures()
        mEncryptionKeyInjectionStrategy = EncryptionKeyInjectionStrategy.KEY_LOADING
        mEncryptionDetails =
            EncryptionDetails(
                EncryptionDetailsState.READY,
                EncryptionDetailsState.READY,
                EncryptionDetailsState.READY,
                EncryptionDetailsState.NOT_AVAILABLE
            )

        // setting component references
        systemModule = PaxSystemModule(this)
        displayModule = PaxDisplayModule(this)
        cardProcessingModule = PaxCardProcessingModule(this)
        securityModule = PaxSecurityModule(this)
        statusModule = PaxStatusModule(this)
        interactionModule = GenericInteractionModule(this)
        motoModule = PaxMotoComponent(context, this)
        ebtModule = PaxEbtComponent(context, this)
        giftCardModule = PaxInteractionComponent(context, this)
        tippingModule = PaxTippingComponent()
        cardReaderModule = PaxCardReader(this)
        // Registered on every construction so that an app kill aborts any PosLink operation still
        // running.
        MposCleanUp.addAndroidAppKilledCallback(appKilledCallback)
    }

    /**
     * Delegates to the resolved model, which may narrow the requested interfaces. The transaction
     * is optional and defaults to null.
     */
    fun filterPaxModelActiveInterfaces(
        interfaces: EnumSet<AbstractCardProcessingModule.ActiveInterface>,
        transaction: DefaultTransaction? = null
    ): EnumSet<AbstractCardProcessingModule.ActiveInterface> {
        return paxModel.filterActiveInterfaces(interfaces, transaction)
    }

    /**
     * A missing software version is parsed as an empty string. The flag is true when the parsed
     * version is equal to or above PREVIOUS_VERSION.
     */
    private val isSecondTapVersion: Boolean
        get() {
            val volatileSoftwareVersion =
                accessoryDetails.softwareVersion ?: ""
            val tested = BroadPosVersion.parse(volatileSoftwareVersion)
            return tested.compareTo(BroadPosConfigManager.PREVIOUS_VERSION) >= 0
        }

    /**
     * Adds or removes the second-tap feature, so repeated connections reflect the version found by
     * the latest collectVersions call.
     */
    private fun updateScaSecondTapFeature() {
        if (isSecondTapVersion) {
            mPaymentAccessoryFeatures.add(PaymentAccessoryFeatures.SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO)
        } else {
            mPaymentAccessoryFeatures.remove(PaymentAccessoryFeatures.SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO)
        }
    }

    private fun minimumVersionError(): DefaultMposError {
        return DefaultMposError(
            ErrorType.ACCESSORY_REQUIRES_UPDATE,
            "Minimum BroadPOS version check failed: "
                    + accessoryDetails.softwareVersion
                    + " < V1.03.04_20210204"
        )
    }

    /**
     * Runs the callback on a bolts background task, so startConnection and endConnection return
     * before the listener is called. A null listener is ignored.
     */
    private fun notifySuccess(listener: SuccessFailureListener<Any?>?) {
        if (listener != null) {
            Task.callInBackground {
                listener.onSuccess(null)
                null
            }
        }
    }

    /**
     * Does the same as notifySuccess but calls onFailure with the given error, which may be null.
     */
    private fun notifyFailure(listener: SuccessFailureListener<Any?>?, error: MposError?) {
        if (listener != null) {
            Task.callInBackground {
                listener.onFailure(error)
                null
            }
        }
    }

    /**
     * This is the gate used by startConnection. A version equal to CURRENT_VERSION passes, and any
     * lower version, including an empty one, fails.
     */
    private val isMinimumBroadPosVersion: Boolean
        get() {
            val softwareVersion = accessoryDetails.softwareVersion ?: ""
            val tested = BroadPosVersion.parse(softwareVersion)
            return tested.compareTo(BroadPosConfigManager.CURRENT_VERSION) >= 0
        }

    /**
     * Forwards a name and message pair to the ProfilerEventLogger installed by setProfiler.
     */
    fun tracePoint(name: String, message: String) {
        if (traceRecorder != null) {
            traceRecorder!!.onResult(name, message)
        }
    }

    override fun setCardProcessingModule(cardProcessingModule: AbstractCardProcessingModule) {
        mCardProcessingModule = cardProcessingModule
    }

    /**
     * Start and End bracket a section. A start first calls awaitResult on any session still open,
     * whose result ensureNoInterleaveEnd delivers, and then opens a fresh waiter. A start without
     * a matching end leaves the next start waiting.
     */
    fun ensureNoInterleaveStart() {
        interleaveSession?.awaitResult()?.noOp()
        interleaveSession = ResultWaiter("InputAccount Interleave")
    }

    /**
     * Delivers a null result to release a waiting start, then clears the session. It does nothing
     * when no session is open.
     */
    fun ensureNoInterleaveEnd() {
        interleaveSession?.let {
            it.deliverResult(null)
            interleaveSession = null
        }
    }

    /**
     * Stores the raw string under the key supplemental_data in the config manager.
     */
    fun updatePreferences(configData: String) {
        config.storeValue("supplemental_data", configData)
    }

    fun hasMagneticStripeFeature(): Boolean {
        return paxModel.hasFeature(PaymentAccessoryFeatures.MAGNETIC_STRIPE)
    }

    /**
     * Returns the live set, not a copy.
     */
    override fun getPaymentAccessoryFeatures(): EnumSet<PaymentAccessoryFeatures> {
        return mPaymentAccessoryFeatures
    }

    override fun configurationUpdateRequired(whitelistAccessory: WhitelistAccessory): Boolean {
        return config.isConfigurationUpdateRequired(whitelistAccessory)
    }

    /**
     * Once a profiler is set, tracePoint calls are recorded through it.
     */
    override fun setProfiler(profiler: Profiler) {
        super.setProfiler(profiler)
        traceRecorder = ProfilerEventLogger(profiler)
    }

    /**
     * Saves versions through the config manager, which startConnection also does after a
     * configuration update.
     */
    fun configurationChangeSuccessful() {
        config.saveVersions()
    }

    /**
     * Returns false for any whitelist. Only configuration updates are reported, as
     * getComponentsToUpdate shows.
     */
    override fun softwareUpdateRequired(whitelistAccessory: WhitelistAccessory?): Boolean {
        return false
    }

    override fun firmwareUpdateRequired(whitelistAccessory: WhitelistAccessory?): Boolean {
        return false
    }

    /**
     * The cast assumes the card processing module is still the PaxCardProcessingModule created in
     * init.
     */
    override fun resetModules() {
        (cardProcessingModule as PaxCardProcessingModule).resetModules()
    }

    /**
     * Steps run in order and stop at the first failure: apply config files, then collect versions,
     * then check the minimum BroadPOS version. For example, a failed update reports the update
     * error and skips everything else.
     */
    public override fun startConnection(listener: SuccessFailureListener<Any?>) {
        val updater = PaxConfigUpdater(context, posLinkCommSettingsWrapper)
        val updateResult = updater.updateFromFilesDir()
        if (updateResult.isSuccess) {
            val versionResult = collectVersions()
            if (versionResult.isSuccess) {
                if (isMinimumBroadPosVersion) {
                    // Versions are saved only when files were actually applied and the version
                    // gate passed.
                    if (updateResult.value === PaxConfigUpdater.UpdateResult.UPDATED) {
                        config.saveVersions()
                    }
                    notifySuccess(listener)
                } else {
                    Log.i(
                        "PaxPaymentAccessory",
                        "BroadPOS version too old - "
                                + accessoryDetails.softwareVersion
                                + " <= V1.03.04_20210204"
                    )
                    notifyFailure(listener, minimumVersionError())
                }
                // Runs after versions are collected, even when the minimum check failed and the
                // listener was told of the failure.
                updateScaSecondTapFeature()
            } else {
                notifyFailure(listener, versionResult.error)
            }
        } else {
            notifyFailure(listener, updateResult.error)
        }
    }

    /**
     * Returns the config manager's checksums, the same map passed to the version checker.
     */
    fun getConfigChecksums(): Map<String, String> {
        return config.checksums
    }

    /**
     * Validates against the accessory details, cast to DefaultAccessoryDetails as set in init, and
     * against the stored checksums. startConnection reads the software version only after this
     * call.
     */
    fun collectVersions(): MposResult {
        val versionChecker = PaxVersionChecker(context, posLinkCommSettingsWrapper)
        return versionChecker.validate(accessoryDetails as DefaultAccessoryDetails, config.checksums)
    }

    /**
     * Closes nothing and reports success asynchronously. A null listener is ignored.
     */
    public override fun endConnection(listener: SuccessFailureListener<Any?>?) {
        notifySuccess(listener)
    }

    override fun handleQueuedData() {}
    /**
     * CARD, MOTO, EBT, INTERACTION and TIPPING return the components built in init. PRINTER builds
     * a new component on each call, but only if the model has an embedded printer. Every other
     * type returns null.
     */
    override fun getAccessoryComponent(componentType: AccessoryComponentType): AccessoryComponent? {
        val message = "Accessory!getAccessoryComponent:$componentType"
        when (componentType) {
            AccessoryComponentType.CARD -> return cardReaderModule
            AccessoryComponentType.PRINTER -> {
                if (!paxModel.hasFeature(PaymentAccessoryFeatures.PRINTER_EMBEDDED)) {
                    return null
                }
                return PaxPrinterAccessoryComponent(PosLinkApiWrapper.createPrinter(context))
            }
            AccessoryComponentType.MOTO -> return motoModule
            AccessoryComponentType.EBT -> return ebtModule
            AccessoryComponentType.INTERACTION -> return giftCardModule
            AccessoryComponentType.TIPPING -> return tippingModule
            else -> {} // no barcode scanner
        }
        return null
    }

    override fun getComponentsToUpdate(): EnumSet<AccessoryUpdateRequirementComponent> {
        return EnumSet.of(AccessoryUpdateRequirementComponent.CONFIGURATION)
    }

    override fun isCardPresent(): Boolean {
        return cardPresent
    }

    /**
     * Only stores the flag, which isCardPresent returns.
     */
    fun setCardPresent(cardPresent: Boolean) {
        val message = "setCardPresent($cardPresent)"
        this.cardPresent = cardPresent
    }

    override fun isAccessibilityModeEnabled(): Boolean {
        return accessibilityModeEnabled
    }

    /**
     * Requests to enable the mode when it is unsupported store and return false. Disabling always
     * stores false.
     */
    override fun setAccessibilityModeEnabled(enable: Boolean): Boolean {
        accessibilityModeEnabled = enable && isAccessibilityModeSupported()
        return accessibilityModeEnabled
    }

    /**
     * Both checks must pass. The Android release must be at least 7.1.2 by
     * isVersionGreaterOrEqual, and the accessory OS version, where an empty string stands in for a
     * missing one, must compare at or above FIRMWARE_VERSION.
     */
    override fun isAccessibilityModeSupported(): Boolean {
        val version = Build.VERSION.RELEASE
        if (isVersionGreaterOrEqual(version, "7.1.2")) {
            val osVersion = mAccessoryDetails.osVersion ?: ""
            val check = PayDroidVersion.parse(osVersion)
            return check.compareWith(BroadPosConfigManager.FIRMWARE_VERSION) >= 0
        }
        return false
    }

    /**
     * Each interaction setter hands the weak reference to its component. The accessory does not
     * keep the interaction alive.
     */
    override fun setMotoInteraction(motoInteraction: WeakReference<MotoInteraction>) {
        motoModule.motoInteraction = motoInteraction
    }

    override fun setEbtInteraction(ebtInteraction: WeakReference<EbtInteraction>) {
        ebtModule.setEbtInteraction(ebtInteraction)
    }

    override fun setTippingInteraction(tippingInteraction: WeakReference<TippingInteraction>) {
        tippingModule.setTippingInteractionRef(tippingInteraction)
    }

    override fun setGiftCardInteraction(giftCardInteraction: WeakReference<GiftCardInteraction>) {
        giftCardModule.giftCardInteraction = giftCardInteraction
    }
}

package io.mpos.accessories.pax.link

import io.mpos.accessories.AccessoryType
import io.mpos.accessories.pax.obfuscated.AccessoryFeatureSets
import io.mpos.accessories.payment.PaymentAccessoryFeatures
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule.ActiveInterface
import io.mpos.shared.transactions.DefaultTransaction
import java.util.EnumSet

/**
 * The PAX terminal models that the driver runs on, by the name that Build.MODEL gives, with what each has: the
 * default features and card interfaces, less what the model lacks (a printer, the stripe reader).
 */
enum class PaxModel(
    private val accessoryType: AccessoryType,
    private val modelNames: Set<String>,
    private val missingFeatures: Set<PaymentAccessoryFeatures> = emptySet(),
) {
    A920(AccessoryType.PAX_A920, setOf("A920")),
    A920_PRO(AccessoryType.PAX_A920_PRO, setOf("A920PRO", "A920 PRO", "A920Pro")),
    A80(AccessoryType.PAX_A80, setOf("A80"), setOf(PaymentAccessoryFeatures.PRINTER_EMBEDDED)),
    A35(AccessoryType.PAX_A35, setOf("A35"), setOf(PaymentAccessoryFeatures.PRINTER_EMBEDDED)),
    A77(AccessoryType.PAX_A77, setOf("A77"), setOf(PaymentAccessoryFeatures.PRINTER_EMBEDDED, PaymentAccessoryFeatures.MAGNETIC_STRIPE)),
    IM30(AccessoryType.PAX_IM30, setOf("IM30"), setOf(PaymentAccessoryFeatures.PRINTER_EMBEDDED));

    fun accessoryType(): AccessoryType = accessoryType

    fun accessoryFeatures(): EnumSet<PaymentAccessoryFeatures> =
        EnumSet.copyOf(AccessoryFeatureSets.features).apply { removeAll(missingFeatures) }

    fun hasFeature(feature: PaymentAccessoryFeatures): Boolean = accessoryFeatures().contains(feature)

    /**
     * The interfaces asked for that the model has: no stripe without a stripe reader.
     */
    fun filterActiveInterfaces(interfaces: EnumSet<ActiveInterface>, transaction: DefaultTransaction?): EnumSet<ActiveInterface> {
        val filtered = EnumSet.copyOf(interfaces)
        filtered.retainAll(AccessoryFeatureSets.activeInterfaces)
        if (!hasFeature(PaymentAccessoryFeatures.MAGNETIC_STRIPE)) {
            filtered.remove(ActiveInterface.MAGSTRIPE)
        }
        return filtered
    }

    fun interface Resolver {
        fun resolve(model: String?): PaxModel
    }

    object PaxModelLookup {
        /** The model of the name; an unknown name is an error, as the driver runs on PAX terminals only. */
        @JvmStatic
        fun forModel(model: String?): PaxModel = entries.firstOrNull { candidate ->
            candidate.modelNames.any { it.equals(model?.trim(), ignoreCase = true) }
        } ?: throw IllegalArgumentException("Not a PAX terminal model: $model")
    }

    companion object {
        val resolver = Resolver { PaxModelLookup.forModel(it) }
    }
}

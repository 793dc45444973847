/*
 * Wraps an EBT interaction so card-entry prompts can be awaited from coroutines. Each suspending
 * method switches to the main dispatcher through suspendCall and passes the interaction the
 * block's receiver, which delivers a Result once the prompt completes.
 */
package io.mpos.accessories.pax.obfuscated

import io.mpos.accessories.components.interaction.CardData
import io.mpos.accessories.components.interaction.EbtInteraction
import io.mpos.accessories.components.interaction.SecureKeyboardAction
import io.mpos.shared.util.suspendCall
import kotlinx.coroutines.Dispatchers

internal class EbtFlow(private val ebtInteraction: EbtInteraction) :
  BaseInteractionHandler(ebtInteraction) {

  suspend fun collectExpiryDate(): Result<String?> = suspendCall(Dispatchers.Main) {
    ebtInteraction.collectExpiryDate(this)
  }

  suspend fun collectVoucherNumber(): Result<String?> = suspendCall(Dispatchers.Main) {
    ebtInteraction.collectVoucherNumber(this)
  }

  suspend fun collectAuthorizationCode(): Result<String?> = suspendCall(Dispatchers.Main) {
    ebtInteraction.collectAuthorizationCode(this)
  }

  /**
   * Sends the card data, its mask and its last four digits to the interaction for review. The
   * Result carries only success or failure.
   */
  suspend fun reviewCardData(
    cardData: CardData,
    cardMask: String,
    lastFourDigits: String
  ): Result<Unit> = suspendCall(Dispatchers.Main) {
    ebtInteraction.reviewEbtCardData(cardData, cardMask, lastFourDigits, this)
  }

  /**
   * Its return type is inferred from suspendCall, while the other suspending methods declare
   * theirs.
   */
  suspend fun collectSecureFieldUiConfiguration() = suspendCall(Dispatchers.Main) {
    ebtInteraction.collectSecureFieldUiConfiguration(this)
  }

  /**
   * Runs on the caller's thread without suspendCall and returns whatever the interaction returns.
   */
  fun onSecureKeyboardAction(secureKeyboardAction: SecureKeyboardAction) =
    ebtInteraction.secureKeyboardActionTriggered(secureKeyboardAction)

}

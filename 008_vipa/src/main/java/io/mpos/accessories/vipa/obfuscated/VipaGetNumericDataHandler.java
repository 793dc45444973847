/*
 * Prompts the user on the terminal for a number and returns the entered digits as a string. start
 * sends one bounded-input command built from the interaction parameters, and the reply decides the
 * outcome. A code reply means success, and an empty solicited reply means a timeout. An error
 * status means either that the user cancelled or a general failure.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.components.interaction.AbortReason;
import io.mpos.accessories.components.interaction.parameters.AskForNumberInteractionParameters;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.specs.helper.TagExtractor;

import java.util.Arrays;
import java.util.Collection;

public final class VipaGetNumericDataHandler implements VipaCommandModule {
    private final VipaAccessoryIo accessoryIo;
    private final AbortReasonListener<String> callback;
    private final AskForNumberInteractionParameters parameters;

    /**
     * Creates a new instance.
     *
     * @param parameters The parameters of the number prompt.
     * @param accessoryIo Vipa accessory IO for sending out commands.
     * @param callback Callback for the callback of results.
     */
    public VipaGetNumericDataHandler(AskForNumberInteractionParameters parameters, VipaAccessoryIo accessoryIo, AbortReasonListener<String> callback) {
        this.accessoryIo = accessoryIo;
        this.callback = callback;
        this.parameters = parameters;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        return Arrays.asList(new ExpectedResponse[]{new SolicitedCodeMessage(), new SolicitedEmptyMessage()});
    }

    @Override
    public final void start() {
        Log.i("VipaGetNumericDataHandler", "setup");
        // The main and auxiliary prompts both go through the same mapper to get their terminal
        // codes.
        int interactionPrompt = InteractionPromptMapper.toVipaPromptCode(this.parameters.getInteractionPrompt());
        int auxInteractionPrompt = InteractionPromptMapper.toVipaPromptCode(this.parameters.getAuxiliaryInteractionPrompt());
        // A missing default number is sent as null rather than as text. The maximum and minimum
        // digit counts pass through unchanged, and input is limited to numeric characters.
        this.accessoryIo.send(new LengthBoundedInputCommand(interactionPrompt, auxInteractionPrompt, this.parameters.getDefaultNumber() != null ? this.parameters.getDefaultNumber().toString() : null, this.parameters.getMaximumNumberOfDigits(), this.parameters.getMinimumNumberOfDigits(), VipaAlphanumericBitMaskTlv.BitMaskMode.NUMERIC_ONLY));
    }

    @Override
    public final void handleResponse(VipaResponse response, ExpectedResponse expectedResponse) {
        if (expectedResponse instanceof SolicitedCodeMessage) {
            // The value is read from the first alphanumeric-data primitive in the response TLV and
            // kept as a string, so leading zeros, as in 0042, are preserved.
            String value = VipaAlphanumericDataTlv.fromPrimitive(TagExtractor.extractFirstPrimitive(VipaAlphanumericDataTlv.TAG_BYTES, response.getTlv())).getValueAsString();
            String.format("Successfully retrieved the numeric data with value: '%s'", new Object[]{value});
            this.callback.onSuccess(this, value);
        } else if (expectedResponse instanceof SolicitedEmptyMessage) {
            // An empty reply carries no data and is treated as the prompt timing out.
            this.callback.onAborted(this, AbortReason.TIMED_OUT);
        }
    }

    @Override
    public final void handleError(VipaResponse response) {
        // Only this status-word pair counts as the user cancelling. Any other error status is
        // turned into a failure by SwErrorFactory.
        if (response.getSw1() == (byte) -97 && response.getSw2() == (byte) 67) {
            this.callback.onAborted(this, AbortReason.USER_ABORTED);
        } else {
            this.callback.onFailure(this, SwErrorFactory.fromStatusWord(response));
        }
    }

    @Override
    public final void onFailure(MposError error) {
        this.callback.onFailure(this, error);
    }
}

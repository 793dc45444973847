/*
 * Runs a multi-step exchange. It first sends an abort read-card-data command, then prompts for
 * each CardDataPrompt in order, then issues a read. Finally it hands the three data parts of the
 * GetSecureData reply to the InitializationListener. The step and index fields carry progress
 * across replies, and each non-data reply handled in step SECOND or THIRD advances it. With two
 * prompts the packets are abort, prompt[0], prompt[1], read. Failing status words become errors,
 * or onFinished for one specific pair.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.miura.MiuraPaymentAccessory;
import io.mpos.accessories.miura.messages.response.MiuraResponse;
import io.mpos.accessories.miura.messages.response.MiuraResponseEmpty;
import io.mpos.accessories.miura.messages.response.MiuraResponseGetSecureData;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposRuntimeException;
import io.mpos.shared.errors.DefaultMposError;

public final class SecureDataHandler extends MiuraResponseHandler {

    private final MiuraReadCardDataCommand.CardDataPrompt[] parameters;

    private final InitializationListener callback;

    private int index;
    private MiuraReadCardDataCommand.CardDataPrompt current;

    private Step step = Step.FIRST;

    public SecureDataHandler(MiuraPaymentAccessory accessory, MiuraReadCardDataCommand.CardDataPrompt[] parameters, InitializationListener callback) {
        super(accessory);
        this.parameters = parameters;

        // An empty prompt list is rejected at construction, because step SECOND reads
        // parameters[0] unconditionally.
        if (parameters.length == 0) {
            throw new MposRuntimeException(new DefaultMposError(ErrorType.PARAMETER_MISSING, "Miura get secure data parameters are empty."));
        }

        this.callback = callback;
    }

    public Class[] getResponseClasses() {
        return new Class[]{
                MiuraResponseGetSecureData.class,
                MiuraResponseEmpty.class
        };
    }

    @Override
    public void handleResponse(MiuraResponse response) {
        if (response instanceof MiuraResponseGetSecureData) {
            MiuraResponseGetSecureData rs = (MiuraResponseGetSecureData) response;

            callback.onInitialized(rs.getDataPartOne(), rs.getDataPartTwo(), rs.getDataPartThree());
            return;
        }

        // A reply that is not successful still advances the sequence when the current prompt is
        // enabled. In steps FIRST and DONE, a reply reaching here matches no case and is ignored.
        if (isSuccessful(response) || (current != null && current.isEnabled())) {
            switch (step)  {
                case SECOND:
                    current = parameters[index];
                    requestNextParameter();
                    break;
                case THIRD:
                    // index moves past the prompt just answered. Once it reaches parameters.length
                    // every prompt has been sent, and the read command follows.
                    index++;

                    if (index < parameters.length) {
                        current = parameters[index];
                        requestNextParameter();
                        return;
                    }
                    step = Step.DONE;
                    sendPacket(MiuraReadCardDataCommand.forRead());
                    break;
            }
        } else {

            // The cast turns 0x9F into the signed byte value -97, so it matches a status byte
            // above 0x7F. 0x14, 0x41 and 0x50 are below 0x80 and need no cast.
            if (response.getSw1() == (byte) 0x9F && response.getSw2() == 0x14) {
                DefaultMposError error = new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY);
                callback.onError(error);
                return;
            }

            // This status pair ends the sequence through onFinished rather than as an error.
            if (response.getSw1() == (byte) 0x9F && response.getSw2() == 0x41) {
                callback.onFinished();
                return;
            }

            if (response.getSw1() == (byte) 0x9F && response.getSw2() == 0x50) {
                DefaultMposError error = new DefaultMposError(ErrorType.PARAMETER_INVALID);
                error.setInfo("Invalid Card Number");
                callback.onError(error);
                return;
            }


            DefaultMposError error = new DefaultMposError(ErrorType.ACCESSORY_ERROR);
            callback.onError(error);
        }
    }

    @Override
    public void sendRequest() {
        step = Step.SECOND;
        sendPacket(MiuraReadCardDataCommand.forAbort());
    }

    private void requestNextParameter() {
        step = Step.THIRD;
        sendPacket(MiuraReadCardDataCommand.forPrompt(false, current));
    }

    private void sendPacket(MiuraReadCardDataCommand command) {
        accessory.sendData(command.toPacket().serialize());
    }

    @Override
    protected void onError(DefaultMposError error) {
        this.callback.onError(error);
    }

    enum Step {
        FIRST, SECOND, THIRD, DONE
    }
}

/*
 * Contract for a step: send starts it, and setCommand receives a response for it.
 */
package io.mpos.accessories.verifone.handlers.executors;

import io.mpos.accessories.verifone.messages.responses.VerifoneResponse;

public interface Executor {
    void send();
    void setCommand(VerifoneResponse response);
}

/*
 * Session callbacks from command and payment handlers: start, command, response data, end,
 * completion and failure.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.MposError;

public interface SessionListener {
    void onFailure(VipaCommandModule source, MposError reason);

    void onCommand(VipaPaymentHandler handler);

    void onResponse(VipaPaymentHandler handler, byte[] data, byte[] response);

    void onStarted(VipaCommandModule vipaCommandModule);

    void onEnded(VipaCommandModule vipaCommandModule);

    void onCompleted(VipaCommandModule vipaCommandModule);
}

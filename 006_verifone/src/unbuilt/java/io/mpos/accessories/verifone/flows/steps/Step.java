/*
 * Contract for steps: run starts the work, and onResponse receives parsed replies.
 */
package io.mpos.accessories.verifone.flows.steps;

import io.mpos.accessories.verifone.response.VerifoneResponse;

public interface Step {

    void run();

    void onResponse(final VerifoneResponse response);
}

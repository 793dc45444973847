package io.mpos.accessories.components;

import io.mpos.errors.MposError;

/**
 * A component listener that can be told that the job failed.
 */
public interface ErrorListener {

    void failure(MposError error);
}

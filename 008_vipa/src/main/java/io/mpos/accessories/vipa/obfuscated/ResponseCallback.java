package io.mpos.accessories.vipa.obfuscated;

import io.mpos.errors.MposError;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The response code is a boxed Byte so that its absence can be passed as null.
 */
public interface ResponseCallback  {

  /**
   * Response callback.
   *
   * @param responseCode - the response code, may be null.
   * @param responseData - the data returned along with the response code, may be null.
   */
  void onResponse(@Nullable Byte responseCode, @Nullable String responseData);

  /**
   * Error callback.
   *
   * @param error - {@link MposError} describing the error.
   */
  void onError(@NotNull MposError error);
}

/*
 * Unit of work that an AbortableHandler runs through execute.
 */
package io.mpos.accessories.pax.obfuscated;

public abstract class Abortable {
   public abstract void execute();
}

/*
 * Declares an empty package-private class with no members or behavior.
 */
package io.mpos.accessories.verifone.handlers.executors;

class RClosure {}

/*
 * Holds two values of any types, fixed when built, so that a method can return both at once.
 */
package io.mpos.shared.helper;

public class TwoValueHolder<F, S> {

    private final F mFirst;
    private final S mSecond;

    public TwoValueHolder(F first, S second) {
        mFirst = first;
        mSecond = second;
    }

    public F getFirst() {
        return mFirst;
    }

    public S getSecond() {
        return mSecond;
    }
}

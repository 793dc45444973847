/*
 * Enumerates terminal feature flags and exposes a kotlinx serializer for them through the
 * Companion. The serializer is a TerminalFeatureSerializer that is created on the first request
 * and reused after that.
 */
package io.mpos.accessories.vipa.util;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * Features that a terminal can have.
 */
@Serializable(with = TerminalFeatureSerializer.class)
public enum TerminalFeature {
    UI_CHANGES_Q3_2021,

    UNKNOWN;

    @NotNull
    public static EnumEntries<TerminalFeature> getEntries() {
        return TerminalFeature.entries;
    }

    @NotNull
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        @NotNull
        public final KSerializer<TerminalFeature> serializer() {
            return (KSerializer) cachedSerializerDelegate.getValue();
        }
    }

    /**
     * PUBLICATION mode lets concurrent first calls each build a serializer, but only one value is
     * kept and returned afterwards.
     */
    @NotNull
    private static final Lazy<KSerializer<Object>> cachedSerializerDelegate = LazyKt.lazy(
            LazyThreadSafetyMode.PUBLICATION,
            TerminalFeature::createCachedSerializer
    );

    private static KSerializer createCachedSerializer() {
        return new TerminalFeatureSerializer();
    }

    /**
     * Snapshot of values() that getEntries returns, in declaration order.
     */
    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}

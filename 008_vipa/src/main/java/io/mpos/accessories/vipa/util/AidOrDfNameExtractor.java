package io.mpos.accessories.vipa.util;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagDedicatedFileName;
import io.mpos.specs.helper.TagExtractor;

import kotlin.jvm.JvmStatic;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains methods for extracting the AID or DF Name from an Emv Response.
 */
public final class AidOrDfNameExtractor {
    /** Stateless singleton instance. */
    @NotNull
    public static final AidOrDfNameExtractor INSTANCE = new AidOrDfNameExtractor();
    private AidOrDfNameExtractor() {}

    /**
     * Extracts the AID or DF name from the first template found in the given {@link TlvObject} or Emv Response
     * byte array. The DF Name is preferred over the AID.
     *
     * @param tlv the TlvObject to read the AID or DF Name from.
     * @param aidOrDfNameResponse the Emv Response bytes to read the AID or DF Name from.
     * @return the extracted Emv `DF Name` or AID, if found. null otherwise.
     */
    @Nullable
    @JvmStatic
    public static byte[] extractAidOrDfName(@Nullable TlvObject tlv, @Nullable byte[] aidOrDfNameResponse) {
        // Both lookups below search only this first template, not any later ones.
        ConstructedTlv contentAfterMetaTag = TagExtractor.extractFirstTemplate(aidOrDfNameResponse, tlv);

        // The DF Name is looked up first, so it wins when both tags are present.
        PrimitiveTlv dfNameTlv = TagExtractor.extractFirstPrimitive(TagDedicatedFileName.TAG_BYTES, contentAfterMetaTag);
        if (dfNameTlv != null) {
            return dfNameTlv.getValue();
        }

        PrimitiveTlv aidTlv = TagExtractor.extractFirstPrimitive(TagApplicationIdentifier.TAG_BYTES, contentAfterMetaTag);
        if (aidTlv != null) {
            return aidTlv.getValue();
        }

        return null;
    }
}

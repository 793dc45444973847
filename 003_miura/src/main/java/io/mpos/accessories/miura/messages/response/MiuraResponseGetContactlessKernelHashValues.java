/*
 * Turns a response into a sorted map from kernel identifier to kernel hash/version string. The
 * constructor returns early, leaving the map empty, unless the status code is 0x10. It then walks
 * every contactless-kernel-information TLV, decodes the constructed ones, and reads their
 * identifier and hash-version children into one map entry each. expectedTags() gives the base
 * class the response template and kernel-information tags.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.ContactlessKernelInformationTlv;
import io.mpos.accessories.miura.obfuscated.IdentifierTlv;
import io.mpos.accessories.miura.obfuscated.KernelHashVersionTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class MiuraResponseGetContactlessKernelHashValues extends MiuraResponse {

    /**
     * TreeMap keeps identifiers sorted, and a repeated identifier overwrites the earlier entry.
     */
    private Map<String, String> kernelHashes = new TreeMap<>();

    private MiuraResponseGetContactlessKernelHashValues(MiuraResponse wrap) {
        super(wrap);
        if (getSWCode() != 0x10) {
            return;
        }
        // validate() is skipped when the payload is exactly 0x14 (20) bytes long, and runs for any
        // other length.
        if (wrap.getData().length != 0x14) {
            validate();
        }
        ArrayList<TlvObject> kernelTlvs = findAllTlvs(ContactlessKernelInformationTlv.tag);
        for (TlvObject kernelTlv : kernelTlvs) {
            // Primitive TLVs that carry the same tag are skipped.
            if (kernelTlv instanceof ConstructedTlv) {
                ContactlessKernelInformationTlv kernel = ContactlessKernelInformationTlv.fromTlv((ConstructedTlv) kernelTlv);
                IdentifierTlv identifierTlv = IdentifierTlv.fromTlv(findPrimitiveTlvIn(kernel, IdentifierTlv.tag));
                KernelHashVersionTlv kernelHashVersionTlv = KernelHashVersionTlv.fromTlv(findPrimitiveTlvIn(kernel, KernelHashVersionTlv.tag));
                kernelHashes.put(identifierTlv.getValueAsString(), kernelHashVersionTlv.getValueAsString());
            }
        }
    }

    public static MiuraResponseGetContactlessKernelHashValues wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseGetContactlessKernelHashValues(miuraResponse);
    }

    /**
     * Returns the internal map itself rather than a copy; it is empty when the status code was not
     * 0x10.
     */
    public final Map<String, String> getKernelHashes() {
        return kernelHashes;
    }

    @Override
    protected final byte[][] expectedTags() {
        return new byte[][]{ResponseTemplateTlv.tag, ContactlessKernelInformationTlv.tag};
    }
}

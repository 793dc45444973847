/*
 * Matches a 0xE4 template in either response mode and returns the child items of the first
 * TagMpiVipaTemplateOnlineAuthorisationRequired template inside the received TLV.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateOnlineAuthorisationRequired;

import java.util.List;

public final class OnlineAuthorisationExtractor implements ResponseParser {

    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.EITHER;
    }

    @Override
    public TagRequirement getRequest() {
        return new TagRequirement(new TagNode(0xE4));
    }

    @Override
    public List<TlvObject> parse(TlvObject item) {
        ConstructedTlv template = TagExtractor.extractFirstTemplate(TagMpiVipaTemplateOnlineAuthorisationRequired.TAG_BYTES, item);
        // A missing template yields null rather than an empty list, so a caller can tell "not
        // present" apart from "present but empty".
        if (template != null) {
            return template.getItems();
        }
        return null;
    }

}

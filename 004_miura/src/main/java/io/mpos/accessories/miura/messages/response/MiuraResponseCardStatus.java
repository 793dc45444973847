/*
 * Checks a card status response. validate runs first, then the card status tag is looked up and
 * wrapped, so a response lacking that tag fails construction. expectedTags names the response
 * template and the status tag.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.tlv.ResponseTemplateE1Tlv;
import io.mpos.specs.mpivipa.TagMpiVipaCardStatus;

public class MiuraResponseCardStatus extends MiuraResponse {

    private MiuraResponseCardStatus(MiuraResponse response) {
    	super(response);
        validate();
        
        TagMpiVipaCardStatus status = TagMpiVipaCardStatus.wrap(findPrimitiveTlv(TagMpiVipaCardStatus.TAG_BYTES));
        
        status.getValue();
        status.getValue();
    }

    public static MiuraResponseCardStatus wrap(MiuraResponse response) {
        return new MiuraResponseCardStatus(response);
    }

    @Override
    protected final byte[][] expectedTags() {
        return new byte[][] { ResponseTemplateE1Tlv.TAG, TagMpiVipaCardStatus.TAG_BYTES };
    }
}

/*
 * Adds to an expected-response rule a step that extracts the relevant TLV items from a reply.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.TlvObject;

import java.util.List;

public interface ResponseParser extends ExpectedResponse {
    List<TlvObject> parse(TlvObject tlvObject);
}

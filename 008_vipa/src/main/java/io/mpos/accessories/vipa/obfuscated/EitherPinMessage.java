/*
 * Matches a 0x80 item inside a 0x6F template, whether the reader sent it solicited or unsolicited.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class EitherPinMessage implements ExpectedResponse {

    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.EITHER;
    }

    @Override
    public TagRequirement getRequest() {
        return new TagRequirement(new TagNode(0x6F,
                new TagNode(0x80)));
    }

}

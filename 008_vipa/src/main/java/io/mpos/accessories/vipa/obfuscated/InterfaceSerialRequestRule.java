/*
 * Declares a solicited reply holding a tag 238 template with the device serial number, terminal
 * name and OS version tags.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.emv.TagInterfaceDeviceSerialNumber;

public final class InterfaceSerialRequestRule implements ExpectedResponse {
    @Override
    public final ExpectedResponse.ResponseMode getSolicitation() {
        return ExpectedResponse.ResponseMode.SOLICITED;
    }

    @Override
    public final TagRequirement getRequest() {
        // Passing true places the tag 238 node under a tagless root instead of making it the root.
        return new TagRequirement(new TagNode(238, new TagNode(TagInterfaceDeviceSerialNumber.TAG), new TagNode(TerminalName.tagNumber), new TagNode(OsVersion.tagNumber)), true);
    }
}

package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.emv.TagInterfaceDeviceSerialNumber;

public final class InterfaceSerialRequestRule implements ExpectedResponse {
    @Override
    public final ExpectedResponse.ResponseMode getMode() {
        return ExpectedResponse.ResponseMode.SOLICITED;
    }

    @Override
    public final TagRequirement getRule() {
        return new TagRequirement(new TagNode(238, new TagNode(TagInterfaceDeviceSerialNumber.TAG), new TagNode(TerminalName.tagNumber), new TagNode(OsVersion.tagNumber)), true);
    }
}

/*
 * Asks the terminal for its identity and software details and reports them as AccessoryDetails.
 * start sends a configure command, and the reply matched by InterfaceSerialRequestRule is parsed
 * for serial number, OS version, build version and model name. The listener gets success from
 * handleResponse, and failure from an error status word or a forwarded transport error.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.accessories.AccessoryDetails;
import io.mpos.accessories.vipa.VipaAccessoryIo;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.accessories.DefaultAccessoryDetails;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagInterfaceDeviceSerialNumber;
import io.mpos.specs.helper.ByteHelper;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.helper.TagHierarchyHelper;

import java.util.Collection;
import java.util.Collections;

public final class VipaAccessoryDetailsHandler implements VipaCommandModule {

    private VipaAccessoryIo accessory;
    /**
     * Receives the parsed details or an error, always with this handler passed as the source.
     */
    private ResultListener<AccessoryDetails> listener;

    public VipaAccessoryDetailsHandler(VipaAccessoryIo accessory,
                                       ResultListener<AccessoryDetails> listener) {
        this.accessory = accessory;
        this.listener = listener;
    }

    @Override
    public final Collection<? extends ExpectedResponse> getResponseTypes() {
        // Only one reply kind is awaited, so handleResponse acts only on the serial-number reply.
        return Collections.singleton(new InterfaceSerialRequestRule());
    }

    @Override
    public final void start() {
        this.accessory.sendWithFlag(new ConfigureCommand(false), true);
    }

    @Override
    public final void handleResponse(VipaResponse vipaResponse, ExpectedResponse responseType) {
        if (responseType instanceof InterfaceSerialRequestRule) {
            VipaResponse response = vipaResponse;
            // Serial number, full OS version and model name come from template 238, and the build
            // version from template 239. Each value is the first matching tag, and the template
            // lookups assume both templates are present.
            String deviceSerialNumber = TagInterfaceDeviceSerialNumber.wrap(TagExtractor.extractFirstPrimitive(TagInterfaceDeviceSerialNumber.TAG_BYTES, TagExtractor.extractFirstTemplate(238, response.getTlv()))).getValueAsString();
            String fullOsVersion = OsVersion.fromTlv(TagExtractor.extractFirstPrimitive(OsVersion.tag, TagExtractor.extractFirstTemplate(238, response.getTlv()))).getValueAsString();
            String osBuildVersion = OsVersion.fromTlv(TagExtractor.extractFirstPrimitive(OsVersion.tag, TagExtractor.extractFirstTemplate(239, response.getTlv()))).getValueAsString();
            String terminalModelName = TerminalName.fromTlv(TagExtractor.extractFirstPrimitive(TerminalName.TAG, TagExtractor.extractFirstTemplate(238, response.getTlv()))).getValueAsString();
            // Scans the items of template 238 in order, and the first KeyName equal to OS_DATE
            // ends the scan. osDate stays null if no such key exists or if the key is the last
            // item.
            ConstructedTlv hierarcialElement = TagExtractor.extractFirstTemplate(238, response.getTlv());
            String osDate = null;
            int i = 0;
            // the value of the OS_DATE key is the item following the key
            while (true) {

                if (i >= hierarcialElement.getItems().size()) {
                    osDate = null;
                    break;
                }
                TlvObject tlvObject = hierarcialElement.getItems().get(i);
                if (TagHierarchyHelper.doesMatch(KeyName.TAG, tlvObject) && tlvObject instanceof PrimitiveTlv) {
                    KeyName keyName = KeyName.fromTlv((PrimitiveTlv) tlvObject);
                    if (keyName.getValueAsString().equals("OS_DATE")) {
                        if (++i < hierarcialElement.getItems().size()) {
                            // Assumes the item after the key is a primitive TLV.
                            osDate = KeyValue.fromTlv((PrimitiveTlv) hierarcialElement.getItems().get(i)).getValueAsString();
                            break;
                        }
                        osDate = null;
                        break;
                    }
                }
                ++i;
            }
            String s = osDate;
            String fullOsVersion2 = fullOsVersion;
            // The date is appended only when both parts exist. For example, version "6.6" with OS
            // date "1 2 3" becomes "6.6-123". Otherwise the plain version is kept, even if it is
            // null.
            if (fullOsVersion != null && s != null) {
                fullOsVersion2 = String.format("%s%s%s", fullOsVersion, "-", s.replace(" ", ""));
            }
            this.listener.onSuccess(this, new DefaultAccessoryDetails(deviceSerialNumber, fullOsVersion2, osBuildVersion, terminalModelName));
        }
    }

    @Override
    public final void handleError(VipaResponse vipaResponse) {
        // Both status bytes are written in hex, one after the other, after the prefix.
        this.listener.onFailure(this, new DefaultMposError(ErrorType.ACCESSORY_ERROR, "Vipa message SW: " + ByteHelper.toHexString(vipaResponse.getSw1()) + ByteHelper.toHexString(vipaResponse.getSw2())));
    }

    @Override
    public final void onFailure(MposError error) {
        // Transport-level errors are forwarded unchanged.
        this.listener.onFailure(this, error);
    }
}

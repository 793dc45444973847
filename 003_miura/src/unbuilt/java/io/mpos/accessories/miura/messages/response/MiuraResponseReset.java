/*
 * Reads the reset response. After validate confirms a response template containing the interface
 * device serial number, the constructor extracts that serial number. It then walks every software
 * information block to find the MPI version, the OS version and the OS variant. Each block's
 * identifier and version are read as upper-case strings, and the identifier's suffix decides which
 * field the version goes into.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.IdentifierTlv;
import io.mpos.accessories.miura.obfuscated.MiuraVersionTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateTlv;
import io.mpos.accessories.miura.obfuscated.SoftwareInformationTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagInterfaceDeviceSerialNumber;

import java.util.ArrayList;

/**
* Provide easy access to the reset response, at this point both promote serial number and OS version in case it is required.
 */
public class MiuraResponseReset extends MiuraResponse {

    private String serialNumber = null;
    private String osVersion = null;
    private String mpiVersion = null;
    /**
     * Stays -1 until an OS entry is seen; it becomes 0 when the identifier ends in PRODOS and 1
     * for any other identifier ending in OS.
     */
    private int osVariant = -1;

    private MiuraResponseReset( MiuraResponse copy) {
        super(copy);
        validate();
        serialNumber = TagInterfaceDeviceSerialNumber.wrap(getPrimitive(TagInterfaceDeviceSerialNumber.TAG_BYTES)).getValueAsString();
        ArrayList<TlvObject> softwareInformations = getAllTlvs(SoftwareInformationTlv.TAG_BYTES);
        // TODO there is more information available here especially with PROD and DEV verion of the OS this might not always be of interest

        for (TlvObject candidate: softwareInformations) {
            // Only constructed matches are read, because the identifier and version sit inside the
            // block; primitive matches are skipped.
            if ( candidate instanceof ConstructedTlv) {
                SoftwareInformationTlv si = SoftwareInformationTlv.fromTlv((ConstructedTlv) candidate);

                IdentifierTlv softwareId = IdentifierTlv.fromTlv(getPrimitive(si, IdentifierTlv.TAG_BYTES));
                MiuraVersionTlv version = MiuraVersionTlv.fromTlv(getPrimitive(si,MiuraVersionTlv.TAG_BYTES));

                // Upper-casing makes the suffix tests case-insensitive, e.g. an identifier ending
                // in prodos still sets osVariant to 0.
                String id = softwareId.getValueAsString().toUpperCase();
                String v = version.getValueAsString().toUpperCase();

                // MPI is tested first. When several blocks match the same suffix, the last one
                // wins.
                if ( id.endsWith("MPI")) {
                    mpiVersion = v;
                } else if ( id.endsWith("OS") ) {
                    osVersion = v;
                    if ( id.endsWith("PRODOS")) {
                        osVariant = 0;
                    } else {
                        osVariant = 1;
                    }
                }
            }
        }
    }

    public static MiuraResponseReset wrap(MiuraResponse copy) {
        return new MiuraResponseReset(copy);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][] { ResponseTemplateTlv.TAG_BYTES, TagInterfaceDeviceSerialNumber.TAG_BYTES };
    }

    public final String getSerialNumber() {
        return serialNumber;
    }

    public final String getOsVersion() {
        return osVersion;
    }

    public final String getMpiVersion() {
        return mpiVersion;
    }

    public final int getOsVariant() {
        return osVariant;
    }
}

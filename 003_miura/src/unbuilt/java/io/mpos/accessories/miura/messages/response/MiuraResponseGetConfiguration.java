/*
 * Turns a configuration response into a map from name to version. Each configuration information
 * TLV that is constructed adds one entry: the string of its identifier child is the key, and the
 * string of its version child is the value. Other occurrences of the tag are skipped.
 */
package io.mpos.accessories.miura.messages.response;

import io.mpos.accessories.miura.obfuscated.ConfigurationInformationTlv;
import io.mpos.accessories.miura.obfuscated.IdentifierTlv;
import io.mpos.accessories.miura.obfuscated.MiuraVersionTlv;
import io.mpos.accessories.miura.obfuscated.ResponseTemplateTlv;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class MiuraResponseGetConfiguration extends MiuraResponse {

    /**
     * A TreeMap, so getConfiguration iterates in ascending name order; when two entries carry the
     * same name, the later one overwrites the earlier.
     */
    private final Map<String, String> configuration = new TreeMap<>();

    private MiuraResponseGetConfiguration(MiuraResponse wrap) {
        super(wrap);
        validate();

        ArrayList<TlvObject> configurationTlvs = getTlvList(ConfigurationInformationTlv.tag);
        for (TlvObject confTlv : configurationTlvs) {
            // Primitive TLVs with this tag are skipped, because the children can only be read from
            // a constructed one.
            if (confTlv instanceof ConstructedTlv) {
                ConfigurationInformationTlv configInfoTlv = ConfigurationInformationTlv.fromTlv((ConstructedTlv) confTlv);
                IdentifierTlv nameTlv = IdentifierTlv.fromTlv(getChildTlv(configInfoTlv, IdentifierTlv.tag));
                MiuraVersionTlv version = MiuraVersionTlv.fromTlv(getChildTlv(configInfoTlv, MiuraVersionTlv.tag));
                // Entries named "B" then "A", with versions "2" and "1", end up as {A=1, B=2}.
                configuration.put(nameTlv.getValueAsString(), version.getValueAsString());
            }
        }
    }

    public static MiuraResponseGetConfiguration wrap(MiuraResponse miuraResponse) {
        return new MiuraResponseGetConfiguration(miuraResponse);
    }

    @Override
    protected final byte[][] getExpectedTags() {
        return new byte[][]{ResponseTemplateTlv.tag, ConfigurationInformationTlv.tag};
    }

    /**
     * Returns the internal map itself, so a change made by one caller is seen by every later
     * caller.
     */
    public final Map<String, String> getConfiguration() {
        return this.configuration;
    }
}

/*
 * Pulls EMV issuer response elements out of a flat array of TLV objects. parseArpcResponse wraps
 * the authorisation response code item in an ArpcResult. parseIssuerScripts collects the issuer
 * authentication data and both issuer script templates into an IssuerScriptData holder. Each
 * lookup takes the first item with the matching tag. In parseIssuerScripts, an element that is
 * missing, or a script tag that is not constructed, leaves its field null.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TLVHelper;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagAuthorisationResponseCode;
import io.mpos.specs.emv.TagIssuerAuthenticationData;
import io.mpos.specs.emv.TagIssuerScriptTemplate1;
import io.mpos.specs.emv.TagIssuerScriptTemplate2;

import java.util.Arrays;

public final class IssuerAuthDataParser {

    /**
     * Only the first primitive item with the authorisation response code tag is wrapped, and all
     * other tags in the array are ignored.
     */
    public static ArpcResult parseArpcResponse(TlvObject[] tlvObjects) {

        String msg = "arpc=" + Arrays.toString(tlvObjects);

        String msg2 = "print: " + TLVHelper.prettyPrint(tlvObjects);

        PrimitiveTlv arpc = TLVHelper.findFirstPrimitiveItemInArray(TagAuthorisationResponseCode.TAG_BYTES,
                tlvObjects);

        return new ArpcResult(arpc);
    }

    public static IssuerScriptData parseIssuerScripts(TlvObject[] tlvObjects) {

        IssuerScriptData data = new IssuerScriptData();
        PrimitiveTlv authData = TLVHelper.findFirstPrimitiveItemInArray(TagIssuerAuthenticationData.TAG_BYTES,
                                                                        tlvObjects);
        // The auth data is stored only when present, so otherwise the holder's authData stays
        // null.
        if (authData != null) {
            String msg = "authData=" + TagIssuerAuthenticationData.wrap(authData);
            data.setAuthData(authData);
        }

        TlvObject script1 = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate1.TAG_BYTES,
                                                           tlvObjects);
        // The isConstructed check guards the cast below: a primitive item carrying the script
        // template tag is skipped instead of causing a ClassCastException.
        if (script1 != null && script1.isConstructed()) {
            TagIssuerScriptTemplate1 template1 = TagIssuerScriptTemplate1.wrap((ConstructedTlv) script1);
            String msg = "script1=" + template1;
            data.setScript1(template1);
        }

        TlvObject script2 = TLVHelper.findFirstItemInArray(TagIssuerScriptTemplate2.TAG_BYTES,
                                                           tlvObjects);
        // Template 2 follows the same rule as template 1 and is looked up on its own, so either
        // may be present without the other.
        if (script2 != null && script2.isConstructed()) {
            TagIssuerScriptTemplate2 template2 = TagIssuerScriptTemplate2.wrap((ConstructedTlv) script2);
            String msg = "script2=" + template2;
            data.setScript2(template2);
        }

        return data;
    }

    /**
     * A mutable holder filled by parseIssuerScripts, where each field stays null when its element
     * is absent. The script setters take the wrapped template objects through their ConstructedTlv
     * supertype.
     */
    public static final class IssuerScriptData {
        private PrimitiveTlv authData;
        private ConstructedTlv script1;
        private ConstructedTlv script2;

        public final PrimitiveTlv getAuthData() {
            return authData;
        }

        public final void setAuthData(PrimitiveTlv authData) {
            this.authData = authData;
        }

        public final ConstructedTlv getScript1() {
            return script1;
        }

        public final void setScript1(ConstructedTlv scriptTlv1) {
            this.script1 = scriptTlv1;
        }

        public final ConstructedTlv getScript2() {
            return script2;
        }

        public final void setScript2(ConstructedTlv scriptTlv2) {
            this.script2 = scriptTlv2;
        }
    }

    /**
     * Holds the response code item found by parseArpcResponse. It has no setter, so the item is
     * fixed at construction.
     */
    public static final class ArpcResult {
        private PrimitiveTlv arpc;

        public ArpcResult(PrimitiveTlv arpc) {
            this.arpc = arpc;
        }

        public final PrimitiveTlv getArpc() {
            return arpc;
        }
    }

}

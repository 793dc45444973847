/*
 * Describes and reads the device reply that lists candidate payment applications. getRequest asks
 * for a tag 226 template holding an application identifier, and parse returns the items of the
 * first decision-required template. parseApplications turns such a template into
 * DefaultApplicationInformation objects by position: each application identifier starts a new
 * application, which collects the label and priority indicator that follow it.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.shared.paymentdetails.DefaultApplicationInformation;
import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.PrimitiveTlv;
import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.emv.TagApplicationIdentifier;
import io.mpos.specs.emv.TagApplicationLabelISOLatin1;
import io.mpos.specs.emv.TagApplicationPriorityIndicator;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.helper.TagHierarchyHelper;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateDecisionRequired;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ApplicationListParser implements ResponseParser {
    @Override
    public final ExpectedResponse.ResponseMode getSolicitation() {
        return ExpectedResponse.ResponseMode.SOLICITED;
    }

    @Override
    public final TagRequirement getRequest() {
        return new TagRequirement(new TagNode(226, new TagNode(TagApplicationIdentifier.TAG)));
    }

    @Override
    public final List<TlvObject> parse(TlvObject tlvObject) {
        // Only the first matching template is used; when none is found, null is returned rather
        // than an empty list.
        ConstructedTlv decisionRequired = TagExtractor.extractFirstTemplate(TagMpiVipaTemplateDecisionRequired.TAG_BYTES, tlvObject);
        if (decisionRequired != null) {
            return decisionRequired.getItems();
        }
        return null;
    }

    public final List<DefaultApplicationInformation> parseApplications(TlvObject tlvObject) {
        List<DefaultApplicationInformation> applications = new ArrayList<>();
        // A non-constructed argument throws ClassCastException here; an empty item list yields an
        // empty result, and tags other than the three below are skipped.
        ConstructedTlv decisionRequired = (ConstructedTlv) tlvObject;
        TagApplicationIdentifier aid = null;
        TagApplicationLabelISOLatin1 alphaLabel = null;
        TagApplicationPriorityIndicator priorityIndicator = null;
        Iterator<TlvObject> it = decisionRequired.getItems().iterator();
        while (it.hasNext()) {
            TlvObject item = it.next();
            if (TagHierarchyHelper.doesMatch(TagApplicationIdentifier.TAG_BYTES, item)) {
                // A new identifier closes the previous application. Items AID A, label L1,
                // priority 1, AID B, label L2 yield A with L1 and 1, then B with L2 and no
                // priority. The reset stops B from inheriting A's label or priority.
                if (aid != null) {
                    applications.add(createApplication(aid, alphaLabel, priorityIndicator));
                    alphaLabel = null;
                    priorityIndicator = null;
                }
                aid = TagApplicationIdentifier.wrap((PrimitiveTlv) item);
            } else if (TagHierarchyHelper.doesMatch(TagApplicationLabelISOLatin1.TAG_BYTES, item)) {
                alphaLabel = TagApplicationLabelISOLatin1.wrap((PrimitiveTlv) item);
            } else if (TagHierarchyHelper.doesMatch(TagApplicationPriorityIndicator.TAG_BYTES, item)) {
                priorityIndicator = TagApplicationPriorityIndicator.wrap((PrimitiveTlv) item);
            }
        }
        // The last application has no following identifier to close it, so it is flushed here.
        if (aid != null) {
            applications.add(createApplication(aid, alphaLabel, priorityIndicator));
        }
        return applications;
    }

    /**
     * An identifier with no label after it, such as two identifiers in a row, throws
     * IllegalArgumentException and aborts the whole parse.
     */
    private static DefaultApplicationInformation createApplication(TagApplicationIdentifier aid, TagApplicationLabelISOLatin1 alphaLabel, TagApplicationPriorityIndicator prioIndicator) {
        if (aid == null) {
            throw new IllegalArgumentException("Tried to create an application without aid");
        }
        if (alphaLabel == null) {
            throw new IllegalArgumentException("Tried to create an application without label");
        }
        if (prioIndicator == null) {
            return new DefaultApplicationInformation(alphaLabel.getValueAsString(), aid.getValueAsString());
        }
        // The first priority byte is widened as a signed Java byte, so 0x01 gives 1 and 0x81 gives
        // -127.
        return new DefaultApplicationInformation(Integer.valueOf(prioIndicator.getValue()[0]), alphaLabel.getValueAsString(), aid.getValueAsString());
    }
}

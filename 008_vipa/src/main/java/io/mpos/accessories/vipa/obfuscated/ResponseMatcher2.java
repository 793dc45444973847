/*
 * Decides whether a terminal response fits an ExpectedResponse. It first checks the solicitation
 * mode, then walks the TagRequirement tree against the response's TLV. A rule without a
 * requirement fits only a response that has no TLV. At each level the walk checks the node's tag,
 * then descends into a constructed TLV for the first child.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.ConstructedTlv;
import io.mpos.specs.bertlv.TlvObject;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class ResponseMatcher2 {
    public final boolean matches(VipaResponse response, ExpectedResponse rule) {
        boolean needed;
        boolean isUnsolicited = response.isUnsolicited();
        switch (rule.getSolicitation()) {
            case SOLICITED:
                needed = !isUnsolicited;
                break;
            case UNSOLICITED:
                needed = isUnsolicited;
                break;
            case EITHER:
                needed = true;
                break;
            default:
                needed = false;
                break;
        }
        if (!needed) {
            return false;
        }
        TagRequirement requirement = rule.getRequest();
        if (requirement == null) {
            if (response.getTlv() == null) {
                return true;
            }
            return false;
        }
        return matchesNode(requirement.getRoot(), response.getTlv());
    }

    private boolean matchesNode(TagNode node, TlvObject tlv) {
        // A node without a tag accepts any TLV at its level, so it can act as a grouping root.
        if (node.hasTag() && !matchesTag(node.getTagBytes(), tlv)) {
            return false;
        }
        if (node.getChildren().isEmpty()) {
            return true;
        }
        // Required children can only sit inside a constructed TLV, so a primitive TLV fails here.
        if (tlv instanceof ConstructedTlv) {
            return matchesChildren(node.getChildren(), ((ConstructedTlv) tlv).getItems());
        }
        return false;
    }

    // Only the first required child is looked up among the items.
    private boolean matchesChildren(List<TagNode> children, List<TlvObject> items) {
        Iterator<TagNode> it = children.iterator();
        if (it.hasNext()) {
            TagNode child = it.next();
            for (TlvObject childTlv : items) {
                if (matchesTag(child.getTagBytes(), childTlv)) {
                    // The first item carrying the child's tag decides the match. For example, if
                    // it fails deeper down, a later item with the same tag is never tried.
                    return matchesNode(child, childTlv);
                }
            }
            return false;
        }
        return true;
    }

    private static boolean matchesTag(byte[] tagBytes, TlvObject tlv) {
        if (tlv == null) {
            return false;
        }
        return Arrays.equals(tagBytes, tlv.getTagBytes());
    }
}

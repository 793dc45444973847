/*
 * Forms a tree of expected tags. Each node holds tag bytes built from an int, plus a list of child
 * nodes. A node built from a list alone has no tag and serves as a grouping root.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.helper.ByteHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class TagNode {
    private List<TagNode> children;
    private byte[] tagBytes;

    public TagNode(int tag) {
        this.children = Collections.emptyList();
        this.tagBytes = ByteHelper.intToStrippedByteArray(tag);
    }

    public TagNode(int tag, TagNode... children) {
        this.children = Collections.emptyList();
        this.tagBytes = ByteHelper.intToStrippedByteArray(tag);
        // Arrays.asList returns a fixed-size list backed by the varargs array, so children cannot
        // be added to it later.
        this.children = Arrays.asList(children);
    }

    /**
     * tagBytes stays null on this path, so hasTag returns false.
     */
    public TagNode(List<TagNode> children) {
        this.children = Collections.emptyList();
        this.children = children;
    }

    public final boolean hasTag() {
        return this.tagBytes != null;
    }

    public final byte[] getTagBytes() {
        return this.tagBytes;
    }

    public final List<TagNode> getChildren() {
        return this.children;
    }
}

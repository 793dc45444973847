/*
 * Holds the root of a TagNode tree that describes which tags a reply must contain.
 */
package io.mpos.accessories.vipa.obfuscated;

import java.util.Arrays;

public final class TagRequirement {
    private TagNode root;

    public static TagRequirement empty() {
        // With no no-argument constructor, this call resolves to the varargs constructor with zero
        // children, giving a tagless root with an empty child list.
        return new TagRequirement();
    }

    public TagRequirement(TagNode root) {
        this(root, false);
    }

    public TagRequirement(TagNode root, boolean setAsChild) {
        if (setAsChild) {
            this.root = new TagNode(Arrays.asList(root));
        } else {
            this.root = root;
        }
    }

    public TagRequirement(TagNode... children) {
        this.root = new TagNode(Arrays.asList(children));
    }

    public final TagNode getRoot() {
        return this.root;
    }
}

/*
 * Reads properties-style text line by line into a map of keys to string values. Comment lines and
 * lines that do not match the pattern are skipped.
 */
package io.mpos.accessories.vipa.obfuscated;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class PropertiesParser {

    private static final Pattern QUOTED_VALUE_PATTERN = Pattern.compile("^(['\"])(.*)(\\1)$");
    /**
     * The key is a run of characters without '=' or whitespace. The value is either a quoted
     * string running to the last matching quote, or unquoted text that stops at whitespace or '#',
     * so "x = 5 # note" yields 5. A line like "k=" has no value and is skipped.
     */
    private static final Pattern KEY_VALUE_PATTERN = Pattern.compile("^([^=\\s]+)\\s*=\\s*((?:(['\"]).*\\3)|(?:[^#\\s]+))");

    static Map<String, String> parse(String propertiesContent) {
        String[] lines = propertiesContent.split("\n");
        Map<String, String> tags = new HashMap();

        for (String line : lines) {
            String trimmedLine = line.trim();
            if (!trimmedLine.startsWith("#")) {
                Matcher matcher = KEY_VALUE_PATTERN.matcher(trimmedLine);
                if (matcher.find()) {
                    String tagKey = matcher.group(1);
                    String tagValue = matcher.group(2).trim();
                    Matcher valueMatcher = QUOTED_VALUE_PATTERN.matcher(tagValue);
                    // Only the outer quote pair is removed, so 'a b' becomes a b. For a duplicate
                    // key, the last line wins.
                    if (valueMatcher.find()) {
                        tagValue = valueMatcher.group(2);
                    }

                    tags.put(tagKey, tagValue);
                }
            }
        }

        return tags;
    }
}

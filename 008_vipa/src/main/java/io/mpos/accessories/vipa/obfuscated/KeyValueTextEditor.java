/*
 * Rewrites key=value lines of a text held in memory. A line whose whitespace-stripped form starts
 * with a pending key followed by "=" becomes that key and its new value. Other lines are copied
 * unchanged, and keys that no line matched are appended at the end. Line endings follow the input:
 * CRLF if it appears anywhere, otherwise LF.
 */
package io.mpos.accessories.vipa.obfuscated;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * This is a helper class that is able to edit in-memory text files which contain single-line key=value entries. To add
 * or modify such entries, use {@link #withReplacements(Map)} which accepts a Map of key=value entries to add or modify.
 * Then execute {@link #apply()} which will return the updated text.
 */
public final class KeyValueTextEditor {

    private final String text;
    /**
     * Accumulates entries across withReplacements calls, and a later call with the same key
     * overwrites the earlier value.
     */
    private final Map<String, String> replacements;

    private KeyValueTextEditor(String text) {
        this.text = text;
        this.replacements = new HashMap<String, String>();
    }

    public static KeyValueTextEditor of(String text) {
        return new KeyValueTextEditor(text);
    }

    public final KeyValueTextEditor withReplacements(Map<String, String> replacements) {
        this.replacements.putAll(replacements);
        return this;
    }

    public final String apply() {
        String newLine = text.contains("\r\n") ? "\r\n" : "\n";
        // A live view of the replacements map, not a copy.
        Set<Map.Entry<String, String>> notFoundReplacements = replacements.entrySet();
        List<Map.Entry<String, String>> foundReplacements = new LinkedList<Map.Entry<String, String>>();
        StringBuilder result = new StringBuilder();

        try (Scanner scanner = new Scanner(text)) {
            while (scanner.hasNextLine()) {
                String potentiallyModifiedLine = scanner.nextLine();
                Map.Entry<String, String> replacement = getReplacement(potentiallyModifiedLine, notFoundReplacements);
                if (replacement != null) {
                    // The rewritten line loses its original spacing and any trailing text: "
                    // volume = 5 # max" becomes "volume=" followed by the new value.
                    potentiallyModifiedLine = formatLine(replacement.getKey(), replacement.getValue());
                    foundReplacements.add(replacement);
                }
                // Every line, the last included, gets a terminator, so the output always ends with
                // a newline even when the input did not.
                result.append(potentiallyModifiedLine).append(newLine);
            }
        }
        // Drops every key matched on at least one line, so only missing keys are appended. A key
        // found on several lines replaces each of them, and appended keys come in HashMap order,
        // which is undefined.
        notFoundReplacements.removeAll(foundReplacements);
        for (Map.Entry<String, String> notFoundReplacement : notFoundReplacements) {
            result.append(formatLine(notFoundReplacement.getKey(), notFoundReplacement.getValue())).append(newLine);
        }
        return result.toString();
    }

    private Map.Entry<String, String> getReplacement(String line, Set<Map.Entry<String, String>> notFoundReplacements) {
        Iterator<Map.Entry<String, String>> iterator = notFoundReplacements.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> replacement = iterator.next();
            // Whitespace is removed from the line only, not from the key, so a key containing
            // spaces never matches. The "=" is required, so key "rate" does not match a "rates=1"
            // line.
            String lineWithoutSpaces = line.replaceAll("[\\s]", "");
            if (lineWithoutSpaces.startsWith(replacement.getKey() + "=")) {
                return replacement;
            }
        }
        return null;
    }

    private static String formatLine(String key, String value) {
        return String.format("%s=%s", key, value);
    }
}

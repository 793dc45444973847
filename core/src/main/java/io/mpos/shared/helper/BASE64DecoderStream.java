package io.mpos.shared.helper;

import java.io.FilterInputStream;
import java.io.InputStream;
import java.util.Base64;

/**
 * Reads the decoded bytes of a base64 text stream; line breaks and other characters outside the alphabet are skipped.
 */
public class BASE64DecoderStream extends FilterInputStream {

    /**
     * @param ignoreErrors kept for the callers; characters outside the base64 alphabet are always skipped
     */
    public BASE64DecoderStream(InputStream in, boolean ignoreErrors) {
        super(Base64.getMimeDecoder().wrap(in));
    }
}

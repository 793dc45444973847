/*
 * Unchecked exception raised by response parsers; it keeps the offending response so its text can
 * be printed with the message.
 */
package io.mpos.accessories.miura.messages.response;

public final class MiuraResponseException extends RuntimeException {

    private final MiuraResponse response;

    public MiuraResponseException( MiuraResponse response, String message) {
        this(response, message, null);
    }

    /**
     * Reachable only through the two-argument constructor, so the cause is always null.
     */
    private MiuraResponseException( MiuraResponse response, String message, Throwable e) {
        super(message, e);
        this.response = response;
    }

    @Override
    public final String toString() {
        // Produces the message, then " - response object: ", then the response's own toString.
        StringBuilder sb = new StringBuilder("");
        sb.append(getLocalizedMessage());
        sb.append(" - response object: ");
        sb.append(response.toString());
        return sb.toString();
    }
}

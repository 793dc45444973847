/*
 * Unchecked exception that carries the MiuraResponse that failed validation or lookup; its
 * toString appends that response's own toString after the message.
 */
package io.mpos.accessories.miura.messages.response;

public final class MiuraResponseException extends RuntimeException {

    public MiuraResponseException(MiuraResponse response, String message) {
        this(response, message, null);
    }

    private MiuraResponseException(MiuraResponse response, String message, Throwable cause) {
        super(message, null);
        this.response = response;
    }

    private final MiuraResponse response;

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("");
        builder.append(getLocalizedMessage());
        builder.append(" - response object: ");
        // Dereferences response, so toString expects a non-null response.
        builder.append(response.toString());
        return builder.toString();
    }

}

/*
 * Expects a solicited response whose 0xE0 template contains a 0xFF7F item. It also carries
 * MessageTextPair, a holder for a title and a message.
 */
package io.mpos.accessories.vipa.obfuscated;

public final class SolicitedTemplateMessage implements ExpectedResponse {

    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.SOLICITED;
    }

    @Override
    public TagRequirement getRequest() {
        return new TagRequirement(new TagNode(0xE0, new TagNode(0xFF7F)));
    }

    /**
     * Both fields start as null and change only through the setters; nothing here checks their
     * content.
     */
    public static final class MessageTextPair {
        private String title;
        private String message;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}

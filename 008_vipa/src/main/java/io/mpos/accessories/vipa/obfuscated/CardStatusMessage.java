/*
 * Describes an unsolicited reader message whose 0xE0 template contains a 0x48 item, and decodes
 * that item's status byte into flags. parseCardStatus finds the first matching primitive in a
 * received TLV and maps its two lowest bits onto a fresh CardStatusFlags holder. CardStatusInfo is
 * a plain holder for an approval flag and three text lines.
 */
package io.mpos.accessories.vipa.obfuscated;

import io.mpos.specs.bertlv.TlvObject;
import io.mpos.specs.helper.TagExtractor;
import io.mpos.specs.mpivipa.TagMpiVipaCardStatus;

public final class CardStatusMessage implements ExpectedResponse {

    /**
     * Holds the result of parseCardStatus; both flags start as false until set.
     */
    public static final class CardStatusFlags {
        private boolean cardPresent;
        private boolean cardFault;

        public boolean isCardPresent() {
            return cardPresent;
        }

        public void setCardPresent(boolean cardPresent) {
            this.cardPresent = cardPresent;
        }

        public boolean isCardFault() {
            return cardFault;
        }

        public void setCardFault(boolean cardFault) {
            this.cardFault = cardFault;
        }
    }

    public static final class CardStatusInfo {
        private boolean approved;
        private String firstLine;
        private String secondLine;
        private String thirdLine;

        public boolean isApproved() {
            return approved;
        }

        public void setApproved(boolean approved) {
            this.approved = approved;
        }

        public String getFirstLine() {
            return firstLine;
        }

        public void setFirstLine(String firstLine) {
            this.firstLine = firstLine;
        }

        public String getSecondLine() {
            return secondLine;
        }

        public void setSecondLine(String secondLine) {
            this.secondLine = secondLine;
        }

        public String getThirdLine() {
            return thirdLine;
        }

        public void setThirdLine(String thirdLine) {
            this.thirdLine = thirdLine;
        }
    }

    @Override
    public ResponseMode getSolicitation() {
        return ResponseMode.UNSOLICITED;
    }

    @Override
    public TagRequirement getRequest() {
        return new TagRequirement(new TagNode(0xE0, new TagNode(0x48)));
    }

    public static CardStatusFlags parseCardStatus(TlvObject item) {
        TagMpiVipaCardStatus cardStatusTag = TagMpiVipaCardStatus.wrap(TagExtractor.extractFirstPrimitive(TagMpiVipaCardStatus.TAG_BYTES, item));
        // Only the first value byte is read. An empty value would throw
        // ArrayIndexOutOfBoundsException.
        byte status = cardStatusTag.getValue()[0];

        CardStatusFlags result = new CardStatusFlags();
        // Bit 0 means a card is present and bit 1 means a card fault, and each is read on its own.
        // Status 0x03 sets both flags, 0x02 sets only the fault flag, and all higher bits are
        // ignored.
        result.setCardPresent((status & 0x01) == 0x01);
        result.setCardFault((status & 0x02) == 0x02);
        return result;
    }

}

package unnamed;

/**
 * The answer to a card command (0xE8-0xEE). transport is the exchange's result (0 done, 1 session
 * or route, 2 short write, 3 transfer error or timeout, 4 bad length, 5 bad signature, 6 tag
 * mismatch); pErr is CSW byte 11 and cRet CSW byte 12. cRet 0xFF is the card's licence refusal.
 */
public final class CardInfo {
    public final int transport;
    /**
     * The same value as transport.
     */
    public final int errorCode;
    public final int pErr;
    /**
     * The same value as pErr.
     */
    public final int status;
    public final int cRet;
    /**
     * The same value as cRet.
     */
    public final int code;
    /**
     * The same value as cRet; the EE query reads it as the encrypted-marker outcome.
     */
    public final int marker;
    public final int tag;

    public CardInfo(int transport, int pErr, int cRet, int tag) {
        this.transport = transport;
        this.errorCode = transport;
        this.pErr = pErr;
        this.status = pErr;
        this.cRet = cRet;
        this.code = cRet;
        this.marker = cRet;
        this.tag = tag;
    }

    /**
     * The exchange, pErr and cRet must all be 0.
     */
    public final boolean isSuccess() {
        return this.transport == 0 && this.pErr == 0 && this.cRet == 0;
    }

    public final boolean isOk() {
        return isSuccess();
    }
}

/*
 * Holds the card fields copied from a successful API answer. Every field starts as "", so screens
 * can show it before login without null checks.
 */
package jp.gartador.awajiyamamoto.model;

/**
 * The point card of the member who logged in, as the Cart Plus API answered it.
 */
public class CardInfo {
    /** "200" once the card was read */
    public String statusCode = "";

    /**
     * Written by storeCardInfo, which stores "" for a field missing from the answer.
     */
    private String cardCode = "";
    private String cardNumber = "";
    private String cardName = "";

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }
}

/*
 * Models a saved payment method: identifiers, a masked number, gateway and holder data, tokens for
 * local and cross-zone use, a payment type and an action code. Two cards are equal by token, and
 * the cross-zone state of the card whose equals is called decides whether localToken or crossToken
 * is compared.
 */
package com.mivitra.taxi.client.core.model.user;

import android.text.TextUtils;

import java.io.Serializable;

public class CreditCard implements Serializable {
    /**
     * Payment type codes stored in type; the values are not contiguous, with AIR_PAY at 11 while
     * the rest run from 0 to 5.
     */
    public static final int PERSONAL = 0,
            CORPORATE = 1,
            CASH = 2,
            DIRECT_BILLING = 3,
            FLEET_CARD = 4,
            PRE_PAID = 5,
            AIR_PAY = 11;

    /**
     * Codes for the action field, running from ACTION_CANCEL at -1 to ACTION_DEFAULT at 3.
     */
    public static final int ACTION_CANCEL = -1,
        ACTION_ADD = 0,
        ACTION_UPDATE = 1,
        ACTION_DELETE = 2,
        ACTION_DEFAULT = 3;

    public String _id;
    public String cardMask;
    public boolean isDefaultCard;
    public String gateway;
    public String cardType;
    public String expiredDate;
    public String cardHolder;
    public String privateKeys;
    public String clientId;
    public String cvv;
    public String localToken;
    public String postalCode;
    public String chargeCode;
    public String qrcodeImageUrl;

    //Cross zone keys
    public String crossToken;
    /**
     * Only one of two ways a card counts as cross-zone; isCrossZone also returns true whenever
     * crossToken is non-empty.
     */
    public boolean isCrossZone;
    public String localFleetId;
    /**
     * Cards default to PERSONAL unless a type is passed to the constructor or setType is called.
     */
    public int type = PERSONAL;
    /**
     * Left at the int default of 0, which equals ACTION_ADD, until setAction is called.
     */
    public int action;

    public CreditCard(){

    }

    /**
     * Sets only the mask and type; all token and identifier fields stay null, and action stays 0.
     */
    public CreditCard(String cardMask, int type) {
        this.cardMask = cardMask;
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public String getCardMask() {
        return cardMask;
    }

    public String getCardType() {
        return cardType;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCrossToken() {
        return crossToken;
    }

    public String getCvv() {
        return cvv;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public String getGateway() {
        return gateway;
    }

    public String getId() {
        return _id;
    }

    public String getLocalFleetId() {
        return localFleetId;
    }

    public String getLocalToken() {
        return localToken;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getPrivateKeys() {
        return privateKeys;
    }

    public String getQrcodeImageUrl() {
        return qrcodeImageUrl;
    }

    public int getType() {
        return type;
    }

    /**
     * Derived rather than stored: true when the flag is set or crossToken is non-empty, so setting
     * a token alone is enough. For example, flag false with crossToken "abc" gives true, while
     * flag false with a null or empty crossToken gives false.
     */
    public boolean isCrossZone() {
        return isCrossZone || !TextUtils.isEmpty(crossToken);
    }

    public boolean isDefault() {
        return isDefaultCard;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setCrossToken(String crossToken) {
        this.crossToken = crossToken;
    }

    /**
     * Setting false does not clear cross-zone status while crossToken is still non-empty, because
     * isCrossZone checks both.
     */
    public void setCrossZone(boolean crossZone) {
        isCrossZone = crossZone;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setDefault(boolean aDefault) {
        isDefaultCard = aDefault;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setId(String id) {
        this._id = id;
    }

    public void setLocalFleetId(String localFleetId) {
        this.localFleetId = localFleetId;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setPrivateKeys(String privateKeys) {
        this.privateKeys = privateKeys;
    }

    public void setQrcodeImageUrl(String qrcodeImageUrl) {
        this.qrcodeImageUrl = qrcodeImageUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Only this card's cross-zone state picks the token: localToken values are compared if it is
     * not cross-zone, and crossToken values otherwise, regardless of the other card's state. Any
     * non-CreditCard argument gives false. For example, two cards with equal crossToken but
     * different localToken are equal when the receiver is cross-zone.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CreditCard) {
            if (!isCrossZone())
                return localToken.equals(((CreditCard) o).getLocalToken());
            else return crossToken.equals(((CreditCard) o).getCrossToken());
        }
        return false;
    }
}

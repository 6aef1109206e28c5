/*
 * Serializable holder for one bank card: bank name, account number and name, bank code, card type,
 * default flag and card id. Being Serializable lets SetBankCardActivity receive it as the intent
 * extra "bankbean".
 */
package com.prilalix.index.more.bankcard;

import java.io.Serializable;

/**
 * 银行卡实体bean
 * 
 */
public class BankCardBean implements Serializable {

    private String bankName;
    private String accountNumber;
    private String accountName;
    private String bankCode;
    private String cardType;
    /**
     * SetBankCardActivity treats "0" as the default card. Any other value, null included, counts
     * as not default.
     */
    private String defaultFlag;
    /**
     * Sent as the account id when the card is set as default or deleted.
     */
    private String cardId;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

}

/*
 * Carries one wallet transaction to a list: the constructor sets all six fields and only getters
 * read them, so nothing here checks or converts Date, Remaining, Debtor or Creditor.
 */
package com.evnozo.bimro.Model;

/**
 * One transaction of the user's wallet; the amounts are kept as the server sends them.
 */
public class ItemPaymentList {
    int id;
    /**
     * Debtor and Creditor are separate strings, so a row may carry text in either or both; no sum
     * or sign is worked out here.
     */
    String Description, Date, Remaining, Debtor, Creditor;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return Description;
    }

    public String getDate() {
        return Date;
    }

    public String getRemaining() {
        return Remaining;
    }

    public String getDebtor() {
        return Debtor;
    }

    public String getCreditor() {
        return Creditor;
    }

    public ItemPaymentList(int id, String description, String date, String remaining, String debtor, String creditor) {
        this.id = id;
        Description = description;
        Date = date;
        Remaining = remaining;
        Debtor = debtor;
        Creditor = creditor;
    }
}

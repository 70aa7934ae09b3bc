/*
 * Stores one SMS record: an id plus message text, user, date and length, all set through the
 * constructor and exposed by getters and setters.
 */
package com.evnozo.bimro.Model;

public class ItemSMSList {
    /**
     * Length is a String like the others, so callers must convert it themselves before comparing
     * or adding lengths.
     */
    String SMS, User, Date,Length;
    int id;

    public String getSMS() {
        return SMS;
    }

    public void setSMS(String sms) {
        SMS = sms;
    }

    public String getUser() {
        return User;
    }

    public void setUser(String user) {
        User = user;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getLength() {
        return Length;
    }

    public void setLength(String length) {
        Length = length;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ItemSMSList(int id, String sms, String user, String date, String length) {
        SMS = sms;
        this.id = id;
        User = user;
        Date = date;
        Length = length;
    }
}

package com.evnozo.bimro.Model;

/**
 * Reminder of the user, as the reminders list shows it.
 */
public class ItemAlertList {
    int id;
    String Title, Date;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return Title;
    }

    public String getDate() {
        return Date;
    }

    public ItemAlertList(int id, String title, String date) {
        this.id = id;
        Title = title;
        Date = date;
    }
}

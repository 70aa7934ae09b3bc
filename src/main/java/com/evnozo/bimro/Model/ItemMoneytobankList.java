package com.evnozo.bimro.Model;

/**
 * Request to pay money from the wallet to a bank card; the title is its description.
 */
public class ItemMoneytobankList {
    int id;
    String Title, Date, Price, Status;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return Title;
    }

    public String getDate() {
        return Date;
    }

    public String getPrice() {
        return Price;
    }

    public String getStatus() {
        return Status;
    }

    public ItemMoneytobankList(int id, String title, String date, String price, String status) {
        this.id = id;
        Title = title;
        Date = date;
        Price = price;
        Status = status;
    }
}

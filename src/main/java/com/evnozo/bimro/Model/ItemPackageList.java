/*
 * Holds one shop package as an id and four strings: the constructor sets every field once and the
 * getters only return them, so PriceOriginal and Price are shown as given, with no arithmetic done
 * on them.
 */
package com.evnozo.bimro.Model;

/**
 * Package of the shop, its prices already written out with their unit.
 */
public class ItemPackageList {
    int id;
    String Name, Title, PriceOriginal, Price;

    public int getId() {
        return id;
    }

    public String getName() {
        return Name;
    }

    public String getTitle() {
        return Title;
    }

    public String getPriceOriginal() {
        return PriceOriginal;
    }

    public String getPrice() {
        return Price;
    }

    public ItemPackageList(int id, String name, String title, String priceOriginal, String price) {
        this.id = id;
        Name = name;
        Title = title;
        PriceOriginal = priceOriginal;
        Price = price;
    }
}

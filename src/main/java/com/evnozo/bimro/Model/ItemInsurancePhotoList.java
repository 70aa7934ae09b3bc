/*
 * Holds a photo entry's id, title and image string, set by the constructor and changeable later
 * through the setters.
 */
package com.evnozo.bimro.Model;

public class ItemInsurancePhotoList {
    String image;
    int id ;
    String TitlePhoto ;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitlePhoto() {
        return TitlePhoto;
    }

    public void setTitlePhoto(String titlePhoto) {
        TitlePhoto = titlePhoto;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The argument order is id, title, image, and each value is stored exactly as given.
     */
    public ItemInsurancePhotoList(int id, String titlePhoto, String image) {
        this.image = image;
        this.id = id;
        TitlePhoto = titlePhoto;
    }
}

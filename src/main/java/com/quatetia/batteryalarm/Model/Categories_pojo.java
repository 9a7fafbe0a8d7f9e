/*
 * Holds one category as four string fields: id, name, image and url. Values come from the
 * four-argument constructor or the setters. The fields are also public. Categories_adapter reads
 * the name for the row text and the image string for Picasso.
 */
package com.quatetia.batteryalarm.Model;

public class Categories_pojo {

    public String categories_id;
    public String categories_name;
    public String categories_images;
    public String categories_url;

    public Categories_pojo(String c_id, String c_name, String c_image, String c_url) {
        this.categories_id = c_id;
        this.categories_name = c_name;
        this.categories_images = c_image;
        this.categories_url = c_url;
    }

    /**
     * Leaves all four fields null until the setters or direct assignments fill them.
     */
    public Categories_pojo() {
    }

    public String getCategories_images() {
        return categories_images;
    }

    public void setCategories_images(String categories_images) {
        this.categories_images = categories_images;
    }

    public String getCategories_id() {
        return categories_id;
    }

    public void setCategories_id(String categories_id) {
        this.categories_id = categories_id;
    }

    public String getCategories_name() {
        return categories_name;
    }

    public void setCategories_name(String categories_name) {
        this.categories_name = categories_name;
    }

    public String getCategories_url() {
        return categories_url;
    }

    public void setCategories_url(String categories_url) {
        this.categories_url = categories_url;
    }
}

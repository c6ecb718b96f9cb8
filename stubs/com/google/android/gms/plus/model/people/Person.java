/*
 * Stand-in for Google+ Person: one person's id, display name and profile image URL.
 */
package com.google.android.gms.plus.model.people;

/**
 * A concrete class made from three strings here, whereas Google+ declares Person as an interface.
 */
public class Person {

    private final String id;
    private final String displayName;
    private final Image image;

    public Person(String id, String displayName, String imageUrl) {
        this.id = id;
        this.displayName = displayName;
        this.image = new Image(imageUrl);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }

    public Image getImage() {
        return image;
    }

    @Override
    public String toString() {
        return "Person{id=" + id + ", displayName=" + displayName + ", imageUrl=" + image.getUrl() + "}";
    }

    public static class Image {

        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}

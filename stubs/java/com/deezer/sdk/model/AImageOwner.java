/*
 * Stands in for the streaming service's Android SDK class com.deezer.sdk.model.AImageOwner (not
 * served): a model object with a picture, whose URL depends on the size asked for.
 */
package com.deezer.sdk.model;

public abstract class AImageOwner {

    public enum ImageSize {
        big
    }

    /**
     * The URL of the picture in that size ("" when the object has none).
     */
    public abstract String getImageUrl(ImageSize size);
}

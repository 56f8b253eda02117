package com.cyrero.music5.objects;

/**
 * One of the user's playlists on the streaming service, as offered in the add-to-playlist dialog:
 * its id on the service and its title.
 */
public class DeezerPlayList {
    private long id;
    private String title;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

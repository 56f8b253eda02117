package com.cyrero.music5.util;

/**
 * State shared between screens.
 */
public class AppConfig {
    /** Whether the collection on screen is the favourites (set by MusicDetailFragment). */
    public static boolean isFavorite;
}

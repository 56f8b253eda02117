package com.evlevan.common.service;

oneway interface IMusicServiceCallback {
    void trackHasChanged(String title, String artist, String album);
    void stateHasChanged(boolean isPlaying);
}

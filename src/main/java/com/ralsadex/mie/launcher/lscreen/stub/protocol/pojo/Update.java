package com.ralsadex.mie.launcher.lscreen.stub.protocol.pojo;

/**
 * Answer of the plugin update server (JSON, read with Gson): status 0 is a good answer; data
 * describes the newest plugin, or is absent when there is none newer.
 */
public class Update {

    public int status;

    public Data data;

    public static class Data {

        public int versionCode;

        public String versionName;

        public String downloadUrl;

        /** 1: the update is forced, 0: it is not. */
        public int forceUpdate;
    }
}

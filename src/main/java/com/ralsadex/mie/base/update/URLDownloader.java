/*
 * Contract for downloading what URLParams describes, returning an int cause, and for cancelling.
 */
package com.ralsadex.mie.base.update;

public interface URLDownloader {

    public int download(URLParams params);

    public void cancel();
}

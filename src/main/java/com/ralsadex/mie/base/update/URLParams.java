/*
 * Mutable download request: source URL, target file, and resume sizes updated during download.
 */
package com.ralsadex.mie.base.update;

import java.io.File;

public class URLParams {

    public String url;

    public File pathFile;

    public long totalSize;

    public long currentSize;

    public Object tag;

}

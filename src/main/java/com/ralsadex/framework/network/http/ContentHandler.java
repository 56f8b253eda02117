package com.ralsadex.framework.network.http;

/**
 * Receives the body of a resource that {@link HttpClient} fetches.
 */
public interface ContentHandler {

    /**
     * Called once the response has arrived: the body starts at byte curpos of a resource of total
     * bytes (-1 when the server does not say). Returning false refuses the body.
     */
    boolean prepare(long curpos, long total);

    /** One piece of the body. Returning false stops the fetch. */
    boolean handle(byte[] datas, int offset, int len);

    /** The fetch has ended with cause (0 = the whole body was handled) at byte curpos. */
    void complete(int cause, int curpos);
}

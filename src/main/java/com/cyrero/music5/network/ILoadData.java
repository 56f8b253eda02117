package com.cyrero.music5.network;

import java.util.List;

/**
 * Receives the result of an online catalogue request, on the main thread. dataType tells which
 * request it answers (12 a collection's details, 13 the hot words, 15 a search over everything,
 * ...); datas holds the answer, usually one bean.
 */
public interface ILoadData {

    void onLoadSuccess(int dataType, List datas);

    void onLoadFail(int dataType, String message);
}

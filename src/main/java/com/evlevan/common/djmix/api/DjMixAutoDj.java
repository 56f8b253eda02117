/*
 * Declares the native auto-DJ controls: deck selection, start and stop, transition choice, track
 * navigation and track load reports. It also lets Java objects listen to auto-DJ events through
 * the AUTO_DJ callback target.
 */
package com.evlevan.common.djmix.api;

@SuppressWarnings("unused")
public class DjMixAutoDj extends DjMixListening{

    public enum ListenableParam {
        STATE,
        REQUEST_NEXT_TRACK,
        REQUEST_PREV_TRACK,
        CURRENT_DECK,
        UNLOAD_TRACK,
    }


    /**
     * Both arrays follow the ListenableParam declaration order, so adding or reordering a constant
     * needs matching entries here. For example, CURRENT_DECK (ordinal 3) maps to "current_deck"
     * with signature (I)V, a callback that takes one int and returns void.
     */
    private String[] ListenableParamName = { "state", "request_next_track", "request_prev_track", "current_deck", "unload_track" };
    private String[] callbackSignature = { "(I)V", "(I)V", "(I)V", "(I)V", "(I)V" };


    native public void setCurrentDeck(int deck);

    native public void reset();

    native public void start(boolean on);

    native public void stop(boolean on);

    native public void setManualTransitionMode(boolean on);

    native public boolean isManualTransitionMode();

    native public String[] getTransitionList();

    native public void selectManualTransition(int index);

    native public int getManualTransition();

    native public void nextTrack();

    native public void prevTrack();

    native public void trackIsLoaded(int deck, int progress, boolean fromHistory);

    native public void trackIsNotLoaded(int deck);

    public boolean registerListener(ListenableParam paramToListen, String callbackName, Object object) {
        String cbClassName = getClassName(object);

        return registerListener(CBTarget.AUTO_DJ, ListenableParamName[paramToListen.ordinal()], cbClassName, callbackName, callbackSignature[paramToListen.ordinal()], object);
    }

    public boolean unRegisterListener(Object object) {
        return unRegisterListener(CBTarget.AUTO_DJ, object);
    }

}

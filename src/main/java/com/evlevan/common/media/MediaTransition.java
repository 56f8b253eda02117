package com.evlevan.common.media;

/**
 * The transition between one queued media and the next (the argument of
 * MediaQueue.changeTransition).
 */
public class MediaTransition {
}

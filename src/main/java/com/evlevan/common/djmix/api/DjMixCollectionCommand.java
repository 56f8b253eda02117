package com.evlevan.common.djmix.api;

/**
 * The engine's collection command channel (CBTarget.COLLECTION_COMMAND). The session creates it
 * with the engine and hands it out; no command of it is used by the application.
 */
public class DjMixCollectionCommand extends DjMixListening {
}

/*
 * Stands in for the streaming service's Android SDK class
 * com.deezer.sdk.network.request.event.RadioCategoriesRequestListener (not served): the listener
 * of the radio categories request, whose result is a List of RadioCategory.
 */
package com.deezer.sdk.network.request.event;

public abstract class RadioCategoriesRequestListener extends JsonRequestListener {
}

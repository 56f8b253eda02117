package com.ralsadex.framework.notification;

/**
 * Receives what is published on the topics it subscribed to in {@link NotificationCenter}.
 */
public interface TopicSubscriber<T> {
    void onEvent(String topic, T data);
}

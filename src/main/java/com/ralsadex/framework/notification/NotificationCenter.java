/*
 * Keeps subscribers per topic name and hands each publication to every subscriber of that topic on
 * the main thread. Subscribing and unsubscribing edit the topic map under the object's own lock.
 * Publishing copies the topic's list under that lock and delivers outside it, so a subscriber may
 * subscribe or unsubscribe from onEvent without changing a delivery already running. A publication
 * from another thread is posted to a main-looper handler, made on first need, and runs later.
 */
package com.ralsadex.framework.notification;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Topic publish/subscribe centre. Subscribers get each publication on the main thread: directly
 * when it is published there, posted to the main looper otherwise.
 */
public class NotificationCenter {

    private static final NotificationCenter sDefault = new NotificationCenter();

    /**
     * A topic's list is created on its first subscriber and dropped when its last one leaves, so a
     * missing entry means no subscribers.
     */
    private final Map<String, List<TopicSubscriber>> mSubscribers = new HashMap<String, List<TopicSubscriber>>();
    private Handler mMainHandler;

    public static NotificationCenter defaultCenter() {
        return sDefault;
    }

    public synchronized void subscriber(String topic, TopicSubscriber subscriber) {
        if (subscriber == null) {
            return;
        }
        List<TopicSubscriber> list = mSubscribers.get(topic);
        if (list == null) {
            list = new ArrayList<TopicSubscriber>();
            mSubscribers.put(topic, list);
        }
        // A subscriber added twice to one topic is kept once, so it is called once per
        // publication.
        if (!list.contains(subscriber)) {
            list.add(subscriber);
        }
    }

    public synchronized void unsubscribe(String topic, TopicSubscriber subscriber) {
        List<TopicSubscriber> list = mSubscribers.get(topic);
        if (list != null) {
            list.remove(subscriber);
            if (list.isEmpty()) {
                mSubscribers.remove(topic);
            }
        }
    }

    /** Publishes an event object on the topic named by its class. */
    public void publish(Object event) {
        publish(event.getClass().getName(), event);
    }

    public void publish(final String topic, final Object data) {
        final List<TopicSubscriber> targets;
        synchronized (this) {
            List<TopicSubscriber> list = mSubscribers.get(topic);
            if (list == null) {
                return;
            }
            // The snapshot is delivered even if subscribers change before a posted delivery runs:
            // one that unsubscribed meanwhile is still called that time.
            targets = new ArrayList<TopicSubscriber>(list);
        }
        // On the main thread delivery happens before publish returns; from any other thread it
        // happens after publish returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(topic, data, targets);
        } else {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    deliver(topic, data, targets);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private void deliver(String topic, Object data, List<TopicSubscriber> targets) {
        for (TopicSubscriber subscriber : targets) {
            subscriber.onEvent(topic, data);
        }
    }

    /**
     * Synchronized so that two background publishers cannot each make a handler.
     */
    private synchronized Handler mainHandler() {
        if (mMainHandler == null) {
            mMainHandler = new Handler(Looper.getMainLooper());
        }
        return mMainHandler;
    }
}

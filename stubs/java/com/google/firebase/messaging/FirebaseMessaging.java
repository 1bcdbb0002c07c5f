// Stand-in for Firebase Cloud Messaging's topic API (com.google.firebase.messaging): the real one
// needs Google Play services and the push servers. Written from this project's calls.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the topics the app subscribed to, for the push service side of a run to read.
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging sInstance = new FirebaseMessaging();

    private final Set<String> mTopics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return sInstance;
    }

    public void subscribeToTopic(String topic) {
        // Any string is kept here, null too; the real method throws IllegalArgumentException for
        // topic names outside its allowed characters.
        mTopics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        mTopics.remove(topic);
    }

    /**
     * Push service side: the topics subscribed now.
     */
    public Set<String> getSubscribedTopics() {
        synchronized (mTopics) {
            return new LinkedHashSet<String>(mTopics);
        }
    }
}

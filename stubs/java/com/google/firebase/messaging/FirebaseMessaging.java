/*
 * Stand-in for Firebase Cloud Messaging, a push service that is not rebuilt here: the app's one
 * call, subscribing to a topic, is accepted and no message ever arrives.
 */
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}

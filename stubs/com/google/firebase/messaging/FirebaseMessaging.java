// Stand-in for Firebase Cloud Messaging's entry class: the SDK only checks that it is present.
package com.google.firebase.messaging;

public final class FirebaseMessaging {
}

// Stand-in for com.firebase.client (legacy Firebase realtime database client), which no registry
// here serves: why a listener was cancelled.
package com.firebase.client;

public class FirebaseError {
    private final String message;

    public FirebaseError(String message) { this.message = message; }

    public String getMessage() { return message; }

    @Override
    public String toString() { return "FirebaseError: " + message; }
}

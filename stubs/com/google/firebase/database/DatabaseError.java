// Stand-in for the Firebase Realtime Database error; the in-memory tree never cancels, so nothing
// makes one unless a test does.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public RuntimeException toException() {
        return new RuntimeException(message);
    }
}

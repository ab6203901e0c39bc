// Stand-in for Firebase Auth, which no registry serves: an in-memory sign-in for this process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, FirebaseUser> users = new HashMap<>();
    private static FirebaseUser current;
    private static String lastPasswordResetEmail;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** Forgets every account, the signed-in user and the last reset address. */
    public static synchronized void reset() {
        passwords.clear();
        users.clear();
        current = null;
        lastPasswordResetEmail = null;
    }

    /** The address of the last successful sendPasswordResetEmail, or null. */
    public static synchronized String getLastPasswordResetEmail() {
        return lastPasswordResetEmail;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return current;
    }

    public synchronized String getUid() {
        return current == null ? null : current.getUid();
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !email.contains("@")) return fail("The e-mail address is badly formatted.");
        if (password == null || password.length() < 6) return fail("The password must have at least 6 characters.");
        // Addresses are matched exactly, case included, in this stub, whereas Firebase Auth treats
        // e-mail addresses case-insensitively.
        if (users.containsKey(email)) return fail("The e-mail address is already in use by another account.");
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), email);
        users.put(email, user);
        passwords.put(email, password);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // A null or empty argument gives a failed task in this stub, unlike Firebase Auth, which
        // throws IllegalArgumentException at the call.
        if (email == null || email.isEmpty() || password == null || password.isEmpty())
            return fail("The e-mail and the password must not be empty.");
        if (!users.containsKey(email)) return fail("There is no account with this e-mail.");
        if (!passwords.get(email).equals(password)) return fail("The password is wrong.");
        return signIn(users.get(email));
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!users.containsKey(email)) return fail("There is no account with this e-mail.");
        lastPasswordResetEmail = email;
        return Task.forResult(null);
    }

    public synchronized void signOut() {
        current = null;
    }

    private static Task<AuthResult> signIn(final FirebaseUser user) {
        current = user;
        return Task.forResult(() -> user);
    }

    private static <T> Task<T> fail(String message) {
        return Task.forException(new Exception(message));
    }
}

// Stand-in for Firebase Authentication's AuthCredential: a provider's token.
package com.google.firebase.auth;

public class AuthCredential {
    AuthCredential(String token) {
        if (token == null || token.isEmpty()) throw new IllegalArgumentException("Empty credential token");
    }
}

/*
 * Value holder for a token string, where equality and hash depend only on that string (null
 * included); toString prints the token text in full.
 */
package auth;

import java.util.Objects;

public class AuthToken {
    private String token;

    public AuthToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object as) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(as instanceof AuthToken)) {
            return false;
        }
        AuthToken o = (AuthToken) as;
        return Objects.equals(this.token, o.token);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.token);
    }

    @Override
    public String toString() {
        return "AuthToken{token=" + this.token + "}";
    }
}

package profile;

import app.consent2.UserProfile;

/** Gives the player's profile (age, gender, language, country, tablet) for ad requests. */
public interface ProfileProvider {
    UserProfile getProfile();
}

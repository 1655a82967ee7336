/*
 * Declares read-only game details as an Entity that can also be parcelled. Image locations come
 * both as Uri getters and as deprecated String URL getters marked @KeepName. Both legacy flags are
 * deprecated as well.
 */
package app.games;

import android.net.Uri;
import android.os.Parcelable;

import com.google.android.gms.common.annotation.KeepName;

import data.Entity;

public interface GameMetadata
        extends Entity<GameMetadata>, Parcelable {

    String getDeveloperName();

    String getName();

    boolean isInstalled();

    boolean isPlayEnabled();

    String getThemeColor();

    int getMinPlayers();

    String getCategory();

    Uri getFeaturedImageUri();

    String getPackageName();

    Uri getHiResImageUri();

    String getDescription();

    @Deprecated
    @KeepName
    String getFeaturedImageUrl();

    @Deprecated
    @KeepName
    String getHiResImageUrl();

    @Deprecated
    @KeepName
    String getIconImageUrl();

    Uri getIconImageUri();

    String getThumbnailUrl();

    int getMaxPlayers();

    String getExternalId();

    boolean isMuted();

    boolean isHidden();

    boolean isReadOnly();

    boolean isRealtimeEnabled();

    boolean isRequired();

    @Deprecated
    boolean isLegacyEnabled();

    @Deprecated
    boolean isLegacyVisible();

}

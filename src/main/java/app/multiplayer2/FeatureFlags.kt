package app.multiplayer2

import app.locale.LanguageManager
import app.locale.Settings

object FeatureFlags {

    /**
     * Private and never reassigned, so only the country check decides isAllowedRegion.
     */
    private var enabled = true

    fun isMultiplayer(): Boolean {
        return Settings.getInstance().getGameMode() != Settings.GameMode.ONE_PLAYER
    }

    fun hasPremiumPurchase(): Boolean {
        return Features.isAllUnlocked()
    }

    /**
     * True only for a premium purchase on a profile that is not in trial.
     */
    fun hasPremiumAndNoTrial(): Boolean {
        // The project keeps no trial state, so no profile is ever in trial.
        return hasPremiumPurchase()
    }

    /** The shop can be offered: the store works in this region and something is left to buy. */
    fun isShowUnlock(): Boolean = isAllowedRegion() && !Features.isAllUnlocked()

    /** The main menu's rate icon: shown until the rate limits config hides it. */
    fun isShowRate(): Boolean = ServiceManager.getInstance().getRateLimits().isIconVisible()

    fun isAllowedRegion(): Boolean {
        if (!enabled) return false
        return LanguageManager.countryIso != "IR"
    }
}

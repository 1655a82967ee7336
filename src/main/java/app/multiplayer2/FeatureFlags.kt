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
        return ServiceManager.requireInstance().getRoomStore().hasPremiumPurchase()
    }

    /**
     * True only for a premium purchase on a profile that is not in trial.
     */
    fun hasPremiumAndNoTrial(): Boolean {
        val serviceManager = ServiceManager.requireInstance()
        return serviceManager.getRoomStore().hasPremiumPurchase() &&
                !serviceManager.getProfileStore().isTrial()
    }

    fun isAllowedRegion(): Boolean {
        if (!enabled) return false
        return LanguageManager.getCountryIso() != "IR"
    }
}

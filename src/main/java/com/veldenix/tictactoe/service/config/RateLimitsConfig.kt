package com.veldenix.tictactoe.service.config

/**
 * isShowIconInMainMenu is a var, so it can be switched off after the config has been built.
 */
class RateLimitsConfig(
    // Enables app rating
    val isEnabled: Boolean = true,

    // Visibility of rate-app icon in main menu (false - hidden app rate)
    var isShowIconInMainMenu: Boolean = true,

    val disabledRegions: Array<String>? = null,
) { // RateLimitsConfig
    /**
     * Only isEnabled and disabledRegions appear in this text.
     */
    override fun toString(): String = "{ isEnabled=$isEnabled"                      +
            ", disabledRegions=$disabledRegions }"

} // RateLimitsConfig

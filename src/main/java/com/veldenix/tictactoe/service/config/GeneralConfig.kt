package com.veldenix.tictactoe.service.config

/**
 * Defaults apply whenever a field is absent from the supplied config.
 */
class GeneralConfig(
    val isParentalControl: Boolean = true,
    val isParentalControlStrongModeration: Boolean = true,
    val showFullScreenAdDuringGameRoundCycle: Int = 3,

    // consent dialog mode: true - UMP.
    val isConsentDialogUMP: Boolean = true,
) // GeneralConfig

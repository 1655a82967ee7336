package com.veldenix.tictactoe.service.config

import app.netconfig.TimePeriod

class MultiPlayerNetLimitsConfig(
    val isEnabled: Boolean = true,

    // The lifespan for users created room.
    val createdRoomLifespanMinutes: Int? = null,

    val disabledRegions: Array<String>? = null,

    // An allowed limit of played games for a player in a given timeout
    val maxPlayedGames: Int = 0,

    // An allowed limit of played minutes for a player in a given timeout
    val maxPlayedMinutes: Int = 0,

    // A limit timeout for playing games.
    val maxTimePeriod: TimePeriod? = null,
) { // MultiPlayerNetLimitsConfig
    /**
     * createdRoomLifespanMinutes is not part of this text.
     */
    override fun toString(): String = "{ isEnabled=$isEnabled"          +
            ", disabledRegions=${disabledRegions?.toString()}"          +
            ", maxPlayedGames=$maxPlayedGames"                          +
            ", maxPlayedMinutes=$maxPlayedMinutes"                      +
            ", maxTimePeriod=$maxTimePeriod }"

} // MultiPlayerNetLimitsConfig

/*
 * Holds the more-games link settings: a flag, false by default, plus a market-scheme URI and a
 * browser URI.
 */
package com.veldenix.tictactoe.service.config

class LinksConfig(
    val isUseMoreGamesInnerMarket: Boolean = false,
    val uriMoreGamesInnerMarket: String = "market://search?q=pub:Sample+Studio",
    val uriMoreGamesBrowser: String = "https://play.google.com/store/apps/dev?id=1234567890123456789",
) // LinksConfig

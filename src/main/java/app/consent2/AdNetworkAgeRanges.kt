package app.consent2

/**
 * UnityAdsMediation is the only range with an upper bound, 21 to 30.
 */
object AdNetworkAgeRanges {
    /**
     * Ages per ad network as (from, to); `to` is null where there is no upper bound.
     */
    val ageRanges: Map<AdNetwork, Pair<Int, Int?>> = mapOf(
        AdNetwork.Awesome to (19 to null),
        AdNetwork.UnityAds to (19 to null),
        AdNetwork.Kidoz to (17 to null),
        AdNetwork.UnityAdsMediation to (21 to 30),
        AdNetwork.AdmobMediation to (19 to null),
    )
}

/*
 * Names the ad networks used as keys for age ranges and mediation extras.
 */
package app.consent2

enum class AdNetwork {
    IronSrc,
    UnityAds,
    UnityAdsMediation,
    Kidoz,
    Awesome,
    AdmobMediation,
}

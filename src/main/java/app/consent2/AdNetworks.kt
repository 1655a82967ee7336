package app.consent2

import android.os.Bundle
import app.locale.AdIds
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.ads.mediation.unity.UnityMediationAdapter
import y3.AdRequest

interface AdNetworks {
    object AdRequests {

        /**
         * Builds an ad request. When the AdMob mediation extras are a [Bundle],
         * the same bundle is passed to both the AdMob and the Unity adapters.
         */
        fun AdNetworks.buildAdRequest() : AdRequest {

            // Only the AdmobMediation entry is read; a missing or non-Bundle value gives a request
            // with no network extras.
            val mediationExtras = MediationExtras.extras()[AdNetwork.AdmobMediation]

            val adBuilder = AdRequest.Builder()

            return when(mediationExtras) {
                is Bundle -> adBuilder
                    .addNetworkExtrasBundle(AdMobAdapter::class.java, mediationExtras)
                    .addNetworkExtrasBundle(UnityMediationAdapter::class.java, mediationExtras)
                    .build()
                else -> AdRequest.Builder().build()
            } ?: AdRequest.Builder().build()
        }

        /**
         * AdMob ad unit ids made of the publisher account id and a unit id.
         */
        val AdNetworks.adUnitId: String get() = "ca-app-pub-${AdIds.broadcastAccount}/${AdIds.broadcastImage}"
        /**
         * Same account id as adUnitId; only the unit id differs (broadcastVideo instead of
         * broadcastImage).
         */
        val AdNetworks.adUnitIdSecondary: String get() = "ca-app-pub-${AdIds.broadcastAccount}/${AdIds.broadcastVideo}"
    }
}

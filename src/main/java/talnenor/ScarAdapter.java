/*
 * Extends k_2 with load calls for interstitial, rewarded and banner ads, all built from one
 * ScarConfig made from the constructor's ad unit id. Each load method builds its ad object from
 * the inherited field d and the caller's callback, then runs the load inside a Runnable passed to
 * l_2.a. Interstitial and rewarded ads are put into the inherited b under their ad unit id only
 * once onAdLoaded fires; banners load with a null listener and are not put there.
 */
package talnenor;

import android.content.Context;
import android.widget.RelativeLayout;

import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.g_2;
import com.unity3d.scar.adapter.common.h_2;
import com.unity3d.scar.adapter.common.i_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.scar.adapter.common.l_2;
import com.unity3d.scar.adapter.common.m_2;

import talnenor.BannerAd;
import talnenor.InterstitialAd;
import talnenor.RewardedAd;

import scarconfig.ScarConfig;

import scarmodel.AdLoadListener;
import scarmodel.AdMetadata;

import scarparams.ScarParams;

import scarsignals.SignalCollector;

public class ScarAdapter extends k_2 {
    private ScarConfig config;

    public ScarAdapter(d_2<m_2> signalCallback, String adUnitId) {
        super(signalCallback);

        config = new ScarConfig(new ScarParams(adUnitId));

        // The inherited a is set to a SignalCollector that shares the same config.
        a = new SignalCollector(config);
    }

    @Override
    public void c(final Context context, final AdMetadata adUnit, final h_2 adLoadCallback) {
        final InterstitialAd ad = new InterstitialAd(context, config, adUnit, d, adLoadCallback);

        l_2.a(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        // The put happens only on a successful load, so a failed load adds nothing
                        // to b.
                        ScarAdapter.this.b.put(adUnit.getAdUnitId(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void d(final Context context, final AdMetadata adUnit, final i_2 adLoadCallback) {
        final RewardedAd ad = new RewardedAd(context, config, adUnit, d, adLoadCallback);

        l_2.a(new Runnable() {
            @Override
            public void run() {
                ad.load(new AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        ScarAdapter.this.b.put(adUnit.getAdUnitId(), ad);
                    }
                });
            }
        });
    }

    @Override
    public void f(
            final Context context,
            final RelativeLayout relativeLayout,
            final AdMetadata adUnit,
            int width,
            int height,
            final g_2 adLoadCallback) {
        final BannerAd ad =
                new BannerAd(context, relativeLayout, config, adUnit, width, height, d, adLoadCallback);

        l_2.a(new Runnable() {
            @Override
            public void run() {
                // No AdLoadListener is passed, so no banner entry is added to b.
                ad.load(null);
            }
        });

    }
}

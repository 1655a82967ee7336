package app.multiplayer2;

import app.netconfig.GeneralConfigManager;
import app.netconfig.LinksConfigManager;
import app.netconfig.MultiPlayerNetLimitsConfigManager;
import app.netconfig.RateLimitsConfigManager;
import app.remoteconfig.RemoteConfigHandler;

import billing.BillingListener;
import billing.FetchStatus;
import billing.Product;
import billing.PurchaseResult;
import billing.StartResult;

import com.badlogic.gdx.Gdx;

import java.util.Map;
import java.util.Set;

import netstate.ServiceApiListener;
import room.RoomController;

/**
 * The core's registry of platform services (made once, by the game's constructor): the service
 * and multiplayer APIs, the remote config, and the stores the remote config JSON is applied to.
 * Billing results reach the open shop dialog on the GL thread, after the bought items are unlocked.
 */
public class ServiceManager {
	/**
	 * Set by the constructor, so the most recently made registry wins. getInstance returns null
	 * before then.
	 */
	private static ServiceManager instance;

	public final ServiceApiListener serviceApi;
	public final RoomController multiPlayerApi;
	public final RemoteConfigHandler remoteSettingsApi;

	private final GeneralConfigManager configStore = new GeneralConfigManager();
	private final LinksConfigManager links = new LinksConfigManager();
	private final RateLimitsConfigManager rateLimits = new RateLimitsConfigManager();
	private final MultiPlayerNetLimitsConfigManager netLimits = new MultiPlayerNetLimitsConfigManager();

	/** Told the latest app version code the multiplayer server reports. */
	public interface Listener {
		void checkLatestVersion(int latestAppVersionCode);
	}

	private Listener listener;

	public ServiceManager(ServiceApiListener serviceApi, RoomController multiPlayerApi, RemoteConfigHandler remoteSettingsApi) {
		this.serviceApi = serviceApi;
		this.multiPlayerApi = multiPlayerApi;
		this.remoteSettingsApi = remoteSettingsApi;
		instance = this;
	}

	public static ServiceManager getInstance() {
		return instance;
	}

	/** As getInstance, but fails when the game has not made the registry yet. */
	public static ServiceManager requireInstance() {
		if (instance == null) {
			throw new IllegalStateException("ServiceManager not created");
		}
		return instance;
	}

	public GeneralConfigManager getConfigStore() {
		return configStore;
	}

	public LinksConfigManager getLinks() {
		return links;
	}

	public RateLimitsConfigManager getRateLimits() {
		return rateLimits;
	}

	public MultiPlayerNetLimitsConfigManager getNetLimits() {
		return netLimits;
	}

	public void applyConfigJson(String json) {
		configStore.parseJson(json);
	}

	public void applyLinksJson(String json) {
		links.parseJson(json);
	}

	public void applyRateLimitsJson(String json) {
		rateLimits.parseJson(json);
	}

	public void applyNetLimitsJson(String json) {
		netLimits.parseJson(json);
	}

	public void connectRemoteConfigAndFetchData() {
		// With no remote config handler nothing is fetched, and the stores keep whatever they
		// already hold.
		if (remoteSettingsApi != null) {
			// Init must come before fetch.
			remoteSettingsApi.initRemoteConfig();
			remoteSettingsApi.fetchRemoteConfig();
		}
	}

	/** Makes sure the multiplayer service reports to the game before it is used. */
	public void ensureNetListener() {
		multiPlayerApi.reset();
	}

	public Listener getListener() {
		return listener;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** The in-app review has ended; when it could not be shown, the store page opens instead. */
	public void onRateDialogResult(boolean shown) {
		// The store page is the fallback only when the in-app review was not shown.
		if (!shown) {
			serviceApi.openStorePage();
		}
	}

	public BillingListener getBillingApi() {
		return billingApi;
	}

	/**
	 * Each product unlocks one feature set. Only ever reached through postRunnable, so feature
	 * state changes on the GL thread.
	 */
	private static void unlock(Product product) {
		switch (product) {
			case full_version: Features.INSTANCE.unlockAll(); break;
			case no_ads: Features.INSTANCE.unlockNoAds(); break;
			case unlock_all_boards: Features.INSTANCE.unlockBoards(); break;
			case unlock_hit_and_undo: Features.INSTANCE.unlockHitAndUndo(); break;
			case unlock_all_xo_sets: Features.INSTANCE.unlockXoSets(); break;
		}
	}

	private interface ShopCall {
		void run(app.bravono.ShopDialog shop);
	}

	/**
	 * The shop is looked up when the runnable runs, not when it is posted. If no shop overlay is
	 * open by then, the result is dropped.
	 */
	private static void toShop(ShopCall call) {
		Gdx.app.postRunnable(() -> {
			app.bravono.ShopDialog shop = ScreenManager.getInstance().getShopOverlay();
			if (shop != null) {
				call.run(shop);
			}
		});
	}

	/**
	 * Every callback posts its work to the GL thread instead of touching game or UI state
	 * directly.
	 */
	private final BillingListener billingApi = new BillingListener() {
		@Override
		public void onPurchasesRestored(Set<? extends Product> purchasedItems) {
			// Posted before the shop call, and postRunnable keeps order, so the items are unlocked
			// before the dialog sees the result.
			Gdx.app.postRunnable(() -> {
				for (Product product : purchasedItems) {
					unlock(product);
				}
			});
			toShop(shop -> shop.onPurchasesRestored(purchasedItems));
		}

		@Override
		public void onFetchStatus(FetchStatus fetchStatus) {
			toShop(shop -> shop.onFetchStatus(fetchStatus));
		}

		@Override
		public void onPricesLoaded(Map<Product, String> itemPrices) {
			toShop(shop -> shop.onPricesLoaded(itemPrices));
		}

		@Override
		public void onPurchaseResult(PurchaseResult purchaseResult, Product product) {
			// Only a SUCCEED that names a product unlocks anything. PENDING, failures and cancels
			// are only passed on to the shop.
			if (purchaseResult == PurchaseResult.SUCCEED && product != null) {
				Gdx.app.postRunnable(() -> unlock(product));
			}
			toShop(shop -> shop.onPurchaseResult(purchaseResult, product));
		}

		@Override
		public void onStartResult(StartResult state) {
			toShop(shop -> shop.onStartResult(state));
		}
	};
}

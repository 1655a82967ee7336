/*
 * Switches the libGDX Game between scenes named by SceneId and keeps the current overlay popup
 * along with its DialogState. loadScene calls exitScene with the outgoing and incoming types to
 * release the old scene's atlases and banner, disposes the old Screen, loads the new scene's
 * resources, builds it, hands it to the game, then records its type and bumps the counter. The
 * typed getters return the current scene only while currentSceneType matches. start opens
 * AGE_CHOICE when no age is stored and otherwise runs first-load setup and opens MAIN_MENU.
 */
package app.multiplayer2;

import app.consent.AgeChoiceScene;
import app.consent.BaseScene;
import app.consent.ConsentScreen;
import app.consent.GameScene;
import app.consent.HowToScene;
import app.consent.MainMenuScene;
import app.consent.OnlineGameScene;
import app.consent.OnlineMultiplayerScene;
import app.consent.OnlinePreGameScene;
import app.consent.PreGameScreen;
import app.consent.ProfileScene;
import app.consent.RecommendScene;

import app.locale.AdType;
import app.locale.Settings;

import app.bravono.PopupBase;
import app.bravono.ShopDialog;
import app.bravono.UnlockDialog;

import app.theme.BoardLayout;

import com.veldenix.shared.multiplayer.data.ObserveRoomsStatus;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;

import app.board.BoardSize;

import ui.pause.PauseDialog;

/**
 * The switches in exitScene and loadScene handle only some SceneId values.
 */
@SuppressWarnings("MissingCasesInEnumSwitch")
public class ScreenManager {
	private static final ScreenManager INSTANCE = new ScreenManager();

	public static ScreenManager getInstance() {
		return INSTANCE;
	}

	// Select in which type of scene we are
	private SceneId currentSceneType = SceneId.NONE;
	private SceneId initialSceneType = SceneId.MAIN_MENU;
	/**
	 * Null until the first loadScene; disposed and replaced on each later load.
	 */
	private Screen currentScene = null;
	/**
	 * Kept separately from overlay; getShopOverlay needs the two to agree.
	 */
	private DialogState overlayType = DialogState.NONE;
	private PopupBase overlay = null;
	private Game game;
	/**
	 * Makes onFirstLoad run once. start clears it through its own onFirstLoad call before opening
	 * MAIN_MENU; after the AGE_CHOICE path, the first MAIN_MENU load runs it instead.
	 */
	private boolean firstLoad = true;
	private ResourcesManager hud;

	/**
	 * Raised at the end of every loadScene call.
	 */
	private int counter = 0;

	public enum SceneId {
		AGE_CHOICE,
		CONSENT,
		MAIN_MENU,
		GAME,
		PRE_GAME,
		RECOMMEND,
		ONLINE_MULTIPLAYER,
		ONLINE_PRE_GAME,
		ONLINE_GAME,
		PROFILE,
		HOW_TO,
		NONE
	}

	public enum DialogState {
		NONE,
		SETTINGS,
		MULTIPLAYER_MENU,
		PAUSE_GAME,
		UNLOCK,
		SHOP,
		CONTACTS,
		ONLINE_AUTH,
		RATE
	}

	/**
	 * Releases what the outgoing scene loaded. toSceneType lets shared resources survive a move:
	 * game atlases from GAME to HOW_TO, and the consent atlas from AGE_CHOICE to CONSENT, which
	 * loads it only when it is not already loaded. HOW_TO and NONE have no case and release
	 * nothing.
	 */
	private void exitScene(SceneId fromSceneType, SceneId toSceneType) {
		switch (fromSceneType) {
			case MAIN_MENU: {
				hud.disposeMainMenuAtlas();
				// Leaving the main menu also clears the overlay type.
				overlayType = DialogState.NONE;
				break;
			}
			case PRE_GAME: {
				hud.disposePreGameAtlas();
				break;
			}
			case ONLINE_PRE_GAME: {
				hud.disposePreGameAtlas();
				break;
			}
			case GAME: {
				// Hidden under the same setting that showed the banner in loadScene.
				if (Settings.getInstance().isRewardedAdEnabled()) {
					ServiceManager.getInstance().serviceApi.setAdVisible(AdType.BANNER, false);
				}
				if (toSceneType != SceneId.HOW_TO) {
					hud.disposeGameAtlases();
				}
				break;
			}
			case ONLINE_GAME: {
				if (Settings.getInstance().isRewardedAdEnabled()) {
					ServiceManager.getInstance().serviceApi.setAdVisible(AdType.BANNER, false);
				}
				hud.disposeGameAtlases();
				// The own-room flag is reset on every exit from an online game, whatever scene
				// comes next.
				Settings.getInstance().hasOwnRoom = false;
				break;
			}
			case RECOMMEND: {
				hud.disposeRecommendTexture();
				break;
			}
			case ONLINE_MULTIPLAYER: {
				hud.disposeMultiplayerAtlas();
				break;
			}
			case CONSENT: {
				hud.disposeConsentAtlas();
				break;
			}
			case AGE_CHOICE: {
				if (toSceneType != SceneId.CONSENT) {
					hud.disposeConsentAtlas();
				}
				break;
			}
			case PROFILE: {
				hud.disposeProfileAtlas();
				break;
			}
		}
	}

	private void loadScene(SceneId newSceneType, Object data) {
		Gdx.app.log("xo", "SceneManage loadScene -> " + newSceneType + ", currSceneType = " + this.currentSceneType);
		// Old resources are released and the old screen disposed before the new scene loads its
		// own.
		exitScene(currentSceneType, newSceneType);
		if (currentScene != null) {
			currentScene.dispose();
		}
		switch (newSceneType) {
			case MAIN_MENU:
				if (firstLoad) {
					onFirstLoad();
				}
				hud.loadMainMenuAtlas();
				currentScene = new MainMenuScene();
				break;
			case PRE_GAME:
				hud.loadPreGameAtlas();
				currentScene = new PreGameScreen();
				break;
			case ONLINE_PRE_GAME:
				// Room observation starts before the scene is built.
				ServiceManager.getInstance().multiPlayerApi.observeRooms(ObserveRoomsStatus.ONLY_STORE);
				hud.loadPreGameAtlas();
				currentScene = new OnlinePreGameScene();
				break;
			case GAME:
				hud.loadGameAtlas();
				currentScene = new GameScene();
				if (Settings.getInstance().isRewardedAdEnabled()) {
					ServiceManager.getInstance().serviceApi.setAdVisible(AdType.BANNER, true);
				}
				break;
			case ONLINE_GAME:
				// The xo sets atlas is loaded at most once here; no exit case disposes it.
				if (!hud.isXoSetsLoaded()) {
					hud.loadXoSetsAtlas();
				}
				hud.loadGameAtlas();
				currentScene = new OnlineGameScene();
				if (Settings.getInstance().isRewardedAdEnabled()) {
					ServiceManager.getInstance().serviceApi.setAdVisible(AdType.BANNER, true);
				}
				break;
			case RECOMMEND:
				hud.loadRecommendTexture();
				currentScene = new RecommendScene();
				break;
			case ONLINE_MULTIPLAYER:
				ServiceManager.getInstance().multiPlayerApi.observeBoards(Settings.getInstance().getUnlockedGameBoards(), ObserveRoomsStatus.ONLY_STORE);
				hud.loadMultiplayerAtlas();
				// data must be a Boolean or null; any other type fails the cast.
				currentScene = new OnlineMultiplayerScene((Boolean) data);
				break;
			case CONSENT:
				if (!hud.isConsentLoaded()) {
					hud.loadConsentAtlas();
				}
				currentScene = new ConsentScreen();
				break;
			case AGE_CHOICE:
				// Loaded without the isConsentLoaded check that CONSENT uses.
				hud.loadConsentAtlas();
				currentScene = new AgeChoiceScene();
				break;
			case PROFILE:
				hud.loadProfileAtlas();
				currentScene = new ProfileScene();
				break;
			case HOW_TO:
				// HOW_TO sets the game board to 3x3, and that setting stays after leaving the
				// scene.
				Settings.getSettings().setGameBoard(BoardSize.BOARD_3x3);

				if (!hud.isXoSetsLoaded()) {
					hud.loadXoSetsAtlas();
				}
				hud.loadGameAtlas();
				currentScene = new HowToScene();
				break;
			default:
				break;
		}

		game.setScreen(currentScene);
		Gdx.app.log("xo", "SceneManager loadScene end, set currSceneType = " + newSceneType);
		// Set after the switch, so during this call currentSceneType still names the outgoing
		// scene that exitScene received.
		currentSceneType = newSceneType;
		counter++;
	}

	/** Number of scenes loaded so far. */
	public int getCounter() {
		return counter;
	}

	public PopupBase getOverlay() {
		return overlay;
	}

	public SceneId getSceneType() {
		return currentSceneType;
	}

	/**
	 * Casts without a check: throws ClassCastException if the scene is not a BaseScene, and
	 * NullPointerException before any scene is loaded.
	 */
	public Stage getSceneActor() {
		return ((BaseScene) currentScene).getStage();
	}

	/**
	 * Returns null unless the current type is GAME; a failed cast is logged and also gives null.
	 * The getters below follow the same pattern for their own scene types.
	 */
	public GameScene getGameScene() {
		GameScene gameScene;
		if (currentSceneType == SceneId.GAME) {
			try {
				gameScene = (GameScene) currentScene;
			} catch (ClassCastException e) {
				Gdx.app.error("xo", "", e);
				gameScene = null;
			}
		} else {
			gameScene = null;
		}
		return gameScene;
	}

	public OnlineGameScene getOnlineGameScene() {
		OnlineGameScene gameScene;
		if (currentSceneType == SceneId.ONLINE_GAME) {
			try {
				gameScene = (OnlineGameScene) currentScene;
			} catch (ClassCastException e) {
				Gdx.app.error("xo", "", e);
				gameScene = null;
			}
		} else {
			gameScene = null;
		}
		return gameScene;
	}

	public OnlineMultiplayerScene getOnlineMultiplayerScene() {
		OnlineMultiplayerScene scene;
		if (currentSceneType == SceneId.ONLINE_MULTIPLAYER) {
			try {
				scene = (OnlineMultiplayerScene) currentScene;
			} catch (ClassCastException e) {
				Gdx.app.error("xo", "", e);
				scene = null;
			}
		} else {
			scene = null;
		}
		return scene;
	}

	public PreGameScreen getPreGameScene() {
		PreGameScreen preGameScene;
		if (currentSceneType == SceneId.PRE_GAME) {
			try {
				preGameScene = (PreGameScreen) currentScene;
			} catch (ClassCastException e) {
				Gdx.app.error("xo", "", e);
				preGameScene = null;
			}
		} else {
			preGameScene = null;
		}
		return preGameScene;
	}

	public ProfileScene getProfileScene() {
		ProfileScene profileScene;
		if (currentSceneType == SceneId.PROFILE) {
			try {
				profileScene = (ProfileScene) currentScene;
			} catch (ClassCastException e) {
				Gdx.app.error("xo", "", e);
				profileScene = null;
			}
		} else {
			profileScene = null;
		}
		return profileScene;
	}

	/**
	 * Returns null unless the type is SHOP and an overlay is set. The cast itself is unchecked, so
	 * a SHOP type must be paired with a ShopDialog.
	 */
	public ShopDialog getShopOverlay() {
		ShopDialog shopDialog;
		if (overlayType != DialogState.SHOP || overlay == null) {
			shopDialog = null;
		} else {
			shopDialog = (ShopDialog) overlay;
		}
		return shopDialog;
	}

	public DialogState getOverlayType() {
		return overlayType;
	}

	public void start() {

		// An age of 0 sends the user to AGE_CHOICE; any other value runs first-load setup before
		// MAIN_MENU.
		if (Settings.getInstance().getAge() == 0) {
			this.loadScene(SceneId.AGE_CHOICE);
		} else {
			onFirstLoad();
			this.loadScene(SceneId.MAIN_MENU);
		}
	}

	public void loadScene(SceneId sceneId) {
		loadScene(sceneId, null);
	}

	public void loadSceneWithData(SceneId sceneId, Object data) {
		loadScene(sceneId, data);
	}

	/**
	 * Leaves overlayType unchanged; callers set it separately through setOverlayType.
	 */
	public void setOverlay(PopupBase overlay) {
		this.overlay = overlay;
	}

	/**
	 * Must be set before start(), because loadScene hands every new scene to game.
	 */
	public void setGame(Game game) {
		this.game = game;
	}

	public void setOverlayType(DialogState type) {
		overlayType = type;
	}

	private ScreenManager() {
		sceneData = new UnlockDialog();
		sceneState = new PauseDialog();
		hud = ResourcesManager.getInstance();
	}

	/**
	 * Starts the service API, clears firstLoad and reports device info; remote config is fetched
	 * only when that API exists.
	 */
	private void onFirstLoad() {
		ServiceManager.getInstance().serviceApi.beginLoad();
		ServiceManager.getInstance().serviceApi.initialize();
		firstLoad = false;
		BoardLayout.getInstance().reportDeviceInfo();
		if (ServiceManager.getInstance().remoteSettingsApi != null) {
			ServiceManager.getInstance().remoteSettingsApi.fetchRemoteConfig();
		}
	}

	private UnlockDialog sceneData;
	private PauseDialog sceneState;
	private boolean flagK = false;

	private boolean flagL = false;
	private boolean flagM = false;
	private boolean flagN = false;
	private boolean flagO = false;
	private boolean flagP = false;
	private boolean flagQ = false;
	private boolean flagR = false;
	private boolean flagS = false;
	private boolean flagT = false;
	private boolean flagU = false;
	private boolean flagV = false;
	private boolean flagW = false;
	private boolean flagX = false;
	private boolean flagY = false;
	private boolean flagZ = false;

	private boolean flagAa = false;
	private boolean flagBb = false;
	private boolean flagCc = false;
	private boolean flagDd = false;
	private boolean flagEe = false;
}

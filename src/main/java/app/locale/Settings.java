/*
 * Holds one process-wide store of game options, player progress, consent and region flags, and
 * rate-prompt state, created when the class loads and reached through getInstance or getSettings.
 * loadSettings fills it from a libGDX Preferences store and a bundled JSON table of per-country
 * consent ages, and saveSettings writes the same keys back and flushes. It should run before
 * checkLocaleRegion, the color or board getters, because the threshold table, the selected color
 * set and the saved board unlock exist only after it. Board unlocking merges the achievement
 * rank's board with per-board win counts. Hint and undo budgets come from the difficulty, and a
 * separate free allowance decides when an ad is offered instead.
 */
package app.locale;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

import app.board.BoardSize;
import com.badlogic.gdx.files.FileHandle;
import app.multiplayer2.PlayerData;
import app.multiplayer2.Features;
import app.multiplayer2.ServiceManager;
import app.multiplayer2.SoundPlayer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import app.progress.AchievementManager;
import app.theme.XoSet;
import com.badlogic.gdx.utils.Json;

/** A singleton class to provide datas for game parties. */
@SuppressWarnings({"WeakerAccess", "BooleanMethodIsAlwaysInverted", "SameReturnValue", "unused"})
public final class Settings {
    // Name of the Preferences store shared by loadSettings and saveSettings; renaming it makes
    // every user start from the defaults.
    public final String prefsName = "TicTacToe_Classic_Settings";
    // Created eagerly, so the constructor, and its read of the default Locale, runs the first time
    // the class is touched.
    private static Settings instance = new Settings();
    // Backgrounds are indexed 0 to 33; cycleBackground and decrementBackground wrap
    // backgroundIndex inside that range.
    public final int backgroundCount = 34;

    private GameType gameType = GameType.CLASSIC;



    // loadSettings replaces a saved 5x5 or 6x6 board with 3x3, so those two sizes never survive a
    // restart.
    private BoardSize gameBoard = BoardSize.BOARD_3x3;
    private GameMode gameMode = GameMode.ONE_PLAYER;
    public PauseReason pauseReason;
    private BoardSkin boardSkin = BoardSkin.BOARD_3x3_NEON_BLUE;
    private FirstStep firstStep = FirstStep.XO;
    public boolean isParentalControlTestPassed = false;
    /** the player's own online room exists */
    public boolean hasOwnRoom;
    public boolean isTutorialShown;
    public boolean isAutoStartRound = false;
    public boolean isShowHowToPlay = true;
    public boolean isShowHowToUndoAndHint = true;
    public boolean firstTimePlayingGame;
    // Master switch checked by all four rate-prompt methods; persisted under the key
    // isShowRateMeDialog4.
    private boolean isShowRateMeDialog = true;
    // Each declined-rate counter gates only its own prompt: in-game, online and local multiplayer
    // prompts need it at 0, while the pre-game prompt tolerates one decline.
    private int countDeclinedRateInGame;

    private int countDeclinedRatePreGame;
    private int countDeclinedRateInOnline;
    private int countDeclinedRateInLocalMultiplayerGame;
    // checkAndConsumeRecommend needs both this local flag and the server flag; it clears the local
    // one the first time both are true, making the recommendation one-shot.
    private boolean isShowRecommendApp = true;
    private boolean isShowRecommendAppServerFlag = false;
    // Keyed as cross name, "&", nought name, for example "X_red&O_green", in insertion order;
    // onUnlockedSetsLoaded expects names in exactly this form.
    private Map<String, XoSet> colorSets;
    // Built as a new XoSet in loadSettings, so it is a separate object from the map entry with the
    // same colors and its isNew flag must be cleared on its own.
    private XoSet selectedColorSet;
    public int launchCount;
    // loadSettings stores the saved value plus 1, so each load counts one app open;
    // shouldShowRateMeInPreGame needs at least 1.
    private int gameOpenCount = 0;
    // loadSettings falls back to EASY, not this MEDIUM default, when no difficulty was saved.
    private Difficulty difficulty = Difficulty.MEDIUM;
    private int backgroundIndex = 0;
    // Compared against 13 in shouldStartSignIn and checkLocaleRegion, and against a per-country
    // threshold when one exists.
    private int age = 0; //0 means unknown
    // Fixed by the constructor; later changes to the default Locale do not update it.
    private boolean isRussianLocale = false;
    public boolean isShowWarningDialog;
    private int onlineRounds;
    // hintsLeft and undosLeft count down within a game from hintsTotal and undosTotal, which
    // resetHintsAndUndos sets from the difficulty.
    private int hintsLeft;
    private int hintsTotal;
    private int turnTimeoutSeconds;
    private int undosLeft;
    private int undosTotal;
    private Side side = Side.CROSS;
    public boolean firstTimePlayingBigBoard;
    public boolean underDebugMode = false;
    // Free allowances persisted across games under hintsFreeAtFirstStart and
    // undosFreeAtFirstStart; while one is above 0 the matching ad offer stays off.
    private int hintsFree = 3;
    private int undosFree = 3;

    private boolean isParentalGateShown = false;
    public BoardSize lastBoard;
    // Set by checkLocaleRegion and persisted under the key "TFUA"; it blocks the consent dialog in
    // shouldShowConsentDialogUMP.
    private boolean underAgeOfConsent;

    private boolean isRecommendShown = false;

    private final int baseValue = 1;
    // loadSettings overwrites this with the saved status, or UNKNOWN when none was saved.
    private ConsentStatus consentStatus = ConsentStatus.SHOW_DIALOG ;
    // Maps three-letter country codes to a minimum age; filled only by loadSettings from
    // data/GDPR_Countries.json and left unset if that read throws.
    private HashMap<String, Float> gdprCountryThresholds;
    private boolean isUserFromUSA = false;
    private boolean isUserFromRegionGDPR = false;
    private boolean isUserFromRegionLGPD = false;
    private String localDeviceId;
    // isNotOldInstall and shouldShowConsentDialogUMP call equals on it, so setInstallVersion must
    // run before either.
    private String installVersion;
    private String userName;

    public int unusedIndex;
    public long adsDisabledTimeMillisec = 0;

    // Highest selectable board, null until loaded or computed; defineLastUnlockedBoard only ever
    // raises it, while the setters below replace it outright.
    private BoardSize lastUnlockedBoard;
    public String ownRoomKey;
    public String notificationText;
    public String extraNotice;
    private boolean isSignInDeclined = false;

    public Gender gender = Gender.UNKNOWN;
    private int roundsLeft = 0;
    public final int maxRounds = 6;

    /** hide constructor */
	private Settings() {
		super();

		// Matches any language code that contains "ru"; the result holds for the singleton's whole
		// life.
		if (Locale.getDefault().getLanguage().contains("ru")) {
			isRussianLocale = true;
		} else {
			isRussianLocale = false;
		}

        // colorSets must exist before loadSettings, whose findColorSetIndex and unlocked-set
        // callback both read the map.
        initColorSets();
    }

    // Scans the 13 sets for an exact cross and nought pair and returns its index; an unlisted pair
    // returns 0, so the resulting XoSet keeps its own colors but reports the first set's index.
    private int findColorSetIndex(CrossColor cross, NoughtColor nought) {
		for (String key: colorSets.keySet())
		{
			XoSet set0 = colorSets.get(key);
			if (set0.cross == cross && set0.nought == nought) {
				return set0.index;
			}
		}

		return 0;
	}

	@SuppressWarnings("ConstantConditions")
	private void initColorSets() {
		// LinkedHashMap keeps insertion order, so getColorSets lists the sets by index 0 to 12.
		colorSets = new LinkedHashMap<>();
		// The first three sets pass a fourth Boolean.FALSE argument; the other ten use the
		// three-argument XoSet constructor.
		XoSet set0 = new XoSet(0, CrossColor.X_red, NoughtColor.O_green, Boolean.FALSE);
		colorSets.put(set0.cross + "&" + set0.nought, set0);

		XoSet set1 = new XoSet(1, CrossColor.X_cyan, NoughtColor.O_yellow, Boolean.FALSE);
		colorSets.put(set1.cross + "&" + set1.nought, set1);

		XoSet set2 = new XoSet(2, CrossColor.X_fat_green, NoughtColor.O_fat_orange, Boolean.FALSE);
		colorSets.put(set2.cross + "&" + set2.nought, set2);

		XoSet set3 = new XoSet(3, CrossColor.X_red, NoughtColor.O_cyan);
		colorSets.put(set3.cross + "&" + set3.nought, set3);

		XoSet set4 = new XoSet(4, CrossColor.X_red, NoughtColor.O_white);
		colorSets.put(set4.cross + "&" + set4.nought, set4);

		XoSet set5 = new XoSet(5, CrossColor.X_cyan, NoughtColor.O_violet_pink);
		colorSets.put(set5.cross + "&" + set5.nought, set5);

		XoSet set6 = new XoSet(6, CrossColor.X_cyan, NoughtColor.O_white);
		colorSets.put(set6.cross + "&" + set6.nought, set6);

		XoSet set7 = new XoSet(7, CrossColor.X_green, NoughtColor.O_white);
		colorSets.put(set7.cross + "&" + set7.nought, set7);

		XoSet set8 = new XoSet(8, CrossColor.X_green, NoughtColor.O_cyan);
		colorSets.put(set8.cross + "&" + set8.nought, set8);

		XoSet set9 = new XoSet(9, CrossColor.X_green, NoughtColor.O_violet_pink);
		colorSets.put(set9.cross + "&" + set9.nought, set9);

		XoSet set10 = new XoSet(10, CrossColor.X_green, NoughtColor.O_yellow);
		colorSets.put(set10.cross + "&" + set10.nought, set10);

		XoSet set11 = new XoSet(11, CrossColor.X_fat_red, NoughtColor.O_fat_dark_blue);
        colorSets.put(set11.cross + "&" + set11.nought, set11);

		XoSet set12 = new XoSet(12, CrossColor.X_fat_green, NoughtColor.O_fat_dark_blue);
        colorSets.put(set12.cross + "&" + set12.nought, set12);
    }

    // Compares enum ordinals, so it depends on Rank constants being declared from lowest to
    // highest; a null rank counts as below STUDENT.
    private boolean isRankAtLeastStudent() {
	    return AchievementManager.getInstance().rank != null
                && AchievementManager.getInstance().rank.ordinal() >= AchievementManager.Rank.STUDENT.ordinal();
	}

    // tiePoints is not used. Needs at least 3 player points and either a lead, a tie, or a gap of
    // at most 2. Example: 3 against 5 gives 5 - 3 = 2, true; 3 against 6 gives 3, false; 2 against
    // 0 fails the minimum.
    private boolean shouldShowRateMeByScores(int youPoints, int tiePoints, int opponentPoints) {
        return youPoints >= 3 && youPoints >= opponentPoints
                || youPoints >= 3 && opponentPoints - youPoints <= 2;
    }

    public void disableRateMeDialog() {
        this.isShowRateMeDialog = false;
    }

    public void incrementDeclinedRateInGame() {
        this.countDeclinedRateInGame++;
    }

	/** singleton access */
	public static Settings getInstance() {
		return Settings.instance;
	}

	// True once PlayerData reports 3 or more wins in total; used by the pre-game rate prompt.
	private boolean hasEnoughScore() {
		PlayerData playerData = PlayerData.getInstance();
        return playerData.getTotalWins() >= 3;
	}

    public boolean isProVersion() {
        return isAdsDisabled();
    }

    public boolean isAdsDisabled() {
        return Features.INSTANCE.areAdsShown();
    }

    public boolean isRewardedAdEnabled() {
        return false;
    }

    // Built only through the method reference handed to logLazy in checkAndConsumeRecommend.
    private String describe() {
        return "Settings"
                + ", isShowRecommendApp = " + isShowRecommendApp
                + ", isShowRecommendAppServerFlag = " + isShowRecommendAppServerFlag;
    }

    private String logUnlockedSet(XoSet set) {
        return "Settings onLoadedUnlockedSetsXO unlock: " + set.cross + ", " + set.nought;
    }

    private void setLastUnlockedBoard(BoardSize size) {
        this.lastUnlockedBoard = size;
    }

    // Callback given to requestUnlockedSets in loadSettings. A null list is ignored, names not in
    // colorSets are skipped, and each matching set loses its isNew mark.
    private void onUnlockedSetsLoaded(List<String> unlockedSetNames) {
	    if (unlockedSetNames == null) return;

	    for (String name : unlockedSetNames) {
	        XoSet set = colorSets.get(name);

	        if (set != null) {
	            set.isNew = false;
                // The message is passed as a supplier instead of a finished string.
                Logger.INSTANCE.logLazy(() -> logUnlockedSet(set));
            }
        }
    }

	// Returns the same object as getInstance.
	public static Settings getSettings() {
		return Settings.instance;
	}

	// EASY gives 3, MEDIUM 2, EXPERT 1; ONLINE and NONE fall past the switch to 0, so those games
	// start with no hints.
	private int getHintsForDifficulty() {
		switch (difficulty) {
			case EASY: return 3;
			case MEDIUM: return 2;
			case EXPERT: return 1;
		}
		return 0;
	}

	// Same mapping as getHintsForDifficulty, giving ONLINE and NONE no undos.
	private int getUndosForDifficulty() {
		switch (difficulty) {
			case EASY: return 3;
			case MEDIUM: return 2;
			case EXPERT: return 1;
		}
		return 0;
	}

	public void setConsentStatus(ConsentStatus status) {
		this.consentStatus = status;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setDifficulty(Difficulty difficultyLevel) {
		this.difficulty = difficultyLevel;
	}

	public int getOnlineRounds() {
		return onlineRounds;
	}

	public void setFirstStep(FirstStep firstStep) {
		this.firstStep = firstStep;
	}


    public Side getSide() {
    	return side;
    }


    public void setGameBoard(BoardSize gameBoard) {
        this.gameBoard = gameBoard;
    }

    public int getTurnTimeoutSeconds() {
        return turnTimeoutSeconds;
    }

    public void markParentalGateShown() {
        isParentalGateShown = true;
    }

    public int getUndosLeft() {
		return undosLeft;
	}

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public int getUndosTotal() {
        return undosTotal;
    }

    public void setInstallVersion(String version) {
        this.installVersion = version;
    }

    // Recomputes the unlock first, then keeps every available board whose ordinal does not exceed
    // lastUnlockedBoard; boards missing from getAvailable never appear. The log line runs before
    // the recompute, so it shows the earlier value.
    public ArrayList<BoardSize> getUnlockedGameBoards() {
        ArrayList<BoardSize> unlockedBoards = new ArrayList<>();
        Gdx.app.log("xo","Settings getUnlockedGameBoards: lastUnlockedGameBoard = " + lastUnlockedBoard);
        defineLastUnlockedBoard();
        BoardSize[] boards = BoardSize.getAvailable();

        for (BoardSize size: boards) {
            if (size.ordinal() <= lastUnlockedBoard.ordinal()) {
                unlockedBoards.add(size);
            }
        }

        return unlockedBoards;
    }

    // Falls back to the localized text for the key "user" until a name is set.
    public String getUserName() {
        if (userName == null) {
            return LanguageManager.getText("user");
        } else {
            return userName;
        }
    }

    public void setOnlineRounds(int onlineRounds) {
        this.onlineRounds = onlineRounds;
    }

    public XoSet getSelectedColorSet() {
        return selectedColorSet;
    }

    public void setShowRecommendAppServerFlag(boolean isShowRecommendApp) {
        this.isShowRecommendAppServerFlag = isShowRecommendApp;
    }

	// A free hint, if any remain, is drawn from the persistent allowance, and hintsLeft drops by
	// one either way; the free counter only tells shouldOfferHintAd when ads may start.
	public void consumeHint() {
		int newValue;
		//decrement initial free hint
		if (hintsFree > 0) {
			newValue = hintsFree - 1;
			hintsFree = newValue;
		}

		hintsLeft--;
	}

    public void setSide(Side side) {
        Gdx.app.log("xo","Settings set side = " + side);

        this.side = side;
    }

    public void incrementGameOpenCount() {
        gameOpenCount++;
    }

    public void setSignInDeclined(boolean isSignInDeclined) {
        this.isSignInDeclined = isSignInDeclined;
    }

    public void setTurnTimeoutSeconds(int turnTimeoutSeconds) {
        this.turnTimeoutSeconds = turnTimeoutSeconds;
    }

    // Only DISAGREED returns false outright. For UNKNOWN with age 0 it runs checkLocaleRegion,
    // which also updates the region flags, underAgeOfConsent and possibly consentStatus, and
    // returns the negation; a known age returns true.
    public boolean needsConsentDialog() {
        switch (this.consentStatus) {
            case UNKNOWN:
                return age == 0 ? !checkLocaleRegion() : true;
            case NOT_REQUIRED: return true;
            case SHOW_DIALOG: return true;
            case AGREED: return true;
            case DISAGREED: return false;
            default: return true;
        }
    }


    public void setRecommendShown(boolean recommendShown) {
        isRecommendShown = recommendShown;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isRussianLocale() {
        return isRussianLocale;
    }

    public void setSelectedColorSet(XoSet set) {
        this.selectedColorSet = set;
    }


    public boolean isOnePlayerMode() {
    	return gameMode == GameMode.ONE_PLAYER;
    }

    // Mirrors consumeHint: the free allowance drops while above 0, and undosLeft drops every call.
    public void consumeUndo() {
		//decrement initial free undo
		if (undosFree > 0) {
			undosFree--;
		}

		undosLeft--;
	}

    public boolean isParentalGateShown() {
        return isParentalGateShown;
    }

    /* unlock boards up to the 10 x 10 size */
    public void resetLastUnlockedBoard() {
	    lastUnlockedBoard = BoardSize.BOARD_10x10;
    }

	// False when the hint-and-undo feature is unlocked, when no hints remain this game, or while
	// free hints remain. Example: hintsFree 0 and hintsLeft 2 gives true; hintsFree 1 gives false.
	public boolean shouldOfferHintAd() {
        if (Features.INSTANCE.isHitAndUndoUnlocked()) {
            return false;
        }

		if (hintsLeft == 0) {
			return false;
		} else {
			return hintsFree == 0;
		}
	}

    // Also clears selectedColorSet, because that object is not one of the map entries.
    public void clearColorSetsFlags() {
        for (String key: this.colorSets.keySet()) {
            colorSets.get(key).isNew = false;
        }
        clearSelectedColorFlag();
    }

	// Same rule as shouldOfferHintAd, using undosLeft and undosFree.
	public boolean shouldOfferUndoAd() {

        if (Features.INSTANCE.isHitAndUndoUnlocked()) {
            return false;
        }

		if (undosLeft == 0) {
			return false;
		} else {
			return undosFree == 0;
		}
	}

    /** clear isNew flag from the selected colors set */
    public void clearSelectedColorFlag() {
        if (this.selectedColorSet != null) {
            selectedColorSet.isNew = false;
        }
    }

    // Example: index 33 wraps to 0.
    public void cycleBackground() {
		if (backgroundIndex < backgroundCount - 1) {
			backgroundIndex++;
		} else {
			backgroundIndex = 0;
		}
	}

    // Looks up the default locale's three-letter country code in gdprCountryThresholds, noting USA
    // and Brazil on the way. With a threshold, non-USA, non-Brazil users are marked GDPR-region;
    // an age at or above it returns true, and a lower age, including unknown 0, sets NOT_REQUIRED,
    // marks under age and returns false. With no threshold, under age means 13 or less, status
    // becomes UNKNOWN, and false is returned.
    public boolean checkLocaleRegion() {
        if (Logger.INSTANCE.isEnabled()) {
            Gdx.app.log("xo", "Locale: " + Locale.getDefault().getDisplayCountry()
                    + ", displName = " + Locale.getDefault().getDisplayName()
                    + ", country: " + Locale.getDefault().getCountry()
                    + ", displVariant: " + Locale.getDefault().getDisplayVariant()
                    + ", age=" + age);
        }

        Float minAgeThreshold = null;

        try {
            // getISO3Country throws MissingResourceException when the locale's country has no
            // three-letter code, which sends control to the fallback below.
            String countryCode = Locale.getDefault().getISO3Country();

            if (countryCode != null && !countryCode.isEmpty()) {
                minAgeThreshold = gdprCountryThresholds.get(countryCode);
                // These flags are only written when a non-empty code was read; otherwise their
                // earlier values stay.
                isUserFromUSA = countryCode.equals("USA");
                isUserFromRegionLGPD = countryCode.equals("BRA");
            }
        } catch (MissingResourceException ex) {
            Gdx.app.error("xo", "", ex);
            // Fallback: a two-letter country containing "ES" is treated as Spain.
            if (Locale.getDefault().getCountry() != null && Locale.getDefault().getCountry().contains("ES")) {
                minAgeThreshold = gdprCountryThresholds.get("ESP");
            }
        }

        if (minAgeThreshold != null) {
            // Only ever set to true here; only loadSettings can turn it back off.
            if (!isUserFromUSA && !isUserFromRegionLGPD) isUserFromRegionGDPR = true;

            // Reads age through the singleton, which is this object. Example: threshold 16 and age
            // 15 gives 15 < 16, so NOT_REQUIRED and under age.
            if (Settings.getInstance().getAge() >= minAgeThreshold.intValue()) {
                underAgeOfConsent = false;
                return true;
            }

            consentStatus = ConsentStatus.NOT_REQUIRED;
            underAgeOfConsent = true;
            return false;
        }

        // Example: unknown age 0 gives 0 <= 13, so the user counts as under age.
        underAgeOfConsent = age <= 13;
        consentStatus = ConsentStatus.UNKNOWN;
        return false;
    }



    // All four must hold: GDPR region, not under age, an install version other than "old", and the
    // remote config flag. The first two come from checkLocaleRegion or the saved preferences.
    public boolean shouldShowConsentDialogUMP() {
        if (Logger.debugEnabled) {
            Logger.logInfo("Settings isShowConsentDialogUMP: isUserFromRegionGDPR=" + isUserFromRegionGDPR
                    + ", underTheAgeOfConsent=" + underAgeOfConsent
                    + ", isConsentDialogUMP=" + ServiceManager.getInstance().getConfigStore().getConfig().isConsentDialogUMP());
        }
        return isUserFromRegionGDPR && !underAgeOfConsent
                && !installVersion.equals("old")
                && ServiceManager.getInstance().getConfigStore().getConfig().isConsentDialogUMP();
    }

    public void incrementDeclinedRateInLocalMultiplayer() {
        countDeclinedRateInLocalMultiplayerGame++;
    }
    public void incrementDeclinedRateInOnline() {
        countDeclinedRateInOnline++;
    }

    public void incrementDeclinedRatePreGame() {
        countDeclinedRatePreGame++;
    }

    public boolean shouldShowRateMeInOnline(int level) {
        // A log level of 0 is libGDX's LOG_NONE, so this debug line is skipped when logging is
        // off.
        if (Gdx.app.getLogLevel() != 0) {
            Gdx.app.log("xo", "Settings, isShowRateMeDialog, gameOpenCount = "
                    + gameOpenCount
                    + ", currentRank = " + AchievementManager.getInstance().rank
                    + ", isShowRateMeDialog = " + isShowRateMeDialog
                    + ", countDeclinedRateInOnlineGame = " + countDeclinedRateInOnline
                    + ", ServiceManager.Get().getRateLimits().isShow() = "
                    + ServiceManager.getInstance().getRateLimits().isAvailable());
        }
        // Level must be at least 3.
        return ServiceManager.getInstance().getRateLimits().isAvailable()
                && isShowRateMeDialog
                && countDeclinedRateInOnline == 0
                && level >= 3;
    }

    public boolean shouldShowRateMeInLocalMultiplayer() {
        if (Gdx.app.getLogLevel() != 0) {
            Gdx.app.log("xo", "Settings, isShowRateMeDialog, gameOpenCount = "
                    + gameOpenCount
                    + ", currentRank = " + AchievementManager.getInstance().rank
                    + ", isShowRateMeDialog = " + isShowRateMeDialog
                    + ", countDeclinedRateInLocalMultiplayerGame = " + countDeclinedRateInLocalMultiplayerGame
                    + ", ServiceManager.Get().getRateLimits().isShow() = " + ServiceManager.getInstance().getRateLimits().isAvailable());
        }
        // Shown only while rate limits allow it, the prompt is not disabled, and local multiplayer
        // has never been declined.
        return ServiceManager.getInstance().getRateLimits().isAvailable()
                && isShowRateMeDialog
                && countDeclinedRateInLocalMultiplayerGame == 0;
    }

    // rankAndLevels must hold at least 3 values, read as player, tie and opponent points; they are
    // only read when the rank is below STUDENT. Example: null rank and {4, 1, 6} gives 6 - 4 = 2,
    // true.
    public boolean shouldShowRateMeAfterGame(int[] rankAndLevels) {
        if (Gdx.app.getLogLevel() != 0) {
            Gdx.app.log("xo", "Settings, isShowRateMeDialog, gameOpenCount = "
                    + gameOpenCount
                    + ", currentRank = " + AchievementManager.getInstance().rank
                    + ", isShowRateMeDialog = " + isShowRateMeDialog
                    + ", rateMeDeclinedCountInGame = " + countDeclinedRateInGame
                    + ", ServiceManager.Get().getRateLimits().isShow() = " + ServiceManager.getInstance().getRateLimits().isAvailable());
        }
        return ServiceManager.getInstance().getRateLimits().isAvailable()
                && isShowRateMeDialog
                && countDeclinedRateInGame == 0
                && (isRankAtLeastStudent()
                || shouldShowRateMeByScores(rankAndLevels[0], rankAndLevels[1], rankAndLevels[2])
                );
    }

    // Replaces the value directly, so it can also lower the unlock.
    public void setLastUnlockedBoardOnRank(BoardSize boardSize) {
        lastUnlockedBoard = boardSize;
        Gdx.app.log("xo","Settings updateLastUnlockedBoardOnRankReceived: lastUnlockedGameBoard = " + boardSize);
    }

    /** lowers the free undos and hints to one unless kept */
    public void capFreeUndosAndHints(boolean keep) {
        // Values of 0 or 1 are left alone; for example 3 free undos become 1.
        if (!keep) {
            if (undosFree > 1) {
                undosFree = 1;
            }
            if (hintsFree > 1) {
                hintsFree = 1;
            }
        }
    }

    // Computes the unlock only when none is loaded or set yet.
    public void ensureLastUnlockedBoard() {
        if (this.lastUnlockedBoard == null) {
            defineLastUnlockedBoard();
        }
    }

    // Returns a fresh list, but its XoSet objects are the same ones saveSettings hands on, so
    // changing their flags shows up there.
    public List<XoSet> getColorSets() {
        return new LinkedList<>(colorSets.values());
    }

    public boolean shouldShowRateMeInPreGame() {

        if (Gdx.app.getLogLevel() != 0) {
            Gdx.app.log("xo", "Settings, isShowRateMeDialog, gameOpenCount = "
                    + gameOpenCount
                    + ", currentRank = " + AchievementManager.getInstance().rank
                    + ", isShowRateMeDialog = " + isShowRateMeDialog
                    + ", rateMeDeclinedCountPreGame = " + countDeclinedRatePreGame
                    + ", rateLimitsConfig.isShow=" + ServiceManager.getInstance().getRateLimits().isAvailable()
                    + ", isShowRateMeDialogInPreGameAccordingToScore()=" + hasEnoughScore());
        }

        // Unlike the other prompts, it allows one decline and also needs STUDENT rank or 3 total
        // wins, plus at least one recorded app open.
        return ServiceManager.getInstance().getRateLimits().isAvailable()
                && isShowRateMeDialog && countDeclinedRatePreGame < 2
                && (isRankAtLeastStudent() || hasEnoughScore())
                && gameOpenCount >= 1;
    }

    // Example: index 0 wraps to 33.
    public void decrementBackground() {
        if (backgroundIndex > 0) {
            backgroundIndex--;
        } else {
            backgroundIndex = backgroundCount - 1;
        }
    }

    public boolean isUnderAgeOfConsent() {
        return underAgeOfConsent;
    }

    public int getAge() {
        return age;
    }

    public boolean isNotOldInstall() {
        return !installVersion.equals("old");
    }

    public int getGameOpenCount() {
        return gameOpenCount;
    }

    public boolean isRecommendShown() {
        return isRecommendShown;
    }

    public int getBackgroundIndex() {
        return backgroundIndex;
    }

    public boolean isUserFromRegionGDPR() {
	    return isUserFromRegionGDPR;
    }

    // Call after the difficulty is final for the coming game; MEDIUM gives 2 hints and 2 undos.
    // The free allowances are not touched.
    public void resetHintsAndUndos() {
        hintsLeft = hintsTotal = getHintsForDifficulty();
        undosLeft = undosTotal = getUndosForDifficulty();
    }

    // Returns true at most once while the local flag stays false.
    public boolean checkAndConsumeRecommend() {
        if (Logger.INSTANCE.isEnabled()) {
            Logger.INSTANCE.logLazy(this::describe);
        }

        if (isShowRecommendApp && isShowRecommendAppServerFlag) {
            isShowRecommendApp = false;
            return true;
        } else {
            return false;
        }
    }

    /** recalculate last unlocked board according to a player experience */
    public void defineLastUnlockedBoard() {
        BoardSize unlockedByRank = AchievementManager.getInstance().getBoardSize();
        if (lastUnlockedBoard == null || lastUnlockedBoard.ordinal() < unlockedByRank.ordinal()) {
            lastUnlockedBoard = unlockedByRank;
        }
        BoardSize[] values = BoardSize.getAvailable();
        BoardSize unlockedByGameWon = lastUnlockedBoard;
        // Identity comparison is exact because BoardSize constants are singletons.
        if (unlockedByGameWon != values[values.length - 1]) {
            for (int j = 1; j < values.length; j++) {
                if (values[j].ordinal() <= lastUnlockedBoard.ordinal() ) continue;
                if (PlayerData.getInstance().getWinsOnBoard(values[j]) >= values[j].getRequiredWins()) {
                    unlockedByGameWon = values[j];
                }
            }
            if (unlockedByGameWon.ordinal() > lastUnlockedBoard.ordinal()) {
                lastUnlockedBoard = unlockedByGameWon;
            }
        }

        Gdx.app.log("xo", "Settings defineLastUnlockedBoard: lastUnlockedGameBoard = " + lastUnlockedBoard);
    }

    public boolean shouldStartSignIn() {
        Gdx.app.log("xo", "Settings isStartSignIn isSignInDeclined = " + isSignInDeclined + ", age = " + age);
        // An unknown age of 0 fails the 13-or-older check, so sign-in never starts until an age is
        // set.
        return isNotOldInstall() && !isSignInDeclined && age >= 13;
    }

    public String getLocalDeviceId() {
        return localDeviceId;
    }

    public boolean isUserFromRegionLGPD() {
        return isUserFromRegionLGPD;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public boolean isUserFromUSA() {
        return isUserFromUSA;
    }


    public Difficulty getDifficulty() {
        return difficulty;
    }

    public FirstStep getFirstStep() {
        return firstStep;
    }

    public BoardSize getGameBoard() {
        return gameBoard;
    }

    // Every enum valueOf below throws IllegalArgumentException if a stored string no longer names
    // a constant; only the JSON read is wrapped in a try.
    public void loadSettings() {
        Preferences prefs = Gdx.app.getPreferences(prefsName);

        String langCode = prefs.getString("language", "");

        // An empty string, the default for a missing key, means no language was saved, so the
        // system locale is used.
        if (!langCode.isEmpty()) {
            LanguageManager.loadFromSettings(LanguageManager.LangCode.valueOf(langCode));
        } else {
            LanguageManager.initFromSystemLocale();
        }

        LanguageManager.initCountry();
        backgroundIndex = prefs.getInteger("backgroundIndex", 0);
        age = prefs.getInteger("age", 0);
        // The "TFUA" key holds underAgeOfConsent, written by saveSettings.
        this.underAgeOfConsent = prefs.getBoolean("TFUA", false);
        this.consentStatus = ConsentStatus.valueOf(prefs.getString("consentStatus", "UNKNOWN"));
        this.isUserFromUSA = prefs.getBoolean("isUserFromUSA", false);
        this.isUserFromRegionLGPD = prefs.getBoolean("isUserFromRegionLGPD", false);
        this.isUserFromRegionGDPR = prefs.getBoolean("isUserFromRegionGDPR", false);

        side = Side.valueOf(prefs.getString("side", Side.CROSS.toString()));
        difficulty = Difficulty.valueOf(prefs.getString("difficulty", Difficulty.EASY.toString()));
        firstStep = FirstStep.valueOf(prefs.getString("firstStep", FirstStep.XO.toString()));
        gameBoard = BoardSize.valueOf(prefs.getString("gameBoard", BoardSize.BOARD_3x3.toString()));

        // getNextLockedBoard skips these same two sizes.
        if (gameBoard == BoardSize.BOARD_5x5 || gameBoard == BoardSize.BOARD_6x6) {
            gameBoard = BoardSize.BOARD_3x3;
        }

        String xColor = prefs.getString("x_color", null);

        CrossColor cross;

        if (xColor == null) {
            cross = CrossColor.X_red;
        } else {
            cross = CrossColor.valueOf(xColor);
        }

        String colorName = prefs.getString("o_color", null);

        NoughtColor nought;

        if (colorName == null) {
            nought = NoughtColor.O_green;
        } else {
            nought = NoughtColor.valueOf(colorName);
        }

        // With no saved colors this is red and green, which findColorSetIndex resolves to index 0.
        selectedColorSet = new XoSet(findColorSetIndex(cross, nought), cross, nought);
        // The reply clears isNew on the listed sets through onUnlockedSetsLoaded.
        ServiceManager.getInstance().serviceApi.requestUnlockedSets(this::onUnlockedSetsLoaded);
        String lastBoard =  prefs.getString("lastUnlockedBoard", null);

        // A missing key leaves lastUnlockedBoard null, to be computed lazily by
        // getLastUnlockedBoard.
        if (lastBoard != null) {
            setLastUnlockedBoard(BoardSize.valueOf(lastBoard));
        }

        SoundPlayer.getInstance().setSoundEnabled(prefs.getBoolean("isSoundOn", true));
        SoundPlayer.getInstance().setMusicEnabled(prefs.getBoolean("isMusicOn", true));
        isShowRateMeDialog = prefs.getBoolean("isShowRateMeDialog4", true);
        countDeclinedRateInGame = prefs.getInteger("countDeclinedRateInGame4", 0);
        countDeclinedRatePreGame = prefs.getInteger("countDeclinedRatePreGame4", 0);
        countDeclinedRateInLocalMultiplayerGame = prefs.getInteger("countDeclinedRateInLocalMultiplayerGame", 0);
        countDeclinedRateInOnline = prefs.getInteger("countDeclinedRateInOnlineGame1", 0);
        isShowRecommendApp = prefs.getBoolean("isShowRecommendApp5", true);
        isShowHowToUndoAndHint = prefs.getBoolean("isShowHowToUndoAndHint", true);
        isShowHowToPlay = prefs.getBoolean("isShowHowToPlay", true);
        isParentalControlTestPassed = prefs.getBoolean("isParentalControlTestPassed", false);
        // Adding 1 here counts this launch, and saveSettings stores the raised value.
        gameOpenCount = prefs.getInteger("gameOpenCount", 0) + 1;
        // With no saved value the field's starting value, 3, is kept.
        hintsFree = prefs.getInteger("hintsFreeAtFirstStart", hintsFree);
        undosFree = prefs.getInteger("undosFreeAtFirstStart", undosFree);
        isParentalGateShown = prefs.getBoolean("isParentalGateShown", isParentalGateShown);
        isSignInDeclined = prefs.getBoolean("isSignInDeclined", false);
        gender = Gender.valueOf(prefs.getString("gender", Gender.UNKNOWN.toString()));
        // libGDX returns an empty string for a missing key, and that value is passed on unchanged.
        String rank = prefs.getString("currentRank");
        AchievementManager.getInstance().loadRankFromSettings(rank);

        try {
            FileHandle gdprTresholdsFile = Gdx.files.internal("data/GDPR_Countries.json");
            Json json = new Json();
            // Reads the whole file into a HashMap; a failure is logged and leaves
            // gdprCountryThresholds unset.
            gdprCountryThresholds = json.fromJson(HashMap.class, gdprTresholdsFile);
        } catch (Exception ex) {
            Gdx.app.error("xo","loading json gdpr", ex);
        }

        firstTimePlayingBigBoard = prefs.getBoolean("isFirstTimePlayingBigBoard", true);
        firstTimePlayingGame = prefs.getBoolean("isFirstTimePlayingGame", true);
        isAutoStartRound = prefs.getBoolean("isAutoStartRound", false);
        adsDisabledTimeMillisec = prefs.getLong("adsDisabledTimeMillisec", 0);
        ServiceManager.getInstance().getNetLimits().loadFromSettings(prefs);
        Features.INSTANCE.loadUnlocks(prefs);
    }

    public GameType getGameType() {
        return gameType;
    }

    public void setLastUnlockedToCurrent() {
        this.lastUnlockedBoard = gameBoard;
    }

    public int getHintsLeft() {
        return hintsLeft;
    }

    public int getHintsTotal() {
        return hintsTotal;
    }

    // 3x3 needs 3 in a row, 5x5 and 6x6 need 4, and 7x7 to 10x10 need 5; any other size keeps the
    // default 3.
    public int getWinLength() {
        int winLength = 3;

        switch (Settings.getInstance().getGameBoard()) {
            case BOARD_3x3: winLength = 3; break;
            case BOARD_5x5: winLength = 4; break;
            case BOARD_6x6: winLength = 4; break;
            case BOARD_7x7: winLength = 5; break;
            case BOARD_8x8: winLength = 5; break;
            case BOARD_9x9: winLength = 5; break;
            case BOARD_10x10: winLength = 5; break;
        }

        return winLength;
    }

    //difficulty property
    public void cycleDifficulty(boolean forward) {
        switch (Settings.getInstance().getDifficulty()) {
            case EASY:
                if (forward) {
                    Settings.getInstance().setDifficulty(Difficulty.MEDIUM);
                } else {
                    Settings.getInstance().setDifficulty(Difficulty.EXPERT);
                }

                break;
            case MEDIUM:
                if (forward) {
                    Settings.getInstance().setDifficulty(Difficulty.EXPERT);
                } else {
                    Settings.getInstance().setDifficulty(Difficulty.EASY);
                }

                break;
            case EXPERT:
                if (forward) {
                    Settings.getInstance().setDifficulty(Difficulty.EASY);
                } else {
                    Settings.getInstance().setDifficulty(Difficulty.MEDIUM);
                }

                break;
        }
    }

    //firstStep property
    public void cycleFirstStep(boolean forward) {
        switch (Settings.getInstance().getFirstStep()) {
            case X:
                if (forward) {
                    Settings.getInstance().setFirstStep(FirstStep.XO);
                } else {
                    Settings.getInstance().setFirstStep(FirstStep.O);
                }

                break;
            case XO:
                if (forward) {
                    Settings.getInstance().setFirstStep(FirstStep.O);
                } else {
                    Settings.getInstance().setFirstStep(FirstStep.X);
                }

                break;
            case O:
                if (forward) {
                    Settings.getInstance().setFirstStep(FirstStep.X);
                } else {
                    Settings.getInstance().setFirstStep(FirstStep.XO);
                }

                break;
        }
    }

    // Lazily computes the unlock, so saveSettings below always gets a value once the rank reports
    // a board.
    public BoardSize getLastUnlockedBoard() {
        if (lastUnlockedBoard == null) {
            defineLastUnlockedBoard();
        }

        return lastUnlockedBoard;
    }

    /** save just everything */
    public void saveSettings() {
        try {
            Preferences prefs = Gdx.app.getPreferences(prefsName);
            prefs.putString("language", LanguageManager.getCodeOrDefault().toString());

            prefs.putBoolean("isShowRateMeDialog4", isShowRateMeDialog);
            prefs.putInteger("countDeclinedRateInGame4", countDeclinedRateInGame);
            prefs.putInteger("countDeclinedRatePreGame4", countDeclinedRatePreGame);
            prefs.putInteger("countDeclinedRateInOnlineGame1", countDeclinedRateInOnline);
            prefs.putInteger("countDeclinedRateInLocalMultiplayerGame", countDeclinedRateInLocalMultiplayerGame);
            prefs.putBoolean("isShowRecommendApp5", isShowRecommendApp);
            prefs.putBoolean("isShowHowToUndoAndHint", isShowHowToUndoAndHint);
            prefs.putBoolean("isShowHowToPlay", isShowHowToPlay);
            prefs.putBoolean("isParentalControlTestPassed", isParentalControlTestPassed);

            prefs.putString("side", side.toString());
            prefs.putString("difficulty", difficulty.toString());
            prefs.putString("firstStep", firstStep.toString());
            prefs.putString("gameBoard", gameBoard.toString());
            // selectedColorSet is set by loadSettings, which has to run first.
            prefs.putString("x_color", selectedColorSet.cross.toString());
            prefs.putString("o_color", selectedColorSet.nought.toString());
            prefs.putInteger("backgroundIndex", backgroundIndex);

            boolean isSoundOn = SoundPlayer.getInstance().isSoundEnabled();
            prefs.putBoolean("isSoundOn", isSoundOn);

            boolean isMusicOn = SoundPlayer.getInstance().isMusicEnabled();
            prefs.putBoolean("isMusicOn", isMusicOn);

            prefs.putInteger("gameOpenCount", gameOpenCount);
            prefs.putInteger("age", age);
            prefs.putBoolean("TFUA", underAgeOfConsent);
            prefs.putString("consentStatus", consentStatus.toString());
            prefs.putBoolean("isSignInDeclined", isSignInDeclined);

            String rankText = null;
            if (AchievementManager.getInstance().rank != null) {
                rankText = AchievementManager.getInstance().rank.toString();
            }

            prefs.putString("currentRank", rankText);

            prefs.putString("gender", gender.toString());

            prefs.putBoolean("isUserFromUSA", this.isUserFromUSA);
            prefs.putBoolean("isUserFromRegionLGPD", this.isUserFromRegionLGPD);
            prefs.putBoolean("isUserFromRegionGDPR", this.isUserFromRegionGDPR);

            prefs.putBoolean("isFirstTimePlayingGame", firstTimePlayingGame);
            prefs.putBoolean("isFirstTimePlayingBigBoard", firstTimePlayingBigBoard);
            prefs.putInteger("undosFreeAtFirstStart", undosFree);
            prefs.putInteger("hintsFreeAtFirstStart", hintsFree);

            if (getLastUnlockedBoard() != null) {
                prefs.putString("lastUnlockedBoard", getLastUnlockedBoard().toString());
            }

            prefs.putBoolean("isAutoStartRound", isAutoStartRound);
            prefs.putLong("adsDisabledTimeMillisec", adsDisabledTimeMillisec);

            prefs.putBoolean("isParentalGateShown", isParentalGateShown);

            ServiceManager.getInstance().getNetLimits().saveSettings(prefs);
            Features.INSTANCE.saveUnlocks(prefs);

            // Flushing comes before saveColorSets, so a failure there does not undo the preference
            // write.
            prefs.flush();
            ServiceManager.getInstance().serviceApi.saveColorSets(this.colorSets);
        } catch (Exception ex) {
            Gdx.app.error("xo","save settings",ex);
        }
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setBackgroundIndex(int backgroundIndex) {
        this.backgroundIndex = backgroundIndex;
    }

    // Uses all BoardSize values rather than only the available ones, skipping index 0, 5x5 and
    // 6x6. Returns the first board above lastUnlockedBoard whose required wins are not yet met, or
    // null; boards above it that already qualify are passed over.
    public BoardSize getNextLockedBoard() {
        BoardSize[] boards = BoardSize.values();

        for (int j = 1; j < boards.length; j++) {
            int ordinal = boards[j].ordinal();
            //boards 5x5 and 6x6 are skipped
            if (boards[j] == BoardSize.BOARD_5x5 || boards[j] == BoardSize.BOARD_6x6) continue;

            if (ordinal > lastUnlockedBoard.ordinal()
                    && PlayerData.getInstance().getWinsOnBoard(boards[j]) < boards[j].getRequiredWins()) {
                return boards[j];
            }
        }

        return null;
    }

    public void setLocalDeviceId(String id) {
        this.localDeviceId = id;
    }

    public enum BoardSkin {
        BOARD_3x3_NEON_WHITE, BOARD_3x3_NEON_BLUE, BOARD_3x3_FLAT_DARK_GRAY_BLUE
    	, BOARD_3x3_FLAT_LIGHT_GRAY_BLUE, BOARD_3x3_FLAT_GRAY, BOARD_3x3_FLAT_WHITE
    	, DIVIER_BLACK, DIVIDER_WHITE}
    public enum Side {CROSS, NOUGHT}

    public enum Difficulty {EASY, MEDIUM, EXPERT, ONLINE, NONE
    ;
        /**
         * Holds the declaration position, so reordering the constants changes which label each one
         * gets; NONE falls through to an empty string.
         */
        private int ordinalValue = ordinal();
        public String getLabel() {
            switch (ordinalValue) {
                case 0:
                    return LanguageManager.getText("easy");
                case 1:
                    return LanguageManager.getText("medium");
                case 2:
                    return LanguageManager.getText("expert");
                case 3:
                    return LanguageManager.getText("online");
            }

            return "";
        }
    }

    public enum FirstStep {X, O, XO}
    public enum Gender {MALE, FEMALE, UNKNOWN}
    public enum GameType {CLASSIC}
    public enum GameMode {ONE_PLAYER, MULTI_PLAYER, ONLINE}
    /** reason for pausing in round */
    public enum PauseReason {
        AD_FULLSCREEN_SHOWING, OUTSIDE_APP, ONLINE_SERVICE, IAP, SHARE
    }

    // Only DISAGREED makes needsConsentDialog return false outright.
    public enum ConsentStatus {
        UNKNOWN, NOT_REQUIRED, SHOW_DIALOG, AGREED, DISAGREED
    }
    // Each constant carries a "#RRGGBB" hex color string in its public hex field.
    public enum NoughtColor {
    	O_green("#7dff63"),
    	O_yellow("#f9fe71"),
    	O_violet_pink("#ff699a"),
    	O_cyan("#6bd0ff"),
        O_white("#eeeeee"),
        O_fat_orange("#ffc852"),
        O_fat_dark_blue("#677FF7");

        public String hex;

        NoughtColor(String hex) {
            this.hex = hex;
        }
    }

    // Same layout as NoughtColor; the fat variants share hex strings with their plain
    // counterparts.
    public enum CrossColor {
    	X_red("#ff4747"),
    	X_cyan("#6bd0ff"),
    	X_green("#7dff63"),
        X_fat_red("#ff4747"),
        X_fat_green("#7dff63");

        public String hex;

        CrossColor(String hex) {
            this.hex = hex;
        }
    }
}

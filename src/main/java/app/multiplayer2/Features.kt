/*
 * Holds four unlock flags in memory, restores them from libGDX Preferences and writes them back,
 * and sets each one through its own unlock method, which also updates settings or achievements
 * where needed. Callers read the flags through the getters, and isAllUnlocked is true only when
 * all four are set.
 */
package app.multiplayer2

import app.locale.Logger
import app.locale.Settings
import app.progress.AchievementManager
import com.badlogic.gdx.Preferences

object Features {
    private var xoSetsUnlocked: Boolean = false
    private var boardsUnlocked: Boolean = false
    private var hitAndUndoUnlocked: Boolean = false
    private var adsRemoved: Boolean = false

    fun isBoardsUnlocked(): Boolean {
        return boardsUnlocked
    }

    fun isAllUnlocked(): Boolean {
        return adsRemoved && xoSetsUnlocked && boardsUnlocked && hitAndUndoUnlocked
    }

    fun isHitAndUndoUnlocked(): Boolean {
        return hitAndUndoUnlocked
    }

    fun isAdsRemoved(): Boolean {
        return adsRemoved
    }

    fun areAdsShown(): Boolean {
        return !adsRemoved
    }

    fun isXoSetsUnlocked(): Boolean {
        return xoSetsUnlocked
    }

    /**
     * Only a flag that is still false is read, so loading never revokes an unlock granted earlier
     * in the session; each key defaults to false when it is absent.
     */
    fun loadUnlocks(prefs: Preferences){
        if (!xoSetsUnlocked) xoSetsUnlocked = prefs.getBoolean("isXoSetsUnlocked", false)
        if (!boardsUnlocked) boardsUnlocked = prefs.getBoolean("isBoardsUnlocked", false)
        if (!hitAndUndoUnlocked) hitAndUndoUnlocked = prefs.getBoolean("isHitAndUndoUnlocked", false)
        if (!adsRemoved) adsRemoved = prefs.getBoolean("isRemovedAds", false)
    }

    /**
     * Writes all four keys under the same names that loadUnlocks reads; whether they reach storage
     * depends on the caller flushing prefs.
     */
    fun saveUnlocks(prefs: Preferences){
        prefs.putBoolean("isXoSetsUnlocked", xoSetsUnlocked)
        prefs.putBoolean("isBoardsUnlocked", boardsUnlocked)
        prefs.putBoolean("isHitAndUndoUnlocked", hitAndUndoUnlocked)
        prefs.putBoolean("isRemovedAds", adsRemoved)
    }

    fun unlockAll(){
        Logger.logLazy { "UnlockManager unlockAll" }
        unlockNoAds()
        unlockXoSets()
        unlockBoards()
        unlockHitAndUndo()
    }

    fun unlockBoards() {
        Logger.logLazy { "UnlockManager unlockBoards" }
        boardsUnlocked = true
        // Besides setting the flag, this resets the last-unlocked-board setting and calls
        // promoteToConqueror on the achievement manager.
        Settings.getInstance().resetLastUnlockedBoard()
        AchievementManager.getInstance().promoteToConqueror()
    }

    fun unlockXoSets() {
        Logger.logLazy { "UnlockManager unlockXoSets" }
        xoSetsUnlocked = true
        Settings.getInstance().clearColorSetsFlags()
    }

    fun unlockHitAndUndo() {
        Logger.logLazy { "UnlockManager unlockHitAndUndo" }
        hitAndUndoUnlocked = true
    }

    fun unlockNoAds() {
        Logger.logLazy { "UnlockManager unlockNoAds" }
        adsRemoved = true
    }
}

/*
 * Plays the game's sound effects and looping background music through one shared instance.
 * loadSounds must run first. Each play method skips a clip that failed to load, and plays nothing
 * while sound is off; otherwise it plays at volume 0.4. Music calls also need musicEnabled, except
 * the pause branch of updateMusic. releaseAll disposes every clip.
 */
package app.multiplayer2;

import com.badlogic.gdx.utils.GdxRuntimeException;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class SoundPlayer {
	private static SoundPlayer INSTANCE = new SoundPlayer();
	private Sound menuClickSound;
	private Sound myMoveSound;
	private Sound opponentMoveSound;
	private Sound loseSound;
	private Sound winSound;
	private Sound levelUpSound;
	private Music backgroundMusic;
	/**
	 * Both start off, so nothing plays until the setters turn them on.
	 */
	private boolean soundEnabled = false;
	private boolean musicEnabled = false;

	private SoundPlayer() {}

	public boolean isMusicEnabled() {
		return musicEnabled;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	public static SoundPlayer getInstance() {
		return INSTANCE;
	}

	public void loadSounds() {
		// One failed load skips all the loads after it, leaving their fields null, and the play
		// methods then skip those clips.
		try {
			menuClickSound = Gdx.audio.newSound(Gdx.files.internal("sounds/menu_click.mp3"));
			myMoveSound = Gdx.audio.newSound(Gdx.files.internal("sounds/my_move.wav"));
			opponentMoveSound = Gdx.audio.newSound(Gdx.files.internal("sounds/opponent_move.wav"));
			loseSound = Gdx.audio.newSound(Gdx.files.internal("sounds/lose.wav"));
			winSound = Gdx.audio.newSound(Gdx.files.internal("sounds/win.wav"));
			levelUpSound = Gdx.audio.newSound(Gdx.files.internal("sounds/level_up.ogg"));

			backgroundMusic = Gdx.audio.newMusic(Gdx.files.internal("bgr_music.wav"));
			backgroundMusic.setLooping(true);
			backgroundMusic.setVolume(0.5f);
		} catch (NullPointerException ex) {
			Gdx.app.error("xo", "", ex);
		} catch (GdxRuntimeException e) {
			Gdx.app.error("xo", "", e);
		}
	}

	public void playMusic() {
		if (musicEnabled && backgroundMusic != null) {
			try {
				backgroundMusic.play();
			} catch (Exception e) {
				Gdx.app.error("xo", "", e);
			}
		}
	}

	public void pauseMusic() {
		if (musicEnabled && backgroundMusic != null) {
			try {
				backgroundMusic.pause();
			} catch (Exception e) {
				Gdx.app.error("xo", "", e);
			}
		}
	}

	/**
	 * Pauses whenever play is not requested or music is off, so it can stop music after
	 * setMusicEnabled(false), which pauseMusic no longer does.
	 */
	public void updateMusic(boolean isPlayNeed) {
		if (backgroundMusic == null) {
			return;
		}
		try {
			if (isPlayNeed && musicEnabled) {
				backgroundMusic.play();
			} else {
				backgroundMusic.pause();
			}
		} catch (Exception e) {
			Gdx.app.error("xo", "", e);
		}
	}

	public void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
	}

	public void setSoundEnabled(boolean enabled) {
		soundEnabled = enabled;
	}

	public void playMyMove() {
		if (myMoveSound != null && soundEnabled) {
			myMoveSound.play(0.4f);
		}

	}

	public void playOpponentMove() {
		if (opponentMoveSound != null && soundEnabled) {
			opponentMoveSound.play(0.4f);
		}
	}

	public void playWin() {
		if (winSound != null && soundEnabled) {
			winSound.play(0.4f);
		}
	}

	public void playLose() {
		if (loseSound != null && soundEnabled) {
			loseSound.play(0.4f);
		}
	}

	public void playClick() {
		if (menuClickSound != null && soundEnabled) {
			menuClickSound.play(0.4f);
		}
	}

	public void playLevelUp() {
		if (levelUpSound != null && soundEnabled) {
			levelUpSound.play(0.4f);
		}
	}

	/**
	 * A null clip throws at its own line, so the clips after it are not disposed; the exception is
	 * logged.
	 */
	public void releaseAll() {
		try {
			menuClickSound.dispose();
			myMoveSound.dispose();
			opponentMoveSound.dispose();
			loseSound.dispose();
			winSound.dispose();
			levelUpSound.dispose();
			backgroundMusic.dispose();
		} catch (NullPointerException ex) {
			Gdx.app.error("xo", "", ex);
		} catch (Exception e) {
			Gdx.app.error("xo", "", e);
		}
	}
}

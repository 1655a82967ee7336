/*
 * Online variant of the pre-game options screen: it reuses the inherited side, board, set and
 * background rows, then adds two tap-to-cycle buttons for rounds and turn timeout. Tapping the
 * right half of either button steps forward through a fixed list and the left half steps back,
 * wrapping at both ends. Start either opens the unlock dialog or stores the chosen values in
 * Settings and loads the online multiplayer scene with a true flag; Back loads that scene without
 * the flag.
 */
package app.consent;

import app.locale.LanguageManager;
import app.locale.Settings;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.SoundPlayer;
import app.theme.BoardLayout;
import app.theme.TypeScaleTable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.math.Interpolation;

public class OnlinePreGameScene extends PreGameScreen
{
	private TextButton.TextButtonStyle buttonStyle;

	private TextButton roundsButton;
	private TextButton timeoutButton;

	/**
	 * Buttons start on roundOptions[1] (5) and timeoutOptions[2] (30); cycleOption parses the
	 * button text back to a number and looks it up here, so each label must stay a plain integer
	 * from its list.
	 */
	private int[] roundOptions = { 3, 5, 7, 9, 10, 15, 20 };
	private int[] timeoutOptions = { 15, 20, 30, 40, 60 };

	protected void createButtonStyle()
	{
		// A solid theme-coloured tile of tileWidthLarge by tileMargin pixels serves as the up
		// drawable for both option buttons.
		Pixmap frameBuffer = new Pixmap(BoardLayout.getInstance().tileWidthLarge , BoardLayout.getInstance().tileMargin, Pixmap.Format.RGBA8888);
		frameBuffer.setColor(Color.valueOf(theme.backgroundColor));
		frameBuffer.setFilter(Pixmap.Filter.NearestNeighbour);
		frameBuffer.setBlending(Pixmap.Blending.None);

		frameBuffer.fill();
		frameBuffer.fillRectangle(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());

		Texture texture = new Texture( frameBuffer, Pixmap.Format.RGBA8888, false );
		// The texture goes into the inherited styleTextures list; the pixmap is disposed once the
		// Texture has been built from it.
		styleTextures.add(texture);
		TextureRegion spriteDrawable = new TextureRegion(texture);
		TextureRegionDrawable backgroundDrawable = new TextureRegionDrawable( spriteDrawable );

		frameBuffer.dispose();

		buttonStyle = new TextButton.TextButtonStyle();
		buttonStyle.up = backgroundDrawable;
		buttonStyle.font = theme.getFont();
		buttonStyle.fontColor = Color.valueOf( theme.fontColor );
	}

	@Override
	protected void addRows(Table table)
	{
		// The online rounds and timeout rows are appended after the inherited rows, so they appear
		// at the bottom of the options table.
		createLockIcons();
		addSideRow(table);
		addBoardRow(table);
		addSetRow(table);

		addBackgroundRow(table);
		addRoundsRow(table);
		addTimeoutRow(table);
	}

	private void addRoundsRow(Table table)
	{
		String roundsLabelText = LanguageManager.getText("rounds");
		if(!LanguageManager.isRtlLang())
		{
			// Right-to-left languages get the bare word; others get a trailing colon.
			roundsLabelText = LanguageManager.combineText(roundsLabelText, ":");
		}
		Label roundsLabel = new Label(roundsLabelText , labelStyle);
		roundsLabel.setFontScale( TypeScaleTable.inputScale );
		table.add( roundsLabel ).expandX().center().colspan(2).padBottom(12);
		table.row();

		roundsButton = new TextButton( String.valueOf( roundOptions[1] ), buttonStyle );
		roundsButton.setTransform(true);
		// Centring the origin makes the press animation shrink around the middle and gives the
		// touch handler its midpoint, since getOriginX is then half the button width.
		roundsButton.setOrigin( Align.center );
		roundsButton.getLabel().setOrigin( Align.center );
		roundsButton.getLabel().setFontScale( TypeScaleTable.panelScale );

		roundsButton.addListener( new InputListener()
		{
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				SoundPlayer.getInstance().playClick();
				roundsButton.addAction( Actions.sequence( Actions.scaleTo( 0.9f, 0.9f, 0.05f, Interpolation.smooth ), Actions.scaleTo( 1f, 1f, 0.05f, Interpolation.smooth ) ) );

				// x is local to the button, so with width 200 the origin is 100 and a touch at x =
				// 150 counts as the right half and steps forward.
				boolean rightSide = x > roundsButton.getOriginX();
				cycleOption( roundsButton, roundOptions, rightSide );
				return true;
			}
		} );

		roundsButton.addActor( createArrowImage( true ) );
		roundsButton.addActor( createArrowImage( false ) );

		Cell<TextButton> roundsButtonCell = table.add( roundsButton ).colspan(2).center();
		roundsButtonCell.padBottom(BoardLayout.getInstance().tileLabelTop);
		table.row();
	}

	private void addTimeoutRow(Table table)
	{
		Label timeoutLabel = new Label(LanguageManager.getText("pregame_turn_timeout"), labelStyle);
		timeoutLabel.setFontScale( TypeScaleTable.inputScale );
		table.add( timeoutLabel ).expandX().center().colspan(2).padBottom(12);
		table.row();

		timeoutButton = new TextButton( String.valueOf( timeoutOptions[2] ), buttonStyle );
		timeoutButton.setTransform(true);
		timeoutButton.setOrigin( Align.center );
		timeoutButton.getLabel().setOrigin( Align.center );
		timeoutButton.getLabel().setFontScale( TypeScaleTable.panelScale );

		timeoutButton.addListener( new InputListener()
		{
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				SoundPlayer.getInstance().playClick();
				timeoutButton.addAction( Actions.sequence( Actions.scaleTo( 0.9f, 0.9f, 0.05f, Interpolation.smooth ), Actions.scaleTo( 1f, 1f, 0.05f, Interpolation.smooth ) ) );

				boolean rightSide = x > timeoutButton.getOriginX();
				cycleOption( timeoutButton, timeoutOptions, rightSide );
				return true;
			}
		} );

		timeoutButton.addActor( createArrowImage( true ) );
		timeoutButton.addActor( createArrowImage( false ) );
		Cell<TextButton> timeoutButtonCell = table.add( timeoutButton ).colspan(2).center();
		timeoutButtonCell.padBottom(BoardLayout.getInstance().tileLabelTop);
		table.row();
	}

	private void goToOnlineMultiplayer()
	{
		ScreenManager.getInstance().loadScene(ScreenManager.SceneId.ONLINE_MULTIPLAYER);
	}

	/**
	 * Order matters: the button style must exist before addRows builds the buttons, and
	 * createStartButton runs before the tables are added to the stage.
	 */
	@Override
	public void show()
	{
		Gdx.app.log("xo", "OnlinePreGameScene show");

		createUnlockDialog();
		backgroundTable = createBaseTable();
		createButtonStyle();

		Table contactOptionsTable = createOptionsTable();
		optionsTable = contactOptionsTable;
		addRows( contactOptionsTable );

		createStartButton();
		stage.addActor( backgroundTable );
		stage.addActor( contactOptionsTable );
		stage.addActor( startButton );
		createUnlockIcon();
		refreshLockState();
	}

	@Override
	protected void updateFirstStepImage()
	{

	}

	@Override
	protected void onStartPressed()
	{
		// When the start button currently has the unlock style, a tap opens the unlock dialog and
		// nothing is saved.
		if (startButton.getStyle() == unlockTextStyle )
		{
			showUnlockDialog();
		}
		else
		{
			// Both labels are only ever set from the int option lists, so they parse back to the
			// chosen values.
			int roundsValue = Integer.valueOf( roundsButton.getText().toString() );
			int timeoutValue = Integer.valueOf( timeoutButton.getText().toString() );

			// The rounds count is stored through setOnlineRounds and the timeout through
			// setTurnTimeoutSeconds.
			Settings.getInstance().setOnlineRounds(roundsValue);
			Settings.getInstance().setTurnTimeoutSeconds(timeoutValue);
			Settings.getInstance().lastBoard = Settings.getInstance().getGameBoard();

			// The true flag is handed to the online multiplayer scene as its load data;
			// onBackPressed loads the same scene without it.
			Boolean showConnectingScene = true;
			ScreenManager.getInstance().loadSceneWithData(ScreenManager.SceneId.ONLINE_MULTIPLAYER, showConnectingScene);
		}
	}

	@Override
	protected void onBackPressed()
	{
		goToOnlineMultiplayer();
	}

	private void cycleOption(TextButton button, int[] options, boolean rightSide)
	{
		// Find the current value's index; a value missing from the list leaves the index at 0.
		int text = Integer.valueOf( button.getText().toString() );
		int opIndex = 0;
		for (int i = 0; i < options.length; i++)
		{
			if (options[i] == text)
			{
				opIndex = i;
				break;
			}
		}

		int nValue;
		// Worked example with roundOptions: from 20 (index 6) a right tap gives index 7, equal to
		// the length, so it wraps to 3; from 3 a left tap gives -1 and wraps to 20; from 5 a right
		// tap gives 7.
		if (rightSide)
		{
			opIndex += 1;
			if (opIndex == options.length)
			{
				nValue = options[0];
			}
			else
			{
				nValue = options[opIndex];
			}
		}
		else
		{
			opIndex -= 1;
			if (opIndex < 0)
			{
				nValue = options[options.length - 1];
			}
			else
			{
				nValue = options[opIndex];
			}
		}

		button.setText( String.valueOf( nValue ) );
	}
}

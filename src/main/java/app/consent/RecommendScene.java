/*
 * Full-screen prompt recommending another app: show swaps in background 11, then lays out a close
 * icon, a title, a tappable banner, a bonus caption and two buttons, all positioned by hand in
 * reference coordinates. Tapping the banner or the try button asks the service API to prepare the
 * recommend page and logs an analytics event. The close icon, Back and skip all end in exit, which
 * restores the saved background index, frees resources and quits the application; only the close
 * icon and Back log the decline event first.
 */
package app.consent;

import app.locale.LanguageManager;
import app.locale.Settings;
import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.ServiceManager;
import app.multiplayer2.SoundPlayer;
import app.theme.BoardLayout;
import app.theme.TypeScaleTable;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.badlogic.gdx.math.Interpolation;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.events.AnalyticsEvent;

public class RecommendScene extends BaseScene
{
	/**
	 * layoutWidth is the width of both buttons; imageOffset raises the banner above the screen
	 * centre and containerPadding is the title's margin on each side.
	 */
	private final int layoutWidth;
    private Image bannerImage;
	private int imageOffset;
	private int containerPadding;

	/**
	 * Read in the constructor, before show overwrites the index with 11, so exit can put the
	 * previous value back.
	 */
	private int savedBackgroundIndex;

	public RecommendScene()
	{
		// BaseScene's switch has no case for RECOMMEND, so no theme section is applied here and
		// theme keeps whatever the previous scene set.
		super(ScreenManager.SceneId.RECOMMEND);
		layoutWidth = BoardLayout.getInstance().wideLayoutWidth;
		imageOffset = 20;
		containerPadding = 40;

		savedBackgroundIndex = Settings.getInstance().getBackgroundIndex();
	}

	@Override
	public void show()
	{
		// Background 11 must be loaded before createBaseTable, which builds its backdrop from the
		// resource manager's current background texture.
		Settings.getInstance().setBackgroundIndex(11);
		ResourcesManager.getInstance().loadBackground();

		Table backgroundTable = createBaseTable();

		stage.addActor(backgroundTable);
		// addHeader must run first: it creates bannerImage, and addButtons positions the skip
		// button from bannerImage's Y, so the reverse order would throw a NullPointerException.
		addHeader();
		addButtons();

		ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.RECOMMEND_APP_SHOWED);
	}

	@Override
	public void hide()
	{

	}

	@Override
	public void pause()
	{

	}

	@Override
	public void resume()
	{

	}

	@Override
	protected void onBackPressed()
	{
		// Back is treated like the close icon: the decline event is logged before exiting.
		declineRecommend();
	}

	private void addButtons()
	{
		int buttonGapBottom = BoardLayout.getInstance().buttonGapBottom;
		int buttonHeight = BoardLayout.getInstance().menuOffsetB;
		// Each button's background is a solid texture built from a pixmap of layoutWidth by
		// buttonHeight, one colour for try and another for skip.
		Pixmap frameBuffer = new Pixmap( layoutWidth, buttonHeight, Pixmap.Format.RGBA8888 );
		frameBuffer.setColor(Color.valueOf("#1cacc6"));
		frameBuffer.setFilter(Pixmap.Filter.NearestNeighbour);
		frameBuffer.setBlending(Pixmap.Blending.None);

		frameBuffer.fill();
		frameBuffer.fillRectangle( 0, 0, frameBuffer.getWidth(), frameBuffer.getHeight() );
		Texture texture = new Texture( frameBuffer, Pixmap.Format.RGBA8888, false );
		TextureRegion spriteDrawable = new TextureRegion(texture);
		TextureRegionDrawable backgroundDrawable = new TextureRegionDrawable( spriteDrawable );

		frameBuffer.dispose();

		TextButton.TextButtonStyle tryButtonStyle = new TextButton.TextButtonStyle();
		tryButtonStyle.up = backgroundDrawable;
		tryButtonStyle.font = theme.getButtonFont();
		tryButtonStyle.fontColor = Color.valueOf( "#FCF51D" );


		final TextButton tryButton = new TextButton(LanguageManager.getText("recommend_try"), tryButtonStyle);
		tryButton.setSize(layoutWidth, buttonHeight );
		tryButton.setTransform(true);
		tryButton.setOrigin( Align.center );
		tryButton.getLabel().setFontScale( TypeScaleTable.subScale );
		tryButton.getLabel().setAlignment(Align.center);

		tryButton.addListener(new InputListener()
		{
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				SoundPlayer.getInstance().playClick();
				tryButton.addAction( Actions.sequence( Actions.scaleTo( 0.9f, 0.9f, 0.05f, Interpolation.smooth ), Actions.scaleTo( 1f, 1f, 0.05f, Interpolation.smooth ) ) );

				openRecommendedApp();
				return true;
			}
		});
		// The try button pulses forever between 92.5% and full size, one second each way; a tap
		// adds the short press animation alongside it.
		tryButton.addAction( Actions.forever( Actions.sequence(
				Actions.scaleTo(0.925f, 0.925f, 1f),
				Actions.scaleTo(1f, 1f, 1f)) ) );

		frameBuffer = new Pixmap( layoutWidth, buttonHeight, Pixmap.Format.RGBA8888 );
		frameBuffer.setColor(Color.valueOf("#484f58"));
		frameBuffer.setFilter(Pixmap.Filter.NearestNeighbour);
		frameBuffer.setBlending(Pixmap.Blending.None);

		frameBuffer.fill();
		frameBuffer.fillRectangle( 0, 0, frameBuffer.getWidth(), frameBuffer.getHeight() );
		texture = new Texture( frameBuffer, Pixmap.Format.RGBA8888, false );
		spriteDrawable = new TextureRegion(texture);
		backgroundDrawable = new TextureRegionDrawable( spriteDrawable );

		frameBuffer.dispose();

		TextButton.TextButtonStyle skipButtonStyle = new TextButton.TextButtonStyle();
		skipButtonStyle.up = backgroundDrawable;
		skipButtonStyle.font = theme.getButtonFont();
		skipButtonStyle.fontColor = Color.valueOf( "#c6c5c5" );
		final TextButton skipButton = new TextButton(LanguageManager.getText("skip"), skipButtonStyle);
		skipButton.setSize(layoutWidth, buttonHeight);
		skipButton.setTransform(true);
		skipButton.setOrigin( Align.center );
		skipButton.getLabel().setFontScale( TypeScaleTable.subScale );
		skipButton.getLabel().setAlignment(Align.center);

		skipButton.addListener(new InputListener()
		{
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				SoundPlayer.getInstance().playClick();
				skipButton.addAction( Actions.sequence( Actions.scaleTo( 0.9f, 0.9f, 0.05f, Interpolation.smooth ), Actions.scaleTo( 1f, 1f, 0.05f, Interpolation.smooth ) ) );

				// Skip exits directly, so unlike the close icon and Back it logs no decline event.
				RecommendScene.this.exit();
				return true;
			}
		});

		// Buttons stack downward from the banner: with banner Y 300, buttonHeight 80 and gap 20,
		// skip sits at Y 200 and try at 100, both centred across the reference width.
		skipButton.setPosition((BoardLayout.referenceWidth - skipButton.getWidth()) / 2, bannerImage.getY() - buttonHeight - buttonGapBottom);
		tryButton.setPosition((BoardLayout.referenceWidth - tryButton.getWidth()) / 2, skipButton.getY() - skipButton.getHeight() - BoardLayout.getInstance().buttonGapBottom);

		stage.addActor(tryButton);
		stage.addActor(skipButton);
	}

	private void addHeader()
	{
        Image closeImage = new Image(ResourcesManager.getInstance().recommendCloseTexture);
		// A 40 by 40 close icon pinned to the top-right corner, inset by labelGap from the right
		// and by menuOffsetA plus 10 from the top.
		closeImage.setSize(40, 40);
        closeImage.setX(BoardLayout.referenceWidth - closeImage.getWidth() - BoardLayout.labelGap);
		closeImage.setY(BoardLayout.referenceHeight - closeImage.getHeight() - BoardLayout.menuOffsetA - 10);

		closeImage.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
			{
				closeImage.addAction( Actions.sequence( Actions.scaleTo( 0.9f, 0.9f, 0.05f, Interpolation.smooth ), Actions.scaleTo( 1f, 1f, 0.05f, Interpolation.smooth ) ) );
				SoundPlayer.getInstance().playClick();
				declineRecommend();
				return true;
			}
		});

        stage.addActor(closeImage);

		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = theme.getButtonFont();
		labelStyle.fontColor = Color.WHITE;

		String strRecommend;

		// Bidi languages get explicit line breaks every 26 characters, 22 for LangCode.HE, with
		// wrapping and fill-parent turned off; other languages rely on label wrapping inside the
		// container.
		if(LanguageManager.isBidiLanguage())
		{
			int charsInLine = 26;
			if(LanguageManager.getCodeOrDefault() == LanguageManager.LangCode.HE)
			{
				charsInLine = 22;
			}
			String recommend = LanguageManager.getText("recommend_title");
			strRecommend = LanguageManager.splitLines(recommend, charsInLine, false);
		}
		else
		{
			strRecommend = LanguageManager.getText("recommend_title");
		}
		Gdx.app.log("xo", "RecommendScene strRecommend = " + strRecommend);

		Label recommendLabel = new Label(strRecommend, labelStyle);
		recommendLabel.setFontScale( TypeScaleTable.leadingScale );
		recommendLabel.setFillParent( !LanguageManager.isBidiLanguage() );
		recommendLabel.setAlignment(Align.center);
		recommendLabel.setWrap(!LanguageManager.isBidiLanguage());
		Container<Label> recommendLabelContainer = new Container<Label>(recommendLabel);
		recommendLabelContainer.setWidth(BoardLayout.referenceWidth - (containerPadding * 2));
		// For bidi text the container is a third of the label's height; the Y then puts the
		// container's top edge at referenceHeight minus timerOffset plus 8.
		recommendLabelContainer.setHeight(LanguageManager.isBidiLanguage() ? recommendLabel.getHeight() / 3f : recommendLabel.getHeight());
		recommendLabelContainer.setX((BoardLayout.referenceWidth - recommendLabelContainer.getWidth()) / 2);
        recommendLabelContainer.setY(BoardLayout.referenceHeight - BoardLayout.timerOffset - recommendLabelContainer.getHeight() + 8);
		recommendLabelContainer.align(LanguageManager.isBidiLanguage() ? Align.center : Align.left);

		// On small screens the title moves up 10 and the banner down 10, widening the gap between
		// them by 20.
		if(BoardLayout.getInstance().isSmallScreen())
		{
			recommendLabelContainer.setY( recommendLabelContainer.getY() + 10 );
		}
        
        bannerImage = new Image(ResourcesManager.getInstance().recommendTexture);
        bannerImage.setSize(BoardLayout.getInstance().wideLayoutWidth, BoardLayout.getInstance().wideLayoutHeight);
        // The banner is centred on the reference screen and raised by imageOffset (20); the bonus
        // caption and buttons are positioned from its final Y, so it must be set before they are
        // built.
        bannerImage.setPosition( BoardLayout.referenceWidth / 2 - bannerImage.getWidth() / 2,
                                 BoardLayout.referenceHeight / 2 - bannerImage.getHeight() / 2 + imageOffset);

		bannerImage.addListener(new ClickListener()
		{
			@Override
			public void clicked( InputEvent event, float x, float y)
			{
				super.clicked( event, x, y );

				SoundPlayer.getInstance().playClick();
				openRecommendedApp();
			}
		});

		if(BoardLayout.getInstance().isSmallScreen())
		{
			bannerImage.setY( bannerImage.getY() - 10);
		}

        stage.addActor(bannerImage);
        stage.addActor(recommendLabelContainer);

		if(LanguageManager.isBidiLanguage())
		{
			addSingleBonusLabel();
		}
		else
		{
			addSplitBonusLabels();
		}
	}

	private void addSplitBonusLabels()
	{
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = theme.getButtonFont();
		labelStyle.fontColor = Color.WHITE;

		String bonusesStr = LanguageManager.getText("use_bonuses").toUpperCase();
		// The uppercased text is split on single spaces: the first word becomes a green label and
		// the rest are joined with three spaces in a white label, so "A B C" gives "A" and "B
		// C"; with one word the second label is empty.
		String[] strArr = bonusesStr.split(" ");
		String bonus1 = strArr[0];
		String bonusLeft = "";
		for (int i = 1; i < strArr.length; i++)
		{
			bonusLeft += strArr[i];
			if(i != strArr.length - 1)
			{
				bonusLeft += "   ";
			}
		}

		Label label1 = new Label(bonus1, labelStyle);
		label1.setFontScale( TypeScaleTable.tracking);
		label1.setColor(Color.valueOf("#54FC1D"));

		Label label2 = new Label(bonusLeft, labelStyle);
		label2.setFontScale( TypeScaleTable.tracking );
		label2.setColor(Color.WHITE);

		Table tab = new Table();
		tab.setWidth(BoardLayout.getInstance().wideLayoutWidth - 40);
		tab.align(Align.center);
		// The two labels sit 40 apart in a table 40 narrower than the banner.
		tab.add( label1 ).center().padRight(40);
		tab.add( label2 ).center();

		Container<Table> container = new Container<Table>(tab);
		container.setWidth(BoardLayout.wideLayoutWidth);
		container.align(Align.bottom);
		container.setX(BoardLayout.referenceWidth / 2 - container.getWidth() / 2);
		// The caption's container is bottom-aligned at wideLayoutGap above the banner's bottom
		// edge, sharing the banner's width and horizontal centre.
		container.setY(bannerImage.getY() + BoardLayout.wideLayoutGap);

		stage.addActor(container);
	}

	private void addSingleBonusLabel()
	{
		Label.LabelStyle labelStyle = new Label.LabelStyle();
		labelStyle.font = theme.getButtonFont();
		labelStyle.fontColor = Color.WHITE;

		// Bidi text is shown whole, neither uppercased nor split, as a single green right-aligned
		// label placed like the split caption.
		String bonuses = LanguageManager.getText("use_bonuses");
		Label label = new Label(bonuses, labelStyle);
		label.setFontScale( TypeScaleTable.tracking );
		label.setColor(Color.valueOf("#54FC1D"));
		label.setAlignment(Align.right);

		Container<Label> container = new Container<Label>(label);
		container.setWidth(BoardLayout.wideLayoutWidth);
		container.align(Align.bottom);
		container.setX(BoardLayout.referenceWidth / 2 - container.getWidth() / 2);
		container.setY(bannerImage.getY() + BoardLayout.wideLayoutGap);

		stage.addActor(container);
	}

	private void openRecommendedApp()
	{
		// The page is only prepared and logged; the scene stays open, so skip and close still work
		// afterwards.
		ServiceManager.getInstance().serviceApi.prepareRecommendPage();
		ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.RECOMMEND_APP_PAGE_OPENED);
	}

	private void declineRecommend()
	{
		ServiceManager.getInstance().serviceApi.logEvent(AnalyticsEvent.RECOMMEND_APP_DECLINED);
		exit();
	}

	private void exit()
	{
		try
		{
			// The saved background index is restored before resources are freed, then the
			// application itself quits; an exception at any step is logged and skips every later
			// step, including the quit.
			Settings.getInstance().setBackgroundIndex(savedBackgroundIndex);
			ResourcesManager.getInstance().disposeRecommendTexture();
			ResourcesManager.getInstance().disposeAll();
			SoundPlayer.getInstance().releaseAll();
			stage.dispose();
			Gdx.app.exit();
		}
		catch (Exception ex)
		{
			Gdx.app.error("xo", "RecommendScene onExit", ex);
		}
	}
}

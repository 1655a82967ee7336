/*
 * Abstract base for scenes: the constructor applies the theme settings for the given scene id,
 * builds a Stage whose viewport depends on screen width and aspect ratio, and routes input through
 * a multiplexer so the stage handles touches while Back or Escape reaches the subclass hook
 * onBackPressed. render clears to transparent black and runs the stage each frame, resize refits
 * the viewport, and dispose frees the stage. Subclasses call createBaseTable to get a full-screen
 * table holding the shared background.
 */
package app.consent;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import app.multiplayer2.ResourcesManager;
import app.multiplayer2.ScreenManager;
import app.multiplayer2.SoundPlayer;
import app.theme.BoardLayout;
import app.theme.ThemeConfig;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;

import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.badlogic.gdx.utils.viewport.ExtendViewport;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public abstract class BaseScene implements Screen
{
	protected Stage stage;
	protected TextureRegion backdrop;
	protected ThemeConfig theme = ResourcesManager.getInstance().config;
    
    public BaseScene(ScreenManager.SceneId pageId)
    {
        // Only these six ids change the theme; any other id, such as the RECOMMEND id passed by
        // RecommendScene, leaves the theme config as the previous scene set it.
        switch (pageId)
        {
            case AGE_CHOICE:
                theme.applyAgeChoice();
                break;

            case MAIN_MENU:
                theme.applyMainMenu();
                break;

            case PRE_GAME:
                theme.applyPreGame();
                break;

            case GAME:
                theme.applyGame();
                break;

            case ONLINE_MULTIPLAYER:
                theme.applyOnlineMultiplayer();
                break;

            case PROFILE:
                theme.applyProfile();
                break;
        }

	    int refWidth = BoardLayout.referenceWidth;
	    int refHeight = BoardLayout.referenceHeight;

        // Screens 320 pixels wide or narrower always get a StretchViewport; on larger screens only
        // the special-ratio case uses an ExtendViewport, which keeps the reference size visible
        // and adds world space on the longer axis instead of stretching.
        boolean isSmallDevice = Gdx.graphics.getWidth() <= 320;
        if(isSmallDevice)
	    {
		    stage = new Stage(new StretchViewport( refWidth, refHeight ));
	    }
	    else
	    {
        	if(BoardLayout.getInstance().isFourThirdsRatio())
        	{
	        	stage = new Stage(new StretchViewport(refWidth, refHeight));
	        }

	        else if(BoardLayout.getInstance().isSpecialRatio())
	        {
		        stage = new Stage(new ExtendViewport(refWidth, refHeight));
	        }
	        else
	        {
		        stage = new Stage(new StretchViewport(refWidth, refHeight));
	        }
	    }

        setupInput();
    }

    private void setupInput()
	{
        InputAdapter keyListener = new InputAdapter()
		{
            @Override
            public boolean keyDown( int pressedKeyCode )
			{
				Gdx.app.log("xo", "back key pressed");

                if (pressedKeyCode == Input.Keys.BACK || pressedKeyCode == Input.Keys.ESCAPE)
				{
                    SoundPlayer.getInstance().playClick();
                    onBackPressed();
                    return true;
                }

	            return false;
            }
        };

		Gdx.input.setCatchBackKey(true);
        // The stage comes first, so UI actors see each event before the key listener; keyDown
        // returning true for Back or Escape ends handling, and setCatchBackKey keeps Android's
        // Back key from closing the app.
        InputMultiplexer inputProcessor = new InputMultiplexer( stage, keyListener );
		Gdx.input.setInputProcessor( inputProcessor );
    }

    protected abstract void onBackPressed();

    @Override
    public void resize( int width, int height)
	{
	    Gdx.app.log("xo", "resize");
        // Passing true recentres the camera on the reference-size world, so actors laid out in
        // reference coordinates stay in view after a resize.
        stage.getViewport().update( width, height, true );
    }

    @Override
    public void render(float delta) 
	{
    	Gdx.gl.glClearColor( 0f, 0f, 0f, 0f );
    	Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.act(Gdx.graphics.getDeltaTime());
        stage.draw();
    }

    @Override
    public void dispose()
	{
        Gdx.app.log("xo", "dispose " + ScreenManager.getInstance().getSceneType());
        try
		{
	        stage.dispose();
        }
        catch(Exception ex)
		{
        	Gdx.app.error("xo", "dispose", ex);
        }
    }

	protected Table createBaseTable()
	{
		Table baseTable = new Table();
		baseTable.setFillParent( true );

		if (ResourcesManager.getInstance().backgroundTexture != null)
		{
			// The region is cut from the texture's top-left corner at reference size; when no
			// background texture is loaded the table is returned empty and backdrop keeps its old
			// value.
			backdrop = new TextureRegion( ResourcesManager.getInstance().backgroundTexture, 0, 0, BoardLayout.referenceWidth, BoardLayout.referenceHeight );
			baseTable.add(new Image(backdrop));
		}
		return baseTable;
	}

	public Stage getStage()
	{
		return stage;
	}
}

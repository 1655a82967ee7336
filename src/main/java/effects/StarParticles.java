/*
 * Keeps a fixed pool of particles, each with an age and a velocity. act advances the ages and
 * respawns any particle past LIFE, and draw places each at the actor's position plus velocity
 * times age, fading its alpha linearly to zero.
 */
package effects;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Sparkles over the rating stars: small dots that drift from the actor's position along the star
 * row (to the right, or to the left when mirrored), fading out, and start again.
 */
public class StarParticles extends Actor {
	private static final int COUNT = 12;
	private static final float LIFE = 1.5f;
	private static Texture dot;
	private static Application dotApp;

	private final float[] age = new float[COUNT];
	private final float[] speedX = new float[COUNT];
	private final float[] speedY = new float[COUNT];
	private boolean mirrored;

	public StarParticles() {
		// The shared texture is rebuilt when the Application instance changes, because a texture
		// belongs to the GL context of the app that made it.
		if (dot == null || dotApp != Gdx.app) {
			dotApp = Gdx.app;
			Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
			pixmap.setColor(Color.WHITE);
			pixmap.fillCircle(2, 2, 2);
			dot = new Texture(pixmap);
			pixmap.dispose();
		}
		setColor(Color.valueOf("#ffd634"));
		for (int i = 0; i < COUNT; i++) {
			spawn(i);
			// Staggers the starting ages, e.g. particle 6 of 12 starts at 1.5 * 6 / 12 = 0.75 s,
			// so the dots do not all respawn together.
			age[i] = LIFE * i / COUNT;
		}
	}

	public void setMirrored(boolean mirrored) {
		this.mirrored = mirrored;
	}

	private void spawn(int i) {
		age[i] = 0;
		speedX[i] = MathUtils.random(60f, 200f);
		speedY[i] = MathUtils.random(-30f, 60f);
	}

	@Override
	public void act(float delta) {
		super.act(delta);
		for (int i = 0; i < COUNT; i++) {
			age[i] += delta;
			if (age[i] > LIFE) {
				spawn(i);
			}
		}
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		Color c = getColor();
		float dir = mirrored ? -1 : 1;
		for (int i = 0; i < COUNT; i++) {
			batch.setColor(c.r, c.g, c.b, c.a * parentAlpha * (1 - age[i] / LIFE));
			// At age 0.75 s alpha is half; with speedX from 60 to 200 a dot moves 90 to 300 px
			// sideways before it respawns at 1.5 s, and the 4x4 dot is drawn at 6x6.
			batch.draw(dot, getX() + dir * speedX[i] * age[i], getY() + speedY[i] * age[i], 6, 6);
		}
		batch.setColor(Color.WHITE);
	}
}

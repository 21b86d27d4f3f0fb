/*
 * Draws a texture at the origin and a 100 by 100 line rectangle at (100, 100), switching from the
 * stage's sprite batch to its own shape renderer inside one draw call.
 */
package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class TextureDebugActor extends Actor {

	private ShapeRenderer shapeRenderer;
	private Texture texture;

	public TextureDebugActor(Texture texture) {
		shapeRenderer = new ShapeRenderer();
		shapeRenderer.setAutoShapeType(true);
		this.texture = texture;
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		batch.end();
		batch.begin();
		// The texture is drawn at its pixel size and ignores the actor's position.
		batch.draw(texture, 0, 0);
		shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
		shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
		shapeRenderer.rect(100, 100, 100, 100);
		shapeRenderer.setColor(Color.WHITE);
		shapeRenderer.end();
		// Restarting the batch leaves it open, which the stage expects after draw returns.
		batch.end();
		batch.begin();
	}

}

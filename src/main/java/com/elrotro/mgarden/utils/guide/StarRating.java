package com.elrotro.mgarden.utils.guide;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Disposable;

/**
 * Draws three stars side by side, 5 pixels apart, and fills them left to right in proportion to a
 * rating from 0 to 1, each third of the rating filling one star.
 */
public class StarRating extends Actor implements Disposable {
	Texture emptyStar, filledStar;
	private float rating;

	public StarRating(Texture emptyStar, Texture filledStar) {
		this.emptyStar = emptyStar;
		this.filledStar = filledStar;
		setSize(emptyStar.getWidth() * 3 + 10, emptyStar.getHeight());
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	@Override
	public void draw(Batch batch, float a) {
		super.draw(batch, a);
		// The parent alpha overwrites the actor's own alpha on every draw.
		getColor().a = a;
		batch.setColor(getColor());

		batch.draw(emptyStar, getX(), getY());
		batch.draw(emptyStar, getX() + emptyStar.getWidth() + 5, getY());
		batch.draw(emptyStar, getX() + emptyStar.getWidth() * 2 + 10, getY());

		// A partly filled star draws the filled texture from its left edge, with a width equal to
		// the leftover rating times three. Rating 0.5 with a 40-pixel star fills the first star
		// and 20 pixels of the second.
		if (rating >= 1f) {
			batch.draw(filledStar, getX(), getY());
			batch.draw(filledStar, getX() + filledStar.getWidth() + 5, getY());
			batch.draw(filledStar, getX() + filledStar.getWidth() * 2 + 10, getY());
		} else if (rating >= 0.6666667f) {
			batch.draw(filledStar, getX(), getY());
			batch.draw(filledStar, getX() + filledStar.getWidth() + 5, getY());
			batch.draw(filledStar, getX() + filledStar.getWidth() * 2 + 10, getY(), 0, 0, (int) (filledStar.getWidth() * ((rating - 0.6666667f) * 3f)),
					filledStar.getHeight());
		} else if (rating >= 0.33333334f) {
			batch.draw(filledStar, getX(), getY());
			batch.draw(filledStar, getX() + filledStar.getWidth() + 5, getY(), 0, 0, (int) (filledStar.getWidth() * ((rating - 0.33333334f) * 3f)),
					filledStar.getHeight());
		} else {
			batch.draw(filledStar, getX(), getY(), 0, 0, (int) (filledStar.getWidth() * (rating * 3f)), filledStar.getHeight());
		}
	}

	@Override
	public void dispose() {
		// Only detaches the actor; the two textures are not disposed here.
		remove();
	}
}

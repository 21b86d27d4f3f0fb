/*
 * Declares methods to count items, fetch one by index, and build its scene2d Actor from an earlier
 * Actor and a parent Group.
 */
package com.elrotro.mgarden.carousel;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public interface CarouselAdapter {

	public int getCount(); 
	
	public Object getItem(int i);
	
	public Actor createItem(int i, Actor old, Group parent);

}

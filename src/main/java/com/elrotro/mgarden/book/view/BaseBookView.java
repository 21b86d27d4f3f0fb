/*
 * Scene2d group base for book views that supplies no scroll panel.
 */
package com.elrotro.mgarden.book.view;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.elrotro.mgarden.ui.CharScrollPane;

public abstract class BaseBookView extends Group implements ModuleHost {
	@Override
	public CharScrollPane getPanel() {
		// Subclasses that have a scrollable panel must override this.
		return null;
	};
}

/*
 * Static scene2d helpers: a shared loading spinner placed over a target actor, a text field filter
 * that drops emoji-like characters, and a bulk addActor. Only one overlay exists at a time; it is
 * built on first use, repositioned on each call, and clearLoading drops it so the next call builds
 * a new one.
 */
package com.elrotro.mgarden.utils.anim;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Align;

public class WidgetUtils {

    private static Group loadingOverlay;

    public static final Actor attachLoading(final Actor actor) {
        if (actor == null) {
            return null;
        }
        // Built once: a spinner turning 90 degrees clockwise per second forever, about its own
        // centre.
        if (loadingOverlay == null) {
            loadingOverlay = new Group();
            final ImageActor loading = new ImageActor("common/ic_loading.png");
            loading.setOrigin(Align.center);
            loading.addAction(Actions.forever(Actions.rotateBy(-90, 1)));
            loadingOverlay.addActor(loading);
        }

        loadingOverlay.setSize(actor.getWidth(), actor.getHeight());

        // Centres the overlay over the actor in the parent's coordinates; the caller must still
        // add it, and the actor's parent is kept as the user object.
        loadingOverlay.setPosition(actor.getX(Align.center), actor.getY(Align.center), Align.center);
        loadingOverlay.getChildren().get(0).setPosition(loadingOverlay.getWidth() * 0.5f, loadingOverlay.getHeight() * 0.5f, Align.center);

        loadingOverlay.setUserObject(actor.getParent());
        return loadingOverlay;
    }

    public static final Actor createLoading(final Actor actor) {
        return attachLoading(actor);
    }

    public static final TextField.TextFieldFilter createEmojiFilter() {
        return new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // Every char of a code point above U+FFFF is a surrogate, so those are rejected,
                // as are Miscellaneous Symbols and variation selectors.
                Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock.of(c);
                if (unicodeBlock == Character.UnicodeBlock.HIGH_SURROGATES || unicodeBlock == Character.UnicodeBlock.LOW_SURROGATES || unicodeBlock == Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS || unicodeBlock == Character.UnicodeBlock.VARIATION_SELECTORS) {
                    return false;
                } else {
                    return true;
                }
            }
        };
    }

    public static final void addActors(Group g, Actor... actors) {
        for (Actor e : actors) {
            g.addActor(e);
        }
    }

    public static final void clearLoading() {
        // Drops the shared overlay without removing it from any parent.
        loadingOverlay = null;
    }
}

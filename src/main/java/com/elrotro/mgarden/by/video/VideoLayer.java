/*
 * An empty scene2d Group subclass that adds no behaviour of its own.
 */
package com.elrotro.mgarden.by.video;

import com.badlogic.gdx.scenes.scene2d.Group;

public class VideoLayer extends Group {
}

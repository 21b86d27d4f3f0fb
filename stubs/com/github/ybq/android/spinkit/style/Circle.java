// Stand-in for SpinKit (com.github.ybq:Android-SpinKit), which no registry serves: the circle
// spinner style (a plain Sprite here).
package com.github.ybq.android.spinkit.style;

import com.github.ybq.android.spinkit.sprite.Sprite;

public class Circle extends Sprite {
}

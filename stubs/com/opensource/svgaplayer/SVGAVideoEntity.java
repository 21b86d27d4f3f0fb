// Stand-in for the SVGAPlayer library (com.opensource.svgaplayer), which no registry serves:
// a parsed SVGA animation. This stand-in decodes nothing, so an entity holds no frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {

    public SVGAVideoEntity() {
    }
}

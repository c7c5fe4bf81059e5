/*
 * Stand-in for the SVGA player: run-time replacements (texts, images) for an animation; none are
 * used.
 */
package com.opensource.svgaplayer;

public class SVGADynamicEntity {
}

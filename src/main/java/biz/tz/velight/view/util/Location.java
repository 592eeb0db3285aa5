package biz.tz.velight.view.util;

/**
 * Where an animation starts, how far it moves each frame and the angle it is drawn at.
 */
public class Location {
	public int x, y;
	public int dx, dy;
	public int angle;
}

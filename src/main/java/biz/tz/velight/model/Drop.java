package biz.tz.velight.model;

/**
 * A falling drop of the intro and menu screens: its size, position, the delay before it starts to
 * fall and the time it last started.
 */
public class Drop {
	private final int width;
	private final int height;
	private int x;
	private int y;
	private long startDelay;
	private long pastTime;

	public Drop(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public long getStartDelay() {
		return startDelay;
	}

	public void setStartDelay(long startDelay) {
		this.startDelay = startDelay;
	}

	public long getPastTime() {
		return pastTime;
	}

	public void setPastTime(long pastTime) {
		this.pastTime = pastTime;
	}
}

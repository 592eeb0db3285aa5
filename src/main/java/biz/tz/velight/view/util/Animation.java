/*
 * Plays a sequence of sprites: paint asks getFrame which frame is due and draws it at location
 * plus dx and dy per frame index, rotated by location.angle. getFrame advances once per call when
 * delayFrame is 0, otherwise once per delayFrame milliseconds. After the last frame it restarts,
 * plays backwards with invertEnable, or hides the clip and calls the listener. location exists
 * only after the three-argument constructor.
 */
package biz.tz.velight.view.util;

import android.graphics.Canvas;

import biz.tz.velight.view.GameView;

import java.util.Timer;

public class Animation {
	public int                  delayFrame;
	public int                  lastFrameDrawn;
	public int                  delayPaint = 0;
	public boolean              isCycle;
	public boolean              visible;
	private boolean             freeFall = false;
	public ImageSprite[]        sprites = new ImageSprite[0];
	public Location             location;
	public boolean              moving = true;
	public boolean              invertEnable = false;
	public boolean              invert = false;
	public long                 timeDrawn;
	public float                freeFallFactor;
	public Timer                timer = new Timer();
	private IAnimationListener  listener = null;
	public int depth;
	int x1, y1;

	public Animation() {};

	public Animation(int frameTime, boolean cycle, int delayPaint) {
		this.delayFrame = frameTime;
		this.delayPaint = delayPaint;
		this.isCycle = cycle;
		location = new Location();

	};

	/**
	 * Timed example with three sprites and invertEnable: the first call stamps timeDrawn and
	 * returns 0, and later ticks give 1, 2, 2, 1, 0, 1 and so on; calls between ticks repeat the
	 * current frame.
	 */
	public int getFrame(Canvas canvas) {
		long now;
		int lastFrame = -1;
		if (delayFrame == 0) {
			// Untimed mode returns lastFrameDrawn and then advances it; once past the end, a
			// non-cycling clip returns -1, or keeps returning the last index with invertEnable.
			if (lastFrameDrawn <= sprites.length - 1)
				lastFrame = lastFrameDrawn++;
			else {
				if (isCycle) {
					lastFrame = 0;
					lastFrameDrawn = 1;
				} else lastFrame = invertEnable? --lastFrameDrawn: -1;
			}
		} else {
			now = System.currentTimeMillis();
			if (timeDrawn == 0) {
				lastFrame = 0;					
				timeDrawn = now;
			} else if (now - timeDrawn >= delayFrame) {
				if (!invert || lastFrameDrawn <= 0) {
					invert = false;
					lastFrameDrawn++;
				} else lastFrameDrawn--;
				if (lastFrameDrawn >= sprites.length) {
					if (isCycle)
						lastFrameDrawn = 0;						
					else
						if (invertEnable) {
							invert = true;
							lastFrameDrawn--;
						} else {
							// Hiding the clip lets MovieClipManager drop it; key input is
							// re-enabled only when a listener is set.
							visible = false;
							if (listener != null) {
								listener.handleLastFrameRich(canvas);
								GameView.VIEW.game.keyPressEnable = true;
							}
							return -1;
						}
				}
				lastFrame = lastFrameDrawn;
				timeDrawn = now;
			} 
			else lastFrame = lastFrameDrawn;
		}
		return lastFrame;	
	}

	public int getLastFrameDrawn()
	{
		return lastFrameDrawn;
	}

	//	 focus point shift by X,Y axis per frame
	public void setCoordinates(int X1, int Y1, int X2, int Y2) {
		// Needs at least two sprites, since the shift is split over length - 1 gaps; from 0 to 100
		// with 5 sprites, dx is 25.
		location.dx = (X2 - X1) / (sprites.length - 1);
		location.dy = (Y2 - Y1) / (sprites.length - 1);

		location.x = X1;
		location.y = Y1;
	}

	public void paint(Canvas g) {
		
		if (visible) {
			int frame = getFrame(g);
			if (frame == -1) return;
			if (moving) {				
				g.save();				
				double x = location.x + location.dx * frame;
				double y = location.y + location.dy * frame;	
				if (freeFall) {
					// The drop is 25·n² pixels for n whole seconds reached by this frame, and only
					// when moving down: frame 10 at 200 ms gives n = 2 and 100 pixels.
					int n = frame * delayFrame / 1000;
					int l = location.dy > 0? 50 * n * n >> 1 : 0;												
					y += l;												
				}
				g.rotate(location.angle, (float)x, (float)y);
				sprites[frame].draw(g, null, (int)Math.round(x), (int)Math.round(y));
				g.restore();
			} 
			else {
				float x = location.x,
					y = location.y;
				sprites[frame].draw(g, null, Math.round(x), Math.round(y));
			}
		}
	}

	//	frames[]
	public void setSprites (ImageSprite[] sprites){
		this.sprites = sprites;		
	}

	public void setDegree(int degree){
		location.angle = degree;		
	}

	public void setListener(IAnimationListener listener) {
		this.listener = listener;
	}
		
	public void setFreeFall(boolean freeFall) {
		this.freeFall = freeFall;
		if (delayFrame != 0) {
			double n = delayFrame / 1000;											   
			freeFallFactor = (float)(10 * Math.pow(n, 2)) / 2 - 5;
		}
		
	}

}

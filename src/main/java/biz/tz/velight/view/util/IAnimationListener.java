/*
 * Callback Animation makes when a one-shot timed playback passes its last frame.
 */
package biz.tz.velight.view.util;

import android.graphics.Canvas;

public interface IAnimationListener {	
		public void handleLastFrameRich(Canvas g);
}

/*
 * Keeps running animations, newest first, painting the visible ones each frame and dropping any
 * that have hidden themselves; isAnimating is true while any remain.
 */
package biz.tz.velight.view.util;

import android.graphics.Canvas;

import java.util.Vector;

public class MovieClipManager {
		private final Vector clips;
		public Canvas background;	
		
		public MovieClipManager() { 
			clips = new Vector();
		}

		public void addClip(Animation mc) {
			clips.insertElementAt(mc, 0);
		}

		public void paint(Canvas g) {			
			for (byte i = 0; i < clips.size(); i++) {
				Animation mc = (Animation) clips.elementAt(i);								
				if (!mc.visible) {
					clips.remove(i);
					// Steps back so the element shifted into slot i is not skipped.
					i--;		
				} else {
					mc.paint(g);						
				}
			}
		}

		public boolean isAnimating() {
			if (clips.size() > 0) 
				return true;
			return false;
		}

		public void clean() {
			clips.clear();			
		}
}

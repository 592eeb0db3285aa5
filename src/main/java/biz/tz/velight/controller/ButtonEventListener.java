/*
 * Callback for TYPE_NONE and TYPE_UNDRAGABLE buttons. Button passes one of the EVENT_TYPE codes
 * and the touch event, which is null for focus and release events.
 */
package biz.tz.velight.controller;

import android.view.MotionEvent;

public interface ButtonEventListener {

	public final static int EVENT_TYPE_NONE = 0;
	public final static int EVENT_TYPE_PRESS = 1;
	public final static int EVENT_TYPE_RELEASE = 2;
	public final static int EVENT_TYPE_FOCUS = 3;
	public final static int EVENT_TYPE_FOCUS_LOST = 4;
	public final static int EVENT_TYPE_DRAG = 5;
	
	public abstract void processButtonEvent(Button button, int eventType, MotionEvent me); 

}

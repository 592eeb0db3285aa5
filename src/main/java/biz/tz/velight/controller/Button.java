/*
 * Describes one touch target: a screen rectangle, an id, a type, a data value and its images, plus
 * the press state. ButtonController hit-tests buttons and calls onPress, onDrag and onRelease on
 * them. The type decides where each event goes. TYPE_NONE and TYPE_UNDRAGABLE buttons report to
 * their own ButtonEventListener. TYPE_KEY and TYPE_ACTION buttons send data straight to
 * Controller.CONTROLLER as a key code or an action.
 */
package biz.tz.velight.controller;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;

public class Button {

	/**
	 * Button, which events are handled by its own event listener.
	 */
	public final static int TYPE_NONE = 0;
	/**
	 * Button, which handled by controller.java and processed as action event.
	 */
	public final static int TYPE_ACTION = 1;
	/**
	 * Button, which handled by controller.java and processed as key event.
	 */
	public final static int TYPE_KEY = 2;
	/**
	 * Button, which doesn't handled by controller.java and needs the own event listener.
	 */
	public final static int TYPE_UNDRAGABLE = 3;
	
	public final static int STATE_DEFAULT = 0;
	public final static int STATE_PRESSED = 1;
	public final static int STATE_FOCUSED = 2;
	public final static int STATE_DRAGGED = 3;

	/**
	 * Always false, so ButtonController keeps a moving touch on a button only while it is
	 * scrollable or still under the finger.
	 */
	private final boolean draggable = false;
	/**
	 * When set, a touch that leaves the rectangle keeps dragging this button instead of passing to
	 * another one.
	 */
	private boolean scrollable = false;

	public boolean isScrollable() {
		return scrollable;
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	public boolean isDragable(){return draggable;}

	/**
	 * A hidden button fails every hit test but stays in the controller's list.
	 */
	public boolean hidden = false;

	public int id;

	public int type;
	/**
	 * Key code for TYPE_KEY, action code for TYPE_ACTION.
	 */
	public int data = 0;

	public Rect location;

	public Bitmap image;
	public Bitmap imagePressed;
	public Bitmap mask;

	private int state;

	private int lastX;
	private int lastY;

	private ButtonEventListener eventListener;

	public Button(Rect location, int id) {
		this(location, id, Button.TYPE_NONE, 0);
	}

	public Button(Rect location, int id, int type, int data) {
		this.location = location;
		this.state = STATE_DEFAULT;
		this.id = id;
		this.type = type;
		this.data = data;
	}

	public int getId() {
		return id;
	}

	public Rect getLocation() {
		return location;
	}

	public void setLocation(Rect location) {
		this.location = location;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Uses Rect.contains, which includes the left and top edges but not the right and bottom. For
	 * Rect(0,0,100,50), the point (99,49) hits and (100,49) misses.
	 */
	public boolean hitTest(int x, int y) {
		if (!hidden) {
			return location.contains(x, y);
		} else {
			return false;
		}
	}

	/**
	 * Sends the drag to the listener whatever the type, so any button that can be dragged needs a
	 * listener set.
	 */
	public void onDrag(MotionEvent me) {
		setState(Button.STATE_DRAGGED);
		int offsetX = (int) (me.getX() - lastX);
		int offsetY = (int) (me.getY() - lastY);

		lastX = (int) me.getX();
		lastY = (int) me.getY();
		eventListener.processButtonEvent(this,
				ButtonEventListener.EVENT_TYPE_DRAG, me);
	}

	public void setEventListener(ButtonEventListener l) {
		this.eventListener = l;
	}

	/**
	 * Focus changes reach only TYPE_NONE listeners.
	 */
	public void onFocus() {
		if (type == TYPE_NONE) {
			eventListener.processButtonEvent(this,
					ButtonEventListener.EVENT_TYPE_FOCUS, null);
		}
	}

	public void onFocusLost() {
		if (type == TYPE_NONE) {
			eventListener.processButtonEvent(this,
					ButtonEventListener.EVENT_TYPE_FOCUS_LOST, null);
		}
	}

	/**
	 * TYPE_ACTION does nothing on press, since its action fires on release. A TYPE_KEY press
	 * reaches processKeyEvent, which drops presses of every code except the volume keys.
	 */
	public void onPress(MotionEvent me) {
		setState(Button.STATE_PRESSED);
		lastX = (int) me.getX();
		lastY = (int) me.getY();
		if (type == TYPE_NONE || type == TYPE_UNDRAGABLE) {
			eventListener.processButtonEvent(this,
					ButtonEventListener.EVENT_TYPE_PRESS, me);
		} else if (type == TYPE_KEY) {
			Controller.CONTROLLER.processKeyEvent(this.data,
					Controller.KEY_EVENT_PRESS);
		}
	}

	/**
	 * The pressed state is cleared before any handler runs, so handlers already see STATE_DEFAULT.
	 */
	public void onRelease() {
		setState(Button.STATE_DEFAULT);
		if (type == TYPE_NONE || type == TYPE_UNDRAGABLE) {
			eventListener.processButtonEvent(this,
					ButtonEventListener.EVENT_TYPE_RELEASE, null);
		} else if (type == TYPE_ACTION) {
			Controller.CONTROLLER.processAction(this.data);
		} else if (type == TYPE_KEY) {
			Controller.CONTROLLER.processKeyEvent(this.data,
					Controller.KEY_EVENT_RELEASE);
		}
	}
}

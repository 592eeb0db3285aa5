/*
 * Keeps the active buttons and turns raw touch events into button presses, drags and releases.
 * pressedButton is the button under the finger now, while clickedButton is the one hit by the
 * touch-down. A TYPE_UNDRAGABLE clickedButton keeps the whole gesture: moves never hand the press
 * to another button, and the release goes to it wherever the finger is. When buttons overlap, the
 * one added first wins the hit test.
 */
package biz.tz.velight.controller;

import android.view.MotionEvent;

import java.util.Iterator;
import java.util.LinkedList;

public class ButtonController {

	private Button pressedButton = null;
	public Button clickedButton = null;
	public MotionEvent lastME;
	
public LinkedList<Button> getButtons() {
		return buttons;
	}

	private final LinkedList<Button> buttons = new LinkedList<Button>();

	public ButtonController() {

	}

	public void addButton(Button newButton) {
		buttons.add(newButton);
	}

	public void removeButton(Button button) {
		buttons.remove(button);		
	}

	/**
	 * Returns whether a button took the event. Actions other than down, up and move, such as
	 * cancel, return true without being routed.
	 */
	public boolean onTouch(MotionEvent me) {
		lastME = me;
		boolean event = true;
	    switch(me.getAction()) {
	    case MotionEvent.ACTION_DOWN:
	    	event = onPress(me, true);
	        break;
	    case MotionEvent.ACTION_UP:
	    	event = onRelease(me);
	        break;
	    case MotionEvent.ACTION_MOVE:
	    	event = onMove(me);
	    	break;
	    }
		return event;
	}

	/**
	 * manually is true for a real touch-down. A move that slides onto another button passes false,
	 * so clickedButton still names the button touched first.
	 */
	protected boolean onPress(MotionEvent me, boolean manually) {
		boolean handled = false;
		pressedButton = null;

		Button tmp;
		for (Iterator<Button> it = buttons.iterator(); it.hasNext();) {
			tmp = it.next();
			if (tmp.hitTest((int) me.getX(), (int) me.getY())) {
				pressedButton = tmp;
				break;
			}
		}

		// A touch-down off every button clears clickedButton, so no earlier button gets its release.
		if (manually) {
			clickedButton = pressedButton;
		}
		if (pressedButton != null) {
			pressedButton.onPress(me);
			handled = true;
		}
		return handled;
	}

	protected boolean onRelease(MotionEvent me) {
		boolean handled = false;

		if ((clickedButton != null) && (clickedButton.type == Button.TYPE_UNDRAGABLE))  {
			clickedButton.onRelease();
			pressedButton = null;
			handled = true;
		} else 	if (pressedButton != null) {
			pressedButton.onRelease();
			pressedButton = null;
			handled = true;
		} else {
			clickedButton = null;
		}

		return handled;
	}

	protected boolean onMove(MotionEvent me) {
		boolean handled = false;

		// Inside its bounds, or when scrollable, the pressed button keeps dragging. Otherwise the
		// hit test is rerun, so the press can slide to a neighbor or to no button at all. The
		// result is true only when a button was already pressed as the move arrived.
		if (pressedButton != null) {
			if (pressedButton.hitTest((int) me.getX(), (int) me.getY())
					|| pressedButton.isScrollable() || pressedButton.isDragable()) {
				pressedButton.onDrag(me);
			} else if ((clickedButton == null) || (clickedButton.type != Button.TYPE_UNDRAGABLE)) {
				onPress(me, false);
			}
			handled = true;
		} else 	if ((clickedButton == null) || (clickedButton.type != Button.TYPE_UNDRAGABLE)) {
			onPress(me, false);
		}
		return handled;
	}

	public void removeAllButtons() {
		buttons.clear();
		lastME = null;
	}

	public boolean isButtonPressed() {
		return pressedButton != null;
	}
	
	public Button getPressedButton() {
		return pressedButton;
	}
}

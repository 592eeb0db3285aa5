package biz.tz.velight.controller;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * The button class for "back" button. Contains event handler which processes button press and gives back action to selected menu.
 *
 */
public class BackButton extends Button {

	/**
	 * Lets the anonymous listener compare this button with the controller's clickedButton.
	 */
	Button self = this;
	
	/**
	 * Constructor
	 * @param location Rect location on touch screen
	 * @param id button ID
	 */
	public BackButton(Rect location, int id) {
		super(location, id);
		ButtonEventListener listener = new ButtonEventListener() {

			/**
			 * Button event handler. Processes button press and gives back action to selected menu.
			 */
			@Override
			public void processButtonEvent(Button button, int eventType,
					MotionEvent me) {
				int menu = Menu.MENU.currentMenu;
				// Release acts only when this button got the touch-down itself. Sliding onto it
				// from another button sets no clickedButton, so that release does nothing.
				if ( eventType == ButtonEventListener.EVENT_TYPE_RELEASE 
						&& Controller.buttonController.clickedButton == self) {
					Controller.CONTROLLER.processKeyEvent(Controller.CONTROL_ACTION_TOUCH, Controller.KEY_EVENT_RELEASE);
				} else if ( eventType == ButtonEventListener.EVENT_TYPE_PRESS && Controller.CONTROLLER.getState() == Controller.STATE_MENU ) {
					// these menus don't take the back action on press
					if ( menu != Menu.MENU_ROOT && menu != Menu.MENU_DIFFICULTY && menu != 5 && menu != Menu.MENU_SOUNDS ) 
							Controller.CONTROLLER.mainMenu.processKeyEvent(Controller.CONTROL_LEFT, Controller.KEY_EVENT_RELEASE);
				} 
				
			}
			
		};
		setEventListener(listener);
	}

}

/*
 * Hosts the game's main view and a registration form in one ViewFlipper and switches between them,
 * locking the screen to portrait for the game canvas and to landscape for the form. Static handles
 * to the activity, its Resources and the vibrator let other classes load strings, colors,
 * dimensions, bitmaps and XML-described sprites through the static helpers here. Those helpers
 * read the resources field that create sets, so they fail with a NullPointerException if called
 * before the first create. Lifecycle callbacks save view state through SavedData, and pausing
 * during a game rolls back and saves the game model, which onResume then reloads.
 */
package biz.tz.velight;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ViewFlipper;

import biz.tz.velight.controller.Controller;
import biz.tz.velight.controller.Menu;
import biz.tz.velight.model.Game;
import biz.tz.velight.view.GameView;
import biz.tz.velight.view.MainView;
import biz.tz.velight.view.RegForm;
import biz.tz.velight.view.util.ImageSprite;
import biz.tz.velight.view.util.ViewDescription;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Main extends Activity {

	public static String TAG = "MAIN_ACTIVITY";
	public static final boolean DEBUG = false;
	/** Depends on trial version or not. */
	public static final boolean TRIALVERSION = true;
	public static final boolean PRINT_STACK_TRACE = false;
	public static Main MAIN;
	public static Resources resources;
	public static Vibrator vibrator;

	/**
	 * Shared by every getImageSpriteArray call for the life of the process and keyed by drawable
	 * id, so sprites cut from the same sheet reuse one decoded Bitmap; entries are only added
	 * here.
	 */
	private static HashMap<Integer, Bitmap> imageLoadCache = new HashMap<Integer, Bitmap>();
	/**
	 * Written by onPause and read by onResume: true means the field was rolled back to the last
	 * saved turn and the model must be reloaded.
	 */
	private boolean fieldRestored;

	private ViewFlipper flipper;

	private RegForm regForm;
	private MainView view;

	public Main() {
		fieldRestored = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		create(savedInstanceState);
	}

	public void showRegForm(int place) {
		// Acts only while the game view is shown. With the two children added in create (view
		// first, form second), showPrevious from index 0 wraps around to the form.
		if (view.gameView.isShown) {
			view.gameView.isShown = false;
			regForm.setPlace(place);
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			flipper.showPrevious();
		}
	}

	public Object onRetainNonConfigurationInstance() {
		// Saving here lets the next create find saved data and reuse the existing views instead of
		// building new ones; the return value is the superclass's, not the saved data.
		SavedData.getInstance().save(this);
		return super.onRetainNonConfigurationInstance();
	}

	public void showCanvas() {
		view.gameView.isShown = true;
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		flipper.showNext();
	}

	public static void saveGameData() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	public static Bitmap getBitmap(int id) {
		return BitmapFactory.decodeResource(resources, id);
	}

	public static String getStringFromR(int id) {
		return resources.getString(id);
	}

	public static String[] getStringArrayFromR(int id) {
		return resources.getStringArray(id);
	}

	public static int getColorFromR(int id) {
		return resources.getColor(id);
	}

	public static int getPixelSizeFromR(int id) {
		return resources.getDimensionPixelSize(id);
	}

	/** Parses integers separated by the given regular expression. */
	public static int[] splitInt(String text, String splitBy) {
		// Example: "3,4,5" split by "," gives {3, 4, 5}. Any non-numeric piece throws
		// NumberFormatException, and so does empty text, since it splits into one empty string.
		String[] strInt = text.split(splitBy);
		int[] intVal = new int[strInt.length];
		for (int i = 0; i < intVal.length; i++) {
			intVal[i] = Integer.parseInt(strInt[i]);
		}
		return intVal;
	}

	public static void goToTag(XmlPullParser xml, String tag)
			throws XmlPullParserException, IOException {
		// Leaves the parser where it is if it already sits on the matching start tag; otherwise it
		// stops at that tag or at END_DOCUMENT, so callers must check the event to know which.
		int event = xml.getEventType();
		while (event != XmlPullParser.END_DOCUMENT
				&& !(event == XmlPullParser.START_TAG && xml.getName().equals(
						tag))) {
			event = xml.next();
		}
	}

	public static ImageSprite[] getImageSpriteArray(int id)
			throws XmlPullParserException, IOException {
		ViewDescription[] viewDescription = getViewDescription(id);
		int length = viewDescription.length;
		ImageSprite[] imageSprites = new ImageSprite[length];
		for (int i = 0; i < length; i++) {
			int mapId = viewDescription[i].map;
			Bitmap map = imageLoadCache.get(mapId);
			if (map == null) {
				map = getBitmap(mapId);
				imageLoadCache.put(mapId, map);
			}
			imageSprites[i] = new ImageSprite(viewDescription[i], map);
		}
		return imageSprites;
	}

	public static ImageSprite getImageSprite(int id)
			throws XmlPullParserException, IOException {
		// Takes the first view entry and throws ArrayIndexOutOfBoundsException if the XML holds no
		// view element.
		return getImageSpriteArray(id)[0];
	}

	public static ViewDescription[] getViewDescription(int id)
			throws XmlPullParserException, IOException {
		LinkedList<ViewDescription> list = new LinkedList<ViewDescription>();
		XmlResourceParser xml = resources.getXml(id);

		int event = xml.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// Only start tags named "view" are parsed. After parse returns, next() advances from
			// wherever parse left the parser.
			if (event == XmlPullParser.START_TAG
					&& !xml.getName().equals("image")
					&& xml.getName().equals("view")) {
				ViewDescription viewDescription = new ViewDescription();
				viewDescription.parse(xml);
				list.add(viewDescription);
			}
			event = xml.next();
		}
		xml.close();

		ViewDescription[] viewDescriptions = new ViewDescription[list.size()];
		list.toArray(viewDescriptions);
		return viewDescriptions;

	}

	@Override
	protected void onPause() {
		super.onPause();
		view.gameView.paused = true;
		SavedData.getInstance().save(this);
		// In STATE_GAME, pending saves are dropped. The field is rolled back to the last
		// saved turn unless menu state is enabled. The game is then saved, the menu is reset to the
		// root, and the state drops to STATE_MENU. fieldRestored tells onResume whether the model
		// must be reloaded.
		if (Controller.CONTROLLER.getState() == Controller.STATE_GAME) {
			Controller.gameModel.removeSaves();
			if (!Controller.CONTROLLER.menuStateEnabled()) {
				Controller.gameModel.restoreField();
				Controller.gameModel.userTurn = Controller.gameModel.lastSavedTurn;
				fieldRestored = true;
			} else {
				fieldRestored = false;
			}
			Controller.gameModel.saveGame(true);
			Menu.MENU.switchMenu(Menu.MENU_ROOT);
			Controller.CONTROLLER
					.setState(Controller.STATE_MENU);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.gameView.paused = false;
		// Animations are reset before loadGame, then the game is set running and key input is
		// re-enabled.
		if (fieldRestored) {
			GameView.VIEW.resetAnimations();
			Controller.gameModel.loadGame();
			Controller.gameModel.gameState = Game.GAME_RUN;
			Controller.gameModel.keyPressEnable = true;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void create(Bundle savedInstance) {
		// super.onCreate is called here, not in onCreate, so the vibrator is fetched before it.
		// The static resources are kept across recreation of the activity, since they are set only
		// while still null.
		super.onCreate(savedInstance);
		MAIN = this;
		if (resources == null) {
			resources = getResources();
		}

		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (SavedData.getInstance().hasSavedData()) {
			SavedData.getInstance().load(this);
			Controller.CONTROLLER.initTouchables();
			// A view that still has a parent cannot be attached to a new window, so the restored
			// flipper is detached from its old parent first.
			ViewGroup parent = (ViewGroup) flipper.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		} else {
			RG.loadOptions();
			view = new MainView(getApplicationContext());
			regForm = new RegForm(getApplicationContext());

			flipper = new ViewFlipper(getApplicationContext());
			flipper.addView(view);
			flipper.addView(regForm);
		}
		// If a saved game exists, it is started with its stored type and difficulty and then
		// loaded a second time, so the saved model state is what remains after startGame. At the
		// root menu in menu state or lower, the menu switches to its resume entry.
		if (Controller.gameModel.loadGame()) {
			Controller.CONTROLLER.startGame(Controller.gameModel.typeOfGame,
					Controller.gameModel.difficulty, true);
			Controller.gameModel.loadGame();
			if (Controller.CONTROLLER.getState() <= Controller.STATE_MENU
					&& Menu.MENU.currentMenu == Menu.MENU_ROOT) {
				Menu.MENU.switchMenu(Menu.MENU_GAME_RESUME);
			}
		}

		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(flipper);
	}

	public void finish() {
		super.finish();
		// Clears the controller's running flag after the activity begins finishing.
		Controller.CONTROLLER.running = false;
	}

	public MainView getView() {
		return view;
	}

	public void setView(MainView view) {
		this.view = view;
	}

	public ViewFlipper getFlipper() {
		return flipper;
	}

	public void setFlipper(ViewFlipper flipper) {
		this.flipper = flipper;
	}

	public RegForm getRegForm() {
		return regForm;
	}

	public void setRegForm(RegForm regForm) {
		this.regForm = regForm;
	}

	public void goToUrl(String url) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		try {
			startActivity(myIntent);
		} catch (ActivityNotFoundException e) {
		}
	}

	public void exit() {
		int state = Controller.gameModel.gameState;
		// Saves unless the game is over, then kills the process, discarding all static state.
		if (state != Game.GAME_OVER_DRAW
				&& state != Game.GAME_OVER_WIN_BLUE
				&& state != Game.GAME_OVER_WIN_RED) {
			// The argument false differs from the true passed by onPause.
			Controller.gameModel.saveGame(false);
		}
		finish();
		// Killing the process also discards the static caches and handles, so the next launch
		// rebuilds everything in create.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}

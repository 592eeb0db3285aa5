/*
 * Renders every screen of the game on a SurfaceView: the loading bar, the intro, the menus, the
 * board and the game-over scene. doDraw locks the surface canvas and picks a drawing routine from
 * the Controller's current state. The constructor publishes the instance in VIEW, registers the
 * Controller for touch and key events, and starts an ArtLoader thread that loads art in two phases
 * and then moves the Controller to the intro. convertCoordinates maps board indexes to pixels;
 * cell drawing, the pointer, the touch buttons from createTouchable and the move animations from
 * the show methods all use it. The menu, menu-item and game-background bitmaps are built once
 * under Controller.modelLock and reused until clearCache drops them.
 */
package biz.tz.velight.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import biz.tz.velight.Main;
import biz.tz.velight.R;
import biz.tz.velight.RG;
import biz.tz.velight.controller.BackButton;
import biz.tz.velight.controller.Button;
import biz.tz.velight.controller.ButtonController;
import biz.tz.velight.controller.ButtonEventListener;
import biz.tz.velight.controller.Controller;
import biz.tz.velight.controller.Menu;
import biz.tz.velight.model.ChipStack;
import biz.tz.velight.model.ChipAnimation;
import biz.tz.velight.model.Drop;
import biz.tz.velight.model.Field;
import biz.tz.velight.model.Game;
import biz.tz.velight.model.GameTask;
import biz.tz.velight.view.menu.HighScores;
import biz.tz.velight.view.util.Animation;
import biz.tz.velight.view.util.FixedFont;
import biz.tz.velight.view.util.IAnimationListener;
import biz.tz.velight.view.util.ImageSprite;
import biz.tz.velight.view.util.MovieClipManager;

import java.io.IOException;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * This is the main screen of application. Contains all of private method for drawing view.  
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Vertical spacing between menu lines, read from a dimension resource. It is read when the
	 * class is initialised, so Main.resources must already be set before GameView is first used.
	 */
	private static final int OFFSET = Main.resources.getDimensionPixelSize(R.dimen.offset_menu);
	private final int titleLogoY= 100;
	private final int titleGameY = 40;
	/**
	 * Pixel shifts that convertCoordinates adds to every board cell position.
	 */
	private final int offsetFieldX = -10;
	private final int offsetFieldY = 75;
	
	private final int offsetProgressBar = 50;
	
	public static final int NUMBER_JUMP_CLIP = 3;
	public static final int NUMBER_CLONE_CLIP = 2;
	public static final int NUMBER_DIRECTION = 6;
	
	/**
	 * Extra vertical distance used to place the splash under the jumping figure on the game-over
	 * screen.
	 */
	public static final int dist = 20;
	
	/**
	 * Added to the vertical start of menu items, instruction text and the trial message.
	 */
	public static final int offsetMenu = 50;
	
	/**
	 * Touch offsets, both zero. drawPointer subtracts them from the finger position and
	 * createTouchable adds them to the cell hit boxes, so changing one needs the matching change
	 * in the other.
	 */
	public static final int yTouchOff = 0;
	public static final int xTouchOff = 0;

	/**
	 * Scroll bar geometry in pixels. heightScroll is shared among all menu lines to size the thumb
	 * in drawScrollBar.
	 */
	public static final int xStartScroll = 300;
	public static final int yStartScroll = 198;
	public static final int widthScroll = 10;
	public static final int heightScroll = 125;
	
	/**
	 * Frame time passed to every move animation. The pointer animation uses SPEED + 50.
	 */
	public static int SPEED = 5;	
	
	/**
	 * Minimum milliseconds between one-degree steps of the swaying trees. rotateLeft resets
	 * DELAY_LEFT to 200 on each step, and rotateRight rederives DELAY_RIGHT from DELAY_LEFT.
	 */
	public static int DELAY_LEFT = 200;
	public static int DELAY_RIGHT = 250;
	
	private static final String TAG = "GameView";

///////////////////////////////Variables///////////////////////////////////////

		public static GameView VIEW;
		
		/**
		 * Created in the constructor, where its worker thread starts at once and then waits for
		 * startLoadArt.
		 */
		public static ArtLoader artLoader;		//Art loader

		
		
		public boolean isShown = true;

		/**
		 * Direction flags for the tree sway. While a flag is set, that tree's angle keeps falling
		 * until it drops below -5 degrees.
		 */
		public boolean invertAnimationLeft = false;
		
		public boolean invertAnimationRight = false;
		
		/**
		 * Current sway angles in degrees. The left tree starts at 5 and the right one at 0, so the
		 * two move out of step.
		 */
		public float degreeRotateLeft = 5.0f;
		
		public float degreeRotateRight = 0.0f;
		
		/**
		 * Bitmaps rendered once and then blitted each frame. They are null until first drawn and
		 * set back to null by clearCache.
		 */
		private Bitmap gameCache;
		public Bitmap gridCache;
		private Bitmap menuCache;
		private Bitmap menuItemsCache;
		
		/**
		 * Time of the last sway step for each tree, compared against DELAY_LEFT and DELAY_RIGHT.
		 */
		public long timeBushLeft = 0;
		
		public long timeBushRight = 0;
		
		/**
		 * Finger y at the previous drag event on the text area. 0 means no anchor yet, and the
		 * next drag takes its own y.
		 */
		public float scrollPressY = 0.0f;
		
		public Paint paint;//Painter

		public SurfaceHolder surfaceHolder;//Holder for canvas
	
		/**
		 * Runs the Controller. It is started once in surfaceCreated, guarded by the Controller's
		 * firstLaunch flag.
		 */
		public static Thread cThread;		//Controller's thread

		final Controller controller;		//Controller
	
		/**
		 * When set, doDraw returns without locking the canvas.
		 */
		public boolean paused = false;
		
		/**
		 * Gates the board pointer in drawGameModel. Every board cell touch clears it.
		 */
		static public boolean showPointer = true;

		public Game game;							//Game model

		public static int colorPoint;
		
		/**
		 * Top-left corner of the menu panel, computed in loadArt. Both stay 0 until that succeeds.
		 */
		private int menuX; //x of menu
		private int menuY; //y of menu
		
		/**
		 * Board cell size in pixels. The width is fractional, so x positions are computed in float
		 * and truncated to short.
		 */
		private final float cellWidth;//Width of cell
		private final int cellHeight;//Height of cell
		
		
		/**
		 * Frame indexes into RG.green and RG.yellow, which pick the sprite drawCell uses for
		 * first-ring and second-ring targets.
		 */
		public static int currentGreenCell;//Number of current green cell
		public static int currentYellowCell;//Number of current yellow cell

		
		/**
		 * Started with init(130, 9) on every frame in which the game reports that the AI is
		 * thinking.
		 */
		public GameTask gameTask;//Task for ai
		
		public HighScores highScores;
		
/////////////////////////////////Animation//////////////////////////
		
		public Drop[] bigDrops = null;
     
		public Drop[] smallDrops = null;
     
		public Animation animationPointer, animationIntroLeft, animationIntroRight, animationMenuLeft, animationMenuRight,
		animationJump, animationJumpWin, animationSplash, animationClone, animationAttack, animationInvert,
		animationMenu;
		
 		/**
 		 * Paints the active move clip. showJump and showClone replace it with a new manager, while
 		 * showAttack adds to the current one.
 		 */
 		public MovieClipManager clipManager;

////////////////////////////////Painting parameters/////////////////////////////////////////////// 
		  
 		private final Canvas cacheCanvas = new Canvas();
		
		/**
		 * Per-column pixel lift subtracted in convertCoordinates, indexed by column 0 to 8. A
		 * larger column throws there, and drawCell's catch turns that into a skipped cell.
		 */
		private final int[] fieldGridVerticalOffsets = {3, 2, 1, 0, 1, 2, 3, 5, 7 };
		
		//Rect of undo button
		
		final int undoRectSide = 65;
		
		/**
		 * A 65 by 65 square, matching undoRectSide. It is both where the undo button is drawn and
		 * its touch area in createTouchable.
		 */
		public final Rect undoRect = new Rect(13, 340, 78, 405);
		
		/* Label of undo button */
		final String undo = "Undo";
		
		/**
		 * Reused for each frame's menu highlight, so no Rect is allocated per frame.
		 */
		private final Rect menuSelectRect = new Rect();
		
		/**
		 * Constructor
		 * @param context Context of application
		 */
		public GameView(Context context) {
			// The holder callback has to be registered before the surface exists, or
			// surfaceCreated would not run and the controller thread would not start.
			super(context);
				
			// Register for callbacks from underlying surface
			surfaceHolder = getHolder();
			surfaceHolder.addCallback(this);
			
			// VIEW is set before the loader is built because loadArt reads resources through VIEW
			// on the loader thread.
			VIEW = this;
			
			artLoader = new ArtLoader();

			setFocusableInTouchMode(true);//Enable focusable of canvas
			
			//Create controller 
			controller = new Controller();
			
			// All touch and key input goes to the Controller. The view itself only draws and
			// builds buttons.
			setOnTouchListener(controller);//Receive touch events
			setOnKeyListener(controller);//Receive key events
			
			cellWidth = 33.8f;
			
			cellHeight = 33;
				
			//Create game model
			game = Controller.gameModel;		
	
			colorPoint = game.userTurn;
			
			gameTask = new GameTask(game);
			
			highScores = new HighScores();
			// Animations 
			animationPointer = new Animation(SPEED + 50, true, 0);			
			animationIntroLeft = new Animation(500, false, 0);
			animationIntroRight = new Animation(500, false, 0);
			animationMenuLeft = new Animation(500, false, 0);
			animationMenuRight = new Animation(500, false, 0);
			animationMenu = new Animation(SPEED, false, 0);
			animationJump = new Animation(SPEED, false, RG.DELAY_PLAY);
			animationClone = new Animation(SPEED, false, RG.DELAY_PLAY);
			animationAttack = new Animation(SPEED, false, RG.DELAY_PLAY);
			animationInvert = new Animation(SPEED, false, RG.DELAY_PLAY);
			
			clipManager = new MovieClipManager();
			// Drops are created here, and their sprites loaded, before any art loading, because
			// drawIntro, drawMenu and drawGameOver iterate the drop arrays.
			createDrops();
		}
		
		protected void preloadArt() {
			// Loads only the sprites the loading screen needs. A failure is swallowed and leaves
			// the field null, which isLogoReady then reports as false.
			try {
				RG.logo = Main.getImageSprite(R.xml.intro);//Load logo
				RG.title = Main.getImageSprite(R.xml.title);//Load title
				RG.progress = Main.getImageSprite(R.xml.logo_progress);//Load Progress
				RG.progressEmpty = Main.getImageSprite(R.xml.logo_progress_empty);//Load Empty Progress
			} catch(Exception e) {
			}
		}
		
		
		/**
		 * Load art
		 */
		
		protected void loadArt() {
			// Second loading phase, run on the ArtLoader thread. Any Throwable is swallowed, so a
			// partial load leaves later sprites null, and menuX and menuY at 0 if the title or
			// menu frames are missing.
			try {
				//Create painter
				paint = new Paint();
				RG.loadStartMidletResources();
				RG.loadInrtoResources();
				RG.initSounds();//Load sounds
								
				RG.loadMenuResources(VIEW.getResources());
				// The menu panel sits 20 pixels below the title's height and is centred on the
				// width of its first frame. For example, a 60-pixel title gives menuY = 80.
				menuY = RG.title.getHeight() + 40 - 20;
				menuX = RG.SCREEN_WIDTH / 2 - RG.menu[0].getWidth() / 2;
				RG.loadGameResources(VIEW.getResources());
			} catch(Throwable e) {
			}
		}

		public boolean isLogoReady() {
			// True once the progress bars, button and title exist, which is what drawLoading and
			// drawButton need.
			return RG.progress != null && RG.progressEmpty != null && RG.button != null && RG.title != null; 
		}

		public boolean isIntroReady() {
			return RG.ill != null && RG.border != null;
		}
		
		/**
		 * Reaction on surface was created
		 */
		public void surfaceCreated(SurfaceHolder holder) {
			// firstLaunch keeps a recreated surface from starting a second controller thread or
			// replacing the chip stack.
			if(Controller.CONTROLLER.firstLaunch) {
				controller.setState(Controller.STATE_LOADING);//Set loading state

				//Create field
			   game.chipStack = new ChipStack((byte)10, game, VIEW);
				//Start controller's thread
			   cThread = new Thread(controller);
			   // Loading state is set and the chip stack is created before the thread starts, so
			   // its first frames already see them.
			   cThread.start();
			   
				Controller.CONTROLLER.firstLaunch = false;
			}
		}
		
		/**
		 * Called when the surface was changed
		 */
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

		
		/**
		 * Called when the surface was destroyed
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {}

		

		/**
		 * Method for drawing view
		 */
		public  void doDraw(){	
			// Leaves the screen as last posted while paused.
			if(this.paused)
				return;
			
			Canvas canvas = null;
			try {
				// The holder is fetched again because the surface may have been recreated since
				// construction.
				surfaceHolder = getHolder();
				// A null dirty rect locks the whole surface. When the surface is not ready the
				// call gives null and the frame is skipped.
				canvas = surfaceHolder.lockCanvas(null);
				if(canvas != null) {
					// Both menu and scores states go through drawMenu, which chooses the scores
					// page from the menu's current page.
					synchronized(canvas){
					//Draw states
					switch(Controller.CONTROLLER.getState()){
						case Controller.STATE_LOADING: //Draw loading screen
							drawLoading(canvas); break;
						
						// The menu and the scores draw the same main menu.
						case Controller.STATE_MENU: 
							drawMenu(Controller.CONTROLLER.mainMenu, canvas); break;
						
						case Controller.STATE_SCORES:
							drawMenu(Controller.CONTROLLER.mainMenu, canvas); break;
						
						case Controller.STATE_GAME: 
							drawGameModel(Controller.gameModel,canvas); break;
						
						case Controller.STATE_GAME_OVER:
							drawGameOver(game.gameState, canvas); break;

						case Controller.STATE_INTRO: //Draw intro screen
							drawIntro(canvas); break;

						default: 
							break;	
					}
					}
				}
			} finally {
				// The finally block posts the canvas even if a drawing routine throws, so the
				// surface is not left locked; it posts only when a canvas was actually locked.
				if (canvas != null)
					surfaceHolder.unlockCanvasAndPost(canvas);
			}
		}
	
		/**
		 * Reset animation
		 */
		public void resetAnimations(){

			// Empties the clip manager and hides the four move animations, so the board frame that
			// follows draws no leftover move.
			clipManager.clean();
			animationJump.visible = false;			

			animationAttack.visible = false;			

			animationClone.visible = false;
			animationInvert.visible = false;		
		}

		/**
		 * 
		 * @param canvas Canvas for drawing model 
		 */		
		private final void drawLoading(Canvas canvas) {
		 
			// Only the loading steps that show the logo and finish draw. Any other value posts the
			// locked canvas untouched.
			if ((Controller.state_loading == Controller.STATE_LOADING_SHOW_LOGO
					|| Controller.state_loading == Controller.STATE_LOADING_FINISH)
				&& canvas != null)
				{

	        	// A black fill at low alpha darkens the previous frame only slightly, so the
	        	// loading screen builds up over successive frames.
	        	canvas.drawARGB(0x1E, 0x00, 0x00, 0x00);
	        	drawBorder(true, canvas);

	        	RG.logo.draw(canvas, paint, 0, RG.SCREEN_HEIGHT);//draw logo
				
	        	int pWidth = RG.progress.getWidth();
	        	
	        	// Pixels per percent of load progress. A 200-pixel bar gives 2, so loadProgress 50
	        	// reveals 100 pixels.
	        	float persent = pWidth/100f;
	        	
	        	int pHeight = RG.progress.getHeight();
	        	
				// The progress bar sits 150 pixels below the title's height and is centred
				// horizontally.
				int y = RG.title.getHeight() + 150;//Y coordinate of progress bar
								
				int x = RG.SCREEN_WIDTH / 2  - pWidth / 2;
				
				RG.title.draw(canvas, paint, RG.SCREEN_WIDTH / 2 - RG.title.getWidth() / 2, 100);
				// Both bars are passed x and y shifted by half the empty bar's size, so the full
				// bar is placed exactly over the empty one.
				RG.progressEmpty.draw(canvas, paint, x + RG.progressEmpty.getWidth() / 2,
								 y + RG.progressEmpty.getHeight() / 2);
				
				canvas.save();
				
				// The clip reveals the full bar from its left edge in proportion to loadProgress,
				// with a one-pixel inset on every side. With persent 2 and progress 50 the right
				// edge is x - 1 + 100.
				canvas.clipRect(x + 1,
								y + 1,
							    x - 1 + artLoader.loadProgress * persent,
								y - 1 + pHeight) ;
				
				RG.progress.draw(canvas, paint, x + RG.progressEmpty.getWidth() / 2,
								 y + RG.progressEmpty.getHeight() / 2);
				canvas.restore();	        	
	    	}
		}
		
		public void drawButton(String name, Canvas canvas){
			// The button is centred on the screen width and pushed 5 pixels below the bottom edge.
			// Its label is centred on the button with a 5-pixel nudge right and down.
			int x = RG.SCREEN_WIDTH >> 1;
			
			RG.button.draw(canvas, paint, x - (RG.button.getWidth() >> 1),
										 RG.SCREEN_HEIGHT - RG.button.getHeight() + 5);//draw button
        	RG.largeFont.drawString(canvas, paint, name, x - (RG.largeFont.getStringWidth(name) >> 1) + 5, RG.SCREEN_HEIGHT - 
        							(RG.button.getHeight() >> 1) + (RG.largeFont.height >> 1) + 5);//Drawing text for button
		}

		/**
		 * Draw intro screen, may be used as about screen.
		 * @param canvas
		 */
		private final void drawIntro(Canvas canvas) {
			
			
			// Later draws cover earlier ones: background, trees, drop overlay, logo, title,
			// illustration, falling drops, then the border on top.
			RG.backgroundMenu.drawChar(canvas, paint, 0, 0);
			
			rotateLeft(RG.treeMenuLeft, RG.treeMenuLeft.vd.xOff, RG.treeMenuLeft.vd.yOff + 120, canvas);
			rotateRight(RG.treeMenuRight, RG.SCREEN_WIDTH - RG.treeMenuRight.getWidth(), RG.treeMenuRight.vd.yOff + 185, canvas);
			
			RG.introDrop.draw(canvas, paint, 0, 0);
        	
			RG.logo.draw(canvas, paint, 0, RG.SCREEN_HEIGHT);//Draw logo
			
	       	RG.title.draw(canvas, paint, RG.SCREEN_WIDTH / 2 - RG.title.getWidth() / 2, titleGameY);//Draw title
			
			RG.ill.draw(canvas, paint, RG.SCREEN_WIDTH / 2 - RG.ill.getWidth() / 2,
												  RG.title.getHeight() + titleGameY);//draw illustration
			
			drawDrops(canvas);
															  	
			drawBorder(false, canvas);

		}
	
 		public  void rotateLeft(ImageSprite image, int x, int y, Canvas canvas){
			// Each time more than DELAY_LEFT milliseconds pass, the angle steps by one degree. It
			// climbs to 5, then falls with the flag set until it reaches -6, where the flag clears
			// and it climbs again. From 5 the next steps are 4, 3 and so on down to -6.
			long start = System.currentTimeMillis() - timeBushLeft;
			
			if(start > DELAY_LEFT){
				
				if((degreeRotateLeft < 5.0f) && !invertAnimationLeft)
					degreeRotateLeft += 1.0f;
				
				else{
					degreeRotateLeft -= 1.0f;
					
					invertAnimationLeft = (degreeRotateLeft < -5.0f) ? false : true;
				}
				timeBushLeft = System.currentTimeMillis();
				
				DELAY_LEFT = 200;
			}
			canvas.save();
			// The sprite is rotated about the point it is drawn at, and save and restore keep the
			// rotation off later draws.
			canvas.rotate(degreeRotateLeft, x, y);
			
			image.draw(canvas, paint, x, y);
			
			canvas.restore();
		}
		
		public void rotateRight(ImageSprite image, int x, int y, Canvas canvas){
			// Same stepping as rotateLeft from a start of 0, but the delay changes with direction.
			// Climbing uses DELAY_LEFT - 100 and falling DELAY_LEFT + 50, which is 100 and 250
			// with DELAY_LEFT at 200.
			long start = System.currentTimeMillis() - timeBushRight;
			
			if(start > DELAY_RIGHT){
				
				if((degreeRotateRight < 5.0f) && !invertAnimationRight){
					degreeRotateRight += 1.0f;
					
					DELAY_RIGHT = DELAY_LEFT - 100;
				}
				
				else{
					degreeRotateRight -= 1.0f;
					
					invertAnimationRight = (degreeRotateRight < -5.0f) ? false : true;
					
					DELAY_RIGHT = DELAY_LEFT + 50;
				}
				timeBushRight = System.currentTimeMillis();
			}
			canvas.save();
			canvas.rotate(degreeRotateRight, x, y);
			
			image.draw(canvas, paint, x, y);
			
			canvas.restore();
		}
			
		/**
		 * 
		 * @param canvas
		 */
		private final void drawBorder(boolean isLogo, Canvas canvas) {
			// Draws four border pieces. In logo mode, isLogo picks pieces 5 and 4 for the sides
			// instead of 1 and 2, drops the right side by one extra top height, shifts the left
			// side out by that height, and clips the bottom piece to the bottom of the screen.
			if(canvas == null)
				return;
			
			final ImageSprite top = RG.border[0];
			final ImageSprite left = (isLogo) ? RG.border[5] : RG.border[1];
			final ImageSprite right = (isLogo) ? RG.border[4] : RG.border[2];
			final ImageSprite bottom = RG.border[3];
			
			// All placements below are measured from the height of the top piece.
			final int yStart = top.getHeight();
			
			if(top != null)
				top.draw(canvas, paint, top.getWidth() >> 1, yStart >> 1);

			canvas.save();
			
			// Each side piece is drawn rotated 270 degrees about its own anchor, so a horizontal
			// strip stands along the screen edge. Width and height swap for that reason when
			// computing the anchor.
			int x = RG.SCREEN_WIDTH - (right.getHeight() >> 1);
			int y = yStart * (isLogo ? 2 : 1) + (right.getWidth() >> 1);
			
			canvas.rotate(270, x , y);
			
			right.draw(canvas, paint, x, y);
			
			canvas.restore();
			
			canvas.save();
			x = left.getHeight() >> 1;
			y = left.getWidth() >> 1;
			
			canvas.rotate(270, x, y + yStart - 2);
			left.draw(canvas, paint, x + 5 - (isLogo ? yStart : 0), y + yStart - 2);
			canvas.restore();
			
			if(isLogo){
				// Here x holds a y value: the bottom piece starts half its height above the screen
				// bottom, and the clip keeps only the strip from there down.
				x = RG.SCREEN_HEIGHT - (bottom.getHeight() >> 1);
				canvas.save();
				canvas.clipRect(0, x , RG.SCREEN_WIDTH, RG.SCREEN_HEIGHT);
				
				bottom.draw(canvas, paint, 0, x );
				
				canvas.restore();
			} else {
				bottom.draw(canvas, paint, 0, RG.SCREEN_HEIGHT - bottom.getHeight());
			}
		}

		/**
		 * Menu's painter
		 * @param menu	Menu object
		 * @param canvas Canvas
		 */
		private final void drawMenu(Menu menu, Canvas canvas) {
			// The background is drawn with a null Paint. The trees and drops are drawn outside the
			// model lock, and the panel contents inside it.
			RG.backgroundMenu.draw(canvas, null, 0, 0);
			
			rotateLeft(RG.treeMenuLeft, RG.treeMenuLeft.vd.xOff, RG.treeMenuLeft.vd.yOff + 120, canvas);
			rotateRight(RG.treeMenuRight, RG.SCREEN_WIDTH - RG.treeMenuRight.getWidth(), RG.treeMenuRight.vd.yOff + 185, canvas);
			
			drawDrops(canvas);
			
			// Holding Controller.modelLock keeps the menu page, its items and the caches from
			// changing mid-frame under other code that takes the same lock.
			synchronized (Controller.modelLock) {
				animationMenu.paint(canvas);
	
				drawMenuCache(canvas);
				
				// While the menu-opening animation is visible, only it and the cache show. The
				// panel frame, title and page contents appear once it ends.
				if(!animationMenu.visible) {
					RG.menu[RG.menu.length - 1].draw(canvas, paint, menuX, menuY);

					String[] options = menu.getMenuItemNames();
					// The shift binds looser than the minus, so this is (height - lines * OFFSET)
					// / 2 + offsetMenu. For a 480-pixel screen, 5 lines and OFFSET 40: (480 - 200)
					// / 2 + 50 = 190.
					int my = (RG.SCREEN_HEIGHT
							- options.length * OFFSET >> 1)
							+ offsetMenu;

					// drawTitle only draws on the confirm page. Its title goes OFFSET + 20 pixels
					// above the first item.
					drawTitle(canvas, menu, menuX, my - 20 - OFFSET);

					if (menu.currentMenu == Menu.MENU_SCORES) {
						highScores.paint(canvas);
					} else if (menu.currentMenu == Menu.MENU_INSRUCTION || menu.currentMenu == Menu.MENU_ABOUT) {
						//Text screens
						synchronized (Controller.modelLock) {
							drawInstructions(canvas,menu);
						}
					} else if (menu.currentMenu == Menu.MENU_TRIAL_EXPIRED) {
						drawTrialExpired(canvas);
					} else {
						drawMenuItems(canvas, menu, my, OFFSET);						
					}
				}
			}
		}
		
		private void drawMenuCache(Canvas canvas) {
        	// The drop overlays, title and border are baked into one full-screen bitmap on first
        	// use. The logo is drawn fresh on every frame on top of it.
        	synchronized (Controller.modelLock) {
        		if(menuCache == null) {
        			menuCache = Bitmap.createBitmap(RG.SCREEN_WIDTH, RG.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
        			cacheCanvas.setBitmap(menuCache);
        			RG.menuDrop[0].draw(cacheCanvas, paint, 0, 0);
        			RG.menuDrop[1].draw(cacheCanvas, paint, 0, RG.SCREEN_HEIGHT - RG.menuDrop[1].getHeight());

			       	RG.title.draw(cacheCanvas, paint, (RG.SCREEN_WIDTH >> 1) - (RG.title.getWidth() >> 1), titleGameY);//Draw title
			       	drawBorder(false, cacheCanvas);
        		}
        		canvas.drawBitmap(menuCache, 0, 0, null);
        		RG.logo.draw(canvas, paint, 0, RG.SCREEN_HEIGHT);			       	

        	}
		}
		
		/**
		 * Draw instructions screen, or about screen
		 * @param canvas
		 * @param menu
		 */
		private void drawInstructions(Canvas canvas, Menu menu) {
        	
        	canvas.save();

        	// Text begins a font height minus 7 below the panel's offset top. The about page
        	// starts 37 pixels lower.
        	int yStart = menuY + offsetMenu + RG.largeFont.height - 7;
        	
        	if(menu.currentMenu == Menu.MENU_ABOUT)
        		yStart += 37;
        	
        	// The clip limits drawing to itemsOnScreen lines, and the translate applies the
        	// sub-line scroll from the drag handler.
        	canvas.clipRect(menuX, yStart, RG.SCREEN_WIDTH, 
        						   			  yStart + menu.itemsOnScreen * RG.largeFont.height);
        	canvas.translate(0, -menu.scrollDy);

            int menuSize = menu.getMenuSize();

        	// One extra line is drawn: above the window when scrollDy is negative, below it
        	// otherwise. That fills the partial line exposed by the sub-line shift. Line i has its
        	// baseline at yStart + (i + 1) font heights.
        	int from = 0;
        	int to = menu.itemsOnScreen;
        	
        	if(menu.scrollDy < 0)
        		from--;
        	else
        		to++;            
              
        	for( int i = from ; i < to ;  i++ ){
        		int y = yStart + (i + 1) * RG.largeFont.height;
        		int x = (RG.SCREEN_WIDTH >> 1) - (RG.largeFont.getStringWidth(menu.getString(i)) >> 1);
       
		        RG.largeFont.drawString(canvas, paint, menu.getString(i), x, y);
        	}
        	
            // Clears the pressed flag each frame the text page is drawn.
            Controller.CONTROLLER.pressItem = false;//Reset pressed flag
            
            canvas.restore();	
            
            // The back button is drawn after restore, so neither the text clip nor the scroll
            // translate applies to it.
            this.drawButton(Main.getStringArrayFromR(R.array.STRA_ACTIONS)[Controller.ACTION_TYPE_BACK], canvas);
            
            // The scroll bar appears only when there are more lines than the window shows.
            if(menuSize > menu.itemsOnScreen)
            	drawScrollBar(menu, canvas);
		}
        
		public void drawScrollBar(Menu menu, Canvas canvas){
        	// Each line owns an equal share of the 125-pixel track. With 25 lines that is 5
        	// pixels, so offset 3 puts the thumb at 198 + 2 * 5 = 208, and a 5-line window ends it
        	// at 233.
        	final float scrollItemHeight = heightScroll / (float)menu.getMenuSize();

        	final int curentOffset = menu.currentOffset;
        	
            //Scroll Items
            canvas.save();
            // The track and thumb are drawn in a frame rotated 90 degrees about (238, 193). The
            // thumb's clip is set before the rotation, so its band is in screen coordinates.
            canvas.rotate(90, 238, 193);

            final int y = (int)(yStartScroll + (curentOffset - 1) * scrollItemHeight);
            final float yRight = y + (menu.itemsOnScreen) * scrollItemHeight;
            
            RG.scrollBg.draw(canvas, paint, xStartScroll, yStartScroll);
            canvas.restore();	
            
            canvas.save();
            
            canvas.clipRect(xStartScroll - 125, y, xStartScroll + 10, yRight);
            canvas.rotate(90, 238, 193);
            
            RG.scroll.draw(canvas, paint, xStartScroll, yStartScroll);
            
            canvas.restore();
		}
		
		/**
		 * Only called while building the game cache, so everything here is drawn once per cache.
		 */
		public void drawField(Canvas canvas){
        	RG.backgroundMenu.draw(canvas, null, 0, 0);
        	canvas.save();
    		// The tint is clipped to spare the bottom 20 pixels of the screen.
    		canvas.clipRect(0, 0, RG.SCREEN_WIDTH, RG.SCREEN_HEIGHT - 20);
    		canvas.drawColor(0xAAF7C177);
    		canvas.restore();
    		
    		RG.menuDrop[0].draw(canvas, paint, 0, 0);
			RG.menuDrop[1].draw(canvas, paint, 0, RG.SCREEN_HEIGHT - RG.menuDrop[1].getHeight() - 35);
			
			drawBorder(false, canvas);
        	
	       	RG.title.draw(canvas, paint, (RG.SCREEN_WIDTH >> 1) - (RG.title.getWidth() >> 1), 15);//Draw title

			this.drawButton(Main.getStringArrayFromR(R.array.STRA_ACTIONS)[Controller.ACTION_TYPE_MENU], canvas);
        	// The board sprite is placed 83 pixels from the top.
        	RG.fieldGame.draw(canvas, paint, 0, 83);
		}
		
		/** 
		 * Draw current cell
		 * @param x
		 * @param y
		 * @param type - state of cell
		 * @param canvas Canvas
		 */
		public void drawCell(byte x, byte y, byte type, Canvas canvas){
			try{
				// Model indexes become the cell's pixel anchor. Each chip or target sprite then
				// gets its own small offset from it.
				short [] coordinates = convertCoordinates(x, y);
		        
		         short xc = coordinates[0];
		         short yc = coordinates[1];
		         
		         switch(type) {
		           
		               case Field.CHIP_RED:
		            	   RG.chipRed.draw(canvas, null, (xc - 1), (yc - 2));
		            	   
		            	   break;
		               
		               case Field.CHIP_BLUE:
		            	   // A CHIP_BLUE cell is drawn with the chipGreen sprite.
		            	   RG.chipGreen.draw(canvas, null, xc + 1, yc - 1);//Draw green cell
		            	  
		            	   break;
		            	   
		               case Field.ONE_LEVEL_TURN:
		            	   
		            	   // Target cells use the animated frame chosen by currentGreenCell or
		            	   // currentYellowCell.
		            	   RG.green[currentGreenCell].draw(canvas, null, xc + 1, yc -3);
		                   
		            	   
		            	   break;               
		            	   
		               case Field.TWO_LEVEL_TURN:
		            	   	            	   
		            	   RG.yellow[currentYellowCell].draw(canvas, null, xc + 1, yc - 3);
		            	   
		            	
		            	   break;               

		               default:
		            	   break;
		         }
			}catch(Exception ex){
			}
		}
		
		/**
		 * Draw title of menu
		 * @param canvas - canvas of model
		 * @param menu - menu object
		 * @param x - x coordinate
		 * @param y - y coordinate
		 */
		public final void drawTitle(Canvas canvas, Menu menu, int x, int y) {

			// Only the confirm page has a title. It is centred, with its baseline one font height
			// below y.
			if (menu.currentMenu == Menu.MENU_CONFIRM) {
				RG.largeFont.drawString(canvas, this.paint, menu.getMenuName(0), (RG.SCREEN_WIDTH >> 1)
						- (RG.largeFont.getStringWidth(menu.getMenuName(0)) >> 1), (y + RG.largeFont.height));
			}
		}

		
		/**
		 * Draw menu items
		 * @param canvas Canvas
		 * @param menu Menu object
		 * @param y y coordinate
		 */
		private final void drawMenuItems(Canvas canvas, Menu menu, int y, int offset) {
			synchronized (Controller.modelLock) {
				// currentIndex -1 means no line is selected, and only the item text is drawn.
				int i = menu.currentIndex;
	        	
				String[] items = menu.getMenuItemNames();
				
				/*
				 * draw selected item
				 */
				if(i != -1) {
					int c3Len = 0;
					
					// Three-character items get 3 extra pixels of width for both centring and the
					// highlight.
					if(items[i].length() == 3)
						c3Len = 3;
						
		        	int xStart = (RG.SCREEN_WIDTH >> 1) - ((RG.largeFont.getStringWidth(items[i]) + c3Len) >> 1);
		        	int yStart;
		        	int selectH = RG.menuSelect[0].getHeight();

		        	
		        	if(c3Len > 0)
		        		yStart = y + offset * i - (RG.largeFont.height >> 1) - (selectH >> 1); 
		        	else
		        		yStart = y + offset * i - (RG.largeFont.height >> 1) - (selectH >> 1);
			       	
			       	// The menu pointer sits at a fixed x, its own width plus 40, and its own
			       	// height below the highlight's top.
			       	RG.menuPointer.draw(canvas, paint, RG.menuPointer.getWidth() + 40, RG.menuPointer.getHeight() + yStart);
			       	
			       	// The middle highlight piece is stretched over the text width, and the two end
			       	// caps are drawn just outside it.
			       	menuSelectRect.left = xStart;
			       	menuSelectRect.top = yStart;
			       	menuSelectRect.right = xStart + c3Len + RG.largeFont.getStringWidth(items[i]);
			       	menuSelectRect.bottom = yStart + selectH;
			       	
			       	RG.menuSelect[1].drawInRect(canvas, paint, menuSelectRect);
			       	
			       	RG.menuSelect[0].draw(canvas, paint, xStart - RG.menuSelect[0].getWidth(), yStart);
			       	RG.menuSelect[2].draw(canvas, paint, menuSelectRect.right, yStart);	        			       		
				}
				
		        // The cache is blitted one offset higher than y because its rows put item i's
		        // baseline at (i + 1) * offset. On screen that lands at y + i * offset, where the
		        // highlight for line i is computed.
		        drawMenuItemsCache(canvas, items, offset, y - offset);
			}
		}
		
		private void drawMenuItemsCache(Canvas canvas, String[] items, int offset, int y) {
			synchronized (Controller.modelLock) {
				// The strip is sized and filled from the item names present when it is built. A
				// different list shows the old strip until clearCache nulls it.
				if(menuItemsCache == null) {
					menuItemsCache = Bitmap.createBitmap(RG.SCREEN_WIDTH, items.length * offset, Bitmap.Config.ARGB_4444);
					cacheCanvas.setBitmap(menuItemsCache);
					for(int i = 0; i < items.length; i++) {
						int c3Len = 0;
						
						if(items[i].length() == 3)
							c3Len = 3;
						
			        	int xStart = (RG.SCREEN_WIDTH >> 1) - ((RG.largeFont.getStringWidth(items[i]) + c3Len) >> 1);
			        	
			        	RG.largeFont.drawString(cacheCanvas, paint, items[i], xStart, (i + 1) * offset);
					}
				}
				canvas.drawBitmap(menuItemsCache, 0, y, null);
			}
		}
		
		/**
		 * Screen of game. Contains all of drawing methods,
		 * which are needed for drawing game's model.
		 * @param game game model
		 * @param canvas
		 */
		public void drawGameModel(Game game, Canvas canvas){
			  // Draw order: cached background, every cell, scores, then overlays that depend on
			  // the game state.
			  drawGameScreenCache(canvas);
			  
			  for(byte i=0;i<Field.FIELD_SIZE;i++){
					for(byte j=0;j<Field.FIELD_SIZE;j++){
						//Draw field
						drawCell(i ,j ,game.field.field[i][j].type, canvas);
					}	
				}
				
				drawScore(game.numChipBlue, game.numChipRed, canvas);//Draw score
				
				// Every state but the two wins keeps playing. Those two end the game.
				if(game.gameState != Game.GAME_OVER_WIN_RED && game.gameState != Game.GAME_OVER_WIN_BLUE){
					
					// While the AI is thinking, key input is disabled and the AI task is
					// initialised again on every frame.
					if(game.thinkingAI){
						game.keyPressEnable = false;
						gameTask.init(130, 9);
					}
					
					drawAnimation(canvas);
					
					// Only in GAME_DRAW_GRID are the reachable cells marked and drawn.
					if(game.gameState == Game.GAME_DRAW_GRID)
						drawGrid(canvas);
					
					// In GAME_DRAW_ANIMATION the pointer is hidden, and in this same frame the
					// move animation starts.
					if(game.gameState != Game.GAME_DRAW_ANIMATION && showPointer)
						drawPointer(game.turnPX ,game.turnPY, game.typeOfGame == Game.GAME_HOTSIT, canvas);
				
					// GAME_DRAW_ANIMATION starts the move animation exactly once. Setting it back to
					// GAME_RUN stops the next frame from restarting it.
					if(game.gameState == Game.GAME_DRAW_ANIMATION){						
						initAnimations();
						game.gameState = Game.GAME_RUN;
					}
					
					if(game.gameState == Game.GAME_TRIAL_EXPIRED)
						drawTrialExpired(canvas);
					// The undo button is drawn only while undo is enabled. Its touch area is
					// registered separately in createTouchable.
					if(game.undoEnabled) {
						drawUndoButton(canvas);
					}
				}else{
					// Leaving STATE_GAME stops doDraw from calling this method again, so the end
					// sound plays once.
					controller.setState(Controller.STATE_GAME_OVER);//Show end-screen
					
					// Only the two win states reach here. In an AI game a red win plays the lose
					// sound and a blue win the win sound; in other game types the win sound plays.
					if(game.typeOfGame == Game.GAME_AI)
						if(game.gameState == Game.GAME_OVER_WIN_RED || game.gameState == Game.GAME_OVER_DRAW)
							RG.playSound(RG.SOUND_LOSE);
						else 
							RG.playSound(RG.SOUND_WIN);
					else
						RG.playSound(RG.SOUND_WIN);
				}
		}

		private void drawUndoButton(Canvas canvas) {
	        // The last menu frame is stretched into undoRect, and the label is centred inside it,
	        // one pixel below the font's vertical middle.
	        final int frame = RG.menu.length - 1;
			RG.menu[frame].drawInRect(canvas, paint, undoRect);
			RG.largeFont.drawString(canvas, paint, undo, 
					undoRect.left + (undoRect.width() >> 1) - (RG.largeFont.getStringWidth(undo) >> 1),
					undoRect.top + (undoRect.height() >> 1) + (RG.largeFont.height >> 1) + 1);
		}
		
		private void drawGameScreenCache(Canvas canvas) {
        	synchronized (Controller.modelLock) {
        		// Built on first use from drawField plus the small illustration at (227, 329),
        		// then blitted whole on every board frame.
        		if(gameCache == null) {
        			gameCache = Bitmap.createBitmap(RG.SCREEN_WIDTH, RG.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
        			cacheCanvas.setBitmap(gameCache);
        			drawField(cacheCanvas);
        	        RG.smallIll.draw(cacheCanvas, paint, 227, 329);
        		}
        		canvas.drawBitmap(gameCache, 0, 0, null);
        	}
		}
		
		/**
		 * Get type of cell on field
		 * @param x - x coordinate
		 * @param y - y coordinate
		 * @return type of cell
		 */
		public int getFieldCellType(byte x, byte y) {
			// Pointer coordinates run on a doubled grid. An even value is halved to a model index,
			// and an odd value is passed as it is. For example, (6, 3) is looked up as (3, 3).
			int hx = x >> 1;
			int hy = y >> 1;
			return game.field.getFieldCellType(x % 2 == 0 ? (byte)hx : x, y % 2 == 0 ? (byte)hy : y );
		}	
		
		
		
		/**
		 * Draw pointer
		 * @param x - x coordinate of cursor
		 * @param y - y coordinate if cursor 
		 * @param showRed - flag for display cursor
		 * @param canvas - canvas
		 */
		public void drawPointer(byte x ,byte y ,boolean showRed, Canvas canvas){

			// The pointer follows the finger while a board button other than the back button is
			// held. Otherwise it snaps to the cell named by the halved coordinates.
			final ButtonController bc = Controller.buttonController;
			final MotionEvent me = bc.lastME;
			
			int pointerX;
			int pointerY;
			
			if(bc.isButtonPressed() && me != null && !(bc.getPressedButton() instanceof BackButton)) {
				
				// On the first and last doubled column the finger's x is clamped so the pointer
				// cannot pass that column's centre: a lower bound at x 0 and an upper bound at x
				// 16.
				if(x == 0) {
					pointerX = Math.max((int)me.getX() - xTouchOff, convertCoordinates((byte)(x>>1), (byte)(y>>1))[0]);
				} else if(x == 16) {
					pointerX = Math.min((int)me.getX() - xTouchOff, convertCoordinates((byte)(x>>1), (byte)(y>>1))[0]);
				} else {
					pointerX = (int)me.getX() - xTouchOff;
				}
				
				pointerY = (int)me.getY() - yTouchOff;
				
				
			} else {
				pointerX = convertCoordinates((byte)(x>>1), (byte)(y>>1))[0];
				pointerY = convertCoordinates((byte)(x>>1), (byte)(y>>1))[1];
			}
			
			// An odd doubled coordinate sits between two cells, so the pointer moves half a cell
			// right or down.
			if(x % 2 == 1)
			    pointerX += cellWidth / 2;
			
			if(y % 2 == 1)
			    pointerY += (cellHeight >> 1);

			int fieldCellType = getFieldCellType(x, y);

			// AI games always use blue pointer sprites. The plain sprite marks a target cell, the
			// player's chip or the menu button, and the turn variant marks anything else or an odd
			// row.
			if(game.typeOfGame == Game.GAME_AI) {

				if(fieldCellType == Field.TWO_LEVEL_TURN
						|| fieldCellType == Field.ONE_LEVEL_TURN
						|| fieldCellType == Field.CHIP_BLUE
						|| game.field.getFieldCellType(x, y) == Field.MENU_BUTTON)
				{
					if(y % 2 == 1) {
						RG.pointerBlueTurn.draw(canvas, paint, pointerX, pointerY);
					} else {
						RG.pointerBlue.draw(canvas, paint, pointerX, pointerY);
					}
					
				} else {
					RG.pointerBlueTurn.draw(canvas, paint, pointerX, pointerY);
				}
			} else {
			
				// Other game types colour the pointer by the player to move, checking against that
				// player's chip colour.
				if(game.userTurn == Game.TURN_BLUE) {
					
					if(fieldCellType == Field.TWO_LEVEL_TURN
							|| fieldCellType == Field.ONE_LEVEL_TURN
							|| fieldCellType == Field.CHIP_BLUE
							|| game.field.getFieldCellType(x, y) == Field.MENU_BUTTON) {
						
						// Position (8, 7) uses the turn variant unless it holds the player's own
						// chip.
						if(x == 8 && y == 7 && fieldCellType != Field.CHIP_BLUE) {
							RG.pointerBlueTurn.draw(canvas, paint, pointerX, pointerY);
						} else {
							RG.pointerBlue.draw(canvas, paint, pointerX, pointerY);
						}
						
					} else {
						RG.pointerBlueTurn.draw(canvas, paint, pointerX, pointerY);
					}
					
				} else {
					if(fieldCellType == Field.TWO_LEVEL_TURN
							|| fieldCellType == Field.ONE_LEVEL_TURN
							|| fieldCellType == Field.CHIP_RED
							|| game.field.getFieldCellType(x, y) == Field.MENU_BUTTON) {
						
						if(x == 8 && y == 7 && fieldCellType != Field.CHIP_RED) {
							RG.pointerRedTurn.draw(canvas, paint, pointerX, pointerY);
						} else {
							RG.pointerRed.draw(canvas, paint, pointerX, pointerY);
						}
						
						
					} else {
						RG.pointerRedTurn.draw(canvas, paint, pointerX, pointerY);
					}
				}
			}
		}
		
		/**
		 * Convert coordinates from model's to canvas
		 * @param x x coordinate
		 * @param y y coordinate
		 * @return array of converted coordinates
		 */
		public short[] convertCoordinates(byte x, byte y){
			short coordinates[] = new short[2];
			float cX;
			
			// Each column is shifted by half a cell height per column away from column 4, which
			// staggers the columns into a hex layout. The shift floors, so column 1 gives (-99) >>
			// 1 = -50.
			final short cY = (short)(((x-4)*cellHeight) >> 1);
			
			cX = (x * cellWidth);
		
			// Worked example, column 2 row 3: x = 2 * 33.8 + 33.8 - 10 = 91.4, truncated to 91. y
			// = 99 - 33 + 33 + 75 - 1 = 173.
			coordinates[0] = (short)(cX + cellWidth + offsetFieldX);
			coordinates[1] = (short)(y * cellHeight + cY + cellHeight + offsetFieldY - fieldGridVerticalOffsets[x] );
			if(x > 12) {
				coordinates[0] -= 13;
			}
			
			return coordinates;
		}

				
		/**
		 * Mark and draw the cells reachable from the current turn
		 * @param canvas
		 */
		public void drawGrid(Canvas canvas){
			//First level
			for(byte i=0;i<6;i++){
				// Drawing the grid also writes into the model. Empty cells one step away become
				// ONE_LEVEL_TURN and those two steps away TWO_LEVEL_TURN, and the marks stay in the
				// field after this frame.
				if(game.field.getFieldCellType((byte)(game.turnX + game.oneLevelTurn[i][0]), (byte)(game.turnY + game.oneLevelTurn[i][1])) == Field.FREE){
					game.field.field[game.turnX + game.oneLevelTurn[i][0]][game.turnY + game.oneLevelTurn[i][1]].type = Field.ONE_LEVEL_TURN;
					drawCell((byte)(game.turnX + game.oneLevelTurn[i][0]), (byte)(game.turnY + game.oneLevelTurn[i][1]), Field.ONE_LEVEL_TURN, canvas);
				}
			}
			//Second level
			for(byte i=0;i<12;i++){
				// The twelve second-ring offsets come from the game's twoLevelTurn table. The six
				// first-ring offsets above come from oneLevelTurn.
				int x =  game.turnX + game.twoLevelTurn[i][0];
				int y =  game.turnY + game.twoLevelTurn[i][1];
				if(game.field.getFieldCellType((byte)x, (byte)y) == Field.FREE ){
					game.field.field[x][y].type = Field.TWO_LEVEL_TURN;
					drawCell((byte)(game.turnX + game.twoLevelTurn[i][0]), (byte)(game.turnY + game.twoLevelTurn[i][1]), Field.TWO_LEVEL_TURN, canvas);
				}
			}
		}
			
		/**
		 * Initialize chip's animation
		 */
		public void initAnimations(){
			// A TWO_LEVEL_TURN target (second ring) empties the source cell, so the chip moves. A
			// first-ring target leaves the source in place, so the chip is copied.
			if(game.field.getFieldCellType(game.turnX, game.turnY) == Field.TWO_LEVEL_TURN) {
				
				if(game.userTurn == Game.TURN_RED)
					RG.playSound(RG.SOUND_JUMP_RED);
				else
					RG.playSound(RG.SOUND_JUMP_BLUE);
				
				// A jump frees the source cell as soon as the animation starts, so the board stops
				// showing the chip at its origin.
				game.chipStack.getChipAnimation().init(game.userTurn, ChipAnimation.JUMP,game.sellectChipX, game.sellectChipY, game.turnX, game.turnY);//Start animation
				game.field.field[game.sellectChipX][game.sellectChipY].type = Field.FREE;//reset cell
					
			}else{
					
				if(game.userTurn == Game.TURN_BLUE)
					RG.playSound(RG.SOUND_CLONE_BLUE);
				else
					RG.playSound(RG.SOUND_CLONE_RED);
				
				// A clone leaves the source cell as it is, so the original chip stays put.
				game.chipStack.getChipAnimation().init(game.userTurn,ChipAnimation.CLONNE, game.sellectChipX, game.sellectChipY, game.turnX, game.turnY);//Start animation						
					
			}
		}
		
		
		/**
		 * Draw current state of score
		 * @param blue number of blue chips
		 * @param red number of red chips
		 * @param canvas canvas
		 */
		public void drawScore(byte blue, byte red, Canvas canvas){
			// Both score strips share the size of the empty strip image. The blue strip sits at
			// the left edge and the red one at the right edge.
			final int width = RG.scoreEmpty.getWidth();
			final int height = RG.scoreEmpty.getHeight();

			final double persent = (double)(width) / RG.maxChips;
			
			final int xStartRed = RG.SCREEN_WIDTH - width;
			final int yStart = RG.SCREEN_HEIGHT - height - 3; 
			
			RG.scoreEmpty.draw(canvas, paint, 0, yStart);//Draw empty scrolls
			RG.scoreEmpty.draw(canvas, paint, xStartRed, yStart);

			canvas.save();
			
			// Counts are scaled against RG.maxChips, 61. The blue bar is revealed from its right edge leftward,
			// while the red bar grows from its left edge. Example: with a 122-pixel strip, persent
			// = 2, and a blue count of 10 gives x = ceil(51 * 2) - 1 = 101, which shows the
			// rightmost 21 pixels.
			int x = (int) Math.ceil((RG.maxChips - blue) * persent) - 1;
			canvas.clipRect(x, yStart, width, RG.SCREEN_HEIGHT - 3);//Draw blue's scroll
			
			RG.scoreBlue.draw(canvas, paint, 0, yStart);
			
			
			canvas.restore();
			
			canvas.save();
			
			// The red clip's width is ceil(red * persent). With persent 2 and 10 red chips it
			// shows the leftmost 20 pixels.
			canvas.clipRect(xStartRed, yStart, xStartRed + (int) Math.ceil(red * persent), RG.SCREEN_HEIGHT - 3);//Draw red's scroll
						
			RG.scoreRed.draw(canvas, paint, xStartRed, yStart);
			
			canvas.restore();
			
			int w = width >> 1;
			int h = height >> 1;
			
			int bfh = RG.blueFont.height >> 1;
			int rfh = RG.redFont.height >> 1;
			
			// Each count is centred on its strip, with 5 pixels counted into the text width. The
			// blue label is moved 5 more pixels left.
			RG.redFont.drawString(canvas, paint, red + "", xStartRed + (w - (( RG.redFont.getStringWidth(red + "") + 5) >> 1)),
					yStart + h - rfh);//Drawing label of red's score					
			
			RG.blueFont.drawString(canvas, paint, blue + "", (w - ((RG.blueFont.getStringWidth(blue +"" ) + 5) >> 1)) - 5,
					yStart + h - bfh);//Drawing label of blue's score	
			
		}
		
		
		/**
		 * Method for creating animations of jumping and splash
		 */
		private void createJumpingAnimations(){
			// Built on the first game-over frame. The jump loops with free fall on, and the splash
			// plays once.
			animationJumpWin = new Animation(120, true, 0);
			animationSplash = new Animation(100, false, 0);
			
			animationJumpWin.visible = true;
			animationJumpWin.setFreeFall(true);
		}
		

		/**
		 * Trial expired screen
		 * @param canvas canvas of model
		 */
		private void drawTrialExpired(Canvas canvas) {

			// The message is wrapped to half the screen width minus 20, and its lines stack one
			// font height apart from startY.
			int startX = RG.SCREEN_WIDTH >> 1;
			int startY = menuY + (RG.largeFont.height * 2) +5 + offsetMenu - 8;

			if(animationMenu!= null && animationMenu.visible)
				animationMenu.paint(canvas);
			
			else 
				RG.menu[RG.menu.length - 1].draw(canvas, paint, menuX, menuY);
			
			String str = Main.getStringFromR(R.string.trial_msg);
			String[] strings = RG.largeFont.splitString(str, startX - 20, false);
			
			for(int i = 0; i < strings.length; i++) {
				int y = startY + RG.largeFont.height * (i);
				int x = startX - (RG.largeFont.getStringWidth(strings[i]) / 2);
				RG.largeFont.drawString(canvas, paint, strings[i], x, y);
			}
			
			String buyString = "Buy";						
			
			int w = RG.largeFont.getStringWidth(buyString);
			
			// Buy is set two font heights below the last message line, leaving one blank line
			// between them.
			int y = startY + RG.largeFont.height * (strings.length + 1);
			int x = getWidth() / 2  - (w / 2);
			
			// The highlight is placed one font height above the text baseline, so it covers the
			// word.
			if(game.buySelected) {
				drawSelection(canvas, x, y - RG.largeFont.height, w);
			}

			RG.largeFont.drawString(canvas, paint, buyString, x, y);

			this.drawButton(Main.getStringArrayFromR(R.array.STRA_ACTIONS)[Controller.ACTION_TYPE_BACK], canvas);
		}

		private void drawSelection(Canvas canvas, int x, int y, int w) {
			// The middle piece is scaled to the word width on every call, and the caps go on
			// either side, a third of the cap height above y.
			int off = RG.menuSelect[0].getHeight() / 3;
			
			ImageSprite select = RG.menuSelect[1].createScaledCopy(w, RG.menuSelect[1].getHeight());
			ImageSprite selectLeft = RG.menuSelect[0];
			ImageSprite selectRight = RG.menuSelect[2];
			
			select.draw(canvas, paint, x, y - off);
			selectLeft.draw(canvas, paint, x - selectLeft.getWidth(), y - off);
			selectRight.draw(canvas, paint, select.getWidth() + x, y - off);
			
		}
	
		/**
		 * Draw game over screen
		 * @param result state of game
		 * @param canvas canvas
		 */
		public void drawGameOver(byte result, Canvas canvas){
			short width = RG.SCREEN_WIDTH;
			short height = RG.SCREEN_HEIGHT;
			
			// The jump and splash animations are created on the first game-over frame and kept
			// after that.
			if(animationJumpWin == null){
				//Create animation for jumping
				createJumpingAnimations();
			}			
			
			RG.backgroundMenu.draw(canvas, null, 0, 0);
			
			rotateLeft(RG.treeMenuLeft, RG.treeMenuLeft.vd.xOff, RG.treeMenuLeft.vd.yOff + 120, canvas);
			rotateRight(RG.treeMenuRight, RG.SCREEN_WIDTH - RG.treeMenuRight.getWidth(), RG.treeMenuRight.vd.yOff + 185, canvas);
			
			drawDrops(canvas);
			
			RG.title.draw(canvas, this.paint, (RG.SCREEN_WIDTH >> 1) - (RG.title.getWidth() >> 1), titleGameY);//Draw title
	       	RG.logo.draw(canvas, this.paint, 0, RG.SCREEN_HEIGHT);//Draw logo
			drawBorder(false, canvas);
				
			// A local Paint with centre alignment is used from here on, shadowing the shared
			// field.
			Paint paint = new Paint();
			paint.setTextAlign(Paint.Align.CENTER);
			
			ImageSprite imageWinner = null;
			FixedFont font = null;
			
			// The shown score is the margin between the two chip counts. For example, 40 to 21
			// shows 19.
			int score = Math.abs(game.numChipBlue - game.numChipRed);
			int y = height >> 1;
			int x = width >> 1;

			//Choose sprites of the winner
			if(result == Game.GAME_OVER_WIN_RED) {
				imageWinner = RG.winnerRed;
				font = RG.redFont;
			
				//Set red sprites to animation
				
				animationJumpWin.setSprites(RG.redWinJump);//set new sprites for animation
				animationSplash.setSprites(RG.redSplash);				
			}else if(result == Game.GAME_OVER_WIN_BLUE){
				imageWinner = RG.winnerBlue;
				font = RG.blueFont;
				
				//Set blue sprites to animation
				animationJumpWin.setSprites(RG.blueWinJump);//set new sprites for animation
				animationSplash.setSprites(RG.blueSplash);		
			}

			if(animationMenu != null)
				animationMenu.paint(canvas);//Draw menu animation
			
			// The panel frame shows once the menu animation has ended.
			if(!animationMenu.visible) {
				RG.menu[RG.menu.length - 1].draw(canvas, paint, menuX, menuY);
			}
			
			imageWinner.draw(canvas, paint, x - (imageWinner.getWidth() >> 1),
											y + imageWinner.getHeight() + 5);
			
			font.drawString(canvas, paint, "" + score, (RG.SCREEN_WIDTH >> 1) - (font.getStringWidth(""+score) + 5) / 2,
						imageWinner.getHeight()*2 + y + 10);						
			
			y += 10;
			x = RG.SCREEN_WIDTH >> 1; 
			
			//Coordinates for animation of jumping
			if(animationJumpWin.getLastFrameDrawn() == 0)
					animationJumpWin.setCoordinates(x, y, x, y - 100);
					
			else if(animationJumpWin.getLastFrameDrawn() == 5)
					animationJumpWin.setCoordinates(x, y - 100, x, y );

			
			// When the last frame has been reached, the figure is drawn still on its first frame,
			// and the splash is rewound and placed under it, 15 pixels plus half the sprite height
			// below y.
			if(animationJumpWin.getLastFrameDrawn() != (animationJumpWin.sprites.length - 1)){
				animationJumpWin.paint(canvas);//Draw jumping man
			}else{
				animationJumpWin.sprites[0].draw(canvas, paint, x, y);
				animationJumpWin.getFrame(canvas);
				//Coordinates and last frame of splash
				
				animationSplash.visible = true;
				animationSplash.lastFrameDrawn = 0;
				
				animationSplash.location.x = x;
				animationSplash.location.y = y + (dist - 5) + (animationJumpWin.sprites[0].getHeight() >> 1);
				
			}
			
			if(animationSplash != null){
				animationSplash.paint(canvas);//Draw splash animation
			}
		}
	
		/**
		 * Create buttons for working with trial version
		 */
		public void createTrialButtons() {
			// Repeats the layout of drawTrialExpired so the hit box lines up with the drawn word.
			// Its top is one font height above the Buy baseline.
			final int startX = RG.SCREEN_WIDTH / 2;

			String str = Main.getStringFromR(R.string.trial_msg);
			String[] strings = RG.largeFont.splitString(str, startX - 20, false);
			int startY = menuY + (RG.largeFont.height * 2) + 5 + offsetMenu - 8;					
			
			String buyString = "buy";			
			int w = RG.largeFont.getStringWidth(buyString);
			int y = startY + RG.largeFont.height * strings.length;
			int x = getWidth() / 2  - (w / 2); 
			
			final Rect buyRect = new Rect(x, y, x + w, y + RG.menuSelect[1].getHeight());
			
			// Any event on this button opens the buy link.
			Button buyButton = new Button(buyRect, 10020);
			
			buyButton.setEventListener(new ButtonEventListener() {

				@Override
				public void processButtonEvent(Button button, int eventType, MotionEvent event) {
					Main.MAIN.goToUrl(Main.resources.getString(R.string.buy_url));
				}			
			});	
			
			Controller.buttonController.addButton(buyButton);		
			
		}
		
		
		public void createTouchable(){
			// Clears every registered button, then registers the menu's touch actions before the
			// board cells, so earlier screens' buttons do not linger.
			Controller.buttonController.removeAllButtons();
			Controller.CONTROLLER.mainMenu.createTouchableActions();
			
			// Loop counters are doubled coordinates. An odd counter is bumped inside the body, so
			// the buttons get only even posX and posY from 0 to 16. An odd j is placed one cell
			// height below row (j - 1) / 2.
			for(byte i = 0; i < 16; i++)
				for(byte j = 0; j < 16; j++){
					
					short []  converted = convertCoordinates((byte)(i>>1), (byte)(j>>1));
					//Rect of cell
					int left = (int) (converted[0] - ((cellWidth + 4) / 2) + xTouchOff);
					// The rect starts about half a cell plus 2 pixels left of and above the cell
					// anchor. The height term is integer math, so (33 + 4) / 2 = 18.
					int top = converted[1] - ((cellHeight + 4) / 2) + yTouchOff;	
					
					//Get rect
					if(i % 2 == 1){
						left += cellWidth;
						i++;
					}
					
					if(j % 2 == 1){
						top +=  cellHeight;
						j++;
					}
					
					// Row 0 is moved down by half a cell plus one pixel.
					if(j==0){
						top += cellHeight / 2 + 1;
					}
					
					// Sums below 8 or above 24 are the cut corners of the hex board and get no
					// button. For example, (0, 4) is skipped and (0, 8) is kept.
					if(!((i+j)<8 || (i+j)>24)){
						
						left += 3; //Camera compensates
						
						final Rect rect = new Rect(left, top,
												   (int)(left + cellWidth), top + cellHeight);
						// posX and posY are fixed per button for the listener, and posX * 100 +
						// posY serves as the button id.
						final int posX = i, posY = j;
						
						Button button;
						
						button = new Button(rect, i*100 + j, Button.TYPE_UNDRAGABLE, 0);
						
						
							button.setEventListener(new ButtonEventListener() {
							@Override
							public void processButtonEvent(Button button, int eventType, MotionEvent event) {
									
									showPointer = false;
									
									// Touches are ignored on BG cells and while any clip is
									// animating.
									if(Controller.gameModel.field.getFieldCellType((byte)(posX>>1), (byte)(posY>>1)) == Field.BG) {
										return;
									}
									
									if(clipManager.isAnimating()) {
										return;
									}
									
									Game game = Controller.gameModel;
									
									// A press only moves the pointer, and a release submits the
									// turn through the key path.
									if(eventType == ButtonEventListener.EVENT_TYPE_PRESS) {
										// The pointer takes the doubled coordinates directly, so
										// drawPointer and getFieldCellType halve them.
										game.turnPX = (byte)posX;
										game.turnPY = (byte)posY;
									} else if(eventType == ButtonEventListener.EVENT_TYPE_RELEASE) {
										game.keyPressed(Controller.CONTROL_ACTION);
									}
								
							}
						});
							
						Controller.buttonController.addButton(button);
					}
				}
			
			// The undo button's touch area is undoRect, the same square drawUndoButton fills.
			Button undoButton = new Button(undoRect, 1209);
			
			undoButton.setEventListener(new ButtonEventListener() {

				@Override
				public void processButtonEvent(Button button, int eventType, MotionEvent event) {
					// Undo acts only on release, and only when undo is enabled, input is enabled
					// and nothing is animating.
					if(eventType == ButtonEventListener.EVENT_TYPE_RELEASE) {
						if(!game.undoEnabled) {
							return;
						}
						if(!game.keyPressEnable) {
							return;
						}
						if(clipManager.isAnimating())
							return;
						game.restoreField();
					}
				}
			});
			
			Controller.buttonController.addButton(undoButton);
		}
		
		public void createTouchableText(){
			Controller.buttonController.removeAllButtons();
			Controller.CONTROLLER.mainMenu.createTouchableActions();
				
				// A single scrollable hit area over the text window takes every drag on the
				// instruction and about pages.
				int left = menuX * 3 - 15;
				int top = menuY + offsetMenu + 10 ;
				
				Button buttonText = new Button(new Rect(left, top,
							left + RG.menu[RG.menu.length - 1].getWidth()/2 + 10,
							top + RG.menu[0].getHeight()), 12);		
				
				buttonText.setScrollable(true);
				buttonText. setEventListener(new ButtonEventListener() {
					@Override
					public void processButtonEvent(Button button, int eventType, MotionEvent event) {
						if(event != null) {
				        	synchronized (Controller.modelLock) {
				        		if(eventType == ButtonEventListener.EVENT_TYPE_DRAG) {
					                if(scrollPressY == 0.0f) {
					                	scrollPressY = event.getY();
					                }
								
					            	float y = event.getY();
					              // Delta is the finger's upward travel since the last event, plus
					              // the carried sub-line scroll. With a 20-pixel font and scrollDy
					              // 0, a move from 300 to 255 gives delta 45, which is 2 whole
					              // lines with 5 pixels left over.
					              float delta = scrollPressY - y + Menu.MENU.scrollDy;
					              
					              scrollPressY = y;
					               
			                    int dOff = (int)(delta / RG.largeFont.height);
			                    // Java's remainder keeps the sign of delta, so a downward drag
			                    // gives a negative dy, and drawInstructions then draws the extra
			                    // line above the window.
			                    int dy = (int)(delta % RG.largeFont.height);
			                    
			                    
			                    // The line offset moves only if it stays within 0 to length minus
			                    // itemsOnScreen. The remainder is dropped at either end, so the
			                    // text cannot be pulled past its first or last line.
			                    if(Menu.MENU.currentOffset + dOff >= 0 && 
			                    		Menu.MENU.currentOffset + dOff < Menu.MENU.currentText.length - Menu.MENU.itemsOnScreen + 1) { 
	
			                    	Menu.MENU.currentOffset += dOff;
			                    }
	
			                    
			                    if(	(dy < 0 && Menu.MENU.currentOffset == 0) 
			                    		|| (dy > 0 && Menu.MENU.currentOffset == Menu.MENU.currentText.length - Menu.MENU.itemsOnScreen))
			                    	Menu.MENU.scrollDy = 0;
			                    else
				                	Menu.MENU.scrollDy = dy;
					                
					                
							} else {
				                // Any event other than a move resets the drag anchor. On the about
				                // menu, every such event also opens the link.
				                scrollPressY = event.getY();
				                
								if(Menu.MENU.currentMenu == Menu.MENU_ABOUT)
									Main.MAIN.goToUrl(Main.resources.getString(R.string.url));
							}
				        	}
			            }
					}			
				});
							
				Controller.buttonController.addButton(buttonText);
				
		}
		public int getDegree(int i){
			// Rotation for a second-ring jump: 120 plus 30 degrees per table index, wrapped once
			// past 360. Index 9 gives 390, which becomes 30.
			int degree = 120 + i*30;
			
			if(degree >= 360){
				degree -= 360;
			}
			
			return degree;
		}
		
		public void drawAnimation(Canvas canvas){
			// The clip manager paints first, then the four move animations in a fixed order.
			clipManager.paint(canvas);
			
			animationJump.paint(canvas);
			animationAttack.paint(canvas);
			animationClone.paint(canvas);
			animationInvert.paint(canvas);
			
		}
		
		public void drawDrops(Canvas canvas){
			long currTime = System.currentTimeMillis();
			
			// Drops fall until half the bottom border's height above the screen bottom.
			int endY = RG.SCREEN_HEIGHT - (RG.border[3].getHeight() >> 1);
			
			for(int i = 0; i < bigDrops.length; i++){
				long pastTime = currTime - bigDrops[i].getPastTime();				
				
				if(pastTime > bigDrops[i].getStartDelay()){
					
					// Whole seconds since the drop's start delay. The per-frame step is (int)(9.8
					// * t * t) / 2 - 5, which gives -5 at 0 s, -1 at 1 s, 14 at 2 s and 39 at 3 s,
					// added to y on each frame.
					long dt = (pastTime - bigDrops[i].getStartDelay()) / 1000; 
					
					double acceleration = (9.8 * dt * dt);
					int dy = (int) (acceleration) >> 1;
					
					dy -= 5; 
					
					bigDrops[i].setY(bigDrops[i].getY() + dy);
					
					if(bigDrops[i].getY() < endY){
						RG.dropBig.draw(canvas, paint, bigDrops[i].getX(), bigDrops[i].getY());
					} else {
						// Reaching the end puts the drop back at the top and restarts its clock,
						// so its start delay runs again before it falls.
						bigDrops[i].setY(0);
						bigDrops[i].setPastTime(currTime);
					}
				}
			}
			
			for(int i = 0; i < smallDrops.length; i++){
				long pastTime = currTime - smallDrops[i].getPastTime();				
				
				if(pastTime > smallDrops[i].getStartDelay()){
					
					long dt = (pastTime - smallDrops[i].getStartDelay()) / 1000; 
					

					double acceleration = (9.8 * dt * dt);
					int dy = (int) (acceleration) >> 1;
					dy -= 5;
					
					smallDrops[i].setY(smallDrops[i].getY() + dy);
					
					if(smallDrops[i].getY() < endY){
						RG.dropSmall.draw(canvas, paint, smallDrops[i].getX(), smallDrops[i].getY());
					} else {
						smallDrops[i].setY(0);
						smallDrops[i].setPastTime(currTime);
					}
				}
			}
		}
		
		public void createDrops(){
			Random randomNumberDrops  = new Random();
			
			Random randomX = new Random();
			Random randomDelay = new Random();
		
			// One to five big drops and one to ten small ones are created, their counts fixed for
			// the life of the view.
			bigDrops = new Drop[randomNumberDrops.nextInt(5) + 1];

			smallDrops = new Drop[randomNumberDrops.nextInt(10) + 1];
			
			try {
				RG.dropBig = Main.getImageSprite(R.xml.drop_big);
				RG.dropSmall = Main.getImageSprite(R.xml.drop_small);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			int widthBig = RG.dropBig.getWidth();
			int heigthBig = RG.dropBig.getHeight();
			int widthSmall = RG.dropSmall.getWidth();
			int heigthSmall = RG.dropSmall.getHeight();
			
			for(int i = 0; i < bigDrops.length; i++){
				Drop drop = new Drop(widthBig, heigthBig);
				// nextInt gives 0 to width - sprite - 1. A value under one sprite width is pushed
				// right by one width, which keeps drops off the left edge.
				int x = randomX.nextInt(RG.SCREEN_WIDTH - widthBig);
				if(x < widthBig) {
					x += widthBig;
				}
				
				drop.setX(x);
				
				drop.setY(0);
				// Each drop waits up to 2999 ms before it first falls.
				drop.setStartDelay(randomDelay.nextInt(3000));
				drop.setPastTime(System.currentTimeMillis());
				
				bigDrops[i] = drop; 
			}
			
			for(int i = 0; i < smallDrops.length; i++){
				Drop drop = new Drop(widthSmall, heigthSmall);
				
				int x = randomX.nextInt(RG.SCREEN_WIDTH - widthSmall);
				if(x < widthSmall) {
					x += widthSmall;
				}
				drop.setX(x);
				
				drop.setY(0);
				drop.setStartDelay(randomDelay.nextInt(3000));
				drop.setPastTime(System.currentTimeMillis());

				smallDrops[i] = drop; 
			}
		}
		
		public void showJump(byte x1, byte y1, byte x2, byte y2, byte color, IAnimationListener listener){
			int i = 0;
			
			// Finds which second-ring offset the move uses, and getDegree turns that index into
			// the sprite rotation.
			while((i < Game.twoLevelTurn.length) &&
				  (x2 - x1 != Game.twoLevelTurn[i][0] || y2 - y1 != Game.twoLevelTurn[i][1] )){
				
				i++;
				
			}
			
			animationJump = new Animation(SPEED, false, RG.DELAY_PLAY);
			
			animationJump.visible = true;
			
			if(color == Field.CHIP_RED){
				animationJump.setSprites(RG.redJump);
				
				
			}else if(color == Field.CHIP_BLUE){
				animationJump.setSprites(RG.blueJump);
	
			}
			
			animationJump.setCoordinates(convertCoordinates(x1, y1)[0], convertCoordinates(x1, y1)[1],convertCoordinates(x2, y2)[0],convertCoordinates(x2, y2)[1]);			
			
			animationJump.setDegree(getDegree(i));
			animationJump.setListener(listener);
			animationJump.depth = 2;
			
			// A new clip manager replaces any running clip, and key input is disabled until the
			// animation's listener takes over.
			clipManager = new MovieClipManager();
			VIEW.game.keyPressEnable = false;
			clipManager.addClip(animationJump);
			
		}

		public void showInvert(byte x, byte y, byte toColor, IAnimationListener listener) {

			// The invert effect uses attack sprites in the target colour, with start and end on
			// the same cell.
			animationInvert = new Animation(SPEED, false, RG.DELAY_PLAY);
			if(toColor == Field.CHIP_BLUE){
				animationInvert.setSprites(RG.blueAttack);
			}
			else if(toColor == Field.CHIP_RED)
				animationInvert.setSprites(RG.redAttack);
				
			
			animationInvert.setCoordinates(convertCoordinates(x, y)[0], convertCoordinates(x, y)[1],
					  convertCoordinates(x, y)[0], convertCoordinates(x, y)[1]);		
			
			animationInvert.setDegree(0);
			animationInvert.setListener(listener);
			
			animationInvert.depth = 2;
		}
			
		

		public void showClone(byte x, byte y, byte x1, byte y1, byte attackColor, IAnimationListener listener) {			
			int i = 0;
			
			// Finds the first-ring index of the clone direction. The rotation is 120 plus 60
			// degrees per index, so index 3 gives 300.
			while((i < Game.oneLevelTurn.length) &&
				  (x1 - x != Game.oneLevelTurn[i][0] || y1 - y != Game.oneLevelTurn[i][1] )){	
				i++;
			}
			
			int degree = 60 * i + 120;
			
			animationClone = new Animation(SPEED, false, RG.DELAY_PLAY);
			
			if(attackColor == Field.CHIP_RED){
				animationClone.setSprites(RG.redJump);
			}else if(attackColor == Field.CHIP_BLUE){
				animationClone.setSprites(RG.blueJump);
			}
					
			// The end cell is rebuilt from the table entry that matched, which is (x1, y1) when a
			// match was found.
			byte x2 = (byte)(Game.oneLevelTurn[i][0] + x);
			byte y2 = (byte)(Game.oneLevelTurn[i][1] + y);
			
			animationClone.setCoordinates(convertCoordinates(x, y)[0], convertCoordinates(x, y)[1], convertCoordinates(x2, y2)[0], convertCoordinates(x2, y2)[1]);
			animationClone.visible = true;
			animationClone.setDegree(degree);
			animationClone.setListener(listener);
			
			animationClone.depth = 2;
			
			clipManager = new MovieClipManager();
			VIEW.game.keyPressEnable = false;
			clipManager.addClip(animationClone);
		}

		/**
		 * Show attack animation
		 * @param x x coordinate
		 * @param y y coordinate
		 * @param attackColor colour of attack
		 */
		public void showAttack(byte x, byte y, byte x1, byte y1, byte attackColor, IAnimationListener listener) {
			int i = 0;
			
			// The attack rotation is 180 plus 60 degrees per first-ring index, so index 2 gives
			// 300. The animation stays on one cell.
			while((i < Game.oneLevelTurn.length) &&
				  (x1 - x != Game.oneLevelTurn[i][0] || y1 - y != Game.oneLevelTurn[i][1] )){
				i++;
			}
				  
			int degree =  180 + 60 * i;
			
			
			animationAttack = new Animation(SPEED, false, RG.DELAY_PLAY);
		
			if(attackColor == Field.CHIP_RED){
				animationAttack.setSprites(RG.redAttack);
			}else if(attackColor == Field.CHIP_BLUE){
				animationAttack.setSprites(RG.blueAttack);
			}
				
			animationAttack.setCoordinates(VIEW.convertCoordinates(x, y)[0], VIEW.convertCoordinates(x, y)[1],
										   VIEW.convertCoordinates(x, y)[0], VIEW.convertCoordinates(x, y)[1]);
				
			animationAttack.visible = true;
			animationAttack.setDegree(degree);
			animationAttack.setListener(listener);
			
			VIEW.game.keyPressEnable = false;
			// The attack is added to the current clip manager instead of a new one, so it can play
			// alongside a running clip.
			clipManager.addClip(animationAttack);
		}

		public void showThinkingAI(Canvas canvas) {
			
			canvas.drawText("I'm thinking...", RG.SCREEN_WIDTH >> 1, (RG.SCREEN_HEIGHT >> 1) - 8, paint);
		}

		public void createMenuAnimation() {
			synchronized (Controller.modelLock) {
				// A stationary animation over the menu frames at the panel position. While it is
				// visible, drawMenu hides the panel contents.
				animationMenu = new Animation(SPEED, false, 0);
				
				animationMenu.visible = true;
				animationMenu.moving = false;

				if(RG.menu != null) {
					animationMenu.setSprites(RG.menu);
					animationMenu.setCoordinates(menuX, menuY, menuX, menuY);
				}
			}
		}
		
		public void clearCache() {
			// Nulling the caches under the same lock the builders use makes each one rebuild on
			// its next draw.
			synchronized (Controller.modelLock) {
				menuItemsCache = null;
				menuCache = null;
				gameCache = null;
			}
		}
		
		public static Rect getBackButtonRect() {
			// The button is centred on the resolution dimension's width and its top sits 70 pixels
			// above the screen bottom.
			int left = (VIEW.getResources().getDimensionPixelSize(R.dimen.x_screen_resolution) >> 1)
					- (VIEW.getResources().getDimensionPixelSize(R.dimen.width_button) >> 1);
			int top = RG.SCREEN_HEIGHT - 70;
			
			Rect rect = new Rect(left, top,
					left + VIEW.getResources().getDimensionPixelSize(R.dimen.width_button),
					top + VIEW.getResources().getDimensionPixelSize(R.dimen.height_button));
			return rect;
		}
	
		/**
		 * Background loader driven by currentTask: idle waits, PRE_LOADING runs preloadArt and
		 * then moves to TASK_LOADART, which runs loadArt and finish. finish clears life, so the
		 * thread ends after one full load, and a later startLoadArt wakes no thread.
		 */
		public class ArtLoader implements Runnable {

			public static final int TASK_IDLE = 0;
			public static final int TASK_LOADART = 1;
			public static final int PRE_LOADING = 2;
			private int currentTask = TASK_IDLE;
			private boolean life = true;
			
			/**
			 * Percent from 0 to 100, read by drawLoading to size the revealed part of the bar.
			 */
			public int loadProgress = 0;
			
			private final Thread thread = new Thread(this);
			
			public ArtLoader() {
				thread.start();
			}
			
			/**
			 * Synchronized with run's wait, so the notify wakes the idle loop. Progress is reset
			 * so the bar starts empty.
			 */
			public synchronized void startLoadArt() {
				currentTask = PRE_LOADING;
				loadProgress = 0;
				notify();
			}
			
			
			public synchronized void destroy() {
				life = false;
				notify();
			}
			
			/**
			 * Adds to the percent and wakes any thread waiting on Controller.stateLock.
			 */
			public void updateProgress(int progress) {
				loadProgress += progress;
				synchronized (Controller.stateLock) {
					Controller.stateLock.notifyAll();
				}
			}

			/**
			 * Progress is forced to 100 whatever was added before, and life is cleared so run
			 * exits once this task ends.
			 */
			public void finish() {
				currentTask = TASK_IDLE;
				loadProgress = 100;
				destroy();
				synchronized (Controller.stateLock) {
					Controller.stateLock.notifyAll();
					// alreadyLoaded limits the move to the intro to the first completed load.
					if(!RG.alreadyLoaded)
						Controller.CONTROLLER.setState(Controller.STATE_INTRO);//Show intro
					RG.alreadyLoaded = true;
				}
			}
			
			@Override
			public void run() {
				// The loop holds this object's lock for a whole task, so startLoadArt and destroy
				// block until a running load finishes. wait releases the lock while idle.
				while(life) {
					synchronized (this) {
						switch(currentTask) {
						case TASK_IDLE:
							try {
								wait();
							} catch (InterruptedException e) {
							}
							break;
						case PRE_LOADING:
							preloadArt();
							currentTask = TASK_LOADART;
							break;
						case TASK_LOADART:
							loadArt();
							finish();
							break;
						default:
							break;
						}
					}
				}				
			}
		}

}

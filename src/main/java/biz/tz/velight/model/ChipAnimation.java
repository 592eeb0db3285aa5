/*
 * Runs one move animation on the board. init stores the colour, kind and two cells and at once
 * asks GameView to show it, passing itself as listener. When the last frame is reached,
 * handleLastFrameRich writes the final cell types and hands control back to Game through
 * updateTurnL or rendInvert. An ATTACK ends by switching the same object to INVERT, so one
 * instance covers both stages.
 */
package biz.tz.velight.model;

import android.graphics.Canvas;

import biz.tz.velight.view.GameView;
import biz.tz.velight.view.util.IAnimationListener;

public class ChipAnimation implements IAnimationListener
{

	public static final byte JUMP = 0;
	public static final byte CLONNE = 1;
	public static final byte INVERT = 2; 
	public static final byte ATTACK = 3; 
	
	
	private final Game game;
	private final GameView gameView;
	
	private byte color;
	private byte state;
	private byte x1, x2;
	private byte y1, y2;
	
	
	public ChipAnimation(Game game, GameView gameView)
	{
		this.game = game;
		this.gameView = gameView;
	}
	
	
	public void init(byte c, byte s, byte x_1, byte y_1, byte x_2, byte y_2)
	{
		color = c;
		state = s;
		x1 = x_1;
		x2 = x_2;
		y1 = y_1;
		y2 = y_2;
		
		start();
	}
	
	
	private void start()
	{
		switch (state)
		{
			case JUMP:{
				gameView.showJump(x1, y1, x2, y2, color, this);
				// Cells showing move targets (one- and two-level turn types) go back to FREE as
				// the move starts.
				game.field.updateToFree();
			}
			break;
			
			case CLONNE:{
				gameView.showClone(x1, y1, x2, y2, color, this);

				game.field.updateToFree();
			}
			break;
			
			case INVERT:{
				gameView.showInvert(x1, y1, color, this);
				
				game.field.field[x1][y1].type = Chip.FREE;
			}
			break;
			
			case ATTACK:{
				// The coordinates are swapped here: Field.invertChipColor passes the neighbour as
				// (x1, y1) and the placed chip as (x2, y2), so the attack is drawn from the placed
				// chip toward the neighbour.
				gameView.showAttack(x2, y2, x1, y1, color, this);
			}
			break;
		}		
	}

	
	@Override
	public void handleLastFrameRich(Canvas canvas)
	{
		switch (state)
		{
			case JUMP:{
				game.field.field[x2][y2].type= color;
				GameView.VIEW.drawCell(x2, y2, game.field.field[x2][y2].type, canvas);
				
				game.updateTurnL();
			}
			break;
			
			case CLONNE:{
				game.field.field[x1][y1].type = color;
				game.field.field[x2][y2].type = color;

				GameView.VIEW.drawCell(x1, y1, game.field.field[x1][y1].type, canvas);
				GameView.VIEW.drawCell(x2, y2, game.field.field[x2][y2].type, canvas);
				
				game.updateTurnL();
			}
			break;
			
			case INVERT:{
				game.field.field[x1][y1].type = color;
				game.rendInvert();
			}
			break;
			
			case ATTACK:{
				gameView.showInvert(x1, y1, color, this);
				// Switching to INVERT and recursing applies the INVERT branch at once: the
				// captured cell takes the colour and Game.rendInvert runs.
				state = INVERT;
				handleLastFrameRich(canvas);
			}
			break;
		}
				
	}
	
	
	public void setState(byte s)
	{
		state = s;
	}
	
}

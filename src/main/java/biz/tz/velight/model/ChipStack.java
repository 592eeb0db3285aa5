package biz.tz.velight.model;

import biz.tz.velight.view.GameView;

/**
 * A fixed pool of animations, handed out in order and reused from the start only after clear().
 */
public class ChipStack
{
	private final ChipAnimation[] stack;
	private final byte size;
	private byte pointer;

	
	public ChipStack(byte size, Game g, GameView gView)
	{
		this.size = size;
		
		stack = new ChipAnimation[size];
		
		for (byte i=0; i < size; i++)
		{
			stack[i] = new ChipAnimation(g, gView);
		}
		pointer = 0;
	}

	
	/**
	 * Returns the next free animation, or null when all are in use.
	 */
	public ChipAnimation getChipAnimation()
	{
		return (pointer < size) ? stack[pointer++] : null;
	}

	
	public void clear()
	{
		pointer = 0;
	}

}

/*
 * Holds one board cell: its type, move flags and markers used during play and AI search. init
 * resets type and markers but leaves the turn array and random source as they are; Field fills
 * turn and its counts before getRandomTurn reads them.
 */
package biz.tz.velight.model;

import java.util.Random;

public class Chip {

	public static final byte FREE = 0;
	public static final byte CHIP_RED = 1;
	public static final byte CHIP_BLUE = 2;
	public static final byte ONE_LEVEL_TURN = 3;
	public static final byte TWO_LEVEL_TURN = 4;
	public static final byte BG = -1;

	private final Random objGen = new Random();

	public byte type;

	public boolean invert;
	public boolean jump;

	public boolean newChip;

	/**
	 * Eighteen move flags: indexes 0 to 5 for adjacent targets and 6 to 17 for two-step targets,
	 * as Field.updateTurnForChip fills them.
	 */
	public boolean[] turn;
	public boolean updateTurn;
	public byte turnOL;
	public byte turnTL;
	
	public boolean turnWhiteOL;
	public boolean turnRedOL;
	public boolean turnRedTL;	

	public Chip() 	
	{
		turn = new boolean[18];
	}

	public void init(byte t)
	{

		type = t;
		invert = false;
		jump = false;

		newChip = false;
		updateTurn = false;

		turnOL = 0;
		turnTL = 0;
	
		turnWhiteOL = false;
		turnRedOL = false;
		turnRedTL = false;
	}
	
	
	/**
	 * Returns a random available turn index, or -1 if there is none.
	 */
	public byte getRandomTurn() {		
		// nextInt() % 18 lies in -17..17, so flipping the sign gives a start in 0..17 (e.g. -5
		// becomes 5). The loop then wraps at 18 and checks each of the 18 flags once.
		byte pturnS = (byte) ((objGen.nextInt()) % 18);
		if (pturnS < 0) pturnS *= -1;
		byte temp = 0; 

		while (temp < 18) 
		{
			if (pturnS == 18) pturnS = 0; 
			if (turn[pturnS]) {
				return pturnS;
			}
			++temp;
			++pturnS;
		}
		return -1;
	}


}

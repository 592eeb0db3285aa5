/*
 * Holds a 9×9 grid of Chip cells with two opposite corners set to BG, leaving 61 playable cells in
 * a hexagon, and keeps each chip's move flags in step with the board. init lays out the board,
 * collects the playable cells into chips, computes the moves of every chip and snapshots the types
 * into savedField. updateTurnForAroundChip adjusts only the chips near two changed cells instead
 * of rescanning. invertChipColor either starts ATTACK animations from Game's chipStack or, for the
 * AI, flips chips and marks them so recoilTurnAI can reverse them. Neighbour offsets come from
 * Game.oneLevelTurn (6) and Game.twoLevelTurn (12).
 */
package biz.tz.velight.model;

public class Field 
{
	public static final byte FREE = 0;
	public static final byte CHIP_RED = 1;
	public static final byte CHIP_BLUE = 2;
	public static final byte ONE_LEVEL_TURN = 3;
	public static final byte TWO_LEVEL_TURN = 4;
	public static final byte BG = -1;
	
	public static final byte MENU_BUTTON = 5;

	public static final byte FIELD_SIZE = 9;
	
	private final Game game;
	
	public Chip chips[];
	
	public Chip field[][];
	public int[][] savedField;
	
	public boolean turnRed;
	public boolean turnGreen;
	
	
	
	public Field(Game g) 
	{
		game = g;
		
		field = new Chip[FIELD_SIZE][FIELD_SIZE];
		savedField = new int[FIELD_SIZE][FIELD_SIZE];
		
		// 58 + 3 = 61 entries, the number of non-BG cells init leaves: 81 cells minus two cut
		// corners of 4+3+2+1 = 10 each.
		chips = new Chip[58 + 3];
		
		for (int i=0; i < FIELD_SIZE; i++)
		{
			for (int j=0; j < FIELD_SIZE; j++)
			{
				field[i][j] = new Chip();
			}
		}
	}
	
	public void init() {
		byte ci = 0;
		
		for (byte i=0; i < FIELD_SIZE; i++)
		{
			for (byte j=0; j < FIELD_SIZE; j++)
			{
				field[i][j].init(FREE);
			}
		}
		
		// cut off two opposite corners to form the hexagonal board
		for (byte i=0; i < (FIELD_SIZE - 5); i++)
		{
			// Row i loses 4 - i cells, e.g. row 0 gets BG in columns 0 to 3 and the mirrored row 8
			// in columns 5 to 8.
			for (byte j=0; j < ((FIELD_SIZE - 5) - i); j++)
			{
				field[i][j].init( BG);
				field[(FIELD_SIZE - 1) - i][(FIELD_SIZE - 1) - j].init(BG);
			}
		}
		
		// The six starting chips sit on the hexagon's corners with colours alternating: red at
		// (4,0), (8,4) and (0,8), blue at (0,4), (4,8) and (8,0).
		field[(FIELD_SIZE-1) / 2][0].init(CHIP_RED);
		field[FIELD_SIZE - 1][(FIELD_SIZE-1) / 2].init(CHIP_RED);
		field[0][FIELD_SIZE - 1].init(CHIP_RED);
		
		field[0][(FIELD_SIZE-1) / 2].init(CHIP_BLUE);
		field[(FIELD_SIZE-1) / 2][FIELD_SIZE - 1].init(CHIP_BLUE);
		field[FIELD_SIZE - 1][0].init(CHIP_BLUE);
		
		for (byte i=0; i < FIELD_SIZE; i++)
		{
			for (byte j=0; j < FIELD_SIZE; j++)
			{
				if (field[i][j].type != Field.BG)
				{
					// chips holds references to the same Chip objects in row order, so changes
					// made through field show up here.
					chips[ci] = field[i][j];
					ci++;
				}
			}
		}
		updateTurnForAllChip();
		saveField();
		
		game.undoEnabled = false;
	}

	public void saveField() {
		for (int i=0; i < FIELD_SIZE; i++)
		{
			for (int j=0; j < FIELD_SIZE; j++)
			{	
				Chip chip = field[i][j];
				// Move-target types are saved as FREE, so a restore from savedField never brings
				// markers back.
				if (chip.type == Chip.ONE_LEVEL_TURN || chip.type == Chip.TWO_LEVEL_TURN)
					savedField[i][j] = Chip.FREE;
				else
					savedField[i][j] = chip.type;
			
			}
		}
		
		game.undoEnabled = true;
	}


	/**
	 * Returns the cell type at (x, y), MENU_BUTTON for the menu area
	 * and BG outside the field.
	 */
	public byte getFieldCellType(byte x_, byte y_) {
		byte type = BG;
		
		// With FIELD_SIZE 9 the menu area is y above 18 and x from 5 to 10. Any other coordinate
		// off the grid gives BG, which callers use to skip neighbours beyond the edge.
		if (y_ > FIELD_SIZE*2 && x_ > (FIELD_SIZE-5) && x_ < 11){
			type = MENU_BUTTON;
		} else if (x_ >=0 && y_ >=0 && x_ <= (FIELD_SIZE-1) && y_ <= (FIELD_SIZE-1)){
			type = field[x_][y_].type;							
		}

		return type;
	}

	
	/**
	 * Inverts the opposing chips around (x, y) and returns how many were inverted.
	 */
	public byte invertChipColor(byte x, byte y, byte color, boolean forAI)
	{
		byte num = 0; 
		try	
		{
			// The player path starts one ATTACK animation per opposing neighbour. The AI path
			// flips blue neighbours to red with no animation and sets invert so recoilTurnAI can
			// restore them.
			if (!forAI)
			{
				byte colorInv;
				if (color == CHIP_BLUE) colorInv = CHIP_RED;
				else colorInv = CHIP_BLUE;
			
				for (byte i = 0; i < 6; i++) 
				{
					if (getFieldCellType((byte)(Game.oneLevelTurn[i][0] + x), (byte)(Game.oneLevelTurn[i][1] + y)) == colorInv)
					{
						// The cell keeps the opposing type for now; the ATTACK animation writes
						// the new colour when it finishes.
						field[Game.oneLevelTurn[i][0] + x][Game.oneLevelTurn[i][1] + y].type = colorInv;
						
						// If every pooled animation is in use, this returns null and ca.init
						// throws. The catch below ends the loop, so num counts only the chips
						// handled before that.
						ChipAnimation ca = game.chipStack.getChipAnimation();				
						ca.init(color, ChipAnimation.ATTACK, (byte)(Game.oneLevelTurn[i][0] + x), (byte)(Game.oneLevelTurn[i][1] + y), x, y);
						num ++;
					}
				}
			}
			else
			{
				for (byte i = 0; i < 6; i++) 
				{
					if (getFieldCellType((byte)(Game.oneLevelTurn[i][0] + x), (byte)(Game.oneLevelTurn[i][1] + y)) == CHIP_BLUE)
					{
						field[Game.oneLevelTurn[i][0] + x][Game.oneLevelTurn[i][1] + y].type = CHIP_RED;
						field[Game.oneLevelTurn[i][0] + x][Game.oneLevelTurn[i][1] + y].invert = true;
						num ++;
					}
				}
			}
		} catch (Exception e) {
			// stop on failure and report what was inverted so far
		} 
		return num;
	}
	
	public void updateToFree()
	{
		byte j1, j2;
		
		for (byte i = 0; i < FIELD_SIZE; i++) 
		{
			// Each row is limited to its hexagon span: rows 0 to 4 run from column 4 - i to 8,
			// later rows from 0 to 12 - i, e.g. row 6 covers columns 0 to 6.
			if (i <= ((FIELD_SIZE-1) / 2)) 
			{
				j1 = (byte)(((FIELD_SIZE-1) / 2) - i);
				j2 = (FIELD_SIZE);
			} 
			else 
			{
				j1 = 0;
				j2 = (byte)(FIELD_SIZE - i + ((FIELD_SIZE-1) / 2));
			}
			
			for (byte j = j1; j < j2; j++) 
			{				
				if (getFieldCellType(i, j) == ONE_LEVEL_TURN || getFieldCellType(i, j) == TWO_LEVEL_TURN) 
				{
					field[i][j].type = FREE;
				}	
			}
		}
	}
	
	
	/**
	 * turnOL and turnTL are kept equal to the number of true flags in turn[0..5] and turn[6..17];
	 * updateTurnForAroundChip depends on this when it adds or removes single flags.
	 */
	public void updateTurnForChip(byte x, byte y)
	{
		field[x][y].turnOL = 0;
		field[x][y].turnTL = 0;
		
		for (byte i=0; i < 6; i++) 
		{
			if (getFieldCellType((byte)(Game.oneLevelTurn[i][0] + x), (byte)(Game.oneLevelTurn[i][1] + y)) == Field.FREE) 
			{
				field[x][y].turn[i] = true;
				++field[x][y].turnOL;
			}
			else field[x][y].turn[i] = false;
		}
		
		for (byte i=0; i < 12; i++) 
		{
			if (getFieldCellType((byte)(Game.twoLevelTurn[i][0] + x), (byte)(Game.twoLevelTurn[i][1] + y)) == Field.FREE) 
			{
				field[x][y].turn[i + 6] = true;
				++field[x][y].turnTL;
			}
			else field[x][y].turn[i + 6] = false;		
		}
	}

	public void updateTurnForAllChip()
	{	
		byte j1, j2;
		// turnGreen is set by blue chips; both flags end true only if some chip of that colour has
		// at least one free target.
		turnGreen = false;
		turnRed = false;

		for (byte i = 0; i < FIELD_SIZE; i++) 
		{
			if (i <= ((FIELD_SIZE-1) / 2)) 
			{
				j1 = (byte)(((FIELD_SIZE-1) / 2) - i);
				j2 = (FIELD_SIZE);
			} 
			else 
			{
				j1 = 0;
				j2 = (byte)(FIELD_SIZE - i + ((FIELD_SIZE-1) / 2));
			}
			
			for (byte j = j1; j < j2; j++) 
			{				
				field[i][j].turnWhiteOL = false;
				
				if (field[i][j].type == CHIP_BLUE)
				{
					updateTurnForChip(i, j);
					if (field[i][j].turnOL > 0 || field[i][j].turnTL > 0) 
						turnGreen = true;
				} 
				else if (field[i][j].type == CHIP_RED)
				{
					updateTurnForChip(i, j);
					if (field[i][j].turnOL > 0 || field[i][j].turnTL > 0) 
						turnRed = true;
				}
			}
		}
	}
	
	/**
	 * Opens turns towards the freed cell (x, y) and closes turns towards
	 * the occupied cell (x2, y2) for the surrounding chips.
	 */
	public void updateTurnForAroundChip(byte x, byte y, byte x2, byte y2)
	{
		// The freed cell (x, y) is processed only if it is FREE, so after a clone, where the
		// source stays occupied, only the second half runs. Each flag is changed only when its
		// value changes, keeping the counts equal to the flags.
		if (getFieldCellType(x, y) == FREE)
		{
			for (byte i = 0; i < 6; i++) 
			{
				byte xi = (byte)(Game.oneLevelTurn[i][0] + x);
				byte yi = (byte)(Game.oneLevelTurn[i][1] + y);
				byte cType = getFieldCellType(xi, yi);
				
				if (cType == CHIP_BLUE || cType == CHIP_RED)
				if (!field[xi][yi].turn[((i < 3)? i + 3 : i - 3)])
				{
					++field[xi][yi].turnOL;
					field[xi][yi].turn[((i < 3)? i + 3 : i - 3)] = true;
				}
			}
			for (byte i = 6; i < 18; i++) 
			{	
				byte xi = (byte)(Game.twoLevelTurn[i - 6][0] + x);
				byte yi = (byte)(Game.twoLevelTurn[i - 6][1] + y);
				byte cType = getFieldCellType(xi, yi);
				
				if (cType == CHIP_BLUE || cType == CHIP_RED)
				if (!field[xi][yi].turn[((i < 12)? i + 6 : i - 6)])
				{	
					field[xi][yi].turn[((i < 12)? i + 6 : i - 6)] = true;
					++field[xi][yi].turnTL;
				}
			}
		}
		
		// The newly occupied cell (x2, y2) closes the matching reverse flags of the chips around
		// it, using the same index mapping as above.
		for (byte i = 0; i < 6; i++) 
		{
			byte xi = (byte)(Game.oneLevelTurn[i][0] + x2);
			byte yi = (byte)(Game.oneLevelTurn[i][1] + y2);
			byte cType = getFieldCellType(xi, yi);
			
			if (cType == CHIP_BLUE || cType == CHIP_RED)
			if (field[xi][yi].turn[((i < 3)? i + 3 : i - 3)])
			{
				--field[xi][yi].turnOL;
				field[xi][yi].turn[((i < 3)? i + 3 : i - 3)] = false;
			}
		}
		
		for (byte i = 6; i < 18; i++) 
		{
			byte xi = (byte)(Game.twoLevelTurn[i - 6][0] + x2);
			byte yi = (byte)(Game.twoLevelTurn[i - 6][1] + y2);
			byte cType = getFieldCellType(xi, yi);
			
			if (cType == CHIP_BLUE || cType == CHIP_RED)
			if (field[xi][yi].turn[((i < 12)? i + 6 : i - 6)])
			{
				--field[xi][yi].turnTL;
				field[xi][yi].turn[((i < 12)? i + 6 : i - 6)] = false;
			}
		}				
	}
	

	/**
	 * Returns 0 to 6; neighbours off the grid count as BG and never match a chip colour.
	 */
	public byte getChipColorAround(byte x, byte y, byte color)
	{
		byte k = 0;
		for (byte i = 0; i < 6; i++)
		{
			if (getFieldCellType((byte)(Game.oneLevelTurn[i][0] + x), (byte)(Game.oneLevelTurn[i][1] + y)) == color)
			{
				++k;
			}	
		}	
		return k;
	}

	public void setAllFreeChips(byte chipColor) 
	{
	}
	
	/**
	 * Undo last move from AI
	 */
	public void recoilTurnAI(byte xFrom, byte yFrom, byte x, byte y) {
		// return to initial point
		Chip temp = field[xFrom][yFrom];
		
		// The source goes back to red only when the AI move was a jump; for a clone it still holds
		// its chip.
		if (temp.jump) {
			temp.type = Field.CHIP_RED;
		}	
	
		temp.jump = false;
			
		// remove the placed chip and restore inverted ones
		temp = field[x][y];
		temp.type = Field.FREE;
		temp.newChip = false;		
		
		for (byte i = 0; i < 6; i++) 
		{
			// Checking for BG also keeps the index inside the grid, since getFieldCellType returns
			// BG for any off-grid coordinate.
			if (getFieldCellType((byte)(Game.oneLevelTurn[i][0] + x), (byte)(Game.oneLevelTurn[i][1] + y))!= Field.BG)
			{
				temp = field[Game.oneLevelTurn[i][0] + x][Game.oneLevelTurn[i][1] + y];
				if (temp.invert) 
				{
					temp.type = Field.CHIP_BLUE;
					temp.invert = false;
				}
			}	
		}
		
		// The roles are reversed from the move: (x, y) is now freed and (xFrom, yFrom) occupied
		// again.
		updateTurnForAroundChip(x, y, xFrom, yFrom);
	}
	
	/**
	 * Clear all red mark on field
	 */
	public void updateTurnRedMark(){		
		// Needs init to have run, because chips is filled there.
		for (byte i = 0; i < chips.length; i++) 
		{
			chips[i].turnRedOL = false;
			chips[i].turnRedTL = false;
		}
	}
}

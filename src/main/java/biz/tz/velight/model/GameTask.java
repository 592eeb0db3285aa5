/*
 * Background loop that calls RG.timer on every pass and game.timer when more than timeIteration ms
 * have passed since the last call, otherwise sleeping timeDelay ms.
 */
package biz.tz.velight.model;

import biz.tz.velight.RG;

public class GameTask extends Thread
{

	private final Game game;

	private long oldTime;
	private long timeIteration;
	private long timeDelay; 
	
	public GameTask(Game g)
	{
		game = g;
	}


	/**
	 * Call before start: sets the clock and the intervals, and fires one game.timer at once.
	 */
	public void 	init(long tIter, long tDelay)
	{
		oldTime = System.currentTimeMillis();
		timeIteration = tIter;
		timeDelay = tDelay;
		
		game.timer();
	}
	
	
	@Override
	public void run() {
	
		while (true)  
		{
			RG.timer();

			if (oldTime + timeIteration < System.currentTimeMillis())
			{
				oldTime = System.currentTimeMillis();
				game.timer();
	        } else {
	        	try
				{
					sleep(timeDelay);
				} catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
	        }
		}
	}

}

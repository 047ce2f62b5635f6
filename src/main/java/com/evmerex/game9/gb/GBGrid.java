/*
 * Creates the game Grid from the fixed length 0.5625 held in this class.
 */
package com.evmerex.game9.gb;

import game9.grid.Grid;

public class GBGrid
{
	public static final float length = 0.5625f;
	
	public static Grid createGrid()
	{
		Grid grid = new Grid(length);

		return grid;
	}
}

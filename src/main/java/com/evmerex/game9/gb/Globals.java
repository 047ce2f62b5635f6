/*
 * Registry of shared game objects held in public static fields, which stay null until assigned
 * outside this class. StandardMapHandler.spawn reads ingameUI, ship, collectorShip and
 * moneyParticle, and gameOver reads endgameUI. Those fields must be set before a map is spawned or
 * ended.
 */
package com.evmerex.game9.gb;

import game9.grid.Collectible;
import game9.grid.CollectionParticle;
import game9.grid.CollectorShip;
import game9.grid.EndgameUI;
import game9.grid.Grid;
import game9.grid.HomeMenu;
import game9.grid.IngameUI;
import game9.grid.MapsMenu;
import game9.grid.OfferLevelUI;
import game9.grid.Ship;
import game9.grid.StaticObject;

public class Globals {
	
	// UI and ship
	public static StandardMapHandler[]		maps;
	public static HomeMenu					homeMenu;
	public static IngameUI					ingameUI;
	public static Ship						ship;
	public static CollectorShip				collectorShip;
	public static OfferLevelUI				offerLevelUI;
	public static MapsMenu					mapsMenu;
	public static EndgameUI					endgameUI;
	/**
	 * A separate field of the same EndgameUI type as endgameUI.
	 */
	public static EndgameUI					pauseUI;
	public static Grid						grid;
	
	// Particles
	public static CollectionParticle.Base	moneyParticle;
	
	// Collectibles
	public static Collectible.Base			largeFish;
	public static Collectible.Base			smallFish;
	public static Collectible.Base			pelican;
	
	// Static objects
	public static StaticObject.Base			floatingHelmet;
	public static StaticObject.Base			submergedHelmet;
	public static StaticObject.Base			floatingMoney;
	public static StaticObject.Base			submergedMoney;
	public static StaticObject.Base			floatingBomb;
	public static StaticObject.Base			submergedBomb;
	
}

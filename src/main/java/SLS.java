import guicomponents.G4P;
import guicomponents.GButton;
import guicomponents.GCScheme;
import guicomponents.GComponent;
import guicomponents.GFont;
import guicomponents.GLabel;
import guicomponents.GPanel;
import guicomponents.GTextField;

import netP5.NetAddress;

import oscP5.OscMessage;
import oscP5.OscP5;

import processing.core.PApplet;

import toxi.math.ExponentialInterpolation;
import toxi.math.ScaleMap;

public class SLS extends PApplet {

	// initializing highOSC, lowOSC, and midOSC variables for legibility in if else blocks
	final static float highOSC = 1f;
	final static float lowOSC = 0f;
	final static float midOSC = 0.5f;
	
	// OSC setup 
	OscP5 oscP5;
	NetAddress myRemoteLocation;
	int incomingPort = 8802;
	int outgoingPort = 8803;

	OSCSettings settings;
	
	public void initialize() {
		//start oscP5, listening for incoming messages at incomingPort
		oscP5 = new OscP5(this,incomingPort);
		myRemoteLocation = new NetAddress("127.0.0.1",outgoingPort);
	  
		// The settings panel is built only once, so restarts do not add a second set of GUI
		// components.
		if (settings == null) settings = new OSCSettings (this, incomingPort, outgoingPort);
		
	  int cellSize = 15;
	  // The extra pixel shows the last stroke line. 15*9+1 = 136 wide and 15*35+1 = 526 high.
	  size(cellSize*COLS+1,cellSize*ROWS+1);
	  tetris = new Engine();
	  grid = new Cell[COLS][ROWS];
	  
	  
	  for (int i = 0; i < COLS; i++) {
	    for (int j = 0; j < ROWS; j++) {
	    	grid[i][j] = new Cell(i*cellSize,j*cellSize,cellSize,cellSize);
	    }
	  }
	  
	  // The engine keeps the Board object, not its array. conwayGameOfLife replaces the array, so
	  // the engine reads getBlockGrid() fresh on every step.
	  sequencer = new Sequencer(tetris.getBoard());
	  
	  fallSpeedMap.setMapFunction(new ExponentialInterpolation(5));
	  conwaySpeedMap.setMapFunction(new ExponentialInterpolation(5));
	  
	  
	  
	  OscMessage myMessage = new OscMessage("/" + tetris.name + "/GameInitialized");
	  myMessage.add(1.0f);
	  oscP5.send(myMessage, myRemoteLocation); 
	  
	}
	
	public void setup() {
		initialize();
	}	  
	
	public synchronized void draw() {
		
		Block [][] blocks = tetris.board.getBlockGrid();
		
		// continually run the engine
		tetris.run();
	  
		// if the round is over
		if (tetris.isRoundOver()) {
			// The old sequencer thread is told to stop, and the listening port is released, before
			// initialize() binds incomingPort again and starts a new sequencer.
			delay(200);
			sequencer.sequencerEngine.killThisThread();
			oscP5.stop();
			initialize();
		}

		// paint the screen
		for (int i = 0; i < COLS; i++) {
			for (int j = 0; j < ROWS; j++) {
				Block thisBlock = blocks[i][j];
				if (thisBlock != null) {
					fill(blockAndTriggerColorHelper(thisBlock, i));
					grid[i][j].display();
				}
				else {
					grid[i][j].displayEmpty();
				}
			}
		}   

		// The falling piece is painted after the grid so it covers it. Passing -1 means it never
		// matches a step and never flickers.
		Block[] fallingPieceBlocks = tetris.board.fallingPiece.getPieceBlocks();
		for (int blockIndex = 0; blockIndex < fallingPieceBlocks.length; blockIndex++) {
			fill(blockAndTriggerColorHelper(fallingPieceBlocks[blockIndex], -1));
			grid[fallingPieceBlocks[blockIndex].x][fallingPieceBlocks[blockIndex].y].display();
		}
	}

	public int blockAndTriggerColorHelper(Block someBlock, int valueOfCurrentStep) {
		int blockColor = matchColorName(someBlock.getColor());
		if (someBlock.hasATrigger()) {
			// if something's supposed to have nothing to do with the sequencer/trigger (as with a falling piece)
			// then its valueOfCurrentStep will be -1;
			if (sequencer.sequencerEngine.getCurrentStep() == valueOfCurrentStep) {
				// random(0, 2) truncates to 0 or 1, so a triggered block on the playing column
				// flickers between black and 255 white on every frame.
				int currentTriggerValueInChunksOfZeroOrTwoFiftyFive = PApplet.parseInt(random(0, 2));
				if (currentTriggerValueInChunksOfZeroOrTwoFiftyFive == 1) {
					currentTriggerValueInChunksOfZeroOrTwoFiftyFive = 255;
				}
				blockColor = color(currentTriggerValueInChunksOfZeroOrTwoFiftyFive);
			}
			else {
				// The mask 215 clears only the bits worth 32 and 8 in each channel, so a triggered
				// block off the current step is drawn a little darker, by 0 to 40 per channel.
				// White (255,255,255) becomes (215,215,215).
				int reddity = (blockColor >> 16) & 215;
				int greenity = (blockColor >> 8) & 215;
				int blueity = (blockColor) & 215;
				blockColor = color(reddity, greenity, blueity);   	
			}
		}
		return blockColor;	
	}

	public int matchColorName(String nameOfColor) {
		if (nameOfColor.equals("GREEN")) return color (58,196,0);
		if (nameOfColor.equals("WHITE")) return color (255,255,255);
		if (nameOfColor.equals("RED")) return color (242,42,42);
		if (nameOfColor.equals("YELLOW")) return color (246,255,121);
		if (nameOfColor.equals("BLUE")) return color (67,181,255);
		if (nameOfColor.equals("PINK")) return color (255,173,195);
		if (nameOfColor.equals("ORANGE")) return color (255,187,103);
		if (nameOfColor.equals("LIFE")) return color (0,0,0);
		else return color(0,0,0);
	}

	class Block {
	  int x = 0;
	  int y = 0;
	  String blockColor;
	  Trigger trigger;
	  
	  boolean isCurrentStep = false;
	  
	  public void setPosition(int x, int y) {
	    this.x = x;
	    this.y = y;
	  }
	 
	  public void setColor(String blockColor) {
	    this.blockColor = blockColor;
	  }

	  public String getColor() {
	    return blockColor;
	  }
	  
	  public Trigger getTrigger() {
	    return trigger;
	  }
	  
	  public void setTrigger(Trigger newTrigger) {
	    this.trigger = newTrigger;
	  }
	  
	  public Boolean hasATrigger() {
	    if (trigger == null) {
	      return false;
	    }
	    else {
	      return true;
	    }
	  }
	    
	}
	
	
	// trigger is the marked box that appears in various blocks
	// it has a value assigned to it which will be sent on that block's turn in the sequencer
	class Trigger {
		float value = 0f;
	}
	
	class Board {
	  Block [][] blocks;
	  FourTuple fallingPiece;
	  FourTuple nextPiece;
	  
	  int howManyBlocks = 1;
	  
	  Board() {
	    // random(0,7) truncates to 0 to 6, one value for each case in generateAShape.
	    fallingPiece = new FourTuple(PApplet.parseInt(random(0,7)));
	    nextPiece = new FourTuple(PApplet.parseInt(random(0,7)));
	    blocks = new Block[COLS][ROWS];
	  }
	  
	  public boolean fallingPieceHasLanded() {
	    return fallingPiece.hasLanded(blocks, howManyBlocks);
	  }
	  
	  public void movePieceDown() {
	    fallingPiece.movePieceDown(howManyBlocks);
	  }
	  
	  public void engulfPiece() {
	    fallingPiece.settlePiece(blocks);
	    // This settles the piece where it is, landed or not, because the EngulfFallingPiece
	    // message calls it directly.
	    fallingPiece = nextPiece;
	    nextPiece = new FourTuple(PApplet.parseInt(random(0,7))); 
	  }
	  
	  public void getADifferentPiece() {
		// The falling piece is dropped without being settled.
		fallingPiece = nextPiece;
		nextPiece = new FourTuple(PApplet.parseInt(random(0,7))); 
	  }
	  
	  
	  public boolean isRoundOver() {
	    boolean nextPieceWouldCollideImmediately = false;
	    // The round ends when a cell where the next piece spawns is already filled.
	    for (int blockIndex = 0; blockIndex < nextPiece.pieceBlocks.length; blockIndex++) {
	      nextPieceWouldCollideImmediately = nextPieceWouldCollideImmediately
	          || (blocks[nextPiece.pieceBlocks[blockIndex].x][nextPiece.pieceBlocks[blockIndex].y] != null);
	    }
	    return nextPieceWouldCollideImmediately;
	  }
	  
	  public void movePieceThisDirection(String direction) {
	    fallingPiece.tryToMove(direction, howManyBlocks, this);
	  }
	  
	  public boolean hasBlockAtPosition(int xToCheck, int yToCheck) {
	    if (blocks[xToCheck][yToCheck] != null) {
	      return true;
	    }
	    else {
	      return false;
		}
	  }
	  
	  public void clearRows() {
	    // go through all the rows BOTTOM up, so that after a row is
	    // cleared and everything above shifts down, the same row
	    // can be checked again
	    for (int i = ROWS - 1; i >= 0; i--) {
	      boolean rowIsFull = true;
	      // go from left to right through this row
	      for (int j = 0; j < COLS; j++) {
	        // if you ever hit a null value, the row is no longer full,
	        // and you can safely set this variable to false
	        if (blocks[j][i] == null) {
	          rowIsFull = false;
	        }
	      }
	      // now that you've gone through and measured whether
	      // this row is full, if its name is still true,
	      // set all of its items to null
	      if (rowIsFull == true) {
	        
	        // set all the blocks in this row to null
	        for (int column= 0; column < COLS; column++) {
	          blocks[column][i] = null;
	        }
	        shiftBoardDownOneRowStartingAtRow(i);
	        // add 1 to i so that, after the loop's decrement, the same row is checked
	        // again now that it's been populated with what's been moved down.
	        i++;
	        
	        OscMessage myMessage = new OscMessage("/" + tetris.name + "/RowCleared");
	        myMessage.add(1.0f);
	        oscP5.send(myMessage, myRemoteLocation); 
	      }
	    }
	  }
	  
	  /**
	   * When a row is cleared, shift what's above it down one.
	   * (both physically and in its .y attribute)
	   *
	   * @param rowToStartBelow
	   *   starts just higher than this number
	   *   i.e. if this is 12, this will go through
	   *   11, 10, 9, etc. and will move the blocks down
	   *   one (upon encountering a filled-in block)
	   */
	  public void shiftBoardDownOneRowStartingAtRow(int rowToStartBelow) {
	    // go through this full row
	    for (int j = rowToStartBelow - 1; j >= 0; j--) {
	      for (int k = 0; k < COLS; k++) {
	        // check to see if this block is in the board
	        if (blocks[k][j] != null) {
	          // set itself to thisPlusOne row down,
	          // as if it has just fallen down 1
	          blocks[k][j].y++;
	          // Rows are walked upward from the cleared row, so each block moves into a cell that
	          // was just emptied. Its y is kept in step with its array index.
	          blocks[k][j + 1] = blocks[k][j];
	          // then make itself in the OLD location of itself be null
	          blocks[k][j] = null;
	        }
	      }
	    }
	  }
	  
	  String currentLifeColor = "LIFE";

	  int howManyTriggersConwayHas = 0;
	  
	  public void conwayGameOfLife() {
		

		// The next generation is built in a fresh array, so every cell is judged against the same
		// old grid. The falling piece is not in blocks and does not count.
		Block [][] nextStep = new Block[COLS][ROWS];

		for (int j = ROWS - 1; j >= 0; j--) {
			for (int i = 0 ; i < COLS; i++) {
				int liveNeighbors = 0;
					// Cells outside the board count as dead, and the grid does not wrap around.
					if (j < ROWS - 1 && i < COLS - 1 && blocks[i + 1][j + 1] != null) {
						liveNeighbors++;
					}
					if (j < ROWS - 1 && i > 0 && blocks[i - 1][j + 1] != null) {
						liveNeighbors++;
					}
					if (j > 0 && i < COLS - 1 && blocks[i + 1][j - 1] != null) {
						liveNeighbors++;
					}
					if (j > 0 && i > 0 && blocks[i - 1][j - 1] != null) {
						liveNeighbors++;
					}
					if (j < ROWS - 1 && blocks[i][j + 1] != null) {
						liveNeighbors++;
					}
					if (j > 0 && blocks[i][j - 1] != null) {
						liveNeighbors++;
					}
					if (i < COLS - 1 && blocks[i + 1][j] != null) {
						liveNeighbors++;
					}
					if (i > 0 && blocks[i - 1][j] != null) {
						liveNeighbors++;
					}
				  
					if (blocks[i][j] != null) {
						if ((liveNeighbors < 2) || (liveNeighbors > 3)) {
							// With remixing on, every triggered cell that dies adds to the count.
							// While the count is above zero, every newborn cell gets a trigger.
							// The count is only incremented here and only reset in the
							// ToggleConwayRemixer handler.
							if (conwayShouldRemix && blocks[i][j].hasATrigger()) {
								howManyTriggersConwayHas = howManyTriggersConwayHas + 1;
							}
							nextStep[i][j] = null;
						}
						
						if (liveNeighbors == 2 || liveNeighbors == 3) {
							// Survivors keep their Block objects. The last survivor scanned, going
							// bottom-up and left to right, sets the color for births later in the
							// scan.
							nextStep[i][j] = blocks[i][j];
							// you want it to continually get replaced by the current life color
							currentLifeColor = blocks[i][j].getColor();
						}
					}
					// if a dead cell has three live neighbors, it comes to life
					else if (liveNeighbors == 3) {
						nextStep[i][j] = new Block();
						
						if (howManyTriggersConwayHas > 0) {
							nextStep[i][j].setTrigger(new Trigger());
						}
						nextStep[i][j].setColor(currentLifeColor);
						nextStep[i][j].setPosition(i, j);
						// Without colorEater, births are forced to "LIFE", which matchColorName
						// draws black.
						if (!colorEater) {
							nextStep[i][j].setColor("LIFE");
						}
					}
				}
			}


			// Anyone holding the old array, such as a frame already painting, keeps seeing the
			// previous generation.
			blocks = nextStep;
		}
	  
	  public Block [][] getBlockGrid() {
		  return blocks;
	  }
	}
	
	class Cell {
		float x,y;
		float w,h;
		boolean strokeEmpty = true;
		boolean strokeBlocks = true;
		
		int strokeColor = 0;
		boolean theWallsAreBreathing = true;
		
		Cell(float tempX, float tempY, float tempW, float tempH) {
			lastClocked = millis();
			x = tempX;
			y = tempY;
			w = tempW;
			h = tempH;
		}

		public void display() {
			if (theWallsAreBreathing) {
				whenTheWallsBend();
			}
			if (strokeBlocks) {
				stroke(0);
			}
			else {
				noStroke();
			}

			rect(x,y,w,h);
		}

		int colorFloor = 200;
		int colorCeiling = 245;
		int strobeColor = colorCeiling;
		int lastClocked;

		public void displayEmpty() {

			// this just calls the method that will fill with the color of
			// whatever cellFillPresetNumber is set to
			presetsForEmpty(cellFillPresetNumber);

			// Each cell has its own strobe. It rises once for each frame the cell is drawn empty
			// and wraps from 245 to 200, so it runs from 200 to 244.
			strobeColor++;
			if (strobeColor >= colorCeiling) {
				strobeColor = colorFloor;
			}

			if (strokeEmpty) {
				stroke(strokeColor);
			}
			else {
				noStroke();
			}
			rect(x,y,w,h);
		}

		public void presetsForEmpty(int whichPreset) {
			switch (whichPreset) {
				case (1): {
					strokeEmpty = false;
					fill(strobeColor, PApplet.parseInt(random(200,245)), PApplet.parseInt(random(200,245)));
					break;
				}
				case (2): {
					strokeEmpty = false;
					fill(PApplet.parseInt(random(200,245)), PApplet.parseInt(random(200,245)), PApplet.parseInt(random(200,245)));
					break;
				}
				case (3): {
					fill(strobeColor, strobeColor + 20, strobeColor + 10);
					break;
				}
				case (4): {
					fill(strobeColor, strobeColor, strobeColor);
					break;
				}
				case (5): {
					strokeEmpty = false;
					fill(PApplet.parseInt(random(0,strobeColor)), PApplet.parseInt(random(200,245)), PApplet.parseInt(random(200,245)));
					break;
				}
			}
		}

		public void whenTheWallsBend() {
			// The outline is turned on or off at random every time a block is drawn, so block
			// edges flicker.
			if (PApplet.parseInt(random(0, 2)) == 0) {
				strokeBlocks = false;	
			}
			else {
				strokeBlocks = true;
			}
		}
	}
	
		
	class Continuer {
	  /**
	   * This returns 1, -1 or 0 for a rise, fall or no change compared with previousValue, which
	   * starts at midOSC.
	   */
	  float previousValue = midOSC;
	  float currentValue;
	  
	  public int howShouldValueChange(float oscValueGoingUpOrDown) {
	    currentValue = oscValueGoingUpOrDown;
	    
	    if (currentValue > previousValue) {
	      return 1;
	    } 
	    if (currentValue < previousValue) {
	      return -1;
	    }
	    return 0;
	  }
	}
	
	
	static int ROWS = 35;
	static int COLS = 9;
	
	class Engine {
	  String name = "SLS";
	  Board board;
	  Timer timer;
	  boolean gameIsPlaying = true;
	  boolean roundIsOver = false;
	  Boolean controlsAreInUse = false;
	  String direction = null;
	  
	  Engine() {
	    // make a timer
	    timer = new Timer(initialLoopLength);
	    // make a board
	    board = new Board();
	  }
	  
	  public void run() {
	    if (gameIsPlaying) {
	    	// A generation runs on frames divisible by gameOfLifeSpeedDelay, which starts at 15.
	    	if (conwayOn) {
		    	// if framecount is divisible by this number, it's updating
		    	if (frameCount % gameOfLifeSpeedDelay == 0) {
		    		board.conwayGameOfLife();		    		
		    	}
	    	}
	    	
	    	

	      if (timer.thisPassStillHasTimeLeft()) {  
	          if (controlsAreInUse) {
	        	  // While a pass still has time, a held control repeats only on every fifth frame.
	        	  if (frameCount % 5 == 0)
	        		  board.movePieceThisDirection(direction);
	          }
	      }
	      else {
	        // When a pass expires, a landed piece is settled, then full rows are cleared, then the
	        // next spawn is checked. Otherwise the piece drops one row. Either way the timer
	        // restarts.
	        if (board.fallingPieceHasLanded()) {
	          // block it!
	          board.engulfPiece();
	          // then, check to see if any rows got filled,
	          board.clearRows();
	          // then, finally, this will see if everything else causes you to lose
	          roundIsOver = board.isRoundOver();
	        }
	        else {
	          board.movePieceDown();
	        }
	        timer.updateTimer();
	      }
	    }
	  }
	  
	  public void setRoundIsOver(boolean newRoundStatus) {
	    roundIsOver = newRoundStatus;
	  }
	  
	  public Boolean isRoundOver() {
	    return roundIsOver;
	  }
	  
	  public Board getBoard() {
		  return board;
	  }
	}
	
	class FourTuple {
	  // this should have an x and y (0-3 indexes)
	  // for each item, setting type
	  // then rotating accordingly
	  String pieceColor;
	  Block [] pieceBlocks = new Block[4];
	  
	  Block pivotPiece;
	  
	  String name;
	  
	  FourTuple(int typeOfShape) {
	    for (int blockIndex = 0; blockIndex < pieceBlocks.length; blockIndex++) {
	      pieceBlocks[blockIndex] = new Block();
	    }
	    // Block 0 is the pivot for rotation. The trigger is put on index 0 to 2 after the shape is
	    // built, because random(0,3) truncates, so block 3 never starts with a trigger.
	    pivotPiece = pieceBlocks[0];
	    generateAShape(typeOfShape);
	    
	    // set a trigger on one of the values
	    pieceBlocks[PApplet.parseInt(random(0,3))].setTrigger(new Trigger());
	  }
	  
	  public void generateAShape(int typeOfShape) {
	    switch(typeOfShape) {
  	    case 0: {
  	    	//Line
  	    	pieceBlocks[0].setPosition(0, 1);
  	    	pieceBlocks[1].setPosition(0, 0);
  	    	pieceBlocks[2].setPosition(0, 2);
  	    	pieceBlocks[3].setPosition(0, 3);
  	    	pieceColor = "WHITE";
  	    	name = "LINE";
  	    	break;
  	    }
  	    case 1: { 
  	    	// square
  	    	pieceBlocks[0].setPosition(0, 0);
  	    	pieceBlocks[1].setPosition(0, 1);
  	    	// Index 3 is at (1,0) and index 2 at (1,1), so indices 0, 1, 2, 3 go around the square
  	    	// for the trigger ring above.
  	    	pieceBlocks[3].setPosition(1, 0);
  	    	pieceBlocks[2].setPosition(1, 1);
  	    	pieceColor = "BLUE";
  	    	name = "SQUARE";
  	    	break;
  	    }
  	    case 2: {
  	    	// T
  	    	pieceBlocks[0].setPosition(0, 1);
  	    	pieceBlocks[1].setPosition(1, 1);
  	    	pieceBlocks[2].setPosition(0, 0);
  	    	pieceBlocks[3].setPosition(0, 2);
  	    	pieceColor = "YELLOW";
  	    	name = "T";
  	    	break;
  	    }
  	    case 3: {
  	    	// L
  	    	pieceBlocks[0].setPosition(0, 0);
  	    	pieceBlocks[1].setPosition(0, 1);
  	    	pieceBlocks[2].setPosition(0, 2);
  	    	pieceBlocks[3].setPosition(1, 0);
  	    	pieceColor = "RED";
  	    	name = "L";
  	    	break;
  	    }
  	    case 4: {
  	    	// J
  	    	pieceBlocks[0].setPosition(1, 0);
  	    	pieceBlocks[1].setPosition(0, 0);
  	    	pieceBlocks[2].setPosition(1, 1);
  	    	pieceBlocks[3].setPosition(1, 2);
  	    	pieceColor = "GREEN";
  	    	name = "J";
  	    	break;
  	    }
  	    case 5: {
  	    	// S
  	    	pieceBlocks[0].setPosition(1, 0);
  	    	pieceBlocks[1].setPosition(0, 0);
  	    	pieceBlocks[2].setPosition(1, 1);
  	    	pieceBlocks[3].setPosition(2, 1);
  	    	pieceColor = "PINK";
  	    	name = "S";
  	    	break;
  	    }
  	    case 6: {
  	    	//Z
  	    	pieceBlocks[0].setPosition(0, 1);
  	    	pieceBlocks[1].setPosition(1, 1);
  	    	pieceBlocks[2].setPosition(1, 0);
  	    	pieceBlocks[3].setPosition(2, 0);
  	    	pieceColor = "ORANGE";
  	    	name = "Z";
  	    	break;
  	    }
	    }
	    
	    for (int blockIndex = 0; blockIndex < pieceBlocks.length; blockIndex++) {
	      pieceBlocks[blockIndex].setColor(pieceColor);
	      // Every shape is moved right by COLS/2. With integer division that is 4, so the line
	      // starts in column 4, rows 0 to 3.
	      pieceBlocks[blockIndex].x = pieceBlocks[blockIndex].x + (COLS/2);
	    }
	  }
	  
	  /**
	   * given a number of blocks and a direction to move in,
	   * decide if all blocks can move that many blocks in that direction
	   * an int is passed in to give us flexibility in the future,
	   * but it's meant to just be 1 for now
	   */
	  public void tryToMove(String whatDirection, int howFar, Board currentBoard) {
	    int targetX = 0;
	    int targetY = 0;
	    for (int blockIndex = 0; blockIndex < pieceBlocks.length; blockIndex++) {
	      // These compare by reference. They match because every caller passes these exact string
	      // literals, which Java interns.
	      if (whatDirection == "LEFT") {
	        targetX = pieceBlocks[blockIndex].x - howFar;
	        targetY = pieceBlocks[blockIndex].y; 
	      }
	      else if (whatDirection == "RIGHT") {
	        targetX = pieceBlocks[blockIndex].x + howFar;
	        targetY = pieceBlocks[blockIndex].y; 
	      }
	      else if (whatDirection ==  "DOWN") {
	        targetX = pieceBlocks[blockIndex].x;
	        targetY = pieceBlocks[blockIndex].y + howFar; 
	      }
	      
	      // if either your target x value or target y value
	      // is out of bounds OR
	      // your target x or y value has a block in it
	      // then just quit
	      if (targetX < 0 || targetX >= COLS || targetY >= ROWS 
	      || currentBoard.hasBlockAtPosition(targetX, targetY)) {
	    	  
		      // The move is all or nothing. The first blocked block reports a collision and
		      // nothing moves. The moves here only keep or grow y, so no lower bound on y is
		      // checked.
		      OscMessage myMessage = new OscMessage("/" + tetris.name + "/PieceCollidedWithAWall");
			         myMessage.add(1.0f);
			         oscP5.send(myMessage, myRemoteLocation); 
	
	        return;
	      }
	    }
	    
	    // move everyone that direction
	    if (whatDirection == "LEFT") {
	      for (int blockIndex = 0; blockIndex < pieceBlocks.length; blockIndex++) {
	        pieceBlocks[blockIndex].setPosition(pieceBlocks[blockIndex].x - howFar, 
	        pieceBlocks[blockIndex].y);
	      }
	    }
	    else if (whatDirection == "RIGHT") {
	      for (int blockIndex = 0; blockIndex < pieceBlocks.length; blockIndex++) {
	        pieceBlocks[blockIndex].setPosition(pieceBlocks[blockIndex].x + howFar, 
	        pieceBlocks[blockIndex].y);
	      }
	    }
	  
	    else if (whatDirection == "DOWN") {
	      for (int blockIndex = 0; blockIndex < pieceBlocks.length; blockIndex++) {
	        pieceBlocks[blockIndex].setPosition(pieceBlocks[blockIndex].x, 
	        pieceBlocks[blockIndex].y + howFar);
	      }	     

	      // Only a successful downward move reports from this method.
	      sendMoveOSCMessage(whatDirection);
	    }
	    
	  }
	  
	  public boolean hasLanded(Block[][] board, int howFar) {
	    // go through ALL the blocks
	    Boolean landed = false;
	    
	    // The piece has landed if any block is on the bottom row or has a settled block directly
	    // below it. Callers pass howFar = 1, the same step as the y + 1 lookup.
	    for (int blockIndex = 0; blockIndex < pieceBlocks.length; blockIndex++) {
	      // if you don't luck out
	      if ((pieceBlocks[blockIndex].y + howFar < ROWS) && 
	          (board[pieceBlocks[blockIndex].x][pieceBlocks[blockIndex].y + 1] == null)) { 
	        // just keep passing back what's been found so far
	        // and DON'T make any assumptions about manually putting in false here
	      }
	      else {
	        landed = true;
	      }
	    }
	    
	    return landed;
	    
	  }
	  
	  public void movePieceDown(int howFar) {
	    for (int blockIndex = 0; blockIndex < pieceBlocks.length; blockIndex++) {  
	        pieceBlocks[blockIndex].setPosition(pieceBlocks[blockIndex].x, 
	        pieceBlocks[blockIndex].y + howFar);
	    }
	    
	    OscMessage myMessage = new OscMessage("/" + tetris.name + "/PieceMovedDown");
	         myMessage.add(1.0f);
	            oscP5.send(myMessage, myRemoteLocation); 

	  }
	  
	  public void settlePiece(Block[][] board) {
	    for (int blockIndex = 0; blockIndex < pieceBlocks.length; blockIndex++) {
	      
	      board[pieceBlocks[blockIndex].x][pieceBlocks[blockIndex].y] = pieceBlocks[blockIndex];
	    }
	    
	    
	    OscMessage myMessage = new OscMessage("/" + tetris.name + "/PieceSettled");
	         myMessage.add(1.0f);
	            oscP5.send(myMessage, myRemoteLocation); 
	  }
	  

	  /**
	   * Rotate the piece. First, make sure it can be rotated...
	   * (if it's not crashing into any walls or colliding with settled blocks)
	   */
	  public void tryToRotate(String direction, Board currentBoard) {
		  // A square is not moved when rotated. Only its trigger steps one place around the block
		  // ring 0, 1, 2, 3, which the positions below lay out in order around the square.
		  if (name.equals("SQUARE")) {
			  // if you're a square, you need to move the trigger to the next
			  // position if one of your blocks happens to have it
			  int wantToMoveTheTrigger = 0;
			  for (int blockIndex = 0; blockIndex < pieceBlocks.length; blockIndex++) {
				  // The flag stops the trigger from moving twice. Counterclockwise moves it to
				  // index + 1, and the loop would otherwise reach it again there. Example: a
				  // trigger on block 1 goes to block 2 counterclockwise, or to block 0 clockwise,
				  // and block 0 wraps to 3.
				  if (wantToMoveTheTrigger == 0 && pieceBlocks[blockIndex].hasATrigger()) {
					  if (direction.equals("ROTATE_COUNTER_CLOCKWISE")) {
						  pieceBlocks[(blockIndex + 1) % pieceBlocks.length].trigger = pieceBlocks[blockIndex].trigger;
						  pieceBlocks[blockIndex].trigger = null;
						  wantToMoveTheTrigger = 1;	
					  }
					  
					  if (direction.equals("ROTATE_CLOCKWISE")) {
						  if (blockIndex == 0) {
							  pieceBlocks[3].trigger = pieceBlocks[blockIndex].trigger;
							  pieceBlocks[blockIndex].trigger = null;
							  wantToMoveTheTrigger = 1;
						  }
						  else {
						  	pieceBlocks[(blockIndex - 1)].trigger = pieceBlocks[blockIndex].trigger;
						  	pieceBlocks[blockIndex].trigger = null;
						  	wantToMoveTheTrigger = 1;
						  }
					  }
				  }
			  }
			  
			  sendRotationOSCMessage(direction);  
			  
			  return;
		  
		  }
		  int targetX = 0;
		  int targetY = 0;
		   // The first pass checks every target cell and the second pass moves the blocks, so a
		   // rotation happens fully or not at all. Block 0 is the pivot and is skipped.
		   for (int blockIndex = 1; blockIndex < pieceBlocks.length; blockIndex++) {
			  if (direction == "ROTATE_CLOCKWISE") {
				  // Example: with the pivot at (4,1), the block at (4,0) goes to (3,1) clockwise.
				  // Counterclockwise gives x = 4+1-0 = 5 and y = 4+1-4 = 1, so (5,1).
				  targetX = pieceBlocks[blockIndex].y + pivotPiece.x - pivotPiece.y;
				  targetY = pivotPiece.x + pivotPiece.y - pieceBlocks[blockIndex].x;
			  }
			  
			  else if (direction == "ROTATE_COUNTER_CLOCKWISE") {
				  targetX = pivotPiece.x + pivotPiece.y - pieceBlocks[blockIndex].y;
				  targetY = pieceBlocks[blockIndex].x + pivotPiece.y - pivotPiece.x;
			  }
			  
			  if (targetX < 0 || targetX >= COLS || targetY >= ROWS || 
			  targetY < 0 || currentBoard.hasBlockAtPosition(targetX, targetY)) {
				  return;
			  }
		  }
		  
		  // set the current position values to the target values
		  for (int blockIndex = 1; blockIndex < pieceBlocks.length; blockIndex++) {
			  // The old coordinates are saved because x is overwritten before y is computed from
			  // it.
			  int tempX = pieceBlocks[blockIndex].x;
			  int tempY = pieceBlocks[blockIndex].y;
			  
			  if (direction == "ROTATE_CLOCKWISE") {
				  pieceBlocks[blockIndex].x  = tempY + pivotPiece.x - pivotPiece.y;
				  pieceBlocks[blockIndex].y = pivotPiece.x + pivotPiece.y - tempX;
			  }
			  
			  else if (direction == "ROTATE_COUNTER_CLOCKWISE") {
				  pieceBlocks[blockIndex].x = pivotPiece.x + pivotPiece.y - tempY;
				  pieceBlocks[blockIndex].y = tempX + pivotPiece.y - pivotPiece.x;
			  }
		  }

	  }
	  
	  public void sendRotationOSCMessage(String direction) {
		  String rotationWord;

          if (direction.equals("ROTATE_CLOCKWISE")) {
        	  rotationWord = "/PieceRotatedClockwise";
          }
          else {
        	  rotationWord = "/PieceRotatedCounterClockwise";
          }
		  OscMessage myMessage = new OscMessage("/" + tetris.name + rotationWord);
	         myMessage.add(1.0f);
	            oscP5.send(myMessage, myRemoteLocation); 
	  }
	  
	  public void sendMoveOSCMessage(String direction) {
		  String directionWord;
		  if (direction.equals("LEFT")) {
			  directionWord = "/PieceMovedLeft";
		  }
		  else if (direction.equals("RIGHT")) {
			  directionWord = "/PieceMovedRight";
		  }
		  else {
			  directionWord = "/PieceMovedDown";
		  }
		  OscMessage myMessage = new OscMessage("/" + tetris.name + directionWord);
	         myMessage.add(1.0f);
	            oscP5.send(myMessage, myRemoteLocation); 
	  }
	  
	  public Block[] getPieceBlocks() {
		  return pieceBlocks;
	  }
	}
	
	class OSCSettings {
		GTextField outgoingPortTextField, incomingPortTextField;
		GLabel outgoingPortTextLabel, incomingPortTextLabel;
		GButton update;
		GButton cancel;
		GPanel settingsPanel;
		
		int panelX = 0;
		int panelY = 0;
		int panelWidth = 165;
		int panelHeight = 110;
		
		String incomingPort;
		String outgoingPort;
		
		PApplet parent;
		
		OSCSettings (PApplet parent, int incomingPort, int outgoingPort) {
			this.parent = parent;
			
			this.incomingPort = Integer.toString(incomingPort);
			this.outgoingPort = Integer.toString(outgoingPort);
			
			// keep the error messages away from us
			G4P.messagesEnabled(false);

			GComponent.globalColor = GCScheme.getColor(parent, 0);
			GComponent.globalFont = GFont.getFont(parent, "Arial", 12);
			
			incomingPortTextField = new GTextField(parent, this.incomingPort, 100, 10, 40, 16);
			incomingPortTextLabel = new GLabel(parent, "Incoming Port:", 10, 10, 180, 16);
			
			outgoingPortTextField = new GTextField(parent, this.outgoingPort, 100, 40, 40, 16);
			outgoingPortTextLabel = new GLabel(parent, "Outgoing Port:", 10, 40, 180, 16);
			
			cancel = new GButton(parent, "Cancel", 13, 75, 50, 20);
			cancel.tag = "Cancel";
			cancel.setTextAlign(1);
			cancel.setColorScheme(6);
			
			update = new GButton(parent, "Update", 90, 75, 50, 20);
			update.tag = "Update";
			update.setTextAlign(1);
			update.setColorScheme(2);

			settingsPanel = new GPanel(parent, "OSC Settings", panelX, panelY, panelWidth, panelHeight);
			settingsPanel.setCollapsed(false);
			settingsPanel.setOpaque(true);
			settingsPanel.setAlpha(100);
			settingsPanel.setColorScheme(6);

			settingsPanel.add(outgoingPortTextField);
			settingsPanel.add(outgoingPortTextLabel);

			settingsPanel.add(incomingPortTextField);
			settingsPanel.add(incomingPortTextLabel);
			
			settingsPanel.add(update);
			settingsPanel.add(cancel);
					
			// The panel starts hidden. Pressing 'o' toggles it.
			this.setVisible(false);
		}
		
		/** 
		 * This is for setting the visibility of all the settings
		 * GUI components (text fields, buttons and the panel)
		 * 
		 * @param visibilityValue whether all components should be visible (true) or not (false)
		 */
		public void setVisible(boolean visibilityValue) {
			settingsPanel.setVisible(visibilityValue);
			cancel.setVisible(visibilityValue);
			update.setVisible(visibilityValue);
			outgoingPortTextField.setVisible(visibilityValue);
			incomingPortTextField.setVisible(visibilityValue);
		}
	}
	
	
	class Sequencer {
	  
	  Thread thread;
	  SequencerEngine sequencerEngine;
	  
	  /**
	   * Simple constructor that makes the sequencerEngine thread
	   * 
	   * @param currentBoard the thread needs a reference to the entire board and must continually check its step's blocks for triggers — the arrays of <code>Blocks</code> in <code>board</code>
	   */
	  Sequencer(Board currentBoard) {
	    sequencerEngine = new SequencerEngine(currentBoard);
	    thread = new Thread(sequencerEngine);
	    thread.start();
	    sequencerEngine.setThread(thread);
	  }

	  
	}
	
	
	class SequencerEngine implements Runnable {
	  Board board; 
	  
	  SequencerEngine(Board currentBoard) {
	    timeLastUpdated = millis();
	    // this equals the time constant at the top
	    howLongEachStepLasts = initialSequencerStepLength;
	    killThisThread = false;
	    board = currentBoard;
	  }
	  
	  boolean isActivated = true;
	  int offset = 1;
	  
	  /**
	   * With COLS = 9 and offset 1, this is 7, so the default range plays steps 0 to 7 and column
	   * 8 is not played unless the range is widened.
	   */
	  int numberOfSteps = COLS - 1 - offset;
	  int lowestStep = 0;
	  int highestStep = numberOfSteps;
	  int currentStep = lowestStep;
	  
	  int timeLastUpdated;
	  int howLongEachStepLasts;
	  
	  Thread ownThread;
	  boolean killThisThread;
	  
	  public void advanceStep() {
	    if (currentStep < highestStep) {
	      currentStep++;
	    }
	    else {
	      currentStep = lowestStep;
	    }
	    
	    OscMessage myMessage = new OscMessage("/" + tetris.name + "/SequencerAdvancedAStep");
	        myMessage.add(1.0f);
	            oscP5.send(myMessage, myRemoteLocation); 
	  }
	  
	  public void run() {
	    // Each pass sleeps first, then advances and sends. An interrupted sleep is only printed,
	    // and the step still advances. After killThisThread() the loop ends only once the current
	    // sleep finishes.
	    while(killThisThread == false) {
	      if (isActivated) { 
	        try {
	          Thread.sleep(howLongEachStepLasts);
	        } 
	        catch (InterruptedException e) {
	          println(e);
	        }
	        advanceStep();
	        sendMessages(board.getBlockGrid());
	      }
	    }   
	  } 
	  
	  synchronized public void setLowestStep(int newLowestValue) {
	    // The lowest step stays between 0 and the highest step, and the playing step is pulled up
	    // into the new range.
	    lowestStep = constrain(newLowestValue, 0, highestStep);
	    if (currentStep < lowestStep) {
	      currentStep = lowestStep;
	    }
	  }

	  synchronized public void setHighestStep(int newHighestValue) {
	    highestStep = constrain(newHighestValue, lowestStep, ROWS);
	    if (currentStep > highestStep) {
	      // If the playing step is now past the end, it restarts from the lowest step.
	      currentStep = lowestStep;
	    }
	  }

	  synchronized public void externallyAdvanceAStep() {
	    advanceStep();
	  }
	  
	  synchronized public void stopSequencer() {
	    isActivated = false;
	  }
	 
	  synchronized public int getNumberOfSteps() {
	    return numberOfSteps;
	  }
	  
	  synchronized public int getCurrentStep() {
	    return currentStep;
	  }
	  
	  synchronized public int getLowestStep() {
	    return lowestStep;
	  }
	  
	  synchronized public int getHighestStep() {
	    return highestStep;
	  }

	  synchronized public void setLengthOfEachStep(int newStepLength) {
	    howLongEachStepLasts = newStepLength;
	  }
	  
	  synchronized public int getLengthOfEachStep() {
	    return howLongEachStepLasts;
	  }
	  
	  synchronized public int getLengthOfFullSequence() {
	    // For example, 1000 ms per step over steps 0 to 7 gives 1000 * 8 = 8000 ms.
	    return howLongEachStepLasts * (highestStep - lowestStep + 1);
	  }
	  
	  public void setThread(Thread ownThread) {
	    this.ownThread = ownThread;
	  }
	  
	  synchronized public void killThisThread() {
	    killThisThread = true;
	  }
	  
	  public void sendMessages(Block[][] board) {
		  OscMessage myMessage = new OscMessage("/" + tetris.name + "/SequencerValue");
		  Boolean triggersAreThere = false;
	      for (int row = 0; row <= ROWS - 1; row++) {
	    	  // currentStep indexes a column, not a row. Each step reads one column from top to
	    	  // bottom and collects every triggered block in it.
	    	  Block thisBlock = board[currentStep][row];
	    	  if (thisBlock != null && thisBlock.getTrigger() != null) {
	    		  triggersAreThere = true;
	        	  // The value comes from the block's stored y, and row 0 maps to 1. With ROWS =
	        	  // 35, y = 34 gives 1 - 34/35, about 0.029, so lower blocks send smaller values.
	        	  myMessage.add(map(thisBlock.y, 0, ROWS, 1, 0));
	    	  }
	      }
	      // Values are added top to bottom. A column with no triggers sends nothing at all, not an
	      // empty message.
	      if (triggersAreThere) {
		      oscP5.send(myMessage, myRemoteLocation);

	      }
	  }
	  
	}

	
	
	/**
	 * A pass ends once loopLength ms have passed since the last updateTimer().
	 */
	class Timer {
	  int gameStarted;
	  int loopLength;
	  int lastUpdated;
	  
	  Timer(int loopLength) {
	    gameStarted = millis();
	    lastUpdated = gameStarted;
	    this.loopLength = loopLength;
	  }
	  
	  public int getLoopLength() {
	    return loopLength;
	  }
	  
	  public void setLoopLength(int newLoopLength) {
	    loopLength = newLoopLength;
	  }
	  
	  public int timeSinceLastUpdated() {
	    return (millis() - lastUpdated);
	  }
	  
	  public boolean thisPassStillHasTimeLeft() {
	    if (timeSinceLastUpdated() < loopLength) {
	      return true;
	    }
	    else {
	      return false;
	    }
	  }
	  
	  public void updateTimer() {
	    lastUpdated = millis();
	  }
	}
	
	
	/**
	 * The following controls affect the state
	 * SetFallSpeed - [0,1] controls how fast they fall; it is mapped through fallSpeedMap and passed into the Timer as its loop length; at the top of the range the piece effectively stops falling
	 * ToggleConway — a value of exactly 1 turns it on; anything else turns it off
	 * SetConwaySpeed — 0 turns the game of life off; anything else turns it on and maps the value to how many frames pass between updates
	 * ToggleConwayColorEater - this one literally just turns on and off the colorEater attribute of the class
	 * ToggleConwayRemixer - same thing but with the shouldRemix attribute
	 */
	
	// initial loop length degines how fast the piece should fall, when the thing starts
	int initialLoopLength = 1000;
	Boolean conwayOn = false; // this is the variable that tells you to run conwayGameOfLife at all
	Boolean colorEater = false; // if this is on, newly born cells take the color of a surviving cell; otherwise they're black ("LIFE")
	boolean conwayShouldRemix = false;
	int gameOfLifeSpeedDelay = 15;
	ScaleMap conwaySpeedMap = new ScaleMap(0, 1, 1, 150);
	ScaleMap fallSpeedMap = new ScaleMap(0, 1, 0, 5000);
	
	int initialSequencerStepLength = 1000;
	
	// which preset (1,2,3,4,5) are we on right now?
	int cellFillPresetNumber = 1;
	
	public void changeGraphics() {
		// This cycles 1, 2, 3, 4, 5, 0. Preset 0 matches no case, so empty cells keep whatever
		// fill was set last.
		cellFillPresetNumber = (cellFillPresetNumber + 1) % 6;
	}
	
	// if a message is recieved on a port
	  public synchronized void oscEvent(OscMessage incomingMessage) {
		// Both this method and draw() are synchronized on the applet, so OSC handlers do not
		// change the game in the middle of a frame.
		String incomingAddressPattern = incomingMessage.addrPattern();
		// Addresses start with "/", so part 0 is empty. "/SLS/MoveLeft" splits into "", "SLS",
		// "MoveLeft". An address needs at least two segments, or reading part 2 goes past the
		// array.
		String [] addressParts = incomingAddressPattern.split("/");
		
		// only react to messages addressed to this game
 	    if (addressParts[1].equals("SLS")) { 
		    if (addressParts[2].equals("SetFallSpeed")) {
		    	// Each handler reads argument 0, so a message needs at least one argument.
		    	float incomingValue = incomingMessage.get(0).floatValue();
		    	// The value goes through the exponential fallSpeedMap onto 0 to 5000 ms.
		    	// initialLoopLength is also set, so the next round starts at this speed.
		    	int timerLengthValue = PApplet.parseInt(constrain((float)fallSpeedMap.getMappedValueFor(incomingValue), 0, 5000));

		    	
		  	  	initialLoopLength = timerLengthValue;
		    	if (timerLengthValue < 5000) {
			  	  tetris.timer.loopLength = timerLengthValue;
		    	}
		    	else {
		    		// At the top of the range the pass lasts 1,000,000 ms, about 16.7 minutes, so
		    		// the piece effectively stops falling.
		    		tetris.timer.loopLength = 1000000;
		    	}
		    }
		    
		    else if (addressParts[2].equals("ToggleConway")) {
		    	// Only exactly 1.0 turns the game of life on.
		    	if (incomingMessage.get(0).floatValue() == highOSC) {
		    		conwayOn = true;
		    	}
		    	else {
		    		conwayOn = false;
		    	}
		    }
		    
		    else if (addressParts[2].equals("SetConwaySpeed")) {
		    	float incomingValue = incomingMessage.get(0).floatValue(); 
		    	if (incomingValue == lowOSC) {
		    		conwayOn = false;
		    	}
		    	else {
			    	conwayOn = true;
			    	// Higher values mean fewer frames between generations. 0.5 maps to 75.5, which
			    	// truncates to 75, and 1 maps to 1. The minimum of 1 keeps the frameCount
			    	// modulo in run() from dividing by zero.
			    	gameOfLifeSpeedDelay = PApplet.parseInt(constrain(map(incomingValue, 0, 1, 150, 1), 1, 150));
		    	}
		    	
		    }  
		    
		    else if (addressParts[2].equals("ToggleConwayColorEater")) {
		    	// Values strictly between 0 and 1 leave the flag as it is. Only the ends of the
		    	// range switch it.
		    	float incomingValue = incomingMessage.get(0).floatValue();
		    	
		    	// if the incomingValue has gone above the call-to-action threshold (where it's
		    	// officially X - and is no longer considering doing X), just do X
		    	if (incomingValue >= highOSC) {
		    		colorEater = true;
		    	}
		    	else if (incomingValue <= lowOSC) {
		    		colorEater = false;
		    	}
		    }
		    
		    else if (addressParts[2].equals("ToggleConwayRemixer")) {
		    	float incomingValue = incomingMessage.get(0).floatValue();
		    	if (incomingValue >= highOSC) {
		    		conwayShouldRemix = true;
		    	} else if (incomingValue <= lowOSC) {
		    		conwayShouldRemix = false;
		    		// Turning remixing off also clears the stored trigger count, so later births
		    		// stop getting triggers.
		    		tetris.board.howManyTriggersConwayHas = 0;
		    	}
		    }
		    
		    else if (addressParts[2].equals("RotateCounterClockwise")) {
		    	  if (incomingMessage.get(0).floatValue() >= highOSC) {
		    		  tetris.board.fallingPiece.tryToRotate("ROTATE_COUNTER_CLOCKWISE", tetris.board);
		    	  };
		      }
		    
		    else if (addressParts[2].equals("RotateCounterClockwise")) {
		  	  if (incomingMessage.get(0).floatValue() >= highOSC) {
		  		  tetris.board.fallingPiece.tryToRotate("ROTATE_COUNTER_CLOCKWISE", tetris.board);
		  	  };
		    }
		    
		    else if (addressParts[2].equals("RotateClockwise")) {
		  	  if (incomingMessage.get(0).floatValue() >= highOSC) {
		  		  tetris.board.fallingPiece.tryToRotate("ROTATE_CLOCKWISE", tetris.board);
		  	  };
		    }
		    
		    else if (addressParts[2].equals("MoveRight")) {
			  	  if (incomingMessage.get(0).floatValue() >= highOSC) {
			  		  tetris.board.fallingPiece.tryToMove("RIGHT", 1, tetris.board);
			  	  };
			}
		    else if (addressParts[2].equals("MoveLeft")) {
			  	  if (incomingMessage.get(0).floatValue() >= highOSC) {
			  		  tetris.board.fallingPiece.tryToMove("LEFT", 1, tetris.board);
			  	  };
			}
		    
		    else if (addressParts[2].equals("MoveDown")) {
			  	  if (incomingMessage.get(0).floatValue() >= highOSC) {
			  		  tetris.board.fallingPiece.tryToMove("DOWN", 1, tetris.board);
			  	  };
			}

		    else if (addressParts[2].equals("EngulfFallingPiece")) {
			  	  if (incomingMessage.get(0).floatValue() >= highOSC) {
			  		  tetris.board.engulfPiece();
			  	  };
			}
		    else if (addressParts[2].equals("ChangeFallingPiece")) {
			  	  if (incomingMessage.get(0).floatValue() >= highOSC) {
			  		  tetris.board.getADifferentPiece();
			  	  };
			}
		    else if (addressParts[2].equals("ChangeGraphics")) {
			  	  if (incomingMessage.get(0).floatValue() >= highOSC) {
			  		  changeGraphics();
			  	  };
			}
		    else if (addressParts[2].equals("SetSequencerFirstStep")) {
		    	float incomingValue = constrain(incomingMessage.get(0).floatValue(), 0, 1);
		    	sequencer.sequencerEngine.setLowestStep(PApplet.parseInt(map(incomingValue, 0, 1, 0, sequencer.sequencerEngine.getNumberOfSteps())));
		    }
		    	    
		    else if (addressParts[2].equals("SetSequencerLastStep")) {
		    	float incomingValue = constrain(incomingMessage.get(0).floatValue(), 0, 1);
		    	sequencer.sequencerEngine.setHighestStep(PApplet.parseInt(map(incomingValue, 0, 1, 0, sequencer.sequencerEngine.getNumberOfSteps())));
		    }
		    
		    else if (addressParts[2].equals("AdvanceSequencerOneStep")) {
		    	if (incomingMessage.get(0).floatValue() >= highOSC) {
			    	sequencer.sequencerEngine.externallyAdvanceAStep();		    		
		    	}
		    }
		    
		    if (addressParts[2].equals("SetSequencerSpeed")) {
		    	// Higher values give shorter steps. 0 gives 2000 ms, 0.5 gives 1000 ms, and 1
		    	// gives 1 ms.
		    	int realSpeedValue = PApplet.parseInt(constrain(map(incomingMessage.get(0).floatValue(), 0, 1, 2000, 1), 1, 2000));
		  	  	initialSequencerStepLength = realSpeedValue;
		    	sequencer.sequencerEngine.setLengthOfEachStep(realSpeedValue);  	
		    }
		    
		    if (addressParts[2].equals("RotateViaContinuum")) {
			    float incomingValue = incomingMessage.get(0).floatValue();
			    // Only the direction of change matters. Any rise rotates once counterclockwise,
			    // any fall rotates once clockwise, and a repeated value does nothing.
			    if (incomingValue > analogRotationPreviousDirection) {
			    	tetris.board.fallingPiece.tryToRotate("ROTATE_COUNTER_CLOCKWISE", tetris.board);
			    }
			    else if (incomingValue < analogRotationPreviousDirection) {
			    	tetris.board.fallingPiece.tryToRotate("ROTATE_CLOCKWISE", tetris.board);
			    }

			    analogRotationPreviousDirection = incomingValue;
		    }

		    if (addressParts[2].equals("MovePieceViaContinuum")) {
			    float incomingValue = incomingMessage.get(0).floatValue();
			    if (incomingValue > analogPieceMovePreviousDirection) {
			    	tetris.board.fallingPiece.tryToMove("RIGHT", 1, tetris.board);
			    }
			    else if (incomingValue < analogPieceMovePreviousDirection) {
			    	tetris.board.fallingPiece.tryToMove("LEFT", 1, tetris.board);
			    }

			    analogPieceMovePreviousDirection = incomingValue;
		    }



	    }
	  }
	  
	  float analogRotationPreviousDirection = midOSC;
	  float analogPieceMovePreviousDirection = midOSC;
		
		public void handleButtonEvents(GButton button) {
			// 769 is the button's click event type
			if (button == settings.update && button.eventType == GButton.CLICKED) {
				
				String incomingPort = settings.incomingPortTextField.getText();
				String outgoingPort = settings.outgoingPortTextField.getText();
				
				println("Incoming Port set to: " + incomingPort);
				println("Outgoing Port set to: " + outgoingPort);
				
				int newIncomingPort = PApplet.parseInt(incomingPort);
				int newOutgoingPort = PApplet.parseInt(outgoingPort);
				
				if (this.incomingPort != newIncomingPort) {
					this.incomingPort = newIncomingPort;
					// The old listener is stopped before the new one binds, so the two do not
					// compete for a port.
					oscP5.stop();
					oscP5 = new OscP5(this,this.incomingPort);
				}
				if (this.outgoingPort != newOutgoingPort) {
					this.outgoingPort = newOutgoingPort;
					myRemoteLocation = new NetAddress("127.0.0.1", this.outgoingPort);
				}
				this.settings.setVisible(false);
			}
			
			if (button == settings.cancel && button.eventType == GButton.CLICKED) {
				this.settings.setVisible(false);
			}
		}
	  
	  
	  public void keyPressed() {
	  	if (key == 'o') {
	  		settings.setVisible(!settings.settingsPanel.isVisible());
	  	}
		}
	  
	
	// terrible private variables
	
	Engine tetris;
	Cell[][] grid;
	Sequencer sequencer;
	
	public static void main(String args[]) {
		PApplet.main(new String[] {"--bgcolor=#FFFFFF", "SLS" });
	  }
}

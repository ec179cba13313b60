/*
 * Runs the puzzle logic of an 8x8 board of numbered blocks: init fills free cells with values 1 to
 * 5, the player builds a chain of adjacent cells through tryToSelect, and tryToBurn clears it for
 * the square of its length. Columns can be shifted sideways, after which blocks fall through empty
 * cells down to a wall, either animated on a worker thread through the BlockAnimator or instantly
 * on a scratch board. The animapx and animapy arrays hold per-cell drawing offsets, and saveUndo
 * snapshots map and score before a burn or animated shift so doUndo can restore one step.
 */
package com.quavomex.digits;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class DigitsGame {

	BlockAnimator animator;

	/**
	 * Sub-steps per cell for animation offsets: an animapx or animapy value of 64 means one whole
	 * cell.
	 */
	static final int ANIMATION_DIV = 64;
	static final int MAP_SIZE = 8;
	// The board is square: X columns by Y rows.
	static final int X = MAP_SIZE;
	static final int Y = MAP_SIZE;
	
	/**
	 * Indexed [row][column]; -1 is a wall, 0 empty, 1 to 5 a block, with 5 the wildcard value.
	 */
	int[][] map = new int[MAP_SIZE][MAP_SIZE];
	/**
	 * Preallocated snapshot that saveUndo overwrites in place, so only one step of undo is kept.
	 */
	GameState undoGameState = new GameState(new int[MAP_SIZE][MAP_SIZE], 0);
	boolean canUndo = false;

	int[][] animapx = new int[MAP_SIZE][MAP_SIZE];
	int[][] animapy = new int[MAP_SIZE][MAP_SIZE];

	boolean[][] selectionMap = new boolean[MAP_SIZE][MAP_SIZE];
	/**
	 * Per column, whether a left or right shift arrow is currently offered.
	 */
	boolean[] needLeftArraws = new boolean[MAP_SIZE];
	boolean[] needRightArraws = new boolean[MAP_SIZE];

	/**
	 * Fixed seed until init replaces the generator.
	 */
	Random random = new Random(3);

	/**
	 * Selected cells in pick order as parallel coordinate arrays with room for 50 entries.
	 */
	int[] activeSelectionX = new int[50];
	int[] activeSelectionY = new int[50];
	int activeSelectionLength = 0;

	public static final int MAGIC_CELL_VALUE = 5;

	public static final int GM_EASY = 0;
	public static final int GM_MEDIUM = 1;
	public static final int GM_EXPERT = 2;

	/**
	 * Count of block cells; isGameOver treats fewer than two as the end.
	 */
	public int filledBlocks;
	
	static final int DIR_LEFT = -1;
	static final int DIR_RIGHT = 1;
	
	public int score;

	/**
	 * Set when the wall layout passes isSquareMap; then manual column shifts are refused and every
	 * column shows only a left arrow.
	 */
	boolean isAutoShiftEnabled = false;

	public DigitsGame(BlockAnimator animator) {
		this.animator = animator;
	}
	
	public void clearSelection()
	{
		// Resets only the cells recorded in the selection arrays rather than sweeping the whole
		// selectionMap.
		for (int i = 0; i < activeSelectionLength; ++i) {
			selectionMap[activeSelectionY[i]][activeSelectionX[i]] = false;
		}
		activeSelectionLength = 0;
	}


	public void loadMap(boolean[][] mapTemplate)
	{
		for (int i = 0; i < MAP_SIZE; i++) {
			for (int j = 0; j < MAP_SIZE; j++) {
				// A true template cell becomes a wall (-1), anything else empty; a null template
				// gives an all-empty board.
				map[i][j] = (mapTemplate == null || !mapTemplate[i][j]) ? 0 : -1;
				selectionMap[i][j] = false;
				
				animapx[i][j] = animapy[i][j] = 0;
			}
		}
	}
		
	
	public void init(int gameMode, boolean[][] mapTemplate, int randomSeed)
	{
		activeSelectionLength = 0;
		canUndo = false;
		
		// A seed of 0 asks for an unseeded generator; any other value replays the same board.
		if (randomSeed == 0) {
			random = new Random();
		} else {
			random = new Random(randomSeed);
		}
		
		loadMap(mapTemplate);
		isAutoShiftEnabled = isSquareMap();
		score = 0;
		
		// Collects the coordinates of every empty cell; walls are excluded, so filledBlocks
		// becomes the number of cells that will hold blocks.
		int[] xfree = new int[MAP_SIZE * MAP_SIZE];
		int[] yfree = new int[MAP_SIZE * MAP_SIZE];
		int filledBlocksNumber = 0;
		for (int i = 0; i < MAP_SIZE; i++) {
			for (int j = 0; j < MAP_SIZE; j++) {
				if (map[i][j] == 0) {
					xfree[filledBlocksNumber] = j;
					yfree[filledBlocksNumber] = i;
					++filledBlocksNumber;
				}
			}
		}

		filledBlocks = filledBlocksNumber;
		// number of cells to fill with each value; index 0 is spread over values 1..4 below
		int[] distribution = new int[6]; 	

		
		// For 64 free cells: values 1 and 4 get 12 each, 2 and 3 get 16 each, and the wildcard 5
		// takes the remaining 8.
		distribution[1] = filledBlocksNumber / 5;
		distribution[4] = filledBlocksNumber / 5;

		distribution[2] = filledBlocksNumber / 4;
		distribution[3] = filledBlocksNumber / 4;
	
		distribution[5] = filledBlocksNumber - distribution[1] - distribution[2] - distribution[3] - distribution[4]; 
		distribution[0] = 0;
		
		switch (gameMode) {
			case GM_EASY:
				break;
			// Medium halves the wildcards (8 to 4) and parks the rest in slot 0; expert parks all
			// wildcards in slot 0.
			case GM_MEDIUM:
				distribution[5] /= 2;
				distribution[0] = filledBlocksNumber - distribution[1] - distribution[2] - distribution[3] - distribution[4] - distribution[5];
				break;
			case GM_EXPERT:
				distribution[0] = distribution[5];
				distribution[5] = 0;
				break;
		}

		// Slot 0 is spread evenly over 1 to 4, a remainder of 1 going to value 2, of 2 to values 2
		// and 3, of 3 to values 1, 2 and 3; e.g. medium on 64 cells has 4 in slot 0, giving 13,
		// 17, 17, 13 and 4 wildcards.
		distribution[1] += distribution[0] / 4 + ((distribution[0] % 4) > 2 ? 1 : 0); 
		distribution[2] += distribution[0] / 4 + ((distribution[0] % 4) > 0 ? 1 : 0);
		distribution[3] += distribution[0] / 4 + ((distribution[0] % 4) > 1 ? 1 : 0);
		distribution[4] += distribution[0] / 4;

		for (int value = 1; value <= 5; value++) {
			for (int i = 0; i < distribution[value]; i++) {
				// Picks a random remaining free cell and overwrites its slot with the last live
				// one, so each cell is used once and the live range shrinks by one per block.
				int k = getRnd(filledBlocksNumber);
				map[yfree[k]][xfree[k]] = value;
				--filledBlocksNumber;
				yfree[k] = yfree[filledBlocksNumber];
				xfree[k] = xfree[filledBlocksNumber];				
			}
		}
		
		// With auto-shift every column shows a left arrow regardless of content.
		if (isAutoShiftEnabled) {
			for (int i = 0; i < MAP_SIZE; i++) {
				needLeftArraws[i] = true;
				needRightArraws[i] = false;
			}
		}
		else {
			refreshArrows();
		}
	}
	
	/**
	 * Returns false when some wall cell has non-wall neighbours both vertically and horizontally
	 * around one corner; e.g. a lone wall in the middle or in a board corner fails, while walls
	 * filling whole rows or whole columns pass, and an empty board passes.
	 */
	private boolean isSquareMap()
	{
		for (int y = 0; y < MAP_SIZE; y++) {
			for (int x = 0; x < MAP_SIZE; x++) {
				if (map[y][x] == -1) {
					if ((y > 0 && x > 0 && map[y - 1][x] != -1 && map[y][x - 1] != -1) ||
						(y > 0 && x < MAP_SIZE - 1 && map[y - 1][x] != -1 && map[y][x + 1] != -1) ||
						(y < MAP_SIZE - 1 && x > 0 && map[y + 1][x] != -1 && map[y][x - 1] != -1) ||
						(y < MAP_SIZE - 1 && x < MAP_SIZE - 1 && map[y + 1][x] != -1 && map[y][x + 1] != -1)) {
						return false;
					}
				}
			}
		}
		
		return true;
	}

	public boolean tryToSelect(int selectedX, int selectedY)
	{
		// Clicking an already selected cell can only step back: it succeeds when that cell is the
		// second-to-last pick, dropping the last one, e.g. picks A, B, C then clicking B removes
		// C.
		if (selectionMap[selectedY][selectedX] == true) {
			//Unselect selected item
			if (activeSelectionLength < 2) {
				return false;
			}
			
			if (selectedX == activeSelectionX[activeSelectionLength - 2] &&
				selectedY == activeSelectionY[activeSelectionLength - 2]) {
				selectionMap[activeSelectionY[activeSelectionLength - 1]][activeSelectionX[activeSelectionLength - 1]] = false;
				--activeSelectionLength;
				return true;
			}
			
			return false;

		} else if (isPosibleTurn(selectedX, selectedY)) {
			selectionMap[selectedY][selectedX] = true;
			activeSelectionX[activeSelectionLength] = selectedX;
			activeSelectionY[activeSelectionLength] = selectedY;
			++activeSelectionLength;
			
			return true;
		}
		return false;
	}


	public void refreshArrows()
	{
		// Auto-shift boards keep the fixed arrows set in init and setGameState.
		if (isAutoShiftEnabled) {
			return;
		}
		
		for (int i = 0; i < MAP_SIZE; i++) {
			boolean isEmpty = true;
			boolean needToShiftL = true;
			boolean needToShiftR = true;
			for (int j = 0; j < MAP_SIZE; j++) {
				// Reads map[row][column], so i walks columns here. A column gets a left arrow only
				// when it holds a block and every block's left neighbour is empty (0, not a wall);
				// the right arrow is the same test on the right, and edge columns never get one
				// pointing off the board.
				if (map[j][i] > 0) {
					isEmpty = false;

					needToShiftL = needToShiftL && (i > 0) ? map[j][i - 1] == 0 : false;
					needToShiftR = needToShiftR && (i < MAP_SIZE - 1) ? map[j][i + 1] == 0 : false;
				}
				needLeftArraws[i] = !isEmpty && needToShiftL;
				needRightArraws[i] = !isEmpty && needToShiftR;
			}
		}
	}


	/**
	 * Animates gravity: counter tallies the empty cells below each block down to the nearest wall,
	 * which is how far it falls. Each frame raises animapy toward 64 per cell of fall following
	 * elapsed squared / 500, e.g. one full cell after about 179 ms; the loop ends once every
	 * falling block has reached its full offset.
	 */
	void doAvalancheAnimation()
	{
		boolean needToShift = true; 
		int currentShift = 1;
		long startTime = System.currentTimeMillis();
		animator.beginAnimation();
		 
		while (needToShift) {
			needToShift = false;
			for (int j = 0; j < MAP_SIZE; j++) {
				int counter = 0;
				for (int i = MAP_SIZE - 1; i >= 0; i--) {
					if (map[i][j] == 0)	{
						++counter;
					}						
					else if (map[i][j] < 0) {
						counter = 0;
					} else {
						if (counter > 0) {
							if (currentShift < (ANIMATION_DIV * counter)) {
								animapy[i][j] = currentShift;
								needToShift = true;
							} else {
								animapy[i][j] = ANIMATION_DIV * counter;
							}
						}
					}
				}
			}
			
			animator.doRefresh();
			Thread.yield();
			int frameTime = (int) (System.currentTimeMillis() - startTime);
			currentShift = (frameTime * frameTime) / 500;  
		}
		
		// Applies the offsets as whole-row moves; scanning bottom-up means the cell k rows below
		// has already been vacated.
		for (int j = 0; j < MAP_SIZE; j++) {
			for (int i = MAP_SIZE - 1; i >= 0; i--) {
				int k = animapy[i][j] / ANIMATION_DIV;
				if (k > 0) {
					map[i + k][j] = map[i][j];
					map[i][j] = 0;
					animapy[i][j] = 0;
				}
			}
		}

		refreshArrows();
		animator.endAnimation();
	}

	private void copyMap(int[][] destination, int[][] source)
	{
		for (int i = 0; i < MAP_SIZE; ++i) {
			for (int j = 0; j < MAP_SIZE; ++j) {
				destination[i][j] = source[i][j]; 
			}
		}		
	}
	
	/**
	 * Restores the single snapshot and disables further undo until the next saveUndo.
	 */
	public void doUndo()
	{
		canUndo = false;
		setGameState(undoGameState);
	}
	
	
	public void saveUndo()
	{
		canUndo = true;
		copyMap(undoGameState.map, this.map);
		undoGameState.score = this.score;
	}

	
	/**
	 * Needs at least two picks; scores the square of the chain length, e.g. three cells add 9.
	 * Cleared cells become empty but nothing falls here.
	 */
	public boolean tryToBurn()
	{
        if (activeSelectionLength < 2) {
        	return false;
        }
        
        // Snapshot taken before cells are cleared so undo brings the chain back.
        saveUndo();
        
        for (int i = 0; i < activeSelectionLength; ++i) {
        	selectionMap[activeSelectionY[i]][activeSelectionX[i]] = false;
        	map[activeSelectionY[i]][activeSelectionX[i]] = 0;
        }
        score += activeSelectionLength * activeSelectionLength;
        filledBlocks -= activeSelectionLength;
        activeSelectionLength = 0;

        return true;		
	}
	
	
	/**
	 * Only columns 1 and up are tried, since column 0 has nothing to its left.
	 */
	private int getFirstShiftableColumn(int[][] map)
	{
		for (int i = 1; i < MAP_SIZE; ++i) {
			if (isColumnShiftable(map, i, DIR_LEFT)) {
				return i;
			}			
		}
		return -1;
	}
	
	/**
	 * Repeats until no column can move left; each pass slides the first movable column and every
	 * column to its right one step left.
	 */
	void doAutoShift(int[][] map)
	{
		int column;
		while ((column = getFirstShiftableColumn(map)) != -1) {
			doAutoShiftColumnAnimation(map, column, DIR_LEFT);
		}
	}

	/**
	 * A cell may extend the chain only if it holds a block; with nothing selected any block starts
	 * one. After that it must be an unselected orthogonal neighbour of the last pick. The wildcard
	 * 5 on either side always links; otherwise the chain keeps a constant step of 1 up or down,
	 * e.g. after 2 then 3 only a 4 fits, after 3 then 2 only a 1. When the pick before the last is
	 * a wildcard, any step of 1 is allowed.
	 */
	public boolean isPosibleTurn(int selectedX, int selectedY)
	{
		int selected = map[selectedY][selectedX];

		if (selected <= 0) {
			return false;
		}

		if (activeSelectionLength == 0) {
			return true;
		}

		int last = map[activeSelectionY[activeSelectionLength - 1]][activeSelectionX[activeSelectionLength - 1]];

		int lastX = activeSelectionX[activeSelectionLength - 1];
		int lastY = activeSelectionY[activeSelectionLength - 1];

		if (Math.abs(selectedX - lastX) + Math.abs(selectedY - lastY) == 1 && selectionMap[selectedY][selectedX] == false) {

			if (last == MAGIC_CELL_VALUE || selected == MAGIC_CELL_VALUE){
				return true;
			}

			if (activeSelectionLength > 1) {
				// firstValue is the second-to-last pick, not the chain's start.
				int firstValue = map[activeSelectionY[activeSelectionLength - 2]][activeSelectionX[activeSelectionLength - 2]];
				if (firstValue == MAGIC_CELL_VALUE) {
					return Math.abs(last - selected) == 1;
				}
				
				return selected - last == last - firstValue;
			}
			else {
				return Math.abs(last - selected) == 1;
			}
		}
		return false;
	}

	
	/**
	 * Absolute value of a signed remainder, giving 0 to MAX-1; MAX must be positive.
	 */
	int getRnd(int MAX)
	{
		return Math.abs(random.nextInt() % MAX);
	}
	
	
	
	/**
	 * Breadth-first search over boards reachable by instant column shifts, each followed by
	 * gravity: it returns false as soon as any reachable board has two adjacent blocks that could
	 * start a chain, and true once the queue is exhausted. playedMaps holds boards already queued,
	 * keyed by GameMap, and openListBottom is the queue head.
	 */
	public boolean isGameOver()
	{
		if (filledBlocks < 2) {
			return true;
		}
		
		Hashtable playedMaps = new Hashtable();
		Vector openList = new Vector();
		int openListBottom = 0;
		
		GameMap map = new GameMap(MAP_SIZE, this.map);
		openList.addElement(map);
		playedMaps.put(map, "");
		
		
		do {
			GameMap currentMap = (GameMap) openList.elementAt(openListBottom++);
			
			if (isPosibleTurnExist(currentMap)) {
				return false;
			}
			
			for (int i = 0; i < MAP_SIZE; ++i) {
				GameMap nextMap = currentMap.getCopy();
				// Each shift is tried on a fresh copy so the current board stays intact for the
				// other direction.
				if (tryShiftColumn(nextMap.map, i, DIR_LEFT, false) && playedMaps.get(nextMap) == null) {
					if (isPosibleTurnExist(nextMap)) {
						return false;
					}
					openList.addElement(nextMap);
					playedMaps.put(nextMap, "");
				}
				
				nextMap = currentMap.getCopy();
				if (tryShiftColumn(nextMap.map, i, DIR_RIGHT, false) && playedMaps.get(nextMap) == null) {
					if (isPosibleTurnExist(nextMap)) {
						return false;
					}
					openList.addElement(nextMap);
					playedMaps.put(nextMap, "");
				}
			}
		} while (openList.size() != openListBottom);
		
		return true;
	}

	
	/**
	 * Refused on auto-shift boards; otherwise clears any chain first, then shifts the live board
	 * with animation.
	 */
	public boolean tryShiftColumn(int column, int direction)
	{
		if (isAutoShiftEnabled) {
			return false;
		}
		
		clearSelection();
		
		return tryShiftColumn(map, column, direction, true);
	}
	

	/**
	 * Checks the board edge and that the column can move, then either animates on a new thread
	 * after saving undo, or shifts and drops blocks at once for the search. Returns true as soon
	 * as the move is accepted, before any animation finishes.
	 */
	private boolean tryShiftColumn(final int[][] map, final int column, final int direction, boolean isAnimated)
	{
		if (direction == DIR_LEFT && column <= 0 ||
			direction == DIR_RIGHT && column >= MAP_SIZE - 1) {
			
			return false;
		}
		
		if (!isColumnShiftable(map, column, direction)) {
			return false;
		}
		
		if (isAnimated) {
			saveUndo();
			
			(new Thread(new Runnable() {
				public void run() {
					doShiftColumnAnimation(map, column, direction);
					doAvalancheAnimation();
					refreshArrows();
					
					if (column - direction < MAP_SIZE && column - direction >= 0 &&
							(direction == DIR_LEFT ? needLeftArraws[column - direction] : needRightArraws[column - direction])	) {
						animator.smartCursor(column - direction, direction == DIR_RIGHT);
					}
					else {
						if (column + direction < MAP_SIZE && column + direction >= 0 &&
								(direction == DIR_LEFT ? needLeftArraws[column + direction] : needRightArraws[column + direction])) {
							animator.smartCursor(column + direction, direction == DIR_RIGHT);
						}
						else {
							if (column + direction < MAP_SIZE && column + direction >= 0 &&
									(direction == DIR_RIGHT ? needLeftArraws[column + direction] : needRightArraws[column + direction])) {
								animator.smartCursor(column + direction, direction != DIR_RIGHT);
							}
						}
					}
					
					animator.doRefresh();
					}
			})).start();
			
		} else {
			doShiftColumn(map, column, direction);
			doAvalanche(map);
		}
		
		return true;
	}
	
	
	/**
	 * Instant form of the falling step in doAvalancheAnimation: counter is the empty cells
	 * beneath, reset at a wall, and bottom-up order frees each target first.
	 */
	private void doAvalanche(int[][] map)
	{
		for (int j = 0; j < MAP_SIZE; j++) {
			int counter = 0;
			for (int i = MAP_SIZE - 1; i >= 0; i--) {
				if (map[i][j] == 0)	{
					++counter;
				}						
				else if (map[i][j] < 0) {
					counter = 0;
				} else {
					if (counter > 0) {
						map[i + counter][j] = map[i][j];
						map[i][j] = 0;
					}
				}
			}
		}
	}


	/**
	 * Moves each block one column over; callers have already checked the target cells are empty.
	 */
	private void doShiftColumn(final int[][] map, final int column, final int direction)
	{
		for (int i = 0; i < MAP_SIZE; ++i) {
			if (map[i][column] > 0)	{
				map[i][column + direction] = map[i][column];
				map[i][column] = 0;
			}						
		}
	}

	
	/**
	 * With DIR_LEFT, running_column -= direction walks from startColumn to the right edge, so that
	 * whole group slides together; pos reaches 64, one cell, when 250 ms have elapsed.
	 */
	private void doAutoShiftColumnAnimation(final int[][] map, final int startColumn, final int direction)
	{
		animator.beginAnimation();
		long startTime = System.currentTimeMillis();
		int pos = 1;
		do {
			for (int i = 0; i < MAP_SIZE; i++) {
				int running_column = startColumn;
				while ((running_column >= 0) && (running_column < MAP_SIZE))
				{
					if (map[i][running_column] > 0)		{
						animapx[i][running_column] = direction * pos;
					}						
					
					running_column -= direction;
				}
			}
			animator.doRefresh();
			Thread.yield();
			pos = (int) (ANIMATION_DIV * (System.currentTimeMillis() - startTime) / 250);
		} while (pos < ANIMATION_DIV);

		// Moves are applied from startColumn outward, so each column moves into space its
		// neighbour has just left.
		for (int i = 0; i < MAP_SIZE; i++) {
			int running_column = startColumn;
			while ((running_column >= 0) && (running_column < MAP_SIZE)) {
				if (map[i][running_column] > 0) {
					map[i][running_column + direction] = map[i][running_column];
					map[i][running_column] = 0;
					animapx[i][running_column] = 0;
				}
				running_column -= direction;
			}
		}
		animator.doRefresh();

		animator.endAnimation();		
	}

	

	/**
	 * Hands the live map and score to the GameState constructor.
	 */
	public GameState getGameState()
	{
		return new GameState(map, score);
	}

	/**
	 * Loads a board: recounts blocks, drops any chain and re-derives the auto-shift mode and
	 * arrows from the walls; a null state is ignored and canUndo is left as it was.
	 */
	public void setGameState(GameState gameState)
	{
		if (gameState == null) {
			return;
		}
		
		score = gameState.score;
		
		filledBlocks = 0;
		activeSelectionLength = 0;

		for (int i = 0; i < MAP_SIZE; ++i) {
			for (int j = 0; j < MAP_SIZE; ++j) {
				map[i][j] = gameState.map[i][j];
				selectionMap[i][j] = false;
				if (map[i][j] > 0) {
					++filledBlocks;
				}
			}
		}	
		
		isAutoShiftEnabled = isSquareMap();
		
		if (isAutoShiftEnabled) {
			for (int i = 0; i < MAP_SIZE; i++) {
				needLeftArraws[i] = true;
				needRightArraws[i] = false;
			}
		} else {
			refreshArrows();
		}
	}
	
	
	/**
	 * Slides a single column one cell over 250 ms, redrawing twice per frame, then writes the move
	 * into map and clears its offsets.
	 */
	private void doShiftColumnAnimation(final int[][] map, final int column, final int direction)
	{
		animator.beginAnimation();
		long startTime = System.currentTimeMillis();
		int pos = 1;
		do {
			for (int i = 0; i < MAP_SIZE; i++) {
				if (map[i][column] > 0)		{
					animapx[i][column] = direction * pos;
				}						
			}
			animator.doRefresh();
			animator.doRefresh();
			Thread.yield();
			pos = (int) (ANIMATION_DIV * (System.currentTimeMillis() - startTime) / 250);
		} while (pos < ANIMATION_DIV);

		for (int i = 0; i < MAP_SIZE; i++) {
			if (map[i][column] > 0) {
				map[i][column + direction] = map[i][column];
				map[i][column] = 0;
				animapx[i][column] = 0;
			}
		}
		animator.doRefresh();

		animator.endAnimation();		
	}


	private boolean isColumnShiftable(final int[][] map, final int column, final int direction)
	{
		// The result is true when the column holds a block and every block's neighbour in that
		// direction is empty; callers check the board edge.
		boolean isEmpty = true;
		boolean canShift = true;
		for (int i = 0; i < MAP_SIZE; ++i) {
			if (map[i][column] > 0) {
				isEmpty = false;
				canShift &= map[i][column + direction] == 0;
			}
		}
		return !isEmpty && canShift;
    }


	/**
	 * True when some block has an orthogonal neighbour that is the wildcard or a block differing
	 * by 1, meaning at least one two-cell chain can be picked.
	 */
	private boolean isPosibleTurnExist(GameMap gameMap)
	{
		int[][] map = gameMap.map;
		
		for (int i = 0; i < MAP_SIZE; ++i) {
			for (int j = 0; j < MAP_SIZE; ++j) {
				if (map[i][j] > 0) {
					if ((j < MAP_SIZE - 1 && 
							(map[i][j + 1] == MAGIC_CELL_VALUE || map[i][j + 1] > 0 && Math.abs(map[i][j] - map[i][j + 1]) == 1))
					 ||
					 (j > 0 && 
							 (map[i][j - 1] == MAGIC_CELL_VALUE || map[i][j - 1] > 0 && Math.abs(map[i][j] - map[i][j - 1]) == 1)) 
					 ||
					 (i < MAP_SIZE - 1 && 
							 (map[i + 1][j] == MAGIC_CELL_VALUE || map[i + 1][j] > 0 && Math.abs(map[i][j] - map[i + 1][j]) == 1))
					 ||
					 (i > 0 && 
							 (map[i - 1][j] == MAGIC_CELL_VALUE || map[i - 1][j] > 0 && Math.abs(map[i][j] - map[i - 1][j]) == 1))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs a medium game with a no-op animator and an unseeded generator, then one game-over
	 * check.
	 */
	public static void main(String[] args)
	{
		DigitsGame g = new DigitsGame(new BlockAnimator(){

			public void beginAnimation()
			{
			}

			public void doRefresh()
			{
			}

			public void endAnimation()
			{
			}

			public void smartCursor(int x, boolean isRightArrow)
			{
			}
		});
		
		g.init(DigitsGame.GM_MEDIUM, null, 0);
		g.isGameOver();
	}
}

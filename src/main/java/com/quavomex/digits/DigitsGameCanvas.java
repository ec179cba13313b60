/*
 * Draws and drives a grid puzzle on a delegated MIDP Canvas. Key events move a cursor over the
 * grid, or over a row of per-column left and right arrows beneath it, and become selection, burn,
 * column-shift and undo calls on the DigitsGame model in game. All drawing goes into the
 * off-screen backBuffer, which is also the lock shared by the key handler, the animation hooks and
 * paint, and paint only copies that image to the screen. Animation runs as beginAnimation,
 * repeated doRefresh calls, then endAnimation, and key input is ignored while it is on. A
 * successful burn goes on in a worker thread that redraws, runs the avalanche and auto-shift steps
 * and draws the end-of-game picture.
 */
package com.quavomex.digits;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DigitsGameCanvas implements BlockAnimator {

  /**
   * States passed to drawCell; in colour mode a state other than SM_SELECTED is also the index of
   * the sprite block a tile is taken from, and SM_SELECTED uses block 0.
   */
  final static int SM_UNSELECTED = 0;
  final static int SM_SELECTED = 1;
  final static int SM_SELECTABLE = 2;
  final static int SM_INSELECTABLE = 3;
  
  DeviceSpecificParams dsp;
  /**
   * Score drawn by drawMap; it is copied from game.score only after a burn, an undo or restore,
   * and zeroed by startNewGame, so it can lag the model in between.
   */
  public int displayableScore;
  Canvas canvas;
  private DigitsME midlet;
  /**
   * Used lengths of the animated and background coordinate lists below; lazyBeginAnimation resets
   * and refills them.
   */
  int animatedBlocksCount;
  int animatedBkgBlocksCount;
  /**
   * Off-screen image that holds the whole picture; it is also the monitor every drawing path and
   * paint lock on.
   */
  Image backBuffer;
  /**
   * True while a chain is being built after FIRE on a non-empty cell; cursor moves then go through
   * game.tryToSelect and succeed only if it accepts the new cell.
   */
  protected boolean selectionMode;
  boolean isAnimationMode = false;
  /**
   * Cleared by beginAnimation so the first doRefresh that follows rebuilds the animated-cell lists
   * once.
   */
  boolean isLazyBeginAnimationInvoked;
  /**
   * Field initializers run before the constructor body, so dsp, canvas and backBuffer are still
   * null while DigitsGame's constructor receives this.
   */
  DigitsGame game = new DigitsGame(this); //model
  /**
   * When cursorPositionY equals DigitsGame.Y the cursor is on the arrows row, where
   * cursorPositionX counts half-cells: 2*column for a left arrow, 2*column+1 for a right arrow.
   */
  public int cursorPositionX = 4;
  public int cursorPositionY = 4;
  private boolean gameIsOver = false;
  
  /**
   * Sized to the cell count because lazyBeginAnimation adds each cell at most once to each list.
   */
  int [] animatedBkgBlocksX = new int[DigitsGame.X * DigitsGame.Y];
  int [] animatedBkgBlocksY = new int[DigitsGame.X * DigitsGame.Y];
  int [] animatedBlocksX = new int[DigitsGame.X * DigitsGame.Y];
  int [] animatedBlocksY = new int[DigitsGame.X * DigitsGame.Y];
  
  
  Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  Font mediumFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
  
  /**
   * Repaints the full picture into g: white background, every cell, the arrows row, the cursor
   * cell and the score box; callers repaint the screen themselves.
   */
  void drawMap(Graphics g) {
    synchronized(backBuffer) {
      //clear background
      g.setColor(0xffffff);
      g.fillRect(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
    
      g.setColor(0x000000); 
      
      //one-pixel column right of the arrows row
      g.setClip(dsp.mapshiftx+(DigitsGame.X*dsp.cellWidth), 1
              + dsp.mapshifty+(DigitsGame.Y*dsp.cellHeight), 1, dsp.arrowHeight);
      // With the one-pixel clip, only the leftmost pixel column of sprites[0] shows, just right of
      // the last arrow.
      g.drawImage(dsp.sprites[0], (DigitsGame.X*dsp.cellWidth) + dsp.mapshiftx,
              (DigitsGame.Y*dsp.cellHeight) + 1 + dsp.mapshifty,
              Graphics.LEFT | Graphics.TOP);
      
      // All cells are drawn unselected first so that only the cursor cell gets the cursor look,
      // drawn over it afterwards.
      for (int i = 0; i < DigitsGame.Y; i++) {
        for (int j = 0; j < DigitsGame.X; j++) {
          drawCell(g, j, i, SM_UNSELECTED);
        }
      }
      drawArrows(g);
      
      // On the arrows row the cursor is shown by drawArrows through the focused arrow sprite, so
      // no cell is highlighted.
      if (cursorPositionY < DigitsGame.Y) {
        drawCell(g, cursorPositionX, cursorPositionY, SM_SELECTED);
      }
      
      // drawCell and drawArrows leave a small clip set, so it must be widened before drawing the
      // score.
      g.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
      g.drawImage(dsp.scoreImage, canvas.getWidth(), 0, Graphics.RIGHT | Graphics.TOP);
      g.setColor(0x000000);
      g.setFont(mediumFont);
      // Anchored bottom-right so the number sits right-aligned inside the score image, one pixel
      // in from the canvas edge.
      g.drawString(String.valueOf(displayableScore), canvas.getWidth()-1, dsp.scoreHeight-1, Graphics.BOTTOM | Graphics.RIGHT);   
    }
  }
  
  /**
   * Draws the arrow pair of each column from the model's per-column need flags; the focus look
   * comes from the cursor position.
   */
  private void drawArrows(Graphics g) {
    for (int i = 0; i < DigitsGame.X; i++) {
      drawArrows(g, i, game.needLeftArraws[i], game.needRightArraws[i]);
    }
  }
 
  /**
   * Per animation frame: builds the cell lists on the first call after beginAnimation, then
   * redraws only listed cells; outside animation it just repaints the board area.
   */
  public void doRefresh() {
    if (isAnimationMode) {
      if (!isLazyBeginAnimationInvoked) {
        lazyBeginAnimation();
      }
      
      synchronized(backBuffer) {
        Graphics g = backBuffer.getGraphics();
        // Backgrounds go first so that empty tiles never cover a moving block drawn in the second
        // loop.
        for (int i = 0; i < animatedBkgBlocksCount; i++) {
          drawAnimatedCell(g, animatedBkgBlocksX[i], animatedBkgBlocksY[i], true);
        }
        for (int i = 0; i < animatedBlocksCount; i++) {
          drawAnimatedCell(g, animatedBlocksX[i], animatedBlocksY[i], false);
        }
      }
    }
    // The repaint height adds the arrows row plus one pixel for the bottom border.
    canvas.repaint(dsp.mapshiftx, dsp.mapshifty,
            DigitsGame.X*dsp.cellWidth, DigitsGame.Y*dsp.cellHeight + dsp.arrowHeight + 1);
  }

  /**
   * Resets the view flags and the model, then redraws everything; the cursor keeps its last
   * position.
   */
  public void startNewGame(int gameMode, boolean[][] initialMap, int randomSeed) {
    gameIsOver = false;
    selectionMode = false;
    game.init(gameMode, initialMap, randomSeed);
    displayableScore = 0;
    synchronized(backBuffer) {  
      drawMap(backBuffer.getGraphics());
    }
    canvas.repaint();
  }
  
  /**
   * Only sets flags; the animated cells are collected on the next doRefresh.
   */
  public void beginAnimation() {
    isAnimationMode = true;
    isLazyBeginAnimationInvoked = false;
  }

  /**
   * Collects cells whose block moves (non-zero animapx or animapy) and, separately, every cell a
   * moving block covers, which must be cleared to an empty tile each frame.
   */
  private void lazyBeginAnimation() {
    isLazyBeginAnimationInvoked = true;
    animatedBlocksCount = 0;
    animatedBkgBlocksCount = 0;
    for (int x = 0; x < DigitsGame.X; x++) {
      for (int y = 0; y < DigitsGame.Y; y++) {
        // A cell counts as animated if either offset is non-zero; the sign gives the direction.
        boolean isBlockAnimated = game.animapy[y][x] != 0 || game.animapx[y][x] != 0;
        if (isBlockAnimated) {
          animatedBlocksX[animatedBlocksCount] = x;
          animatedBlocksY[animatedBlocksCount] = y;
          animatedBlocksCount++;          
        }
        // Example: a block at column 2 with positive animapx slides right, so column 2 and column
        // 3 of that row both become background cells, while only column 2 is animated.
        if (isBlockAnimated
          || (x > 0 && game.animapx[y][x - 1] > 0)
          || (x < (DigitsGame.X - 1) && game.animapx[y][x + 1] < 0) 
          || (y > 0 && game.animapy[y - 1][x] > 0)
          || (y < (DigitsGame.Y - 1) && game.animapy[y + 1][x] < 0)) {
          //if is animated, or shifts to animated, or shifts to the side of animated, draw as background cell
          animatedBkgBlocksX[animatedBkgBlocksCount] = x;
          animatedBkgBlocksY[animatedBkgBlocksCount] = y;
          animatedBkgBlocksCount++;
        }
        
      }
    }
    
  }
  
  /**
   * Leaves animation mode and rebuilds the whole back buffer from the model, discarding any
   * partial frame.
   */
  public void endAnimation() {
    isAnimationMode = false;
    synchronized(backBuffer) {
      drawMap(backBuffer.getGraphics());
    }
    canvas.repaint(dsp.mapshiftx, dsp.mapshifty,
            DigitsGame.X*dsp.cellWidth, DigitsGame.Y*dsp.cellHeight + dsp.arrowHeight + 1);    
  }
  
  /**
   * Takes the canvas from dsp and registers itself as its delegate; the canvas must implement
   * SettableDelegate or the cast throws.
   */
  public DigitsGameCanvas(DigitsME midlet, DeviceSpecificParams dsp) {
    this.canvas = dsp.canvas;
    this.midlet = midlet;
    this.dsp = dsp;
    // Sized once from the canvas size at construction.
    backBuffer = Image.createImage(canvas.getWidth(), canvas.getHeight());
    ((SettableDelegate) canvas).setDelegate(this);
  }
  
  public void showNotify() {
  }
  
  protected void hideNotify() {
  }
  
  /**
   * Key presses and repeats share doMove, so holding a key keeps moving the cursor.
   */
  protected void keyPressed(int keyCode) {
    doMove(keyCode);
  }
  
  protected void keyRepeated(int keyCode) {
    doMove(keyCode);
  }
  

  
  /**
   * Handles one key: cursor moves, column shifts on 7 and 9, FIRE for select, burn or shift, and
   * undo on pound, then redraws only the changed region.
   */
  private void doMove(int keyCode) {
    if (isAnimationMode) {
      return;
    }
    
    // After game over any key hands control back to the menu.
    if (gameIsOver) {
      closePressed();
      return;
    }
    
    // Positions are saved so the redraw step below can tell whether the cursor moved.
    int gameAction = canvas.getGameAction(keyCode);
    
    int prevCursorPositionX = cursorPositionX;
    int prevCursorPositionY = cursorPositionY;

    // On the arrows row the cursor moves freely even in selection mode; on the grid a move needs
    // tryToSelect to accept the target cell.
    if ((gameAction == Canvas.LEFT) && (cursorPositionX>0)) {
      if (selectionMode) { 
        if (cursorPositionY == DigitsGame.Y || game.tryToSelect(cursorPositionX - 1, cursorPositionY)) {
          cursorPositionX--;
        }
      } else {
        cursorPositionX--; 
      }
    }
    // The right limit is 2*X-1 on the arrows row, the right arrow of the last column, and X-1 on
    // the grid.
    if ((gameAction == Canvas.RIGHT) && (cursorPositionX < (
            (cursorPositionY == DigitsGame.Y) ? (DigitsGame.X*2-1) : DigitsGame.X - 1))) {
      if (selectionMode) { 
        if (cursorPositionY == DigitsGame.Y || game.tryToSelect(cursorPositionX + 1, cursorPositionY)) {
          cursorPositionX++;
        }
      } else {
        cursorPositionX++; 
      }
    }
    if ((gameAction == Canvas.UP)) {
      // Leaving the arrows row halves X, so a cursor on half-cell 7 goes back to column 3 of the
      // bottom grid row.
      if (cursorPositionY == DigitsGame.Y) {
        cursorPositionY -= 1;
        cursorPositionX /= 2;
      } else if (cursorPositionY > 0) {
        if (!selectionMode || game.tryToSelect(cursorPositionX, cursorPositionY - 1)) {
          cursorPositionY--;
        }
      }
    }
    
    Graphics backgroundG = backBuffer.getGraphics();

    synchronized(backBuffer) {
    // When auto-shift is on the cursor cannot step down from the bottom grid row to the arrows
    // row.
    if (gameAction == Canvas.DOWN && !(game.isAutoShiftEnabled && cursorPositionY == DigitsGame.Y-1)) {
      if ((cursorPositionY != DigitsGame.Y) && (cursorPositionY == DigitsGame.Y-1)) {//cursor moves onto the arrows row
        cursorPositionY++;
        // Doubling X lands on the left arrow of the same column, for example column 3 becomes
        // half-cell 6.
        cursorPositionX *= 2;
        selectionMode = false;
        
        // Leaving the grid ends selection mode, so an unfinished chain is cleared and the whole
        // board redrawn.
        if (game.activeSelectionLength > 0) {
          game.clearSelection();
          drawMap(backgroundG);
          canvas.repaint(dsp.mapshiftx, dsp.mapshifty,
          DigitsGame.X*dsp.cellWidth, DigitsGame.Y*dsp.cellHeight + dsp.arrowHeight + 1);
          
        }
      } else if (cursorPositionY < (DigitsGame.Y-1)) {
        if (!selectionMode || game.tryToSelect(cursorPositionX, cursorPositionY + 1)) {
          cursorPositionY++;
        }
      }
    }  
    
    // The 7 and 9 digit keys shift the cursor's column left or right from either the grid or the
    // arrows row.
    if (keyCode == '7') {
      game.tryShiftColumn((cursorPositionY == DigitsGame.Y ? cursorPositionX / 2 : cursorPositionX), DigitsGame.DIR_LEFT);
      drawMap(backgroundG);
      canvas.repaint(dsp.mapshiftx, dsp.mapshifty,
          DigitsGame.X*dsp.cellWidth, DigitsGame.Y*dsp.cellHeight + dsp.arrowHeight + 1);
    } else if (keyCode == '9') {
      game.tryShiftColumn((cursorPositionY == DigitsGame.Y ? cursorPositionX / 2 : cursorPositionX), DigitsGame.DIR_RIGHT);
      drawMap(backgroundG);
      canvas.repaint(dsp.mapshiftx, dsp.mapshifty,
          DigitsGame.X*dsp.cellWidth, DigitsGame.Y*dsp.cellHeight + dsp.arrowHeight + 1);
    }

    if (gameAction == Canvas.FIRE) {
      if (cursorPositionY == DigitsGame.Y) {
        // Odd half-cells are right arrows: half-cell 5 shifts column 2 right, half-cell 4 shifts
        // it left.
        game.tryShiftColumn(cursorPositionX/2, ((cursorPositionX % 2) == 1 ? DigitsGame.DIR_RIGHT : DigitsGame.DIR_LEFT));
        drawMap(backgroundG);
        canvas.repaint(dsp.mapshiftx, dsp.mapshifty,
            DigitsGame.X*dsp.cellWidth, DigitsGame.Y*dsp.cellHeight + dsp.arrowHeight + 1);
      } else if (selectionMode) { //burn
        // If the burn fails the selection is dropped; either way selection mode ends.
        if (game.tryToBurn()) {
          processBurn(backgroundG);
        } else {
            game.clearSelection();
            drawMap(backgroundG);
            canvas.repaint(dsp.mapshiftx, dsp.mapshifty,
              DigitsGame.X*dsp.cellWidth, DigitsGame.Y*dsp.cellHeight + dsp.arrowHeight + 1);
        }
        selectionMode = false;
      } else if (game.map[cursorPositionY][cursorPositionX] > 0) {
        //селекция
        selectionMode = true;
        // Entering selection mode marks the starting cell; only that cell is repainted, plus one
        // pixel for its border.
        if (game.tryToSelect(cursorPositionX, cursorPositionY)) {
          //draw selection cell
          drawCell(backgroundG, cursorPositionX, cursorPositionY, SM_SELECTED);
          canvas.repaint(dsp.mapshiftx + cursorPositionX*dsp.cellWidth, dsp.mapshifty+cursorPositionY*dsp.cellHeight
                 , dsp.cellWidth+1, dsp.cellHeight+1);          
        }
      }
    }
    
    // Redraw step after a move or FIRE; the first branch covers moves within the grid, the second
    // covers moves to or from the arrows row.
    if ((gameAction == Canvas.FIRE) || cursorPositionX != prevCursorPositionX || cursorPositionY != prevCursorPositionY)
    {
      if (cursorPositionY != DigitsGame.Y && prevCursorPositionY != DigitsGame.Y) {
        //now undrawind highlights arount cursor
        
        drawCell(backgroundG, prevCursorPositionX, prevCursorPositionY, SM_UNSELECTED);
        
        //clear possible moves highlighting around previous position
        if (selectionMode) {
          // Previous neighbours are reset because they may still show the possible-move highlight.
          if (prevCursorPositionX < DigitsGame.X-1) {
            drawCell(backgroundG, prevCursorPositionX + 1, prevCursorPositionY, SM_UNSELECTED);
          }
          if (prevCursorPositionX > 0) {
            drawCell(backgroundG, prevCursorPositionX - 1, prevCursorPositionY, SM_UNSELECTED);
          }
          if (prevCursorPositionY < DigitsGame.Y-1) {
            drawCell(backgroundG, prevCursorPositionX, prevCursorPositionY + 1, SM_UNSELECTED);
          }
          if (prevCursorPositionY > 0) {
            drawCell(backgroundG, prevCursorPositionX, prevCursorPositionY - 1, SM_UNSELECTED);
          }
        }
        
        //possible moves highlighting
        if (selectionMode) {
          // Each grid neighbour is marked SM_SELECTABLE only if the model reports it as a possible
          // turn.
          if (cursorPositionX < DigitsGame.X-1) {
            drawCell(backgroundG, cursorPositionX + 1, cursorPositionY, 
                  game.isPosibleTurn(cursorPositionX + 1, cursorPositionY)?SM_SELECTABLE:SM_UNSELECTED);
          }
          if (cursorPositionX > 0) {
            drawCell(backgroundG, cursorPositionX - 1, cursorPositionY,
                  game.isPosibleTurn(cursorPositionX - 1, cursorPositionY)?SM_SELECTABLE:SM_UNSELECTED);
          }
          if (cursorPositionY < DigitsGame.Y-1) {
            drawCell(backgroundG, cursorPositionX, cursorPositionY + 1,
                game.isPosibleTurn(cursorPositionX, cursorPositionY + 1)?SM_SELECTABLE:SM_UNSELECTED);
          }
          if (cursorPositionY > 0) {
            drawCell(backgroundG, cursorPositionX, cursorPositionY - 1,
                  game.isPosibleTurn(cursorPositionX, cursorPositionY - 1)?SM_SELECTABLE:SM_UNSELECTED);
          }
        }

        //now draw cursor cell
        drawCell(backgroundG, cursorPositionX, cursorPositionY, SM_SELECTED);
        
        // Bounding box, in cells, of the old and new cursor positions.
        int fromX, toX, fromY, toY;
        if (cursorPositionX > prevCursorPositionX) {
          fromX = prevCursorPositionX;
          toX = cursorPositionX;
        } else {
          fromX = cursorPositionX;
          toX = prevCursorPositionX;
        }
        
        if (cursorPositionY > prevCursorPositionY) {
          fromY = prevCursorPositionY;
          toY = cursorPositionY;
        } else {
          fromY = cursorPositionY;
          toY = prevCursorPositionY;
        }
        
        // In selection mode the box grows one cell each way, clamped to the grid, to cover
        // neighbour highlights; moving from (2,3) to (3,3) away from the edges repaints columns 1
        // to 4 and rows 2 to 4.
        if (selectionMode) {
          if (fromX > 0) fromX--;
          if (fromY > 0) fromY--;
          if (toX < DigitsGame.X - 1) toX++;
          if (toY < DigitsGame.Y - 1) toY++;
        }
        
        
        // The extra pixel on width and height keeps the right and bottom border lines in the
        // region.
        canvas.repaint(dsp.mapshiftx+fromX*dsp.cellWidth, dsp.mapshifty+fromY*dsp.cellHeight
            , (toX-fromX+1)*dsp.cellWidth+1, (toY - fromY+1)*dsp.cellHeight+1);
      } else { //cursor moving to or from arrows               
        // The grid-side cell is drawn only for the end of the move that is still on the grid.
        if (prevCursorPositionY != DigitsGame.Y) {
          drawCell(backgroundG, prevCursorPositionX, prevCursorPositionY, SM_UNSELECTED);
          canvas.repaint(dsp.mapshiftx+prevCursorPositionX*dsp.cellWidth, dsp.mapshifty+prevCursorPositionY*dsp.cellHeight
            , dsp.cellWidth+1, dsp.cellHeight+1);
        }
        
        if (cursorPositionY != DigitsGame.Y) {
          drawCell(backgroundG, cursorPositionX, cursorPositionY, SM_SELECTED);
          canvas.repaint(dsp.mapshiftx+cursorPositionX*dsp.cellWidth, dsp.mapshifty+cursorPositionY*dsp.cellHeight
            , dsp.cellWidth+1, dsp.cellHeight+1);
        }
        //now undrawing old arrows
        drawArrows(backgroundG);
        // The arrows are redrawn because their focused look depends on the new cursor position.
        canvas.repaint(dsp.mapshiftx, dsp.mapshifty + DigitsGame.Y*dsp.cellHeight, dsp.cellWidth * DigitsGame.X , dsp.arrowHeight +1 );
      } 
    }
    
    // Undo restores the model, takes its score and redraws the whole canvas.
    if (keyCode == Canvas.KEY_POUND && game.canUndo)
    {
        game.doUndo();
        displayableScore = game.score;
        drawMap(backgroundG);
        canvas.repaint();
    }
    }
  }
  
    
  /**
   * Shows the burn result and runs the follow-up steps on a new thread so the key handler returns
   * at once.
   */
  private void processBurn(final Graphics backgroundG) {
    // The burn marker stays where the chain ended, even if a key moves the cursor meanwhile.
    final int burnPositionX = cursorPositionX;
    final int burnPositionY = cursorPositionY;
    new Thread(new Runnable() {
      public void run() {
        // Takes the score only now, after tryToBurn has updated game.score.
        displayableScore = game.score;
        drawMap(backgroundG);
        //unselect burn marker
        drawCell(backgroundG, burnPositionX, burnPositionY, SM_UNSELECTED);        
        // The board is repainted, and then the top-right 28-pixel square, where drawMap anchors
        // the score image.
        canvas.repaint(dsp.mapshiftx, dsp.mapshifty,
        DigitsGame.X*dsp.cellWidth, DigitsGame.Y*dsp.cellHeight + dsp.arrowHeight + 1);
        canvas.repaint(canvas.getWidth() - 28, 0, 28, 28);
          // Avalanche and auto-shift run on this thread, after the burn result has been drawn.
          game.doAvalancheAnimation();
          if (game.isAutoShiftEnabled) {
            game.doAutoShift(game.map);
            canvas.repaint();
          }
        
          // Once gameIsOver is set, the next key opens the menu through doMove.
          if (game.isGameOver()) {
            gameIsOver = true;
            // drawCell left a one-cell clip on this Graphics, so it is widened before the centred
            // result image is drawn.
            backgroundG.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
            // A new record is possible only when no filled blocks remain; the high score is then
            // saved through the midlet.
            if (game.filledBlocks == 0) {
              if (game.score > midlet.getHiScore()) {
                backgroundG.drawImage(dsp.newRecordImage, canvas.getWidth()/2, canvas.getHeight()/2,
                        Graphics.HCENTER | Graphics.VCENTER);      
                midlet.updateHighScore(game.score);
              } else {
                backgroundG.drawImage(dsp.winImage, canvas.getWidth()/2, canvas.getHeight()/2
                        , Graphics.HCENTER | Graphics.VCENTER);      
              }
            } else {
              backgroundG.drawImage(dsp.gameOverImage, canvas.getWidth()/2, canvas.getHeight()/2
                    , Graphics.HCENTER | Graphics.VCENTER);                
            }           
            canvas.repaint();
          }
      }}).start();
  }
  
    
  /**
   * Moves the cursor to column x without changing its row; on the grid it skips tryToSelect and
   * only redraws the old and new cells.
   */
  public void smartCursor(int x, boolean isRightArrow) {
    synchronized(backBuffer) {
      Graphics g = backBuffer.getGraphics();
      if (cursorPositionY == DigitsGame.Y) {
        // On the arrows row, column 3 with isRightArrow true lands on the right arrow, 7.
        cursorPositionX = x*2 + (isRightArrow?1:0);
        drawArrows(g);
      } else {
        // The old cell is undrawn before cursorPositionX changes, while it still names that cell.
        drawCell(g, cursorPositionX, cursorPositionY, SM_UNSELECTED);
        cursorPositionX = x;
        drawCell(g, cursorPositionX, cursorPositionY, SM_SELECTED);        
      }
    }
    // Repaints the whole canvas, not just the changed cells.
    canvas.repaint();
    
  }

  /**
   * Draws one animation cell: background cells get the empty tile at the grid position, and
   * animated cells get their block tile shifted by the model's offsets.
   */
  private void drawAnimatedCell(Graphics g, int x, int y, boolean isBackground) {
    int pixDiffX, pixDiffY, blockX, blockY;
    if (isBackground) {//not animated cell drawn first
      blockX = x * dsp.cellWidth;
      blockY = y * dsp.cellHeight;
    } else {//animated block drawn later; offsets are in 1/64 of a cell
      // Integer division truncates toward zero, so very small offsets round to no pixel shift.
      pixDiffX = (game.animapx[y][x] * dsp.cellWidth )/ DigitsGame.ANIMATION_DIV;
      pixDiffY = (game.animapy[y][x] * dsp.cellHeight)/ DigitsGame.ANIMATION_DIV;
      blockX = x * dsp.cellWidth  + pixDiffX;
      blockY = y * dsp.cellHeight + pixDiffY;
    }
    int sprite;
    if (isBackground) {
      sprite = 1;  //empty cell
    } else {
      sprite = game.map[y][x]+1;
    }
    g.setClip(blockX + dsp.mapshiftx, blockY + dsp.mapshifty,
        dsp.cellWidth, dsp.cellHeight);
    // The strip is moved left by (sprite+4) cell widths so the wanted tile falls into the clip;
    // for a block value 3, sprite is 4, so it shifts by 8 cell widths.
    g.drawImage(dsp.sprites[0], blockX - dsp.cellWidth * (sprite + 4)
          + dsp.mapshiftx, blockY + dsp.mapshifty, Graphics.LEFT | Graphics.TOP);
      
    if (!isBackground) {
      //draw cell's spacing (border)
      g.setColor(dsp.borderColor);
      g.drawRect(blockX + dsp.mapshiftx, blockY + dsp.mapshifty, dsp.cellWidth, dsp.cellHeight);
    }
  }
  
  /**
   * Draws one grid cell in the given state: a tile from a sprite strip chosen by block value and
   * state, then a border or outline for the cursor and possible moves.
   */
  private void drawCell(Graphics g, int x, int y, int state) {
    final int spriteStdOffset = 4;
    
    g.setClip(x*dsp.cellWidth + dsp.mapshiftx, y*dsp.cellHeight + dsp.mapshifty,
        dsp.cellWidth, dsp.cellHeight);

    boolean selectedByUser = game.selectionMap[y][x];
            
    int spriteIndex = 0;

    boolean isCursorState = false, isPossibleMoveState = false;
    int spriteOffset;
    if (dsp.isColored) {
      // Colour mode picks the sprite block: 1 for a user-selected cell, 0 for the cursor or
      // unselected, otherwise the state value, so SM_SELECTABLE uses block 2.
      spriteOffset = dsp.spriteBlockSize * (-(selectedByUser?1:(state==SM_SELECTED)?0:state));
    } else {
      spriteOffset = 0;
      // Monochrome mode uses sprites[1] for user-selected cells and shows the cursor and possible
      // moves with outlines drawn later.
      if (selectedByUser) {
        spriteOffset = -dsp.spriteBlockSize;
        spriteIndex = 1;
      }
      isCursorState = (state==SM_SELECTED);    
      isPossibleMoveState = (state==SM_SELECTABLE);
    }
     
    // In sprites[0] the first four cell-wide columns are the arrow pictures that drawArrows uses,
    // so cell tiles there start four cell widths in.
    int spriteStdOffsetInPixels = spriteIndex == 0 ? spriteStdOffset * dsp.cellWidth : 0;
          
    // The block value picks the column: value v in sprites[0] is moved left by (v+1+4) cell widths
    // plus the block offset.
    g.drawImage(dsp.sprites[spriteIndex], x*dsp.cellWidth - dsp.cellWidth * (game.map[y][x]+1)
          + spriteOffset - spriteStdOffsetInPixels
          + dsp.mapshiftx, y*dsp.cellHeight + dsp.mapshifty,
            Graphics.LEFT | Graphics.TOP);
      
      // The clip grows by one pixel so the right and bottom lines of the border rectangle are
      // drawn.
      g.setClip(x*dsp.cellWidth + dsp.mapshiftx, y*dsp.cellHeight + dsp.mapshifty, dsp.cellWidth + 1, dsp.cellHeight + 1);
            
      // In colour mode the cursor is a coloured frame, doubled inward when the device needs a bold
      // border.
      if ((dsp.isColored) && state == SM_SELECTED) {
        g.setColor(dsp.cursorColor);
        g.drawRect(x*dsp.cellWidth + dsp.mapshiftx, y*dsp.cellHeight + dsp.mapshifty, dsp.cellWidth, dsp.cellHeight);
        if (dsp.isBoldBorderNeed) {
          g.drawRect(x*dsp.cellWidth + dsp.mapshiftx + 1, y*dsp.cellHeight + dsp.mapshifty + 1, dsp.cellWidth - 2, dsp.cellHeight - 2);
        }     
      } else {        
        g.setColor(dsp.borderColor);
        g.drawRect(x*dsp.cellWidth + dsp.mapshiftx, y*dsp.cellHeight + dsp.mapshifty, dsp.cellWidth, dsp.cellHeight);
      }
            
      // White dotted outline for a possible move, solid for the cursor; the stroke is set back to
      // solid for later drawing.
      if (isPossibleMoveState) {
        g.setColor(0xffffff);
        g.setStrokeStyle(Graphics.DOTTED);
        g.drawRect(x*dsp.cellWidth + dsp.mapshiftx, y*dsp.cellHeight + dsp.mapshifty, dsp.cellWidth, dsp.cellHeight);
        g.setStrokeStyle(Graphics.SOLID);
      } else if (isCursorState) {
        g.setColor(0xffffff);
        g.drawRect(x*dsp.cellWidth + dsp.mapshiftx, y*dsp.cellHeight + dsp.mapshifty, dsp.cellWidth, dsp.cellHeight);
      }
  }
  
  /**
   * Draws the two halves of column x's arrow cell, each clipped to half a cell width, from one of
   * the first four columns of sprites[0].
   */
  private void drawArrows(Graphics g, int x, boolean needLeft, boolean needRight) {
    int arrowsY = dsp.mapshifty + DigitsGame.Y*dsp.cellHeight + 1;
    //sprite column depends on whether the arrow exists and whether the cursor points at it
    g.setClip(dsp.mapshiftx + x*dsp.cellWidth, arrowsY,
            dsp.cellWidth/2, dsp.arrowHeight);
    // The left arrow is focused when the cursor is on the arrows row at half-cell 2*x.
    boolean isLeftFocused = (cursorPositionY == DigitsGame.Y) && ((x*2) == cursorPositionX);
    // The shift picks the column: 0 for no arrow, one cell width for a focused empty slot, two for
    // a focused arrow, three for an unfocused arrow.
    g.drawImage(dsp.sprites[0], 
      dsp.mapshiftx + x*dsp.cellWidth
              - (needLeft ? (isLeftFocused ? dsp.cellWidth*2 : dsp.cellWidth*3) : (isLeftFocused ? dsp.cellWidth : 0)),
            arrowsY, Graphics.LEFT | Graphics.TOP);
    
    // The right half uses the same column choice but a clip over the right half of the cell, so it
    // shows that tile's right half.
    g.setClip(dsp.mapshiftx  + x*dsp.cellWidth + dsp.cellWidth/2,
            arrowsY, dsp.cellWidth/2, dsp.arrowHeight);

    // The right arrow is focused at half-cell 2*x+1, so column 1 has its right arrow focused when
    // cursorPositionX is 3.
    boolean isRightFocused = (cursorPositionY == DigitsGame.Y) && (((x*2)+1) == cursorPositionX);
    g.drawImage(dsp.sprites[0], dsp.mapshiftx + x*dsp.cellWidth
            - (needRight ? (isRightFocused ? dsp.cellWidth*2 : dsp.cellWidth*3) : (isRightFocused ? dsp.cellWidth : 0)),
         arrowsY, Graphics.LEFT | Graphics.TOP);
    
  }

  /**
   * Copies the back buffer under its lock, so a frame being drawn by a lock holder is not shown
   * half-finished.
   */
  public void paint(Graphics g) {
    synchronized(backBuffer) { 
      g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
    }  
  }
  
  /**
   * Passes the game-over flag so the menu can react to a finished game.
   */
  public void closePressed() {
    midlet.showMenu(gameIsOver);
  }
  
  /**
   * Rebuilds the back buffer and the displayed score from the model without asking for a repaint.
   */
  public void restore() {
        displayableScore = game.score;
        synchronized(backBuffer) {
          drawMap(backBuffer.getGraphics());
        }
  }
}

/*
 * Starts one SLS sketch for the whole class with PApplet.runSketch, with its incoming port set to
 * 18802 and its outgoing port to 18803. A Replies peer on 18803 collects what the sketch sends.
 * The tests send OSC controls from that peer to 18802 and post key and mouse events, then wait
 * with until for sketch fields or with expect for a reply address. Before each test the falling is
 * stopped, the piece and grid are replaced and the queue is cleared. The last group of tests
 * builds its own Board, FourTuple or SequencerEngine and calls their methods directly, without
 * OSC.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import netP5.NetAddress;
import oscP5.OscMessage;
import oscP5.OscP5;
import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

/**
 * Starts the sketch for real, plays it by OSC over loopback and reads its replies and fields.
 */
public class SLSTest {
	static SLS sketch;
	static Replies replies;
	static OscMessage gameInitialized;

	/** An OSC peer on a loopback port: what the sketch sends there, in order. */
	public static class Replies {
		final BlockingQueue<OscMessage> messages = new LinkedBlockingQueue<OscMessage>();
		final OscP5 osc;

		Replies(int port) {
			osc = new OscP5(this, port);
		}

		/**
		 * OscP5 finds this handler with getMethod, which sees only public methods, so both the
		 * method and the class must stay public.
		 */
		public void oscEvent(OscMessage message) {
			messages.add(message);
		}

		/**
		 * Takes messages in arrival order and discards those with other addresses, so a later
		 * expect cannot see them. The 30-second deadline covers the whole search, and once it has
		 * passed poll returns only what is already queued.
		 */
		OscMessage expect(String address) throws InterruptedException {
			long deadline = System.currentTimeMillis() + 30000;
			for (OscMessage message; (message = messages.poll(deadline - System.currentTimeMillis(),
					TimeUnit.MILLISECONDS)) != null;) {
				if (message.addrPattern().equals(address)) {
					return message;
				}
			}
			throw new AssertionError("no " + address + " arrived");
		}
	}

	@BeforeClass
	public static void startSketch() throws Exception {
		// Opened before the sketch starts, so the first reply is not sent to a port where nothing
		// listens, which would lose it.
		replies = new Replies(18803);
		sketch = new SLS();
		sketch.incomingPort = 18802;
		sketch.outgoingPort = 18803;
		// The sketch may not be running yet when runSketch returns, so the first expect is what
		// waits for it to start.
		PApplet.runSketch(new String[] { "SLS" }, sketch);
		gameInitialized = replies.expect("/SLS/GameInitialized");
	}

	@Before
	public void stopFallingAndClearTheBoard() throws Exception {
		// OSC is handled on another thread, so the until waits for both messages to take effect; a
		// loop length of 1000000 is what fall speed 1 is expected to give.
		send(18802, "/SLS/ToggleConway", 0);
		send(18802, "/SLS/SetFallSpeed", 1);
		until(() -> !sketch.conwayOn && sketch.tetris.timer.loopLength == 1000000);
		// Every test then starts from the same piece; the tests below expect its pivot at x 4, y
		// 1.
		sketch.tetris.board.fallingPiece = sketch.new FourTuple(0);
		sketch.tetris.board.blocks = new SLS.Block[SLS.COLS][SLS.ROWS];
		replies.messages.clear();
	}

	static void send(int port, String address, float value) {
		OscMessage message = new OscMessage(address);
		message.add(value);
		replies.osc.send(message, new NetAddress("127.0.0.1", port));
	}

	static void until(BooleanSupplier condition) throws InterruptedException {
		// Checks every 20 ms for up to 1500 tries, about 30 seconds, the same as the wait in
		// expect.
		for (int tries = 0; !condition.getAsBoolean(); tries++) {
			assertTrue("condition not met in time", tries < 1500);
			Thread.sleep(20);
		}
	}

	static SLS.Block block(int x, int y, String color, boolean withTrigger) {
		SLS.Block block = sketch.new Block();
		block.setPosition(x, y);
		block.setColor(color);
		if (withTrigger) {
			block.setTrigger(sketch.new Trigger());
		}
		return block;
	}

	/**
	 * No engine or draw thread touches this board, so tests can call its methods directly.
	 */
	static SLS.Board board() {
		SLS.Board board = sketch.new Board();
		board.blocks = new SLS.Block[SLS.COLS][SLS.ROWS];
		return board;
	}

	/**
	 * postEvent queues the event, and Processing hands it out on the animation thread, so its
	 * effect may not be there yet when this returns.
	 */
	static void key(char key) {
		sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, key, key));
	}

	static void click(int x, int y) {
		sketch.postEvent(new MouseEvent(null, 0, MouseEvent.CLICK, 0, x, y, PApplet.LEFT, 1));
	}

	// the panel's fields and buttons lie below its 16-pixel title bar, as OSCSettings places them
	static void retype(int fieldY, String text) {
		// Focuses the field under x 110; five backspaces empty a five-digit port, the longest one
		// typed here.
		click(110, fieldY);
		for (int i = 0; i < 5; i++) {
			key((char) PApplet.BACKSPACE);
		}
		for (char digit : text.toCharArray()) {
			key(digit);
		}
	}

	static void updatePorts(String incoming, String outgoing) throws InterruptedException {
		key('o');
		until(() -> sketch.settings.settingsPanel.isVisible());
		retype(34, incoming);
		retype(64, outgoing);
		// The button at x 110 applies the typed ports; the one at x 30 hides the panel without
		// applying them.
		click(110, 100);
		until(() -> !sketch.settings.settingsPanel.isVisible());
	}

	@Test
	public void startOpensTheWindowWithAPieceAndReportsIt() {
		assertEquals(1f, gameInitialized.get(0).floatValue(), 0);
		assertEquals(136, sketch.width);
		assertEquals(526, sketch.height);
		assertEquals("SLS", sketch.frame.getTitle());
		assertNotNull(sketch.tetris.board.fallingPiece);
	}

	@Test
	public void playSettlesPiecesClearsFullRowsAndStartsANewRound() throws Exception {
		SLS.Engine round = sketch.tetris;
		SLS.Sequencer sequencer = sketch.sequencer;
		// The bottom row is full and one block sits above it, so after the row clears that block
		// is expected to drop from row 33 to row 34.
		for (int x = 0; x < SLS.COLS; x++) {
			round.board.blocks[x][34] = block(x, 34, "RED", false);
		}
		SLS.Block above = round.board.blocks[0][33] = block(0, 33, "RED", false);
		SLS.OSCSettings settings = sketch.settings;
		// The panel is opened in the old round and closed in the new one.
		key('o');
		until(() -> settings.settingsPanel.isVisible());
		send(18802, "/SLS/SetFallSpeed", 0.3f);
		replies.expect("/SLS/PieceMovedDown");
		replies.expect("/SLS/PieceSettled");
		replies.expect("/SLS/RowCleared");
		assertSame(above, round.board.blocks[0][34]);
		assertEquals(34, above.y);

		// A second GameInitialized and a different Engine object mean a new round has started. The
		// sequencer captured earlier is expected to have its thread end within 5 seconds.
		replies.expect("/SLS/GameInitialized");
		assertNotSame(round, sketch.tetris);
		sequencer.thread.join(5000);
		assertFalse(sequencer.thread.isAlive());
		click(30, 100);
		until(() -> !settings.settingsPanel.isVisible());
		send(18802, "/SLS/SetFallSpeed", 0.5f);
		until(() -> sketch.tetris.timer.loopLength == 156);
	}

	@Test
	public void pieceControlMovesRotatesSettlesAndChangesThePiece() throws Exception {
		SLS.Board board = sketch.tetris.board;
		SLS.FourTuple line = board.fallingPiece;
		// A value of 0.5 is expected not to move the piece, so the pivot stays at x 4.
		send(18802, "/SLS/MoveLeft", 0.5f);
		// Taking the sketch's monitor blocks the next MoveLeft, as the draw thread would, so x is
		// still 4 after 300 ms.
		synchronized (sketch) {
			// while the draw thread runs the engine, a control waits for it
			send(18802, "/SLS/MoveLeft", 1);
			Thread.sleep(300);
			assertEquals(4, line.pivotPiece.x);
		}
		send(18802, "/SLS/MoveDown", 1);
		replies.expect("/SLS/PieceMovedDown");
		// Once the monitor is released, the waiting move takes x from 4 to 3, and MoveDown takes y
		// from 1 to 2.
		assertEquals(3, line.pivotPiece.x);
		assertEquals(2, line.pivotPiece.y);

		send(18802, "/SLS/RotateClockwise", 1);
		// Block 1 sits above the pivot at (3, 2). Clockwise puts it at (2, 2), and
		// counter-clockwise puts it back at (3, 1).
		until(() -> line.pieceBlocks[1].y == 2 && line.pieceBlocks[1].x == 2);
		send(18802, "/SLS/RotateCounterClockwise", 1);
		until(() -> line.pieceBlocks[1].x == 3 && line.pieceBlocks[1].y == 1);

		// Three moves take the pivot from 3 to 0, and the fourth is refused by the wall.
		for (int x = 3; x > 0; x--) {
			send(18802, "/SLS/MoveLeft", 1);
		}
		send(18802, "/SLS/MoveLeft", 1);
		replies.expect("/SLS/PieceCollidedWithAWall");
		assertEquals(0, line.pivotPiece.x);

		SLS.FourTuple next = board.nextPiece;
		send(18802, "/SLS/ChangeFallingPiece", 1);
		until(() -> board.fallingPiece == next);

		// The piece settles where it is, and the grid holds its pivot block at the pivot's own
		// coordinates.
		send(18802, "/SLS/EngulfFallingPiece", 1);
		replies.expect("/SLS/PieceSettled");
		assertSame(next.pivotPiece, board.blocks[next.pivotPiece.x][next.pivotPiece.y]);
	}

	@Test
	public void continuumMovesAndTurnsThePieceByTheDirectionOfChange() throws Exception {
		SLS.FourTuple line = sketch.tetris.board.fallingPiece;
		// The piece moves by the sign of the change from the last value. Traced: +0.1 moves it
		// right from 4 to 5, the same value again does nothing, and two falls move it left twice,
		// to 3.
		float move = sketch.analogPieceMovePreviousDirection;
		send(18802, "/SLS/MovePieceViaContinuum", move + 0.1f);
		send(18802, "/SLS/MovePieceViaContinuum", move + 0.1f);
		send(18802, "/SLS/MovePieceViaContinuum", move - 0.1f);
		send(18802, "/SLS/MovePieceViaContinuum", move - 0.2f);
		// Waiting for this reply means the four earlier messages have been handled before x is
		// read.
		send(18802, "/SLS/MoveDown", 1);
		replies.expect("/SLS/PieceMovedDown");
		assertEquals(3, line.pivotPiece.x);

		sketch.tetris.board.fallingPiece = sketch.new FourTuple(1);
		float turn = sketch.analogRotationPreviousDirection;
		// A rise turns the piece counter-clockwise; a fall back to the old value turns it
		// clockwise.
		send(18802, "/SLS/RotateViaContinuum", turn + 0.1f);
		replies.expect("/SLS/PieceRotatedCounterClockwise");
		send(18802, "/SLS/RotateViaContinuum", turn);
		replies.expect("/SLS/PieceRotatedClockwise");
	}

	@Test
	public void fallSpeedSetsTheLoopLengthOfThisRoundAndTheNext() throws Exception {
		send(18802, "/SLS/SetFallSpeed", 0.5f);
		until(() -> sketch.tetris.timer.loopLength == 156);
		assertEquals(156, sketch.initialLoopLength);
		replies.expect("/SLS/PieceMovedDown");
	}

	@Test
	public void gameOfLifeRunsWithColourEaterAndRemixer() throws Exception {
		SLS.Block[][] blocks = sketch.tetris.board.blocks;
		// Cell (4, 21) has three live neighbours in this L, so it is expected to be born, while
		// each cell of the L has two and lives on.
		blocks[3][20] = block(3, 20, "RED", false);
		blocks[4][20] = block(4, 20, "RED", false);
		blocks[3][21] = block(3, 21, "RED", false);
		// This cell has no neighbours, so it is expected to die along with its trigger.
		blocks[6][30] = block(6, 30, "BLUE", true);
		// an L in the bottom left corner grows into a square that lives on the edges
		blocks[0][34] = block(0, 34, "RED", false);
		blocks[1][34] = block(1, 34, "RED", false);
		blocks[0][33] = block(0, 33, "RED", false);
		send(18802, "/SLS/ToggleConwayColorEater", 1);
		send(18802, "/SLS/ToggleConwayRemixer", 1);
		send(18802, "/SLS/SetConwaySpeed", 1);
		until(() -> sketch.conwayOn && sketch.gameOfLifeSpeedDelay == 1 && sketch.tetris.board.blocks[4][21] != null);
		SLS.Block born = sketch.tetris.board.blocks[4][21];
		assertEquals("RED", born.getColor());
		assertTrue(born.hasATrigger());
		assertNull(sketch.tetris.board.blocks[6][30]);
		assertSame(blocks[3][20], sketch.tetris.board.blocks[3][20]);
		assertSame(blocks[0][34], sketch.tetris.board.blocks[0][34]);
		assertNotNull(sketch.tetris.board.blocks[1][33]);

		send(18802, "/SLS/ToggleConwayRemixer", 0);
		send(18802, "/SLS/ToggleConwayColorEater", 0);
		until(() -> !sketch.conwayShouldRemix && !sketch.colorEater);
		assertEquals(0, sketch.tetris.board.howManyTriggersConwayHas);
	}

	@Test
	public void sequencerStepsThroughItsColumnsAndSendsTriggerRows() throws Exception {
		for (int x = 0; x < SLS.COLS; x++) {
			sketch.tetris.board.blocks[x][34] = block(x, 34, "RED", true);
		}
		SLS.SequencerEngine engine = sketch.sequencer.sequencerEngine;
		// 0.5 and 0.75 are expected to give steps 3 and 5, and speed 0 a step length of 2000.
		send(18802, "/SLS/SetSequencerFirstStep", 0.5f);
		send(18802, "/SLS/SetSequencerLastStep", 0.75f);
		send(18802, "/SLS/SetSequencerSpeed", 0);
		until(() -> engine.getLengthOfEachStep() == 2000 && sketch.initialSequencerStepLength == 2000);
		assertEquals(3, engine.getLowestStep());
		assertEquals(5, engine.getHighestStep());

		replies.expect("/SLS/SequencerAdvancedAStep");
		// For a trigger in row 34 the value is expected to be 1 - 34/35, about 0.029.
		assertEquals(1 - 34f / 35, replies.expect("/SLS/SequencerValue").get(0).floatValue(), 1e-6);
		int step = engine.getCurrentStep();
		send(18802, "/SLS/AdvanceSequencerOneStep", 1);
		replies.expect("/SLS/SequencerAdvancedAStep");
		assertEquals(step == 5 ? 3 : step + 1, engine.getCurrentStep());
		// @Before does not reset the sequencer speed, so it is set back here.
		send(18802, "/SLS/SetSequencerSpeed", 0.5f);
	}

	@Test
	public void graphicsPaintsPieceColoursAndCyclesFillPresets() throws Exception {
		sketch.tetris.board.blocks[2][30] = block(2, 30, "BLUE", false);
		sketch.tetris.board.blocks[8][30] = block(8, 30, "BLUE", true);
		// The two pixels lie in row 30, in columns 2 and 8. The block with a trigger is expected
		// to show green and blue ANDed with 215.
		until(() -> sketch.get(37, 457) == sketch.color(67, 181, 255));
		until(() -> sketch.get(127, 457) == sketch.color(67, 181 & 215, 255 & 215));

		// From preset 5, the message of 1 is expected to wrap the preset to 0, and the next
		// message to step it to 1.
		sketch.cellFillPresetNumber = 5;
		send(18802, "/SLS/ChangeGraphics", 0.5f);
		send(18802, "/SLS/ChangeGraphics", 1);
		until(() -> sketch.cellFillPresetNumber == 0);
		send(18802, "/SLS/ChangeGraphics", 1);
		until(() -> sketch.cellFillPresetNumber == 1);
	}

	@Test
	public void oscSettingsPanelChangesThePortsOnUpdateOnly() throws Exception {
		assertFalse(sketch.settings.settingsPanel.isVisible());
		updatePorts("18805", "18804");
		Replies moved = new Replies(18804);
		send(18805, "/SLS/SetFallSpeed", 0.5f);
		until(() -> sketch.tetris.timer.loopLength == 156);
		// The old incoming port is expected to be ignored, so the loop length stays 156.
		send(18802, "/SLS/SetFallSpeed", 1);
		Thread.sleep(300);
		assertEquals(156, sketch.tetris.timer.loopLength);
		moved.expect("/SLS/SequencerAdvancedAStep");
		replies.messages.clear();
		// The ports are set back so that @Before and the later tests reach the sketch.
		updatePorts("18802", "18803");
		replies.expect("/SLS/SequencerAdvancedAStep");

		key('o');
		until(() -> sketch.settings.settingsPanel.isVisible());
		assertEquals("18803", sketch.settings.outgoingPortTextField.getText());
		retype(64, "18806");
		// Closing without the apply button drops the typed 18806.
		click(30, 100);
		until(() -> !sketch.settings.settingsPanel.isVisible());
		assertEquals(18803, sketch.outgoingPort);
	}

	@Test
	public void clearRowsRemovesEveryFullRowAndShiftsWhatIsAbove() {
		SLS.Board board = board();
		for (int x = 0; x < SLS.COLS; x++) {
			// Rows 33 and 34 are both full, so the block at row 32 falls two rows and the block at
			// row 31 falls to row 33, with its y updated.
			board.blocks[x][34] = block(x, 34, "RED", false);
			board.blocks[x][33] = block(x, 33, "RED", false);
		}
		SLS.Block below = board.blocks[2][32] = block(2, 32, "RED", false);
		SLS.Block top = board.blocks[5][31] = block(5, 31, "RED", false);
		board.clearRows();
		assertSame(below, board.blocks[2][34]);
		assertSame(top, board.blocks[5][33]);
		assertEquals(33, top.y);
		for (int x = 0; x < SLS.COLS; x++) {
			assertNull(board.blocks[x][32]);
		}
	}

	@Test
	public void landingCheckStopsAtTheFloorAndOnABlock() {
		SLS.Board board = board();
		SLS.FourTuple line = sketch.new FourTuple(0);
		// The block at (4, 4) lies right below the piece. After moving down 31 rows, the piece
		// rests on the floor of an empty board.
		assertFalse(line.hasLanded(board.blocks, 1));
		board.blocks[4][4] = block(4, 4, "RED", false);
		assertTrue(line.hasLanded(board.blocks, 1));
		line.movePieceDown(31);
		assertTrue(line.hasLanded(board().blocks, 1));
	}

	@Test
	public void rotationIsRefusedByAWallOrABlock() {
		SLS.Board board = board();
		SLS.FourTuple t = sketch.new FourTuple(2);
		board.blocks[3][1] = block(3, 1, "RED", false);
		// With a block at (3, 1), the clockwise turn is refused and block 1 stays at x 5.
		t.tryToRotate("ROTATE_CLOCKWISE", board);
		assertEquals(5, t.pieceBlocks[1].x);
		// Four moves, each on a fresh empty board, take block 1 to x 1, where the wall refuses the
		// turn.
		for (int x = 4; x > 0; x--) {
			t.tryToMove("LEFT", 1, board());
		}
		t.tryToRotate("ROTATE_CLOCKWISE", board());
		assertEquals(1, t.pieceBlocks[1].x);
	}

	@Test
	public void conwayCountsDecideBirthSurvivalAndDeath() {
		SLS.Board board = board();
		for (int x = 3; x <= 5; x++) {
			board.blocks[x][10] = block(x, 10, "RED", false);
			for (int y = 20; y <= 22; y++) {
				board.blocks[x][y] = block(x, y, "RED", false);
			}
		}
		sketch.colorEater = false;
		board.conwayGameOfLife();
		// Traced: in row 10 the end cells have one neighbour and die, the centre has two and
		// lives, and (4, 9) and (4, 11) have three and are born. In the square the centre has
		// eight neighbours and (4, 20) has five, so both die, while corner (3, 20) has three and
		// lives.
		assertNull(board.blocks[3][10]);
		assertNotNull(board.blocks[4][10]);
		assertEquals("LIFE", board.blocks[4][9].getColor());
		assertNotNull(board.blocks[4][11]);
		assertNull(board.blocks[3][9]);
		assertNull(board.blocks[4][21]);
		assertNull(board.blocks[4][20]);
		assertNotNull(board.blocks[3][20]);
	}

	@Test
	public void sequencerKeepsItsStepWithinTheBoundsAndWraps() {
		SLS.SequencerEngine engine = sketch.new SequencerEngine(board());
		engine.currentStep = 7;
		engine.setLowestStep(3);
		engine.setHighestStep(5);
		// Bounds of 3 to 5 pull the step from 7 to 3; three advances go to 4, then 5, then wrap to
		// 3.
		assertEquals(3, engine.getCurrentStep());
		engine.advanceStep();
		engine.advanceStep();
		engine.advanceStep();
		assertEquals(3, engine.getCurrentStep());
	}

	@Test
	public void squareRotationHandsItsTriggerOn() {
		SLS.FourTuple square = sketch.new FourTuple(1);
		for (SLS.Block block : square.pieceBlocks) {
			block.setTrigger(null);
		}
		square.pieceBlocks[0].setTrigger(sketch.new Trigger());
		// The trigger is expected to follow the turn: clockwise moves it from block 0 to block 3,
		// and two counter-clockwise turns move it to block 1.
		square.tryToRotate("ROTATE_CLOCKWISE", board());
		assertTrue(square.pieceBlocks[3].hasATrigger());
		square.tryToRotate("ROTATE_COUNTER_CLOCKWISE", board());
		square.tryToRotate("ROTATE_COUNTER_CLOCKWISE", board());
		assertTrue(square.pieceBlocks[1].hasATrigger());
		assertFalse(square.pieceBlocks[0].hasATrigger() || square.pieceBlocks[3].hasATrigger());
	}
}

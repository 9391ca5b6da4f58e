/*
 * Runs the MIDlet: on its first start it allocates the score tables and fills them, with the
 * player names and sound settings, from a record store, or writes defaults there. It then sets
 * music paths, shared sprites and ball trajectories in static GameCanvas fields before showing
 * screen 0. saveRecord and loadState share one field-by-field layout, so the two must change
 * together. loadSprites switches between two sprite sets by gameMode and frees one set before
 * loading the other, while the background helpers walk a packed PNG resource frame by frame
 * through PngSprite.
 */
package Elvetec.Basket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/** Main MIDlet class */
public class MainClass extends MIDlet {
	 
	/**
	 * Set by the constructor so that screens and the static quit() can reach the running MIDlet;
	 * quit() clears it again.
	 */
	public static MainClass instance;
	
	public byte screen; // id of the current screen, 15 until the first one is set
	
	public byte lastPlayer, gameMode; // gameMode selects the sprite set loaded by loadSprites()
	public byte recordTable;
	public byte newRecords;
	public String[] playerNames;
	public int level;
	public byte state;
	public byte mode;
	
	public static RecordStore store; // record store holding the saved tables
	/**
	 * Four rows of five values: resetTriplesRecords resets columns 0 to 3 and resetMatesRecords
	 * resets column 4.
	 */
	public int[][] averageRecords;
	/**
	 * resetTriplesRecords resets entries 0 to 3 and resetMatesRecords resets entry 4.
	 */
	public int[] bestSeries;
	public String[] triplesHolders;
	public String[] matesHolders;
	
	public boolean vibration, sound;
	
	static {
		// Requests a collection when the class is loaded, before any instance allocates its
		// tables.
		System.gc();
	}
	
	private Displayable currentScreen;
	private boolean started;
	public MainClass() {
		instance = this;
		screen = 15;
	}

	/** Lifecycle */
	public void startApp() {
		// The flag stops a resume after pauseApp from reallocating the tables and reloading every
		// resource.
		if (!started) {
			started = true;
			System.gc();
			recordTable = 0;
			// These arrays must exist before loadState runs, because it fills them in place.
			playerNames = new String[4];
			averageRecords = new int[4][5];
			bestSeries = new int[5];
			triplesHolders = new String[5];
			matesHolders = new String[5];

			GameCanvas.resourceClass = this .getClass();	
			loadState();
	
			state = 1;
			// The first screen is shown only after loadState has set the static GameCanvas
			// resources.
			setScreen((byte) 0);
		}
	}

	public void setScreen(byte s) {
		// The old screen reference is dropped and a collection requested before the new one is
		// built, so the old screen can be reclaimed first.
		currentScreen = null;
		System.gc();
		screen = s;
		switch (s) {
			case 0:
				currentScreen = new GameCanvas();
				break;			
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				currentScreen = new GameMenuForm();
				break;
			case 7: // main menu
				currentScreen = new MenuScreen();
				break;
			// Any other id leaves no screen, so setCurrent receives null.
			default:
				currentScreen = null;
		}
		Display.getDisplay(this).setCurrent(currentScreen);
	}

	public void pauseApp() {
	}

	public void destroyApp( boolean unconditional) {
	}

	/** Destroys the MIDlet and clears the static instance. */
	public static void quit() {
		// instance is cleared last, so any later use of MainClass.instance after quit throws
		// NullPointerException.
		instance.destroyApp(true);
		instance .notifyDestroyed();
		instance = null;
	}
	
	/** Saves the tables and settings to the record store.
	@param action : 1 adds the record, any other value overwrites record 1 */
	public void saveRecord( byte action) {
		// The write order must match the read order in loadState exactly: five groups of triples
		// holder, mates holder and best series, then the 4x5 averages row by row, game mode, last
		// player, four names, sound and vibration.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		try {
			for (int i=0; i<5; i++) {
				dos.writeUTF(triplesHolders[i]);
				dos.writeUTF(matesHolders[i]);
				dos.writeInt(bestSeries[i]);
			}
			for (int i=0; i<4; i++) {
				for (int j=0; j<5; j++) {
					dos.writeInt(averageRecords[i][j]);
				}
			}
			dos.writeByte(gameMode);
			dos.writeByte(lastPlayer);
			dos.writeUTF(playerNames[0]);
			dos.writeUTF(playerNames[1]);
			dos.writeUTF(playerNames[2]);
			dos.writeUTF(playerNames[3]);
			dos.writeBoolean(sound);
			dos.writeBoolean(vibration);

			// Closing the data stream flushes it before the bytes are taken.
			dos.close();
			byte[] datos = baos.toByteArray();
			
			// The store is opened (created if absent) and closed again for each save; any
			// exception, from a write or from the store, ends the save silently.
			store = RecordStore.openRecordStore(GameData.recordHeaders[ 1], true);
			// Action 1 is used for the first save into an empty store, so the added record gets id
			// 1, the id that later saves overwrite and loadState reads.
			if (action == 1) {
				store.addRecord(datos, 0, datos.length);
			} else {
				store.setRecord(1, datos, 0, datos.length);
			}
			store.closeRecordStore();

			dos = null ;
			datos = null ;
		} catch (Exception e) {
		}
	}

	/**
	 * Code 0 resets the triples table, 1 the mates table and 15 both; other codes change nothing.
	 */
	public void restoreDefaults(byte e) {
		/** Resets tables
		@param e
		*          : 0,15: scores, 1,15: timings */
		if (e==0 || e==15) resetTriplesRecords();
		if (e==1 || e==15) resetMatesRecords();
	}

	private void resetTriplesRecords() {
		for (int i=0; i<5; i++) {
			triplesHolders[i] = GameData.recordHeaders[ 0];
		}
		// Column j of each averages row takes averageDefaults[j]; only four columns are set here,
		// and column 4 is left to resetMatesRecords.
		int[] averageDefaults = {
			1500, 30, 99, 0};
		int[] bestDefaults = {
				20, 30, 99, 0};
		for (int i=0; i<4; i++) {
			for (int j=0; j<4; j++) {
				averageRecords[i][j] = averageDefaults[j];
			}
			// The same loop index fills bestSeries 0 to 3; after restoreDefaults(15) bestSeries is
			// {20, 30, 99, 0, 70} and each averages row is {1500, 30, 99, 0, 5000}.
			bestSeries[i] = bestDefaults[i];
		}
	}
	
	private void resetMatesRecords() {
		for (int i=0; i<5; i++) {
			matesHolders[i] = GameData.recordHeaders[ 0];
		}
		int[] matesDefaults = {
			5000, 70};
		for (int i=0; i<4; i++) {
			averageRecords[i][4] = matesDefaults[0];
		}
		bestSeries[4] = matesDefaults[1];
	}

	private void loadState() {
		/** Reads the saved tables from the record store, or creates the record with defaults. */
		try {
			// The store is created on the first run; an existing store is read from record 1 in
			// the layout that saveRecord writes.
			store = RecordStore.openRecordStore(GameData.recordHeaders[ 1], true);
			if (store.getNumRecords() != 0) {
				byte[] datos = store.getRecord(1);
				ByteArrayInputStream bais = new ByteArrayInputStream(datos);
				DataInputStream dis = new DataInputStream(bais);
				for (int i=0; i<5; i++) {
					triplesHolders[i] = dis.readUTF();
					matesHolders[i] = dis.readUTF();
					bestSeries[i] = dis.readInt();
				}
				for (int i=0; i<4; i++) {
					for (int j=0; j<5; j++) {
						averageRecords[i][j] = dis.readInt();
					}
				}
				gameMode = dis.readByte();
				lastPlayer = dis.readByte();
				playerNames[0] = dis.readUTF();
				playerNames[1] = dis.readUTF();
				playerNames[2] = dis.readUTF();
				playerNames[3] = dis.readUTF();
				sound = dis .readBoolean();
				vibration = dis .readBoolean();
				dis.close();
				bais = null ;
				datos = null ;
				store .closeRecordStore();
			} else {
				// First run: both tables get defaults, mode 0, player 0, names from
				// GameData.recordHeaders[2] to [5], sound and vibration on; the store is closed
				// before saveRecord reopens it to add the first record.
				restoreDefaults((byte) 15);
				gameMode = 0;
				lastPlayer = 0;
				playerNames[0] = GameData .recordHeaders[2];
				playerNames[1] = GameData .recordHeaders[3];
				playerNames[2] = GameData .recordHeaders[4];
				playerNames[3] = GameData .recordHeaders[5];
				sound = true;
				vibration = true;
				store.closeRecordStore();
				saveRecord((byte) 1);
			}
		} catch (Exception e) {
			// A failed read is only logged; fields read before the failure keep their new values,
			// and resource loading below still runs.
			System.out.println("opening:"+e);
		}
		/** Load music, menu sprites and trajectories. */
		try {
			// Only the resource paths of the tunes are stored here.
			GameCanvas.basketMusic = "/canasta.mid";
			GameCanvas.introMusic = "/gasol 11.mid";
			GameCanvas.splashMusic = "/topgam.mid";
			GameCanvas.dunkMusic = "/mate.mid";
			GameCanvas.qualifyMusic = "/qualify.mid";
			GameCanvas.outOfTimeMusic = "/outTime.mid";
			// Load menu images
			GameCanvas.splashSprite = new PngSprite();
			// Each sprite is configured through public PngSprite fields before loadImages(0),
			// which builds count frames starting at firstFrame and then drops the raw chunk data.
			GameCanvas.splashSprite.path = "/sprites_topgam.tar.png";
			GameCanvas.splashSprite.frameWidth = 128;
			GameCanvas.splashSprite.frameHeight = 128;
			GameCanvas.splashSprite.row = 30;
			GameCanvas.splashSprite.count = 1;
			GameCanvas.splashSprite.loadImages((byte) 0);

			GameCanvas.digitSprite = new PngSprite();
			GameCanvas.digitSprite.path = "/sprites_numeros.tar.png";
			GameCanvas.digitSprite.row = 18;
			GameCanvas.digitSprite.frameWidth = 8;
			GameCanvas.digitSprite.frameHeight = 16;
			GameCanvas.digitSprite.count = 10;
			GameCanvas.digitSprite.loadImages((byte) 0);

			GameCanvas.smallDigitSprite = new PngSprite();
			GameCanvas.smallDigitSprite.path = "/sprites_numeritos.tar.png";
			GameCanvas.smallDigitSprite.row = 20;
			GameCanvas.smallDigitSprite.frameWidth = 8;
			GameCanvas.smallDigitSprite.frameHeight = 8;
			GameCanvas.smallDigitSprite.count = 12;
			GameCanvas.smallDigitSprite.loadImages((byte) 0);

			GameCanvas.ballSprite = new PngSprite();
			GameCanvas.ballSprite.path = "/sprites_balon_naranja_todos.tar.png";
			GameCanvas.ballSprite.row = 0;
			GameCanvas.ballSprite.frameWidth = 16;
			GameCanvas.ballSprite.frameHeight = 16;
			GameCanvas.ballSprite.count = 12;
			GameCanvas.ballSprite.loadImages((byte) 0);

			GameCanvas.readySprite = new PngSprite();
			GameCanvas.readySprite.path = "/getready.tar.png";
			GameCanvas.readySprite.frameWidth = 48;
			GameCanvas.readySprite.frameHeight = 104;
			GameCanvas.readySprite.row = 22;
			GameCanvas.readySprite.count = 1;
			// loadAll builds no images: it keeps the raw chunks in idat and ihdr together with the
			// palettes, and frames is then replaced by a single empty slot.
			GameCanvas.readySprite.loadAll();
			GameCanvas.readySprite.frames = new Image[1];

			// The trajectory file repeats this layout 14 times: an int step count, three shorts
			// for start X, Y and Z, then the deltas, so a 40-step path takes 4+6+120 = 130 bytes.
			int trajectoryCount = 14;
			// Any exception in this block is swallowed, so later sprites or trajectories may be
			// left unset.
			InputStream atIn = this .getClass().getResourceAsStream("/trayectorias.try");
			DataInputStream datIn = new DataInputStream(atIn);
			
			GameCanvas.pathSteps = new int[trajectoryCount];
			GameCanvas.startX = new short[trajectoryCount];
			GameCanvas.startY = new short[trajectoryCount];
			GameCanvas.startZ = new short[trajectoryCount];
			GameCanvas.pathDeltas = new byte[trajectoryCount][];

			for (int k=0; k<trajectoryCount; k++) {
				GameCanvas.pathSteps[k] = datIn.readInt();
				GameCanvas.startX[k] = datIn.readShort();
				GameCanvas.startY[k] = datIn.readShort();
				GameCanvas.startZ[k] = datIn.readShort();
				GameCanvas.pathDeltas[k] = new byte[GameCanvas.pathSteps[k]*3];
				datIn.readFully(GameCanvas.pathDeltas[k]); // 3 bytes per step
			}

			datIn.close();
			datIn = null;
			atIn = null;
		} catch (Exception e) {
		}
	}

	/**
	 * Mode 0 loads the shooting set and any other mode the dunk set; each branch first nulls
	 * fields of the other set and requests a collection, so that memory can be reclaimed before
	 * the new images load.
	 */
	public void loadSprites() {
		if (gameMode == 0) {
			GameCanvas.tileImages = null;
			GameCanvas.playerSprite = null;
			GameCanvas.dunkSprite = null;
			GameCanvas.barSprite = null;
			GameCanvas.litBarSprite = null;
			GameCanvas.arrowSprite = null;
			System.gc();
			// A screen-sized mutable image, which paintBackground needs as its drawing target; the
			// dunk branch drops it.
			GameCanvas.backImage = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
			GameCanvas.netSprite = new PngSprite();
			GameCanvas.netSprite.path = "/sprites_all_basket.tar.png";
			GameCanvas.netSprite.row = 2;
			GameCanvas.netSprite.frameWidth = 16;
			GameCanvas.netSprite.frameHeight = 16;
			GameCanvas.netSprite.count = 9;
			GameCanvas.netSprite.loadImages((byte) 0);
			GameCanvas.barSprite = new PngSprite();
			GameCanvas.barSprite.path = "/sprites_commona.tar.png";
			// For a path ending in png, loadFrames builds each frame from its own IHDR chunk, so
			// indexed and frameSizes are not read there.
			GameCanvas.barSprite.indexed = 1;
			GameCanvas.barSprite.row = 19;
			GameCanvas.barSprite.count = 6;
			GameCanvas.barSprite.frameSizes = GameData.barFrameSizes;
			// firstFrame 3 skips the first three IDAT frames of the file, so these six bar frames
			// are file frames 3 to 8; the lit set below starts at 9.
			GameCanvas.barSprite.firstFrame = 3;
			GameCanvas.barSprite.loadImages((byte) 0);

			GameCanvas.litBarSprite = new PngSprite();
			GameCanvas.litBarSprite.path = "/sprites_commona.tar.png";
			GameCanvas.litBarSprite.indexed = 1;
			GameCanvas.litBarSprite.row = 21;
			GameCanvas.litBarSprite.count = 6;
			GameCanvas.litBarSprite.frameSizes = GameData.barFrameSizes;
			GameCanvas.litBarSprite.firstFrame = 9;
			GameCanvas.litBarSprite.loadImages((byte) 0);

			GameCanvas.doubleBallSprite = new PngSprite();
			GameCanvas.doubleBallSprite.path = "/sprites_balon_tricolor_todos.tar.png";
			GameCanvas.doubleBallSprite.row = 1;
			GameCanvas.doubleBallSprite.frameWidth = 16;
			GameCanvas.doubleBallSprite.frameHeight = 16;
			GameCanvas.doubleBallSprite.count = 12;
			GameCanvas.doubleBallSprite.loadImages((byte) 0);

			GameCanvas.rackSprite = new PngSprite();
			GameCanvas.rackSprite.path = "/sprites_commona.tar.png";
			GameCanvas.rackSprite.row = 16;
			GameCanvas.rackSprite.frameWidth = 80;
			GameCanvas.rackSprite.frameHeight = 16;
			GameCanvas.rackSprite.count = 2;
			GameCanvas.rackSprite.firstFrame = 1;
			GameCanvas.rackSprite.loadImages((byte) 0);
			
			// People
			GameCanvas.playerSprite = new PngSprite();
			GameCanvas.playerSprite.path = "/sprites_player_red.tar.png";
			GameCanvas.playerSprite.indexed = 1;
			GameCanvas.playerSprite.row = 17;
			GameCanvas.playerSprite.count = 20;
			// The player sprite is only configured here; this method does not load its frames.
			GameCanvas.playerSprite.frameSizes = GameData.shooterFrameSizes;

			GameCanvas.trailSprite = new PngSprite();
			GameCanvas.trailSprite.path = "/sprites_commona.tar.png";
			GameCanvas.trailSprite.frameWidth = 16;
			GameCanvas.trailSprite.frameHeight = 24;
			GameCanvas.trailSprite.row = 29;
			GameCanvas.trailSprite.count = 1;
			GameCanvas.trailSprite.loadImages((byte) 0);
		} else {
			GameCanvas.backImage = null;
			GameCanvas.doubleBallSprite = null;
			GameCanvas.rackSprite = null;
			GameCanvas.playerSprite = null;
			GameCanvas.trailSprite = null;
			GameCanvas.barSprite = null;
			GameCanvas.litBarSprite = null;
			System.gc();
			GameCanvas.netSprite = new PngSprite();
			GameCanvas.netSprite.path = "/sprites_all_basket.tar.png";
			GameCanvas.netSprite.row = 2;
			GameCanvas.netSprite.frameWidth = 16;
			GameCanvas.netSprite.frameHeight = 16;
			GameCanvas.netSprite.count = 5;
			// In this mode the net uses file frames 4 to 8 instead of 0 to 8.
			GameCanvas.netSprite.firstFrame = 4;
			GameCanvas.netSprite.loadImages((byte) 0);

			GameCanvas.barSprite = new PngSprite();
			GameCanvas.barSprite.path = "/sprites_commonb.tar.png";
			GameCanvas.barSprite.indexed = 1;
			GameCanvas.barSprite.row = 19;
			GameCanvas.barSprite.count = 3;
			GameCanvas.barSprite.frameSizes = GameData.dunkFrameSizes;
			GameCanvas.barSprite.firstFrame = 1;
			GameCanvas.barSprite.loadImages((byte) 0);

			GameCanvas.litBarSprite = new PngSprite();
			GameCanvas.litBarSprite.path = "/sprites_commonb.tar.png";
			GameCanvas.litBarSprite.indexed = 1;
			GameCanvas.litBarSprite.row = 21;
			GameCanvas.litBarSprite.count = 3;
			GameCanvas.litBarSprite.frameSizes = GameData.dunkFrameSizes;
			GameCanvas.litBarSprite.firstFrame = 4;
			GameCanvas.litBarSprite.loadImages((byte) 0);
			GameCanvas.arrowSprite = new PngSprite();
			GameCanvas.arrowSprite.path = "/sprites_commonb.tar.png";
			GameCanvas.arrowSprite.row = 36;
			GameCanvas.arrowSprite.count = 1;
			GameCanvas.arrowSprite.frameWidth = 16;
			GameCanvas.arrowSprite.frameHeight = 8;
			GameCanvas.arrowSprite.loadImages((byte) 0);

			// [1] is the number of frames skipped when [2] is 127
			int[][] matesTiles = {
					{64, 72, 3, 0, 0, 1, 0, 0},
					{64, 16, 4, 0, 0, 1, 0, 0},
					{64, 16, 4, 0, 0, 1, 0, 0},
					{0, 7, 127},
					{64, 40, 12, 0, 0, 1, 0, 0},
					{64, 40, 12, 0, 0, 1, 0, 0},
					{64, 40, 12, 0, 0, 1, 0, 0},
					{64, 40, 12, 0, 0, 1, 0, 0},
					{64, 40, 12, 0, 0, 1, 0, 0},
					{64, 40, 12, 0, 0, 1, 0, 0},
					{64, 40, 12, 0, 0, 1, 0, 0},
					{0, 1, 127},
					{64, 32, 14, 1, 0, 1, 0, 0},
					{16, 80, 15, 1, 0, 1, 0, 0},
			};
			// Rows 0 to 2 take file frames 0 to 2 into tileImages[0..2], {0,7,127} skips frames 3
			// to 9, the next seven rows take frames 10 to 16 into slots 3 to 9, {0,1,127} skips
			// frame 17, and the last two rows take 18 and 19, filling all 12 slots.
			loadBackgroundFrames(matesTiles, 14, 12);
			GameCanvas.playerSprite = new PngSprite();
			GameCanvas.playerSprite.path = "/sprites_carrera.tar.png";
			GameCanvas.playerSprite.indexed = 1;
			GameCanvas.playerSprite.row = 32;
			GameCanvas.playerSprite.count = 22;
			GameCanvas.playerSprite.frameSizes = GameData.runFrameSizes;
			GameCanvas.playerSprite.loadImages((byte) 0);
			GameCanvas.dunkSprite = new PngSprite();
			GameCanvas.dunkSprite.path = "/sprites_mates.tar.png";
			GameCanvas.dunkSprite.indexed = 1;
			GameCanvas.dunkSprite.row = 32;
			GameCanvas.dunkSprite.count = 27;
			// dunkSprite is configured but not loaded here.
			GameCanvas.dunkSprite.frameSizes = GameData.dunkFrameSizes;
		}
	}

	/** Draws background tiles onto GameCanvas.backImage.
	* @param tiles : rows of [_, skip count, tile (127 = skip), _, _, copies, x, y, x, y...]
	* @param count : number of rows used */
	public void paintBackground(int tiles[][], int count) {
		// Each row that is not a skip row takes the next frame of the file and draws it with y
		// raised by 24, so a row {64, 40, 12, 0, 0, 1, 10, 30} draws once at (10, 6); [2] is only
		// tested for 127, so the row order alone picks the frame.
		System.gc();
		try {
			PngSprite tileSprite = new PngSprite();
			tileSprite.path = "/sprites_background.tar.png";
			// openPng leaves the stream just past the shared chunks and the first IEND, so each
			// readUntilImageData call after it reaches the next frame's IDAT.
			InputStream in = tileSprite.openPng(); // loads all palettes, transparencies and IHDR.
			// One-slot chunk arrays let buildImage(0) rebuild each tile from the latest header and
			// data chunk.
			tileSprite.idat = new byte[1][];
			tileSprite.ihdr = new byte[1][];
			// backImage must already exist, as loadSprites creates it in mode 0; if it is missing,
			// the exception is swallowed and nothing is drawn.
			Graphics g = GameCanvas.backImage.getGraphics();
			for (int i=0; i<count; i++) {
				if (tiles[i][2]==0x7f) {
					// skip tiles
					for (int s=0; s<tiles[i][1]; s++) {
						tileSprite.readUntilImageData(in, (byte) 0);
					}
				} else {
					tileSprite.readUntilImageData(in, (byte) 1);
					tileSprite.idat[0] = tileSprite.dataChunk;
					tileSprite.ihdr[0] = tileSprite.header;
					Image tile = tileSprite.buildImage((byte) 0);
					for (int p=0; p<tiles[i][5]; p++) {
						g.drawImage(tile, tiles[i][6+p*2], tiles[i][7+p*2]-24, Graphics.TOP | Graphics.LEFT);
					}
				}
			}
			in.close();
			in = null ;
		} catch (Exception e) {
		}
	}

	/**
	 * Walks the table as paintBackground does, but stores each frame of a row that is not a skip
	 * row, in order, into a new GameCanvas.tileImages of the given size; size must be at least the
	 * number of those rows among the first count.
	 */
	private void loadBackgroundFrames(int tiles[][], int count, int size) {
		System.gc();
		PngSprite tileSprite = new PngSprite();
		tileSprite.path = "/sprites_background.tar.png";
		InputStream in = tileSprite.openPng(); // loads all palettes, transparencies and IHDR.
		tileSprite.idat = new byte[1][];
		tileSprite.ihdr = new byte[1][];
		GameCanvas.tileImages = new Image[size];
		int k = 0;
		for (int i=0; i<count; i++) {
			if (tiles[i][2]==0x7f) {
				// skip tiles
				for (int s=0; s<tiles[i][1]; s++) {
					tileSprite.readUntilImageData(in, (byte) 0);
				}
			} else {
				tileSprite.readUntilImageData(in, (byte) 1);
				tileSprite.idat[0] = tileSprite.dataChunk;
				tileSprite.ihdr[0] = tileSprite.header;
				// k counts stored tiles apart from i, because skip rows store nothing.
				GameCanvas.tileImages[k++] = tileSprite.buildImage((byte) 0);
			}
		}
		try {
			in.close();
		} catch (Exception e) {
		}
		in = null ;
		tileSprite = null ;
	}

}

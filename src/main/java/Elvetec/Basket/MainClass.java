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

/**** * Main MIDlet class */
public class MainClass extends MIDlet {
	 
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
	public int[][] averageRecords;
	public int[] bestSeries;
	public String[] triplesHolders;
	public String[] matesHolders;
	
	public boolean vibration, sound;
	
	static {
		System.gc();
	}
	
	private Displayable currentScreen;
	private boolean started;
	public MainClass() {
		instance = this;
		screen = 15;
	}

	/**** * Lifecycle */
	public void startApp() {
		if (!started) {
			started = true;
			System.gc();
			recordTable = 0;
			playerNames = new String[4];
			averageRecords = new int[4][5];
			bestSeries = new int[5];
			triplesHolders = new String[5];
			matesHolders = new String[5];

			GameCanvas.resourceClass = this .getClass();	
			loadState();
	
			state = 1;
			setScreen((byte) 0);
		}
	}

	public void setScreen(byte s) {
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
			default:
				currentScreen = null;
		}
		Display.getDisplay(this).setCurrent(currentScreen);
	}

	public void pauseApp() {
	}

	public void destroyApp( boolean arg0) {
	}

	/**** * Destroys the MIDlet and clears the static instance. */
	public static void quit() {
		instance.destroyApp(true);
		instance .notifyDestroyed();
		instance = null;
	}
	
	/** * Saves the tables and settings to the record store.
	@param action : 1 adds the record, any other value overwrites record 1 */
	public void saveRecord( byte action) {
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

			dos.close();
			byte[] datos = baos.toByteArray();
			
			store = RecordStore.openRecordStore(GameData.recordHeaders[ 1], true);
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

	public void restoreDefaults(byte e) {
		/***** * Resets tables
		@param e
		*          : 0,15: scores, 1,15: timings */
		if (e==0 || e==15) resetTriplesRecords();
		if (e==1 || e==15) resetMatesRecords();
	}

	private void resetTriplesRecords() {
		for (int i=0; i<5; i++) {
			triplesHolders[i] = GameData.recordHeaders[ 0];
		}
		int[] f = {
			1500, 30, 99, 0};
		int[] g = {
				20, 30, 99, 0};
		for (int i=0; i<4; i++) {
			for (int j=0; j<4; j++) {
				averageRecords[i][j] = f[j];
			}
			bestSeries[i] = g[i];
		}
	}
	
	private void resetMatesRecords() {
		for (int i=0; i<5; i++) {
			matesHolders[i] = GameData.recordHeaders[ 0];
		}
		int[] h = {
			5000, 70};
		for (int i=0; i<4; i++) {
			averageRecords[i][4] = h[0];
		}
		bestSeries[4] = h[1];
	}

	private void loadState() {
		/**** * Reads the saved tables from the record store, or creates the record with defaults. */
		try {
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
			System.out.println("opening:"+e);
		}
		/****** * Load music, menu sprites and trajectories. */
		try {
			GameCanvas.raceMusic = "/canasta.mid";
			GameCanvas.introMusic = "/gasol 11.mid";
			GameCanvas.splashMusic = "/topgam.mid";
			GameCanvas.crashMusic = "/mate.mid";
			GameCanvas.loseMusic = "/qualify.mid";
			GameCanvas.finishMusic = "/outTime.mid";
			// Load menu images
			GameCanvas.pauseSprite = new PngSprite();
			GameCanvas.pauseSprite.path = "/sprites_topgam.tar.png";
			GameCanvas.pauseSprite.frameWidth = 128;
			GameCanvas.pauseSprite.frameHeight = 128;
			GameCanvas.pauseSprite.row = 30;
			GameCanvas.pauseSprite.count = 1;
			GameCanvas.pauseSprite.loadImages((byte) 0);

			GameCanvas.digitSprite = new PngSprite();
			GameCanvas.digitSprite.path = "/sprites_numeros.tar.png";
			GameCanvas.digitSprite.row = 18;
			GameCanvas.digitSprite.frameWidth = 8;
			GameCanvas.digitSprite.frameHeight = 16;
			GameCanvas.digitSprite.count = 10;
			GameCanvas.digitSprite.loadImages((byte) 0);

			GameCanvas.fontSprite = new PngSprite();
			GameCanvas.fontSprite.path = "/sprites_numeritos.tar.png";
			GameCanvas.fontSprite.row = 20;
			GameCanvas.fontSprite.frameWidth = 8;
			GameCanvas.fontSprite.frameHeight = 8;
			GameCanvas.fontSprite.count = 12;
			GameCanvas.fontSprite.loadImages((byte) 0);

			GameCanvas.enemySprite = new PngSprite();
			GameCanvas.enemySprite.path = "/sprites_balon_naranja_todos.tar.png";
			GameCanvas.enemySprite.row = 0;
			GameCanvas.enemySprite.frameWidth = 16;
			GameCanvas.enemySprite.frameHeight = 16;
			GameCanvas.enemySprite.count = 12;
			GameCanvas.enemySprite.loadImages((byte) 0);

			GameCanvas.menuSprite = new PngSprite();
			GameCanvas.menuSprite.path = "/getready.tar.png";
			GameCanvas.menuSprite.frameWidth = 48;
			GameCanvas.menuSprite.frameHeight = 104;
			GameCanvas.menuSprite.row = 22;
			GameCanvas.menuSprite.count = 1;
			GameCanvas.menuSprite.loadAll();
			GameCanvas.menuSprite.frames = new Image[1];

			int trajectoryCount = 14;
			InputStream atIn = this .getClass().getResourceAsStream("/trayectorias.try");
			DataInputStream datIn = new DataInputStream(atIn);
			
			GameCanvas.frameSteps = new int[trajectoryCount];
			GameCanvas.startX = new short[trajectoryCount];
			GameCanvas.startY = new short[trajectoryCount];
			GameCanvas.startZ = new short[trajectoryCount];
			GameCanvas.frameDeltas = new byte[trajectoryCount][];

			for (int k=0; k<trajectoryCount; k++) {
				GameCanvas.frameSteps[k] = datIn.readInt();
				GameCanvas.startX[k] = datIn.readShort();
				GameCanvas.startY[k] = datIn.readShort();
				GameCanvas.startZ[k] = datIn.readShort();
				GameCanvas.frameDeltas[k] = new byte[GameCanvas.frameSteps[k]*3];
				datIn.readFully(GameCanvas.frameDeltas[k]); // 3 bytes per step
			}

			datIn.close();
			datIn = null;
			atIn = null;
		} catch (Exception e) {
		}
	}

	public void loadSprites() {
		if (gameMode == 0) {
			GameCanvas.tileImages = null;
			GameCanvas.heroSprite = null;
			GameCanvas.rivalSprite = null;
			GameCanvas.trackSprite = null;
			GameCanvas.altSprite = null;
			GameCanvas.arrowSprite = null;
			System.gc();
			GameCanvas.backImage = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
			GameCanvas.backdropSprite = new PngSprite();
			GameCanvas.backdropSprite.path = "/sprites_all_basket.tar.png";
			GameCanvas.backdropSprite.row = 2;
			GameCanvas.backdropSprite.frameWidth = 16;
			GameCanvas.backdropSprite.frameHeight = 16;
			GameCanvas.backdropSprite.count = 9;
			GameCanvas.backdropSprite.loadImages((byte) 0);
			GameCanvas.trackSprite = new PngSprite();
			GameCanvas.trackSprite.path = "/sprites_commona.tar.png";
			GameCanvas.trackSprite.indexed = 1;
			GameCanvas.trackSprite.row = 19;
			GameCanvas.trackSprite.count = 6;
			GameCanvas.trackSprite.frameSizes = GameData.barFrameSizes;
			GameCanvas.trackSprite.firstFrame = 3;
			GameCanvas.trackSprite.loadImages((byte) 0);

			GameCanvas.altSprite = new PngSprite();
			GameCanvas.altSprite.path = "/sprites_commona.tar.png";
			GameCanvas.altSprite.indexed = 1;
			GameCanvas.altSprite.row = 21;
			GameCanvas.altSprite.count = 6;
			GameCanvas.altSprite.frameSizes = GameData.barFrameSizes;
			GameCanvas.altSprite.firstFrame = 9;
			GameCanvas.altSprite.loadImages((byte) 0);

			GameCanvas.bossSprite = new PngSprite();
			GameCanvas.bossSprite.path = "/sprites_balon_tricolor_todos.tar.png";
			GameCanvas.bossSprite.row = 1;
			GameCanvas.bossSprite.frameWidth = 16;
			GameCanvas.bossSprite.frameHeight = 16;
			GameCanvas.bossSprite.count = 12;
			GameCanvas.bossSprite.loadImages((byte) 0);

			GameCanvas.hudSprite = new PngSprite();
			GameCanvas.hudSprite.path = "/sprites_commona.tar.png";
			GameCanvas.hudSprite.row = 16;
			GameCanvas.hudSprite.frameWidth = 80;
			GameCanvas.hudSprite.frameHeight = 16;
			GameCanvas.hudSprite.count = 2;
			GameCanvas.hudSprite.firstFrame = 1;
			GameCanvas.hudSprite.loadImages((byte) 0);
			
			// People
			GameCanvas.heroSprite = new PngSprite();
			GameCanvas.heroSprite.path = "/sprites_player_red.tar.png";
			GameCanvas.heroSprite.indexed = 1;
			GameCanvas.heroSprite.row = 17;
			GameCanvas.heroSprite.count = 20;
			GameCanvas.heroSprite.frameSizes = GameData.shooterFrameSizes;

			GameCanvas.trailSprite = new PngSprite();
			GameCanvas.trailSprite.path = "/sprites_commona.tar.png";
			GameCanvas.trailSprite.frameWidth = 16;
			GameCanvas.trailSprite.frameHeight = 24;
			GameCanvas.trailSprite.row = 29;
			GameCanvas.trailSprite.count = 1;
			GameCanvas.trailSprite.loadImages((byte) 0);
		} else {
			GameCanvas.backImage = null;
			GameCanvas.bossSprite = null;
			GameCanvas.hudSprite = null;
			GameCanvas.heroSprite = null;
			GameCanvas.trailSprite = null;
			GameCanvas.trackSprite = null;
			GameCanvas.altSprite = null;
			System.gc();
			GameCanvas.backdropSprite = new PngSprite();
			GameCanvas.backdropSprite.path = "/sprites_all_basket.tar.png";
			GameCanvas.backdropSprite.row = 2;
			GameCanvas.backdropSprite.frameWidth = 16;
			GameCanvas.backdropSprite.frameHeight = 16;
			GameCanvas.backdropSprite.count = 5;
			GameCanvas.backdropSprite.firstFrame = 4;
			GameCanvas.backdropSprite.loadImages((byte) 0);

			GameCanvas.trackSprite = new PngSprite();
			GameCanvas.trackSprite.path = "/sprites_commonb.tar.png";
			GameCanvas.trackSprite.indexed = 1;
			GameCanvas.trackSprite.row = 19;
			GameCanvas.trackSprite.count = 3;
			GameCanvas.trackSprite.frameSizes = GameData.dunkFrameSizes;
			GameCanvas.trackSprite.firstFrame = 1;
			GameCanvas.trackSprite.loadImages((byte) 0);

			GameCanvas.altSprite = new PngSprite();
			GameCanvas.altSprite.path = "/sprites_commonb.tar.png";
			GameCanvas.altSprite.indexed = 1;
			GameCanvas.altSprite.row = 21;
			GameCanvas.altSprite.count = 3;
			GameCanvas.altSprite.frameSizes = GameData.dunkFrameSizes;
			GameCanvas.altSprite.firstFrame = 4;
			GameCanvas.altSprite.loadImages((byte) 0);
			GameCanvas.arrowSprite = new PngSprite();
			GameCanvas.arrowSprite.path = "/sprites_commonb.tar.png";
			GameCanvas.arrowSprite.row = 36;
			GameCanvas.arrowSprite.count = 1;
			GameCanvas.arrowSprite.frameWidth = 16;
			GameCanvas.arrowSprite.frameHeight = 8;
			GameCanvas.arrowSprite.loadImages((byte) 0);

			// [1] is the number of frames skipped when [2] is 127
			int[][] levelData = {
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
			loadBackgroundFrames(levelData, 14, 12);
			GameCanvas.heroSprite = new PngSprite();
			GameCanvas.heroSprite.path = "/sprites_carrera.tar.png";
			GameCanvas.heroSprite.indexed = 1;
			GameCanvas.heroSprite.row = 32;
			GameCanvas.heroSprite.count = 22;
			GameCanvas.heroSprite.frameSizes = GameData.runFrameSizes;
			GameCanvas.heroSprite.loadImages((byte) 0);
			GameCanvas.rivalSprite = new PngSprite();
			GameCanvas.rivalSprite.path = "/sprites_mates.tar.png";
			GameCanvas.rivalSprite.indexed = 1;
			GameCanvas.rivalSprite.row = 32;
			GameCanvas.rivalSprite.count = 27;
			GameCanvas.rivalSprite.frameSizes = GameData.dunkFrameSizes;
		}
	}

	/**** * Draws background tiles onto GameCanvas.backImage.
	* @param tiles : rows of [_, skip count, tile (127 = skip), _, _, copies, x, y, x, y...]
	* @param count : number of rows used */
	public void paintBackground(int tiles[][], int count) {
		System.gc();
		try {
			PngSprite tileSprite = new PngSprite();
			tileSprite.path = "/sprites_background.tar.png";
			InputStream in = tileSprite.openPng(); // loads all palettes, transparencies and IHDR.
			tileSprite.idat = new byte[1][];
			tileSprite.ihdr = new byte[1][];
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

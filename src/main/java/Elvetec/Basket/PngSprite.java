package Elvetec.Basket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/** Atrapa una imagen PNG */
public class PngSprite {
	// PNG File Specification
	private static byte[] pngSignature = new byte[] {
			(byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47, (byte) 0x0D, (byte) 0x0A, (byte) 0x1A, (byte) 0x0A };

	public String path; // resource path of file
	public Image[] frames; // built images
	// IDAT and IHDR chunks per frame
	public byte[][] idat;
	public byte[][] ihdr;
	public byte pngFlag; // 1 when path ends in "png"
	public int count; // number of sprites
	public int row, frameWidth, frameHeight, firstFrame;
	public byte indexed; // 1: frame sizes come from frameSizes
	public byte[] frameSizes; // width and height pair per frame

	private byte[] chunk = null ;
	private byte[] buffer = null ;
	private byte[][] palettes = null ;
	private byte[] endChunk = null ;
	private byte[] transparency = null ;
	byte[] header = null ;
	byte[] dataChunk = null ; // IDAT chunk
	public byte paletteIndex = 0;
	private byte ready =1;
	
	/** @param in
	* @return next byte, 0 on error */
	private byte readByte(InputStream in) {
		// At end of stream read() leaves the array untouched, so 0 is returned then too.
		byte v = 0;
		byte[] tempbyte = new byte[1];
		try {
			in.read(tempbyte);
			v = tempbyte[0];
		} catch (IOException e) {
			e.printStackTrace();
		}
		return v;
	}

	/** @param rawByte
	* @return unsigned byte *
	*/
	private int toUnsigned(byte rawByte) {
		return rawByte & 0x0ff;
	}

	/** Reads a chunk whose length is stored little-endian; the returned buffer holds it big-endian.
	* @param in
	* @return chunk bytes */
	private byte[] readChunk(InputStream in, byte idat) {
		byte[] buffer = null ;
		byte[] len = null ;
		// read a chunk
		len = new byte[4];
		try {
			DataInputStream din = new DataInputStream(in);
			din.readFully(len);
			int n = 0;
			byte b1 = len[n++];
			byte b2 = len[n++];
			byte b3 = len[n++];
			byte b4 = len[n++];
			n = 0 ;
			len = null ;
			// Example: length bytes 0D 00 00 00 give 13, so the buffer is 25 bytes: 4 length, 4
			// type, 13 data, 4 CRC.
			int i = (toUnsigned(b1))+(toUnsigned(b2)<<8)+(toUnsigned(b3)<<16)+(toUnsigned(b4)<<24);
			buffer = new byte[i+12]; // additional bytes length (int) + type (String 4) + crc (int 4)
			n = 0;
			// Written back reversed, giving the big-endian length PNG requires.
			buffer[n++] = b4;
			buffer[n++] = b3;
			buffer[n++] = b2;
			buffer[n++] = b1;
			// With idat 0, only length and type are filled. The rest of the chunk is skipped in
			// the stream.
			if (idat==1) {
				din.readFully(buffer, 4, i+8);
			} else {
				din.readFully(buffer, 4, 4);
				in.skip(i+4);
			}
		} catch (IOException e) {
		}
		return buffer;
	}

	/** Reads chunks up to and including the next IDAT chunk.
	* @param in
	*/
	void readUntilImageData(InputStream in, byte idat) {
		// header keeps the last IHDR seen, so a frame without its own IHDR reuses the previous
		// one. With idat 0 the frame is only passed over.
		char[] strarr = new char[4];
		String cType = null ;
		byte done = 0;
		while (done==0) {
			chunk = readChunk(in, idat);
			// type
			strarr[0] = (char) chunk[4];
			strarr[1] = (char) chunk[5];
			strarr[2] = (char) chunk[6];
			strarr[3] = (char) chunk[7];
			cType = new String(strarr);
			if (cType.compareTo("IHDR")==0) {
				header = chunk;
			}
			if (cType.compareTo("IDAT")==0) {
				dataChunk = chunk;
				done = 1;
			}
		}
	}

	/** Copies one buffer into another
	@param target
	*            : target buffer
	@param source
	*            : source buffer
	@param targetPointer
	*            : start to which source buffer is copied
	@return the advanced pointer to the target buffer.
	*/
	private int appendBytes(byte[] target, byte[] source, int targetPointer) {
		System.arraycopy(source, 0, target, targetPointer, source.length);
		targetPointer = targetPointer+source.length; // new pointer to buffer
		return (targetPointer);
	}

	public PngSprite() {
		indexed = 0;
		firstFrame = 0;
	}

	/** Builds an image from the stored chunks of a frame. */
	public Image buildImage(byte frame) {
		// Chunks go in PNG order: signature, IHDR, PLTE, optional tRNS, IDAT, IEND. The palette at
		// paletteIndex and the IEND chunk must have been stored by openPng, and loadImages
		// releases them afterwards.
		Image obj = null ;
		byte[] mIhdr = ihdr[frame];
		byte[] mIdat = idat[frame];
		int transparencySize = 0;
		if (transparency!=null) {
			transparencySize = transparency.length;
		}
		buffer =
				new byte[PngSprite.pngSignature.length+mIhdr.length+palettes[paletteIndex].length+transparencySize+mIdat.length+endChunk.length];
		int pointer = 0;
		pointer = appendBytes(buffer, PngSprite.pngSignature, pointer);
		pointer = appendBytes(buffer, mIhdr, pointer);
		pointer = appendBytes(buffer, palettes[paletteIndex], pointer);
		if (transparency!=null) {
			pointer = appendBytes(buffer, transparency, pointer);
		}
		pointer = appendBytes(buffer, mIdat, pointer);
		pointer = appendBytes(buffer, endChunk, pointer);
		obj = Image.createImage(buffer, 0, pointer);

		buffer = null ;
		mIdat = null ;
		mIhdr = null ;
		return (obj);
	}

	/** Opens the file and reads chunks up to IEND, keeping all palettes, the transparency and the header */
	public InputStream openPng() {
		// The caller must close the returned stream. It is left just past IEND, where the
		// following reads expect the frame chunks.
		char[] strarr = new char[4];
		String cType = null ;
		InputStream in = null ;

		in = this.getClass().getResourceAsStream(this.path);
		int n = 0;
		// The two leading bytes of the file are skipped before the first chunk.
		n = readByte(in);
		n = readByte(in);
		palettes = new byte[4][];
		for (int i=0; i<4; i++)
			palettes[i] = null ;
		transparency = null ;
		endChunk = null ;
		header = null ;
		dataChunk = null ; // resets all chunks
		n = 0;
		boolean endReached = false;
		while (!endReached) {
			chunk = readChunk(in, (byte) 1);
			// type
			strarr[0] = (char) chunk[4];
			strarr[1] = (char) chunk[5];
			strarr[2] = (char) chunk[6];
			strarr[3] = (char) chunk[7];
			cType = new String(strarr);
			if (cType.compareTo("PLTE")==0) {
				// Only four palettes fit; a fifth PLTE chunk would index past the array.
				palettes[n++] = chunk;
			}
			if (cType.compareTo("tRNS")==0) {
				transparency = chunk;
			}
			if (cType.compareTo("IHDR")==0) {
				header = chunk;
			}
			if (cType.compareTo("IEND")==0) {
				endChunk = chunk;
				endReached = true;
			}
		}
		// Note: file is not closed
		return (in);
	}

	/** Loads count frames starting at firstFrame. A path ending in "." loads numbered png files;
	* a path ending in "png" reads chunks from a packed file; any other path reads raw frame data.
	@param build
	*            : 1 builds the images and drops the raw data
	@param reset
	*            : 1 clears the previous data first */
	public void loadFrames(byte build, byte reset, byte oneFrame) {
		System.gc();
		int n = 0;
		if (reset==1) {
			idat = null ;
			ihdr = null ;
			frames = null ;
			System.gc();
		}

		if (path.substring((path.length()-1), path.length()).compareTo(".")==0) {
			frames = new Image[count];
			for (int i=0; i<count; i++) {
				// Example: path "/p." with firstFrame 2 gives "/p.2.png", "/p.3.png", and so on. A
				// file that fails to load leaves null in frames.
				StringBuffer unit = new StringBuffer().append(path).append(i+firstFrame).append(".png");
				try {
					frames[i] = Image.createImage(unit.toString());
				} catch (Exception e) {
				}
			}
			return;
		} else {
			if (path.substring((path.length()-3), path.length()).compareTo("png")==0) {
				pngFlag = 1;
			} else
				pngFlag = 0;
			n = 0;
			idat = new byte[count][];
			if (pngFlag==1)
				ihdr = new byte[count][];
			if (build==1&&pngFlag==1) {
				frames = new Image[count];
			}
			try {
				InputStream in = null ;
				if (pngFlag==1) {
					in = openPng();
				} else
					in = this.getClass().getResourceAsStream(this.path);
				if (firstFrame!=0) {
					if (pngFlag==1) {
						for (int i=0; i<firstFrame; i++) {
							readUntilImageData(in, (byte) 0);
						}
					}
					else
						in.skip(firstFrame*((frameWidth*frameHeight>>3)*3));
				}
				for (int i=0; i<count; i++) {
					if (pngFlag==1) {
						readUntilImageData(in, (byte) 1);
						idat[i] = dataChunk;
						ihdr[i] = header;
						n = 0;
					} else {
						if (indexed==1)
							n = frameSizes[(i<<1)]*frameSizes[(i<<1)+1];
						else
							n = frameWidth*frameHeight;
						// Example: an indexed 24×32 frame has 768 pixels, so 768 >> 3 = 96, × 3 =
						// 288 bytes.
						idat[i] = new byte[((n>>3)*3)];
						new DataInputStream(in).readFully(idat[i]);
					}
					if (build==1) {
						if (pngFlag!=0) {
							frames[i] = buildImage((byte) i);
						}
						idat[i] = null ;
					}
				}
				if (pngFlag==1) {
					dataChunk = null ;
					header = null ;
				}
				if (build==1) {
					idat = null ;
				} else
					frames = null ;
				in.close();
				in = null ;
				if (build==1) {
					// After building, palettes and IEND are gone, so any further buildImage needs
					// openPng again.
					palettes = null ;
					transparency = null ;
					endChunk = null ;
					header = null ;
					dataChunk = null ;
				}
			} catch (Exception e) {
			}
		}
		System.gc();
	}

	/** Builds only the listed frames.
	@param mtable
	*            : [0] number of entries, then the frame indexes in ascending order
	*/
	public void loadSelected(byte[] mtable) {
		// frames is indexed by file frame, so count must exceed the largest listed index. Example
		// {2, 1, 3}: frame 0 is skipped, frame 1 built, frame 2 skipped, frame 3 built, then the
		// loop stops. Palettes stay loaded.
		frames = null ;
		idat = null ;
		ihdr = null ;
		System.gc();
		idat = new byte[1][];
		ihdr = new byte[1][];
		int i = 0;
		frames = new Image[count];
		int n = 0;
		try {
			InputStream in = openPng();
			n = 0; // n: frame counter of file, i: table entry
			while (i!=mtable[0]) {
				if (n>mtable[i+1]) {
					i++;
				}
				if (n==mtable[i+1]) {
					readUntilImageData(in, (byte) 1);
					idat[0] = dataChunk;
					ihdr[0] = header;
					frames[n] = buildImage((byte) 0);
					i++;
				} else
					readUntilImageData(in, (byte) 0);
				n++;
			}
			in.close();
			in = null ;
		} catch (Exception e) {
		}
	}

	public void loadAll() {
		loadFrames((byte) 0, (byte) 0, (byte) 0);
	}

	/** @param reset : 1 clears the previous data first */
	public void reload(byte reset) {
		loadFrames((byte) 0, reset, (byte) 0);
	}

	/** Loads and builds the images, then drops the raw data and palettes.
	@param reset
	*            : 1 clears the previous data first */
	public void loadImages(byte reset) {
		loadFrames((byte) 1, reset, (byte) 0);
	}

}

package com.tortatec.perfectvocal;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A 16-bit mono PCM WAV file at AppUI.sampleRate with a 44-byte header, read and written one
 * buffer of samples at a time. The read and write sides have handles of their own, so one thread
 * can read back the file another thread is still writing (background processing).
 * open(corrected, read): (false,false) writes the new take Original/NAME.wav, (false,true) reads
 * it, (true,false) writes the intermediate file, (true,true) reads the intermediate and writes
 * Corrected/NAME.wav. Sizes are counted in samples.
 */
public class WavBuffer
{
	private static final int HEADER_SIZE = 44;
	private static final int DEFAULT_BUFFER_SIZE = 4096;

	/* Set by write() for each chunk written, in ring order; the reader clears them */
	public final boolean[] chunkReady = new boolean[8];

	private short[] buffer = new short[DEFAULT_BUFFER_SIZE];
	private byte[] readBytes = new byte[DEFAULT_BUFFER_SIZE * 2];
	private byte[] writeBytes = new byte[DEFAULT_BUFFER_SIZE * 2];
	private int chunkIndex;

	private RandomAccessFile in;
	private RandomAccessFile out;
	private File inFile; // the file read, null when nothing is open for reading
	private File outFile; // the file written; kept after close() so discard() can drop it
	private File file; // what getFile() gives: the output of the pass, or the file loaded
	private boolean growing; // reading the file this object is still writing
	private long dataStart;
	private long total; // samples in the file read
	private long position; // next sample to read
	private long written; // samples written to the file being written

	/* Storage probe: makes the folder and writes an empty WAV file dir/test.wav */
	public static void createTestFile(File dir) throws IOException
	{
		if (!dir.mkdirs() && !dir.isDirectory()) throw new IOException("Cannot create " + dir);
		final RandomAccessFile f = new RandomAccessFile(new File(dir, "test.wav"), "rw");
		try
		{
			f.setLength(0);
			writeHeader(f, 0);
		} finally {
			f.close();
		}
	}

	/* Size in samples of getBuffer(); the player's AudioTrack minimum (bytes) is taken as samples too */
	public synchronized void setBufferSize(int size)
	{
		if (size <= 0) size = DEFAULT_BUFFER_SIZE; // an AudioRecord/AudioTrack error code
		if (size == buffer.length) return;
		buffer = new short[size];
		readBytes = new byte[size * 2];
	}

	public short[] getBuffer()
	{
		return buffer;
	}

	/* A new take is named "defaultFileName N"; the other passes use AppUI.processingName */
	public void open(boolean corrected, boolean read) throws IOException
	{
		if (!corrected && !read) AppUI.processingName = AppUI.defaultFileName + " " + AppUI.nextNameNumber;
		open(AppUI.processingName, corrected, read);
	}

	/* Reprocessing: the block size becomes the buffer size */
	public void open(int blockSize, boolean corrected, boolean read) throws IOException
	{
		setBufferSize(blockSize);
		open(corrected, read);
	}

	public synchronized void open(String name, boolean corrected, boolean read) throws IOException
	{
		close();
		AppUI.processingName = name;
		outFile = null;
		position = 0;
		total = 0;
		written = 0;
		chunkIndex = 0;
		for (int i = 0; i < chunkReady.length; i++) chunkReady[i] = false;
		final File temp = new File(AppUI.rootFolder, "temp.wav");
		if (read)
		{
			// the intermediate when corrected, else the original
			file = corrected ? temp : new File(AppUI.originalFolder, name + ".wav");
			openRead(file);
			if (!corrected) return;
			file = new File(AppUI.correctedFolder, name + ".wav");
		} else file = corrected ? temp : new File(AppUI.originalFolder, name + ".wav");
		openWrite(file);
		if (!read)
		{
			// the file being written can be read back through seek()/read()
			inFile = file;
			dataStart = HEADER_SIZE;
			growing = true;
		}
	}

	/* The player: Corrected/NAME.wav or Original/NAME.wav; the format is always checked */
	public synchronized void load(String name, boolean corrected) throws IOException
	{
		close();
		outFile = null;
		position = 0;
		file = new File(corrected ? AppUI.correctedFolder : AppUI.originalFolder, name + ".wav");
		openRead(file);
	}

	/* Reopens the loaded file if close() shut it; reading resumes at the seek() position */
	public synchronized void start()
	{
		if (inFile != null || file == null) return;
		try
		{
			openRead(file);
		} catch (IOException e) {
			// left closed: readBuffer() reports it
		}
	}

	public synchronized void seek(long sample)
	{
		position = sample < 0 ? 0 : sample;
	}

	/* Samples read into getBuffer(), the rest of it zeroed; -1 at the end (or no new data yet) */
	public synchronized int read() throws IOException
	{
		return fill();
	}

	/* The next chunk written, into getBuffer(); -1 on error */
	public synchronized int readChunk()
	{
		try
		{
			return fill();
		} catch (IOException e) {
			return -1;
		}
	}

	/* The player's read: the count, 0 at the end */
	public synchronized int readBuffer() throws IOException
	{
		final int n = fill();
		return n < 0 ? 0 : n;
	}

	public synchronized void write(short[] data) throws IOException
	{
		if (out == null) throw new IOException("Not open for writing");
		final int n = data.length * 2;
		if (writeBytes.length < n) writeBytes = new byte[n];
		for (int i = 0; i < data.length; i++)
		{
			writeBytes[2 * i] = (byte)data[i];
			writeBytes[2 * i + 1] = (byte)(data[i] >> 8);
		}
		out.write(writeBytes, 0, n);
		written += data.length;
		chunkReady[chunkIndex] = true;
		chunkIndex = (chunkIndex + 1) % chunkReady.length;
	}

	/* Completes the written file (header sizes) and closes everything; the file is kept */
	public synchronized void finish() throws IOException
	{
		close();
		outFile = null;
	}

	/* Closes whatever is open; a file being written still gets its header sizes */
	public synchronized void close() throws IOException
	{
		IOException error = null;
		if (out != null)
		{
			try
			{
				writeHeader(out, written * 2);
			} catch (IOException e) {
				error = e;
			}
			try
			{
				out.close();
			} catch (IOException e) {
				if (error == null) error = e;
			}
			out = null;
		}
		if (in != null)
		{
			try
			{
				in.close();
			} catch (IOException e) {
				if (error == null) error = e;
			}
			in = null;
		}
		inFile = null;
		growing = false;
		if (error != null) throw error;
	}

	/* Closes and deletes the file being written (or just closed, unless finished) */
	public synchronized void discard() throws IOException
	{
		try
		{
			if (out != null) out.close();
		} finally {
			out = null;
			try
			{
				close();
			} finally {
				final File f = outFile;
				outFile = null;
				if (f != null && f.exists() && !f.delete()) throw new IOException("Cannot delete " + f);
			}
		}
	}

	/* Samples in the file read; for the file being written, the samples written so far */
	public synchronized long length()
	{
		return growing ? written : total;
	}

	public long getTotal()
	{
		return length();
	}

	public long getDuration()
	{
		return length();
	}

	public int getSampleRate()
	{
		return AppUI.sampleRate;
	}

	public File getFile()
	{
		return file;
	}

	/* Reads from position into buffer; while the file grows only whole buffers are given */
	private int fill() throws IOException
	{
		if (inFile == null) throw new IOException("Not open for reading");
		final long left = (growing ? written : total) - position;
		if (left <= 0 || (growing && left < buffer.length)) return -1;
		final int n = (int)Math.min(left, buffer.length);
		if (in == null) in = new RandomAccessFile(inFile, "r");
		in.seek(dataStart + position * 2);
		in.readFully(readBytes, 0, n * 2);
		for (int i = 0; i < n; i++) buffer[i] = (short)((readBytes[2 * i] & 0xff) | (readBytes[2 * i + 1] << 8));
		for (int i = n; i < buffer.length; i++) buffer[i] = 0;
		position += n;
		return n;
	}

	/* Opens f for reading: FileNotFoundException if missing, IOException if unreadable, IllegalArgumentException (a corrupted file) if the header is bad */
	private void openRead(File f) throws IOException
	{
		final RandomAccessFile r = new RandomAccessFile(f, "r");
		try
		{
			final byte[] h = new byte[16];
			r.readFully(h, 0, 12);
			if (!tag(h, 0, "RIFF") || !tag(h, 8, "WAVE")) throw new IllegalArgumentException("Not a WAV file: " + f);
			boolean format = false;
			while (true)
			{
				// chunks: 4-byte id, 4-byte size; a missing data chunk ends in EOFException
				r.readFully(h, 0, 8);
				final long size = getInt(h, 4) & 0xffffffffL;
				if (tag(h, 0, "fmt "))
				{
					if (size < 16) throw new IllegalArgumentException("Bad format chunk: " + f);
					r.readFully(h, 0, 16);
					if (getShort(h, 0) != 1 || getShort(h, 2) != 1 || getInt(h, 4) != AppUI.sampleRate || getShort(h, 14) != 16)
						throw new IllegalArgumentException("Not 16-bit mono PCM at " + AppUI.sampleRate + " Hz: " + f);
					format = true;
					r.seek(r.getFilePointer() + size - 16 + (size & 1));
				} else if (tag(h, 0, "data")) {
					if (!format) throw new IllegalArgumentException("No format chunk: " + f);
					dataStart = r.getFilePointer();
					// a header left unpatched (0) or too long: take what the file holds
					final long held = r.length() - dataStart;
					total = ((size == 0 || size > held) ? held : size) / 2;
					break;
				} else r.seek(r.getFilePointer() + size + (size & 1));
			}
		} catch (Exception e) {
			r.close();
			throw e;
		}
		in = r;
		inFile = f;
		growing = false;
	}

	/* Creates or truncates f (making its folder) and writes a header with zero sizes */
	private void openWrite(File f) throws IOException
	{
		final File dir = f.getParentFile();
		if (dir != null) dir.mkdirs();
		outFile = f;
		out = new RandomAccessFile(f, "rw");
		out.setLength(0);
		writeHeader(out, 0);
	}

	/* The 44-byte header for dataBytes of 16-bit mono PCM, written at the start of f */
	private static void writeHeader(RandomAccessFile f, long dataBytes) throws IOException
	{
		final byte[] h = new byte[HEADER_SIZE];
		putTag(h, 0, "RIFF");
		putInt(h, 4, (int)(36 + dataBytes));
		putTag(h, 8, "WAVE");
		putTag(h, 12, "fmt ");
		putInt(h, 16, 16);
		putShort(h, 20, 1); // PCM
		putShort(h, 22, 1); // mono
		putInt(h, 24, AppUI.sampleRate);
		putInt(h, 28, AppUI.sampleRate * 2); // bytes per second
		putShort(h, 32, 2); // bytes per sample frame
		putShort(h, 34, 16);
		putTag(h, 36, "data");
		putInt(h, 40, (int)dataBytes);
		f.seek(0);
		f.write(h);
	}

	private static boolean tag(byte[] b, int off, String s)
	{
		for (int i = 0; i < 4; i++) if (b[off + i] != (byte)s.charAt(i)) return false;
		return true;
	}

	private static void putTag(byte[] b, int off, String s)
	{
		for (int i = 0; i < 4; i++) b[off + i] = (byte)s.charAt(i);
	}

	private static int getInt(byte[] b, int off)
	{
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}

	private static int getShort(byte[] b, int off)
	{
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
	}

	private static void putInt(byte[] b, int off, int v)
	{
		b[off] = (byte)v;
		b[off + 1] = (byte)(v >> 8);
		b[off + 2] = (byte)(v >> 16);
		b[off + 3] = (byte)(v >> 24);
	}

	private static void putShort(byte[] b, int off, int v)
	{
		b[off] = (byte)v;
		b[off + 1] = (byte)(v >> 8);
	}
}

/*
 * Tests SerialReader by feeding it bytes through a pipe. Each test writes chunks to the pipe's
 * writing end, send waits for the reader thread to settle after each chunk, and getReturned is
 * then checked against the reply expected so far.
 */
package app;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SerialReaderTest {
	PipedOutputStream plotter = new PipedOutputStream();
	PipedInputStream in;
	Thread reader;
	SerialReader serialReader;

	@Before
	public void startReader() throws IOException {
		in = new PipedInputStream(plotter);
		serialReader = new SerialReader(in);
		reader = new Thread(serialReader);
		reader.start();
	}

	@After
	public void closePipe() throws IOException {
		// Closing the writing end lets the reader see end of stream once the pipe is drained.
		plotter.close();
	}

	/** Writes one chunk and waits until the reader has taken it and waits for the next. */
	void send(String chunk) throws Exception {
		plotter.write(chunk.getBytes());
		plotter.flush();
		// Polls every 20 ms with no upper bound, so a reader that never reaches TIMED_WAITING
		// hangs the test.
		do {
			Thread.sleep(20);
		} while (in.available() > 0 || reader.getState() != Thread.State.TIMED_WAITING);
	}

	@Test
	public void aReplyInTwoChunksIsKeptAndLaterInputDroppedUntilTaken() throws Exception {
		send("01");
		send("23\r");
		send("99\r");
		assertEquals("0123", serialReader.getReturned());
		send("4");
		send("56\r");
		assertEquals("456", serialReader.getReturned());
	}

	@Test
	public void aReplyAfterAOneChunkReplyStartsAfresh() throws Exception {
		send("1024\r");
		assertEquals("1024", serialReader.getReturned());
		send("51");
		send("2\r");
		assertEquals("512", serialReader.getReturned());
	}

	@Test
	public void aOneByteSecondChunkWaitsForAThird() throws Exception {
		send("1");
		send("2");
		send("3\r");
		send("9\r");
		assertEquals("123", serialReader.getReturned());
	}
}

/*
 * Starts the whole application once through Start.main and drives the MainFrame it opens by
 * clicking its buttons, filling its fields and answering its file chooser. Every test shares that
 * one frame, so state such as pauza carries over from one test to the next.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.Start;

public class MainFrameTest {
	static MainFrame frame;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void start() {
		Start.main(new String[0]);
		// With no MainFrame open, frame stays null and every test fails.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof MainFrame) {
				frame = (MainFrame) f;
			}
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 300 times, 50 ms apart, which is about 15 seconds.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Clicks Otevřít, then approves the file in the chooser, or cancels it when there is none. */
	void open(File file) throws Exception {
		String before = frame.txaPloter.getText();
		// invokeLater returns at once, so this thread can go on to wait for the chooser to show.
		SwingUtilities.invokeLater(() -> frame.btnOpen.doClick());
		waitFor(() -> frame.fc.isShowing());
		SwingUtilities.invokeAndWait(() -> {
			if (file == null) {
				frame.fc.cancelSelection();
			} else {
				frame.fc.setSelectedFile(file);
				frame.fc.approveSelection();
			}
		});
		// Waits for the text area to change, so a file whose text equals what is already shown
		// would time out.
		waitFor(() -> !frame.txaPloter.getText().equals(before));
	}

	@Test
	public void startShowsTheWindow() {
		assertTrue(frame.isShowing());
		assertEquals("ARITMA 0512 writer", frame.getTitle());
		assertEquals("Nepřipojeno", frame.lblMessage.getText());
		assertTrue(frame.btnConnect.isEnabled());
		assertFalse(frame.btnPlot.isEnabled());
		assertFalse(frame.btnStop.isEnabled());
	}

	@Test
	public void openLoadsThePlotFileAndCancelSaysNotFound() throws Exception {
		File file = folder.newFile("kresba.plt");
		Files.writeString(file.toPath(), "IN;\nSP1;\nPA100,100;\n");
		open(file);
		assertEquals("IN;\nSP1;\nPA100,100;\n", frame.txaPloter.getText());
		open(null);
		assertEquals("Soubor nenalezen!", frame.txaPloter.getText());
	}

	@Test
	public void setPauseTakesANumberAndKeepsItOtherwise() {
		frame.txtPause.setText("1000");
		frame.btnSetPause.doClick();
		assertEquals(1000, frame.pauza);
		frame.txtPause.setText("pět");
		// doClick runs the listener on this thread, so the NumberFormatException reaches the test.
		try {
			frame.btnSetPause.doClick();
			fail();
		} catch (NumberFormatException e) {
			assertEquals(1000, frame.pauza);
		}
	}
}

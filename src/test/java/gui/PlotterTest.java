/*
 * Starts five script processes before any test and names all their ports in the
 * gnu.io.rxtx.SerialPorts property. Each test builds a fresh MainFrame, connects it to its own
 * process, clicks through connect, plot, pause or stop, and compares the lines that process
 * printed with those sent.
 */
package gui;

import static gui.MainFrameTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Connect, plot and stop against stubs/plotter.py, one stand-in a test. */
public class PlotterTest {
	/**
	 * There is one process for each test, because each Plotter's lines list keeps everything it
	 * ever received.
	 */
	static Plotter connectPlotter, plotPlotter, fullPlotter, stopPlotter, silentPlotter;

	@BeforeClass
	public static void startPlotters() throws Exception {
		connectPlotter = new Plotter(1024, 100);
		plotPlotter = new Plotter(1024, 100);
		fullPlotter = new Plotter(150, 10);
		stopPlotter = new Plotter(1024, 100);
		silentPlotter = new Plotter(200, 1000);
		// gnu.io lists the ports named here, read when it is first used.
		System.setProperty("gnu.io.rxtx.SerialPorts", String.join(":", connectPlotter.port, plotPlotter.port,
				fullPlotter.port, stopPlotter.port, silentPlotter.port));
	}

	@AfterClass
	public static void stopPlotters() {
		for (Plotter p : Arrays.asList(connectPlotter, plotPlotter, fullPlotter, stopPlotter, silentPlotter)) {
			// destroyForcibly also ends a process that is still stopped by -STOP.
			p.process.destroyForcibly();
		}
	}

	/**
	 * Returns without waiting, and the checks that follow rely on doClick having run the listener
	 * on this thread.
	 */
	static MainFrame connect(String port) {
		MainFrame frame = new MainFrame();
		frame.txtPort.setText(port);
		frame.btnConnect.doClick();
		return frame;
	}

	static MainFrame plot(Plotter plotter, String text) {
		MainFrame frame = connect(plotter.port);
		frame.txaPloter.setText(text);
		frame.btnPlot.doClick();
		return frame;
	}

	@Test
	public void connectToThePlotterOrSayNotConnected() {
		MainFrame frame = connect(connectPlotter.port);
		assertEquals("Připojeno", frame.lblMessage.getText());
		assertTrue(frame.btnPlot.isEnabled());
		assertFalse(frame.btnConnect.isEnabled());

		frame = connect("/dev/zadny-port");
		assertEquals("Nepřipojeno", frame.lblMessage.getText());
		assertTrue(frame.btnConnect.isEnabled());
		assertFalse(frame.btnPlot.isEnabled());
	}

	@Test
	public void plotSendsEachLineInOrder() throws Exception {
		// The empty line between SP1; and PA100,100; is expected not to be sent.
		MainFrame frame = plot(plotPlotter, "IN;\nSP1;\n\nPA100,100;\nPD200,200;\n");
		assertTrue(frame.btnStop.isEnabled());
		assertFalse(frame.btnPlot.isEnabled());
		// The plot goes on after doClick returns, and Plot becoming enabled again marks its end.
		waitFor(() -> frame.btnPlot.isEnabled());
		assertFalse(frame.btnStop.isEnabled());
		assertEquals(List.of("IN;", "SP1;", "PA100,100;", "PD200,200;"), plotPlotter.lines);
	}

	@Test
	public void aFullBufferIsWaitedForAndNoLineLost() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.out is captured to look for the retry message, and it is restored in the finally
		// block even if waiting fails.
		System.setOut(new PrintStream(log, true));
		try {
			MainFrame frame = connect(fullPlotter.port);
			frame.txtPause.setText("300");
			frame.btnSetPause.doClick();
			frame.txaPloter.setText("PA100,100;\nPA200,200;\nPA300,300;\nPA400,400;\nPA500,500;\nPA600,600;\n");
			frame.btnPlot.doClick();
			waitFor(() -> frame.btnPlot.isEnabled());
		} finally {
			System.setOut(out);
		}
		assertTrue(log.toString().contains("Nedostatecny zasobnik! Opakuji."));
		assertEquals(List.of("PA100,100;", "PA200,200;", "PA300,300;", "PA400,400;", "PA500,500;", "PA600,600;"),
				fullPlotter.lines);
	}

	/** Stops or resumes the stand-in's process, so that it answers nothing meanwhile. */
	static void signal(Plotter plotter, String signal) throws Exception {
		// Relies on the system kill command, so it works only where one exists.
		new ProcessBuilder("kill", signal, "" + plotter.process.pid()).start().waitFor();
	}

	/**
	 * The 20000 ms limit bounds the whole test, beyond the 15 seconds that waitFor allows.
	 */
	@Test(timeout = 20000)
	public void aPlotterThatHasNotAnsweredYetIsWaitedFor() throws Exception {
		signal(silentPlotter, "-STOP");
		MainFrame frame = connect(silentPlotter.port);
		assertEquals("Připojeno", frame.lblMessage.getText());
		frame.txtPause.setText("300");
		frame.btnSetPause.doClick();
		frame.txaPloter.setText("PA1,1;\nPA2,2;\n");
		frame.btnPlot.doClick();
		// The plot is started and left for 200 ms while the process can answer nothing, and both
		// lines must still arrive once it resumes.
		Thread.sleep(200);
		signal(silentPlotter, "-CONT");
		waitFor(() -> frame.btnPlot.isEnabled());
		assertEquals(List.of("PA1,1;", "PA2,2;"), silentPlotter.lines);
	}

	@Test
	public void stopEndsThePlot() throws Exception {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 40; i++) {
			text.append("PA" + i + "," + i + ";\n");
		}
		MainFrame frame = plot(stopPlotter, text.toString());
		// Waits for at least three lines first, so that Stop lands in the middle of the plot.
		waitFor(() -> stopPlotter.lines.size() >= 3);
		frame.btnStop.doClick();
		assertEquals("Odesláno!", frame.lblMessage.getText());
		assertTrue(frame.btnPlot.isEnabled());
		assertFalse(frame.btnStop.isEnabled());
		// The count is taken after 300 ms, and then it must stay the same for another second and
		// be below 40.
		Thread.sleep(300);
		int sent = stopPlotter.lines.size();
		Thread.sleep(1000);
		assertEquals(sent, stopPlotter.lines.size());
		assertTrue(sent < 40);
	}
}

/*
 * Starts python3 stubs/plotter.py with the two numbers as arguments and reads the first line it
 * prints as the port name. A daemon thread then appends every later line to a synchronized list
 * that tests poll.
 */
package gui;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Runs stubs/plotter.py, the plotter's stand-in, and collects the HPGL lines that it prints. */
class Plotter {
	final Process process;
	final String port;
	final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

	Plotter(int size, int rate) throws IOException {
		process = new ProcessBuilder("python3", "stubs/plotter.py", "" + size, "" + rate)
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Blocks until the script prints its first line.
		port = out.readLine();
		Thread reader = new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null;) {
					lines.add(line);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		});
		reader.setDaemon(true);
		reader.start();
	}
}

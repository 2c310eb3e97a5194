/*
 * Starts the program by creating and showing the main window.
 */
package app;

import gui.MainFrame;

/**
 *
 * Main class
 *
 */
public class Start {
	public static void main(String[] args) {
		MainFrame mf = new MainFrame();
		mf.show();
		
	}
}

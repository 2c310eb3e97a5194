/*
 * Shows a Swing window that loads a plotter command file into a text area and sends it over a
 * serial port one line at a time. Connecting opens the named port through gnu.io and starts a
 * SerialReader and a SerialWriter on their own threads; os and is are set only there. For each
 * line, the plot thread sends ESC . B, waits, and reads the buffer-space reply from the reader. It
 * sends the line when more than 129 is reported; otherwise it sleeps pauza ms and asks again for
 * the same line. The stop button interrupts that thread.
 */
package gui;

import app.SerialReader;
import app.SerialWriter;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.BadLocationException;

/**
 *
 * Main window
 *
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = -5917250286317004616L;
	JPanel pnlConnect = new JPanel();
	JPanel pnlPause = new JPanel();
	JPanel pnlMain = new JPanel();
	JPanel pnlFile = new JPanel();
	// @formatter:off
	/**************** Gui components ***********************************/
	JButton btnConnect = new JButton("Připoj");
	JButton btnSetPause = new JButton("Nastav");
	JButton btnOpen = new JButton("Otevřít");
	JButton btnPlot = new JButton("PLOT!");
	JButton btnStop = new JButton("STOP!");
	JTextField txtPort = new JTextField("COM1");
	JTextField txtPause = new JTextField("5000");
	JTextArea txaPloter = new JTextArea();
	JScrollPane scroll = new JScrollPane(txaPloter);
	JLabel lblMessage = new JLabel("Nepřipojeno");
	/**
	 * Milliseconds to wait before querying a full plotter buffer again. The default matches the
	 * initial txtPause text.
	 */
	long pauza = 5000;
	/**
	 * Both stay null until connect reaches a serial port; the connect handler and the plot thread
	 * use them.
	 */
	SerialWriter os;
	SerialReader is;
	/**
	 * Kept so that a failed connect can close the port again.
	 */
	CommPort commPort;
	FileInputStream fis = null;
	InputStreamReader isr;
	String[] filterExt = { "txt", "plt", "hpgl" };
	FileFilter filter = new FileNameExtensionFilter("Soubory .txt, .plt, .hpgl", filterExt);
	/**
	 * Gates the plot handler; set only after connect returns and cleared if any later step of
	 * connecting throws.
	 */
	boolean isConnected = false;
	
	/**
	 * Constructor
	 * 
	 */
	public MainFrame() {
		// Gui settings
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);
		this.setPreferredSize(new Dimension(250, 600));
		this.setName("ARITMA 0512 writer");
		this.setTitle("ARITMA 0512 writer");
		this.setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
		this.setResizable(false);
		fc.setFileFilter(filter);
		fc.setName("Otevřít soubor");
		txtPort.setColumns(10);
		txtPause.setColumns(10);
		txaPloter.setColumns(20);
		txaPloter.setRows(27);
		pnlMain.setPreferredSize(new Dimension((int) this.getPreferredSize().getWidth(), 400));
		btnConnect.setPreferredSize(new Dimension(80, 20));
		btnSetPause.setPreferredSize(new Dimension(80, 20));
		pnlFile.setMaximumSize(new Dimension((int) this.getPreferredSize().getWidth(), 30));
		pnlConnect.setMaximumSize(new Dimension((int) this.getPreferredSize().getWidth(), 30));
		pnlPause.setMaximumSize(new Dimension((int) this.getPreferredSize().getWidth(), 30));
		lblMessage.setPreferredSize(new Dimension((int) this.getPreferredSize().getWidth(), 20));
		lblMessage.setHorizontalTextPosition(JLabel.LEFT);
		// Adding panels to main window
		this.add(pnlFile);
		this.add(pnlConnect);
		this.add(lblMessage);
		this.add(pnlPause);

		pnlFile.add(btnOpen);
		pnlFile.add(btnPlot);
		pnlFile.add(btnStop);
		pnlConnect.add(txtPort);
		pnlConnect.add(btnConnect);
		pnlPause.add(txtPause);
		pnlPause.add(btnSetPause);

		this.add(pnlMain);
		pnlMain.add(scroll);
		scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		this.pack();

		// Plot waits for a successful connect, and stop waits for a running plot thread.
		btnStop.setEnabled(false);
		btnPlot.setEnabled(false);
		// Listeners
		// Button stop plotting
		btnStop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Stop is enabled only after a plot thread starts, so plot is set here. A sleeping
				// thread throws at once; otherwise the flag stays set and the next Thread.sleep
				// throws, ending run.
				plot.interrupt();
				btnStop.setEnabled(false);
				btnPlot.setEnabled(true);
				lblMessage.setText("Odesláno!");
			}
		});
		// Button start plotting
		btnPlot.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				if (isConnected) {
					lblMessage.setText("Odesílám...");
					plot = new Thread() {
						public void run() {
							// getLineCount is read on each pass, and i is the text area line index
							// that the retry branch below steps back.
							for (int i = 0; i < txaPloter.getLineCount(); i++) {
								try {
									System.out.println("____________________");
									System.out.println("Radek c.: " + i);
									// ESC . B asks the plotter for its free buffer space
									os.write("\u001b.B");
									// Gives the reader time to collect the reply; if it has not
									// arrived yet, getReturned yields "" and the line waits as for
									// a full buffer.
									Thread.sleep(100);
									String ret = is.getReturned();
									System.out.println("RETURN : " + ret);
									// A reply with no digits, as when none has come yet, counts
									// as a full buffer.
									if (!ret.isEmpty() && Integer.valueOf(ret).intValue() > 129) {
										// An empty line (start equals end) is skipped but still
										// costs one buffer query.
										if (txaPloter.getLineStartOffset(i) != txaPloter.getLineEndOffset(i)) {
											// Selecting highlights the line being sent;
											// getLineEndOffset is past the newline, so the sent
											// text keeps its line break.
											txaPloter.select(txaPloter.getLineStartOffset(i), txaPloter.getLineEndOffset(i));
											String text = txaPloter.getSelectedText();
											os.write(text);
											System.out.print("Prikaz: " + text);
										}
									} else {
										Thread.sleep(pauza);
										i -= 1;
										System.out.println("Nedostatecny zasobnik! Opakuji.");
									}
									System.out.println("====================");
									Thread.sleep(100);
								} catch (BadLocationException e) {
									e.printStackTrace();
								} catch (InterruptedException e) {
									// Interrupted by the stop button.
									return;
								}
							}
							// Reached only after every line has been handled, not after a stop.
							btnStop.setEnabled(false);
							btnPlot.setEnabled(true);
						}
					};
					plot.start();
					btnStop.setEnabled(true);
					btnPlot.setEnabled(false);

				}
			}
		});
		// Button set pause length
		btnSetPause.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The text must parse as a long; the plot thread reads pauza at each wait, so a
				// new value applies at the next full buffer.
				pauza = Long.parseLong(txtPause.getText());
			}
		});
		// Button connect to COM port
		btnConnect.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				lblMessage.setText("Připojuji...");

				try {
					// connect can return normally without setting os and is (port owned or not
					// serial); os.write below then throws and the catch undoes the connected
					// state.
					connect(txtPort.getText());
					isConnected = true;
					btnConnect.setEnabled(false);
					btnPlot.setEnabled(true);
					os.write("\u001b.B");
					Thread.sleep(100);
					// The first reply is only printed, showing the plotter's starting buffer
					// space.
					String ret = is.getReturned();
					System.out.println("Vychozi zasobnik :" + ret);
					lblMessage.setText("Připojeno");
				} catch (Exception e) {
					isConnected = false;
					// Frees a port opened before the failure, so that connecting again can open it.
					if (commPort != null) {
						commPort.close();
					}
					btnConnect.setEnabled(true);
					btnPlot.setEnabled(false);
					System.out.println(e.getMessage());
					lblMessage.setText("Nepřipojeno");
				}
			}
		});
		// Button open plotter file
		btnOpen.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent arg0) {
				int returnVal = fc.showOpenDialog(pnlMain);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = fc.getSelectedFile();
					try {
						fis = new FileInputStream(file);
						isr = new InputStreamReader(fis);
						StringBuffer text = new StringBuffer("");
						int ch;
						// Reads raw bytes from fis, so each byte becomes one char of the same
						// value.
						while ((ch = fis.read()) != -1) {
							text.append((char) ch);
						}
						txaPloter.setText(text.toString());
						fis.close();
						isr.close();
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					// A cancelled dialog also lands here and replaces the loaded text.
					txaPloter.setText("Soubor nenalezen!");
				}
			}
		});
	}

	// @formatter:on
	Thread plot;
	/**
	 * Field initializers run before the constructor body, so fc already exists where the
	 * constructor configures it.
	 */
	JFileChooser fc = new JFileChooser();

	/**
	 * Opens the given serial port and starts the reader and writer threads
	 * 
	 * @param portName
	 * @throws Exception
	 */
	void connect(String portName) throws Exception {
		// An unknown port name throws here, and the exception reaches the connect handler's catch.
		CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(portName);
		// An owned port only produces messages, leaving os and is unset.
		if (portIdentifier.isCurrentlyOwned()) {
			System.out.println("Error: Port is currently in use");
			System.out.println("by " + portIdentifier.getCurrentOwner());
			lblMessage.setText("Port je využíván aplikací: " + portIdentifier.getCurrentOwner());
		} else {
			// Opens with the class name as owner, waiting up to 2000 ms for the port.
			commPort = portIdentifier.open(this.getClass().getName(), 2000);

			if (commPort instanceof SerialPort) {
				SerialPort serialPort = (SerialPort) commPort;
				// 9600 baud, 7 data bits, 1 stop bit, even parity.
				serialPort.setSerialPortParams(9600, SerialPort.DATABITS_7, SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN);
				// RTS/CTS flow control on the input side only.
				serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN);

				// The reader thread gets the input stream and the writer thread the output stream;
				// both run until their streams end.
				InputStream in = serialPort.getInputStream();
				OutputStream out = serialPort.getOutputStream();

				is = new SerialReader(in);
				os = new SerialWriter(out);

				(new Thread(is)).start();
				(new Thread(os)).start();

			} else {
				System.out.println("Error: Only serial ports are handled by this example.");
				lblMessage.setText("Je možné používat pouze sériový port!");
			}
		}
	}
}

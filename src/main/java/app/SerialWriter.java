/*
 * Decouples callers from the serial output: write only adds a string to an unbounded queue, while
 * run, on its own thread, takes strings in arrival order and writes and flushes each one.
 */
package app;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends the text handed to write to the serial output, in order, from its own thread.
 */
public class SerialWriter implements Runnable 
{
    OutputStream out;
    LinkedBlockingQueue<String> fronta = new LinkedBlockingQueue<String>();
    
    public SerialWriter ( OutputStream out ) 
    {
        this.out = out;
    }
    
    public void run() 
    {
        try
        {
                while ( true ) 
                {
                	// take blocks until text is queued, and getBytes uses the platform default
                	// charset.
                	byte[] buffer = fronta.take().getBytes();
                	this.out.write(buffer);
                	this.out.flush();
                }
        }
        catch ( IOException | InterruptedException e )
        {
            e.printStackTrace();
        }
    }
    
    /** Queues the text for the writer thread. */
    public void write(String text) 
    {
    	fronta.add(text);
    }
}

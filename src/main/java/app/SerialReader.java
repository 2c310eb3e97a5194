/*
 * Collects a plotter reply from a serial input stream on its own thread and hands it to a polling
 * caller on another thread, with the two threads sharing returned and the flags. While cteno is
 * set, run joins at most three chunks into returned. It stops after a second chunk longer than one
 * byte or after any third chunk. Chunks read while cteno is clear are read and dropped.
 * getReturned takes and clears the text, keeps only its digits and sets the flags back so the next
 * reply is gathered.
 */
package app;

import java.io.IOException;
import java.io.InputStream;

public class SerialReader implements Runnable 
{
    InputStream in;
    String returned = ""; 
    byte LSB, MSB;
    boolean cteno = true;
    boolean prvni = true;
    boolean druhy = false;
    
    public SerialReader ( InputStream in ) 
    {
        this.in = in;
    }
    
    public void run() 
    {
        byte[] buffer = new byte[1024];
        int len = 0;
       
        try
        {
                // read blocks until bytes arrive, so the loop ends only at end of stream (-1) or
                // on an IOException.
                while ( ( len = this.in.read(buffer)) > -1 ) 
                {
                	
                	if(len > 0 && cteno)
                	{
                		
                		if(prvni)
                		{
                			returned = new String(buffer, 0, len);
                			prvni = false;
                			druhy = true;
                			System.out.println("READ 1ST " + returned);
                		}
                		else if(druhy){
                			String buff = new String(buffer, 0, len);
                			returned = returned + buff;
                			prvni = false;
                			druhy = false;
                			// A one-byte second chunk leaves prvni and druhy clear, so the else
                			// branch below appends a third chunk; e.g. "5", "1", "2\r" gives
                			// "512\r".
                			if(len > 1)
                			{
                				prvni = true;
                				cteno = false;
                			}
                			System.out.println("READ 2ND " + returned);
                			System.out.println("READ BF2 " + buff);
                		}
                		else{
                			String buff = new String(buffer, 0, len);
                			returned = returned + buff;
                			prvni = true;
                			druhy = false;
                			cteno = false;
                			System.out.println("READ ALL " + returned);
                			System.out.println("READ BF3 " + buff);
                		}
                	}
                } 
        }
        catch ( IOException e )
        {
            e.printStackTrace();
        }  
    }
    
    /** Returns only the digits of the collected reply and allows the next read. */
    public String getReturned() 
    {
    	String ret = returned; 
    	returned = "";
    	String outp = "";
    	for(int i = 0; i < ret.length(); i++)
    	{
    		// Drops everything but digits, e.g. "512\r" becomes "512"; an empty or digit-free
    		// reply gives "".
    		if(Character.isDigit(ret.charAt(i))) outp = outp + ret.charAt(i);
    	}
        cteno = true;
        prvni = true;
        druhy = false;
        return outp; 
    }
}

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * A stand-in for the phone's text-message network, which MicroEmulator does not have. Loaded
 * with --impl SmsNetwork, it takes sms://NUMBER connections; a text message sent on one goes to
 * the outbox: it is printed, and appended to the file named by the system property sms.outbox
 * as a line "To NUMBER: TEXT". It sends only: nothing is received.
 */
public class SmsNetwork extends ConnectorAdapter implements ImplementationInitialization
{
	public void registerImplementation( Map parameters )
	{
		ImplFactory.registerGCF( "sms", this );
	}

	public void notifyMIDletStart()
	{
	}

	public void notifyMIDletDestroyed()
	{
	}

	public Connection open( String name, int mode, boolean timeouts ) throws IOException
	{
		String number = name.startsWith( "sms://" ) ? name.substring( 6 ) : name;
		if( !number.matches( "\\+?[0-9]+" ) )
			throw new IllegalArgumentException( "not a phone number: " + name );
		return new Sender( number );
	}

	static class Sender implements MessageConnection
	{
		final String number;
		boolean closed;

		Sender( String number )
		{
			this.number = number;
		}

		public Message newMessage( String type )
		{
			return newMessage( type, "sms://" + number );
		}

		public Message newMessage( String type, String address )
		{
			if( !TEXT_MESSAGE.equals( type ) )
				throw new IllegalArgumentException( "only text messages: " + type );
			Text text = new Text();
			text.setAddress( address );
			return text;
		}

		public void send( Message message ) throws IOException
		{
			if( closed )
				throw new IOException( "connection closed" );
			String line = "To " + message.getAddress().substring( 6 ) + ": "
					+ ((TextMessage) message).getPayloadText() + "\n";
			System.out.print( line );
			String outbox = System.getProperty( "sms.outbox" );
			if( outbox != null )
			{
				Writer out = new OutputStreamWriter( new FileOutputStream( outbox, true ), "UTF-8" );
				out.write( line );
				out.close();
			}
		}

		public void close()
		{
			closed = true;
		}

		/**
		 * This throws, unlike the Wireless Messaging API, where it returns the segment count, or 0
		 * for a message that cannot be sent.
		 */
		public int numberOfSegments( Message message )
		{
			throw new UnsupportedOperationException( "the stand-in only sends" );
		}

		public Message receive() throws IOException
		{
			throw new IOException( "the stand-in only sends" );
		}

		public void setMessageListener( MessageListener listener ) throws IOException
		{
			throw new IOException( "the stand-in only sends" );
		}
	}

	static class Text implements TextMessage
	{
		String address;
		String payload;

		public String getAddress()
		{
			return address;
		}

		public void setAddress( String address )
		{
			this.address = address;
		}

		public Date getTimestamp()
		{
			return null;
		}

		public String getPayloadText()
		{
			return payload;
		}

		public void setPayloadText( String text )
		{
			payload = text;
		}
	}
}

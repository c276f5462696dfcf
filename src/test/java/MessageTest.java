/*
 * Stores a shoe size in the own female book, opens it from View, sends it as a text message, and
 * reads the line that SmsNetwork appends to the outbox file. A send with an empty number fails and
 * writes nothing more.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

public class MessageTest
{
	@Test
	public void sendsAStoredSizeToTheOutboxAndFailsWithoutANumber() throws Exception
	{
		File outbox = File.createTempFile( "outbox", ".txt" );
		outbox.deleteOnExit();
		// SmsNetwork reads this property when it sends, so each line goes to this temporary file.
		System.setProperty( "sms.outbox", outbox.getPath() );
		Host host = new Host();
		JobsTest.openSizeBook( host, 0 );
		host.press( Host.text( 32 ) ); // Edit
		host.pick( 0 ); // shoe
		host.type( "42" );
		host.press( Host.text( 68 ) ); // Save
		host.alert();
		host.press( Host.text( 2 ) );
		host.choose( 0 ); // View
		host.pick( 0 );
		assertEquals( (byte) 15, host.field( "gameState" ) );

		host.press( Host.text( 10 ) ); // Send
		String text = ((TextBox) host.screen()).getString();
		// The message starts with text 90, filled with the garment's name and the book's name,
		// followed by short country labels and their sizes.
		assertTrue( text, text.startsWith( Host.text( 90, Host.text( 86 ), Host.text( 58 ) ) + " Euro: 42, UK W: 8, " ) );
		host.press( Host.text( 8 ) );
		assertEquals( Host.text( 65 ), host.screen().getTitle() );
		host.type( "+441234567" );
		assertEquals( Host.text( 55 ), host.alert() );
		// The outbox line is "To NUMBER: TEXT", with the text trimmed.
		assertEquals( "To +441234567: " + text.trim() + "\n", new String( Files.readAllBytes( outbox.toPath() ), "UTF-8" ) );

		host.press( Host.text( 10 ) );
		host.press( Host.text( 8 ) );
		host.type( "" );
		// An empty number alerts text 54, keeps gameState at 15, and leaves the outbox with one
		// line.
		assertEquals( Host.text( 54 ), host.alert() );
		assertEquals( (byte) 15, host.field( "gameState" ) );
		assertEquals( 1, Files.readAllLines( outbox.toPath() ).size() );
	}
}

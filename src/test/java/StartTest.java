/*
 * Starts the MIDlet through Host and checks its main menu, how Include attributes take garments
 * off that menu, and that a resource pack loads whole through a stream that returns short reads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StartTest
{
	@Test
	public void loadsThenShowsTheMainMenuWithEachIncludedGarment() throws Exception
	{
		Form menu = new Host().waitFor( Form.class );
		assertEquals( Host.text( 0 ), menu.getTitle() );
		// nine garments, the bra left out by default
		assertEquals( 8, menu.size() );
	}

	@Test
	public void includeNoTakesAGarmentOffUnderEitherSpelling() throws Exception
	{
		// Both the key after "Include-" and the value "no" are matched without regard to case, and
		// any other value keeps the garment.
		assertEquals( 7, new Host( "Include-skirt: no" ).waitFor( Form.class ).size() );
		assertEquals( 6, new Host( "Include-Dress: NO", "Include-shoe: No" ).waitFor( Form.class ).size() );
		assertEquals( 8, new Host( "Include-coat: yes" ).waitFor( Form.class ).size() );
	}

	@Test
	public void aResourcePackLoadsWholeFromShortReads() throws Exception
	{
		byte[] pack = Files.readAllBytes( Paths.get( "src/main/resources/b" ) );
		// a stream that hands back at most 100 bytes a read, as a phone's may
		SzMIDlet.resource_in = new DataInputStream( new ByteArrayInputStream( pack )
		{
			public synchronized int read( byte[] b, int off, int len )
			{
				return super.read( b, off, Math.min( len, 100 ) );
			}
		} );
		SzMIDlet.resource_data = new byte[pack.length];
		// SetResourceId has to keep reading until the buffer is full; with 100-byte reads, a
		// single read would leave most of the pack unread.
		SzMIDlet.SetResourceId( (byte) 1 );
		assertArrayEquals( pack, SzMIDlet.resource_data );
		assertEquals( 1, SzMIDlet.resource_id );
	}
}

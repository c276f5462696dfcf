/*
 * Drives the MIDlet's bookmarks list through Host and checks that picking a row hands that row's
 * URL to the host, which prints it to standard output.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class BookmarksTest
{
	/**
	 * Swaps System.out for a buffer, chooses the row, then polls up to 100 times at 50 ms (about 5
	 * s) for a finished "URL: " line. The finally restores the real stream even if choose throws,
	 * and a failed assertion prints everything captured.
	 */
	static void assertShowsUrl( Host host, int row, String url ) throws Exception
	{
		PrintStream out = System.out;
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		System.setOut( new PrintStream( shown, true ) );
		try
		{
			host.choose( row );
			for( int i = 0; i < 100 && !shown.toString().matches( "(?s).*URL: [^\n]*\n.*" ); i++ )
				Thread.sleep( 50 );
		}
		finally
		{
			System.setOut( out );
		}
		assertTrue( shown.toString(), shown.toString().contains( "the following URL: " + url + "\n" ) );
	}

	@Test( timeout = 60000 ) // reading bookmarks.txt once looped at its end
	public void listsBookmarksAndHandsThePickedUrlToTheHost() throws Exception
	{
		Host host = new Host();
		host.press( Host.text( 20 ) );
		assertEquals( Host.text( 21 ), host.screen().getTitle() );
		// Row 0 is a localized entry and row 1 the shoe bookmark, which is why row 1 is expected
		// to give the shoes URL below.
		assertArrayEquals( new String[] { Host.text( 19 ), "Shoes" }, host.rows() );

		// the host shows each URL it is handed, as it is, and declines to open it
		assertShowsUrl( host, 1, "http://www.example.com/shoes" );
		assertShowsUrl( host, 0, "http://www.example.com/size-charts" );
		assertEquals( Host.text( 21 ), host.screen().getTitle() );
		host.press( Host.text( 2 ) );
		assertEquals( Host.text( 0 ), host.screen().getTitle() );
	}
}

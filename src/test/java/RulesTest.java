/*
 * Calls SzMIDlet's size matching, gender, size-book, table-loading and text routines directly,
 * with no host, after setting their fields by hand. _garments and the size-book arrays are static,
 * so they are shared by every SzMIDlet, and each test that uses them resets them first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import com.nokia.mid.appl.sico.Local;

/** The rules the jobs rest on, on a plain SzMIDlet and the real size tables. */
public class RulesTest
{
	/**
	 * JUnit makes a new test object for each test, so each test gets a fresh SzMIDlet.
	 */
	SzMIDlet midlet = new SzMIDlet();

	/**
	 * Gives _garments one slot per garment, 0 to 8, and loads each garment's table into it.
	 */
	void loadTables()
	{
		SzMIDlet._garments = new byte[9][][][];
		for( int g = 0; g < 9; g++ )
			midlet.loadConversionData( g );
	}

	/**
	 * Searches the shoe table for the size and returns the number of matching cells; whole asks
	 * for exact matches rather than loose ones.
	 */
	int matches( String size, boolean whole )
	{
		midlet.conversion_garment = 0; // shoe
		midlet.conversion_from = size;
		return midlet.searchForSize( whole );
	}

	@Test
	public void sizeMatchIsWholeOrOnLeadingDigits()
	{
		// Whole matching ignores case.
		assertTrue( midlet.sizeMatch( "XL", "xl", true ) );
		assertFalse( midlet.sizeMatch( "42.5", "42", true ) );
		// Loose matching compares leading digits in either direction: "42.5" and "42" match both
		// ways.
		assertTrue( midlet.sizeMatch( "42.5", "42", false ) );
		assertTrue( midlet.sizeMatch( "42", "42.5", false ) );
		// A size that is only a prefix of the other's digits, such as "4" against "42", does not
		// match.
		assertFalse( midlet.sizeMatch( "4", "42", false ) );
		// Letters never match loosely.
		assertFalse( midlet.sizeMatch( "M", "m1", false ) );
		// Empty sizes never match.
		assertFalse( midlet.sizeMatch( "", "", false ) );
	}

	@Test
	public void uniqueMatchesBySizeByCountryAndOnOneColumn()
	{
		loadTables();
		assertEquals( 6, matches( "10", false ) );
		assertEquals( 2, midlet.uniqueMatches( 1 ).size() ); // 10.5 and 10
		assertEquals( 2, matches( "10", true ) );
		assertEquals( 2, midlet.uniqueMatches( 0 ).size() ); // US women's and US men's, on two columns
		assertEquals( 4, matches( "22", false ) );
		assertEquals( 2, midlet.uniqueMatches( 1 ).size() );
		assertEquals( 1, midlet.uniqueMatches( 0 ).size() ); // two countries, each first on one column
		// Two exact matches on one column: confirmCountry succeeds and records that column and the
		// country row.
		assertEquals( 2, matches( "9.5", true ) );
		assertTrue( midlet.confirmCountry() );
		assertEquals( 12, midlet.conversion_size ); // UK women's and men's 9.5, both European 44
		assertEquals( 1, midlet.conversion_country );
	}

	@Test
	public void gendersOfRowsGarmentsAndBooks()
	{
		// getGender reads the first letter without regard to case: M gives 1, W or F gives 2, and
		// an empty string gives 0.
		assertEquals( 1, midlet.getGender( "M" ) );
		assertEquals( 2, midlet.getGender( "w" ) );
		assertEquals( 2, midlet.getGender( "F" ) );
		assertEquals( 0, midlet.getGender( "" ) );
		// A gender of 0 on either side matches anything; otherwise the genders must be equal.
		assertTrue( midlet.matchGender( 0, 1 ) && midlet.matchGender( 2, 0 ) && midlet.matchGender( 1, 1 ) );
		assertFalse( midlet.matchGender( 1, 2 ) );

		loadTables();
		assertEquals( 0, midlet.getConversionGender( 0, false ) ); // shoes for both
		assertEquals( 1, midlet.getConversionGender( 5, false ) ); // shirts for men
		assertEquals( 2, midlet.getConversionGender( 7, false ) ); // dresses for women
		// getItemsForGender is given empty icon arrays, so no images have to be loaded.
		midlet.garment_icons = new javax.microedition.lcdui.Image[9];
		midlet.garment_icons_highlight = new javax.microedition.lcdui.Image[9];
		assertEquals( 6, midlet.getItemsForGender( 1 ).length );
		assertEquals( 6, midlet.getItemsForGender( 2 ).length );
		assertEquals( 4, midlet.getItemsForGender( -1 ).length ); // no gender yet: shoe, sweater, coat, trouser

		// Slots 0, 2 and 3 are filled and slot 1 stays null.
		SzMIDlet.size_book_names = new String[20];
		SzMIDlet.size_book_data = new int[20][];
		book( 0, "Ann", SzMIDlet.SBF_Female );
		book( 2, "Bob", SzMIDlet.SBF_Male );
		book( 3, "Me", SzMIDlet.SBF_Mysize );
		assertEquals( 2, midlet.getSizeBookGender( 0 ) );
		assertEquals( 1, midlet.getSizeBookGender( 2 ) );
		// The Mysize book has no gender, so it gives -1, and mySizesEntry finds it at slot 3.
		assertEquals( -1, midlet.getSizeBookGender( 3 ) );
		assertEquals( 3, midlet.mySizesEntry() );
		assertArrayEquals( new int[] { 2 }, midlet.getSizeBookEntriesForGender( 1 ) );
		assertArrayEquals( new int[] { 0 }, midlet.getSizeBookEntriesForGender( 2 ) );
		// Gender 0 lists every book, in slot order.
		assertArrayEquals( new int[] { 0, 2, 3 }, midlet.getSizeBookEntriesForGender( 0 ) );
		SzMIDlet.size_book_names[2] = null;
		// With no book of the gender left, the result is null rather than an empty array.
		assertNull( midlet.getSizeBookEntriesForGender( 1 ) );
	}

	/**
	 * Puts the name in its slot and a 10-int entry whose last int holds the flags.
	 */
	void book( int slot, String name, int flags )
	{
		SzMIDlet.size_book_names[slot] = name;
		SzMIDlet.size_book_data[slot] = new int[10];
		SzMIDlet.size_book_data[slot][9] = flags;
	}

	@Test
	public void sizeBookEntryIsWrittenAndReadBack() throws Exception
	{
		SzMIDlet.size_book_names = new String[20];
		SzMIDlet.size_book_data = new int[20][];
		book( 0, "Ann", SzMIDlet.SBF_Female | SzMIDlet.SBF_Mysize );
		SzMIDlet.size_book_data[0][5] = (6 << 16) + 1;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		midlet.writeSizeBookEntry( 0, new DataOutputStream( bytes ) );
		// Reading into slot 4 what slot 0 wrote gives back the same name and all 10 ints.
		midlet.readSizeBookEntry( 4, new DataInputStream( new ByteArrayInputStream( bytes.toByteArray() ) ) );
		assertEquals( "Ann", SzMIDlet.size_book_names[4] );
		assertArrayEquals( SzMIDlet.size_book_data[0], SzMIDlet.size_book_data[4] );
	}

	void loadFails( final String file, String message )
	{
		// Overrides conversionFile so that loadConversionData reads the given resource instead of
		// the garment's own.
		SzMIDlet table = new SzMIDlet()
		{
			public String conversionFile( int garment )
			{
				return file;
			}
		};
		SzMIDlet._garments = new byte[9][][][];
		try
		{
			table.loadConversionData( 0 );
			// AssertionError is not a RuntimeException, so this escapes the catch below and fails
			// the test.
			throw new AssertionError( file + " loaded" );
		}
		catch( RuntimeException e )
		{
			assertEquals( file + message, e.getMessage() );
		}
	}

	@Test
	public void conversionTablesNeedTheirMarkAndColumns()
	{
		loadFails( "/no_columns.txt", " expecting Columns: at line 1" );
		// A table must start with the UTF-16 big-endian byte order mark, and its first line must
		// be "Columns:".
		loadFails( "/no_mark.txt", " is not unicode-big-endian" );
	}

	@Test( timeout = 10000 ) // a value holding the marker was once put in again and again
	public void textsTakeOneOrTwoValues()
	{
		String added = Local.getText( 60, new String[] { "Ann" } );
		assertTrue( added.contains( "Ann" ) && !added.contains( "%" ) );
		// A value that itself holds a marker is put in once, as it is.
		assertEquals( added.replace( "Ann", "%U" ), Local.getText( 60, new String[] { "%U" } ) );
		String sms = Local.getText( 90, new String[] { "shoe", "Ann" } );
		// Two values fill their markers in order.
		assertTrue( sms.indexOf( "shoe" ) < sms.indexOf( "Ann" ) && !sms.contains( "%" ) );
	}
}

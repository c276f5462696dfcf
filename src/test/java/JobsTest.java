/*
 * Works each menu job through Host, pressing commands by their localized labels and checking the
 * screens, alerts and private MIDlet fields that result. Each test builds its own Host, so it
 * starts from the main menu. openSizeBook is shared with MessageTest, and its gender rows are read
 * by later tests: row 0 gives a female book and row 1 a male one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** Each menu job, run from the main menu through the MIDlet as the host runs it. */
public class JobsTest
{
	/**
	 * Labels are looked up once by text id, because Host.press matches a command label exactly.
	 */
	static final String BACK = Host.text( 2 ), OK = Host.text( 8 ), SAVE = Host.text( 68 ),
			SIZE_BOOK = Host.text( 77 ), ADD = Host.text( 11 ), ERASE = Host.text( 35 ), EDIT = Host.text( 32 );

	/**
	 * The result form holds a picture in item 0 and the details text in item 1.
	 */
	static String details( Form form )
	{
		return ((StringItem) form.get( 1 )).getText();
	}

	@Test
	public void convertsATypedSizeAskingForSizeThenCountry() throws Exception
	{
		Host host = new Host();
		host.pick( 0 ); // shoe
		host.type( "42" );
		Form result = host.waitFor( Form.class );
		assertEquals( Host.text( 74 ), result.getTitle() );
		assertTrue( result.get( 0 ) instanceof ImageItem );
		// In the shoe table, European 42 sits on the same column as UK women's 8; contains is used
		// because more rows follow.
		assertTrue( details( result ), details( result ).contains( "European: 42\nUK women: 8\n" ) );
		host.press( OK );
		assertEquals( Host.text( 0 ), host.screen().getTitle() );

		host.pick( 0 );
		host.type( "10" ); // 10.5 and 10 loosely: the size first
		assertArrayEquals( new String[] { "10.5", "10" }, host.rows() );
		host.choose( 1 ); // then the country, as US women's and US men's 10 differ
		assertArrayEquals( new String[] { "US women", "US men" }, host.rows() );
		host.choose( 1 );
		// With US men's 10 picked, the whole column is shown, one "country: size" line each.
		assertEquals( "European: 43\nUK men: 9\nUS men: 10\nJapanese men: 27.5\n", details( (Form) host.screen() ) );
		// Back steps one question at a time, first to the country list.
		host.press( BACK );
		assertArrayEquals( new String[] { "US women", "US men" }, host.rows() );
		// Two more backs pass through the size list to the text box, ready for a new size.
		host.press( BACK );
		host.press( BACK );
		host.type( "11.5" ); // one size, in four countries on other columns: the country only
		// The country list carries the same title as the result form, text 74.
		assertEquals( 4, host.rows().length );
		assertEquals( Host.text( 74 ), host.screen().getTitle() );
	}

	@Test
	public void letterSizeCommandsAndSizesNotFound() throws Exception
	{
		Host host = new Host();
		host.pick( 1 ); // sweater
		// Letter sizes are offered as commands on the sweater's form, so no typing is needed.
		host.press( "XL" );
		assertTrue( details( (Form) host.screen() ).startsWith( "International: XL\nEuropean men: 52\n" ) );
		host.press( BACK );
		host.type( "38" ); // three countries, all on the column of M: no question
		assertTrue( details( (Form) host.screen() ).startsWith( "International: M\n" ) );
		host.press( BACK );
		// A size found nowhere alerts text 76 and returns to the text box with the typed text
		// kept.
		host.type( "99" );
		assertEquals( Host.text( 76 ), host.alert() );
		assertEquals( "99", ((TextBox) host.screen()).getString() );
		// An empty entry keeps the text box shown and leaves gameState at 3.
		host.type( "" );
		assertTrue( host.screen() instanceof TextBox );
		assertEquals( (byte) 3, host.field( "gameState" ) );
	}

	/** Size book, then the own book's gender, as first use asks it. */
	static void openSizeBook( Host host, int gender ) throws Exception
	{
		host.press( SIZE_BOOK );
		// First use alerts text 121 and then asks the gender of the own book as a list; the
		// confirming alert names text 42 for row 0 and text 53 for row 1.
		assertEquals( Host.text( 121 ), host.alert() );
		host.choose( gender );
		assertEquals( Host.text( 59, Host.text( gender == 0 ? 42 : 53 ) ), host.alert() );
	}

	@Test
	public void savesAConversionIntoABookOfItsGender() throws Exception
	{
		Host host = new Host();
		host.pick( 1 );
		host.press( "M" );
		// Saving before any book exists asks the gender first, then lists the books to save into,
		// here only the own book, text 58.
		host.press( SAVE );
		assertEquals( Host.text( 121 ), host.alert() );
		host.choose( 0 );
		host.alert();
		assertEquals( Host.text( 69 ), host.screen().getTitle() );
		assertArrayEquals( new String[] { Host.text( 58 ) }, host.rows() );
		host.choose( 0 );
		// Choosing the book alerts text 70 with its name and then shows the book, titled text 107.
		assertEquals( Host.text( 70, Host.text( 58 ) ), host.alert() );
		assertEquals( Host.text( 107 ), host.screen().getTitle() );
		// packed as column 5 (M) of row 0 (international)
		assertEquals( (5 << 16) + 0, ((int[][]) host.field( "size_book_data" ))[0][1] );

		host.press( BACK );
		host.press( BACK );
		host.pick( 5 ); // a shirt, men's only, is not for the female book
		host.type( "41" );
		host.press( SAVE );
		// The only book is female, so the list of books that can take a men's shirt is empty.
		assertEquals( 0, host.rows().length );
	}

	@Test
	public void addsKeepsAndErasesSizeBooks() throws Exception
	{
		Host host = new Host();
		openSizeBook( host, 1 );
		// Add asks for a name; the list that follows is titled with it, and choosing row 0 alerts
		// text 60 with the name.
		host.press( ADD );
		host.type( "Ann" );
		assertEquals( "Ann", host.screen().getTitle() );
		host.choose( 0 );
		assertEquals( Host.text( 60, "Ann" ), host.alert() );
		assertEquals( "Ann", host.screen().getTitle() );
		host.press( BACK );
		host.press( BACK );
		host.press( SIZE_BOOK ); // read back from the record store
		assertArrayEquals( new String[] { Host.text( 58 ), "Ann" }, host.rows() );

		((List) host.screen()).setSelectedIndex( 1, true );
		// Erase asks on a form with text 61; the text 3 command leaves both books in place.
		host.press( ERASE );
		assertEquals( Host.text( 61, "Ann" ), ((StringItem) ((Form) host.screen()).get( 0 )).getText() );
		host.press( Host.text( 3 ) );
		assertEquals( 2, host.rows().length );
		// Erase then OK removes the book, alerts text 62 and returns to the list.
		host.press( ERASE );
		host.press( OK );
		assertEquals( Host.text( 62, "Ann" ), host.alert() );
		assertArrayEquals( new String[] { Host.text( 58 ) }, host.rows() );
	}

	@Test
	public void addOnTwentyBooksSaysTheBookIsFull() throws Exception
	{
		Host host = new Host();
		openSizeBook( host, 0 );
		// Host.field returns the MIDlet's own arrays, so slots 1 to 19 can be filled in place and
		// then written by saveSizeBook.
		String[] names = (String[]) host.field( "size_book_names" );
		int[][] data = (int[][]) host.field( "size_book_data" );
		for( int i = 1; i < 20; i++ )
		{
			names[i] = "Book " + i;
			// The last int of an entry holds its flags, as RulesTest.book shows.
			data[i] = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 };
		}
		host.call( "saveSizeBook" );
		host.press( BACK );
		// Reopening the size book reads the 20 entries back.
		host.press( SIZE_BOOK );
		assertEquals( 20, host.rows().length );
		host.press( ADD );
		// Add on a full book alerts text 75 and leaves the list at 20 rows.
		assertEquals( Host.text( 75 ), host.alert() );
		assertEquals( 20, host.rows().length );
	}

	@Test
	public void editStoresASizeIntoTheBookAndViewShowsIt() throws Exception
	{
		Host host = new Host();
		openSizeBook( host, 1 );
		host.choose( 0 ); // View, the list's select command
		// Viewing a book with nothing stored alerts text 63 and leaves gameState at 7.
		assertEquals( Host.text( 63 ), host.alert() );
		assertEquals( (byte) 7, host.field( "gameState" ) );

		host.press( EDIT ); // the garments of a male book: no dress, skirt or bra
		assertEquals( 6, ((Form) host.screen()).size() );
		host.pick( 5 ); // shirt
		host.type( "15.5" ); // 15 and 15.5 loosely
		host.choose( 1 ); // UK and US men's 15.5 share a column: no country to ask
		// The details are kept, so they can be compared with what View shows later.
		String result = details( (Form) host.screen() );
		host.press( SAVE );
		assertEquals( Host.text( 70, Host.text( 58 ) ), host.alert() );
		// After saving, the book itself is shown, titled with its name.
		assertEquals( Host.text( 58 ), host.screen().getTitle() );
		// column 6 in the upper half, row 1 (UK men) in the lower
		assertEquals( (6 << 16) + 1, ((int[][]) host.field( "size_book_data" ))[0][5] );
		host.press( BACK );

		host.choose( 0 );
		// The book now holds one item, the shirt; picking it shows a form titled text 72 with the
		// same details.
		assertEquals( 1, ((Form) host.screen()).size() );
		host.pick( 0 );
		assertEquals( Host.text( 72 ), host.screen().getTitle() );
		assertEquals( result, details( (Form) host.screen() ) );
		host.press( BACK );
		host.press( BACK );
		// Two backs lead to a screen titled text 78.
		assertEquals( Host.text( 78 ), host.screen().getTitle() );
	}

	@Test
	public void storiesListIncludedGarmentsAndSplitTextAndPictures() throws Exception
	{
		// The extra attribute drops the shoe, which leaves 7 stories in the list.
		Host host = new Host( "Include-shoe: no" );
		host.press( Host.text( 92 ) );
		assertEquals( 7, host.rows().length );
		host.choose( 1 ); // the suit, the shoe left out
		Form story = (Form) host.screen();
		assertEquals( Host.text( 103, Host.text( 104 ) ), story.getTitle() );
		// The story holds a text part, a picture and another item.
		assertEquals( 3, story.size() );
		assertTrue( story.get( 1 ) instanceof ImageItem );
		// Text 100 is split at its "$" marks, and item 0 holds what comes before the first one.
		assertTrue( Host.text( 100 ).startsWith( ((StringItem) story.get( 0 )).getText() + "$" ) );
		host.press( BACK );
		host.press( BACK );
		assertEquals( Host.text( 0 ), host.screen().getTitle() );
	}

	@Test
	public void instructionsShowTheirText() throws Exception
	{
		Host host = new Host();
		host.press( Host.text( 5 ) );
		Form form = (Form) host.screen();
		assertEquals( Host.text( 6 ), form.getTitle() );
		// The instructions form has text 6 as its title and text 1 as its body.
		assertEquals( Host.text( 1 ), ((StringItem) form.get( 0 )).getText() );
	}

	@Test
	public void exitEndsTheMidlet() throws Exception
	{
		Host host = new Host();
		host.press( Host.text( 4 ) );
		// Exit destroys the MIDlet, so MIDletBridge no longer has a context for it.
		assertTrue( host.destroyed() );
	}
}

/*
 * Converts garment sizes between national sizing systems, keeps named size books in a record
 * store, sends a stored size by text message, and shows bookmarks and illustrated stories. On
 * first start it reads application properties, builds commands and fonts, and starts a timer whose
 * ticks load, one step per tick, the packed resource data, a conversion table per garment from
 * UTF-16 text files, and the garment icons, while a splash screen shows progress. After loading,
 * changeTo builds the screen for each state and pushes state and screen onto two parallel stacks,
 * which back and backTo unwind. The two commandAction methods route soft keys, list selections and
 * icon presses. The screens pass work to each other through shared fields such as
 * conversion_garment, conversion_size, conversion_country and size_book_entry.
 */
import com.nokia.mid.appl.sico.Local;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SzMIDlet extends MIDlet implements GlobalDefs, CommandListener,
		ItemCommandListener
{

	private static final int CurrentVersion = 1;
	/**
	 * Name of the record store that holds the size books. loadSizeBook opens it with create set to
	 * true, while saveSizeBook opens it without creating it, so a load must come before the first
	 * save.
	 */
	private static final String RMS_NAME = "SICO";

	/**
	 * Used only while the splash and loading screen is shown; render and update work on it.
	 */
	public SzCanvas canvas;
	/**
	 * render waits while either flag is set, and holds rendering true while it draws.
	 */
	boolean rendering;
	boolean ticking;

	private SzTask task;
	private Timer timer;
	private Display display;

	/**
	 * One flag per button constant, cleared all at once by pressedAnyKey.
	 */
	public boolean[] pressed_buttons = new boolean[Button_Total];

	/**
	 * Holds -1 until startApp first runs; startApp uses that value to run its one-time setup, so
	 * resuming after a pause skips it.
	 */
	public byte gameState = -1;
	public boolean paused = true;

	/**
	 * Id of the resource whose bytes fully fill resource_data, or res_none; LoadResourceChunk sets
	 * it only after the last chunk is read.
	 */
	public static byte resource_id = res_none;
	/**
	 * Open only while a resource is being read chunk by chunk, and null between loads, which tells
	 * LoadResourceChunk to open a new stream.
	 */
	public static DataInputStream resource_in;

	public Image splash_image;

	private Command[] commands;

	private Displayable screen;

	public static Font[] font;

	/**
	 * Bytes of the loaded resource, sized from resource_lengths; CreateImage and the GetData
	 * methods read offsets into it.
	 */
	public static byte[] resource_data;

	/**
	 * Full byte length of each resource file, indexed by resource id.
	 */
	public static int[] resource_lengths = new int[] { a_resource_file_size,
			b_resource_file_size };

	/** offset, length pairs of each garment icon in the resource data */
	static final int resource_icons[] = new int[] { 0, 760, 1589, 843, 3279,
			869, 5140, 915, 6951, 830, 8667, 922, 10589, 860, 12433, 772,
			14021, 1035 };

	/** offset, length pairs of each highlighted garment icon in the resource data */
	static final int resource_icons_highlight[] = new int[] { 760, 829, 2432,
			847, 4148, 992, 6055, 896, 7781, 886, 9589, 1000, 11449, 984,
			13205, 816, 15056, 1099 };

	/**
	 * Offset, length pairs of each large garment image in the resource data, read by CreateImage
	 * with set 2 at index garment << 1.
	 */
	static final int resource_large_images[] = new int[] { 0, 941, 941, 1137,
			2078, 1075, 3153, 1279, 4432, 1113, 5545, 1335, 6880, 1010, 7890,
			885, 8775, 1164 };

	/**
	 * The order here fixes the garment index used by every per-garment array, and the names also
	 * build the Include- property names and the "/<name>_sizes.txt" table file names.
	 */
	static final String[] garment_strings = new String[] { "shoe", "sweater",
			"suit", "coat", "trouser", "shirt", "bra", "dress", "skirt" };

	/**
	 * Filled during loading; selectedGarmentIcon and getStoryImage find a garment by comparing
	 * against these exact Image objects.
	 */
	public Image[] garment_icons;
	public Image[] garment_icons_highlight;

	/**
	 * Index into the per-garment arrays; -1 until an icon is pressed.
	 */
	public byte conversion_garment = -1;
	/**
	 * Row (country) and column (size) in the garment table; size columns start at 3, after label,
	 * short name and gender.
	 */
	public int conversion_country;
	public int conversion_size;
	/**
	 * Size text being searched for, either typed, taken from a non-numeric size command or chosen
	 * from the size list.
	 */
	public String conversion_from;
	/**
	 * Each element is an int[2] of {country row, size column}, rebuilt by every searchForSize
	 * call.
	 */
	Vector conversion_matches;
	Vector unique_size_matches;
	Vector unique_country_matches;
	Vector non_numeric_sizes;

	/**
	 * Per-garment switch for the menus and story list. startApp can only turn entries off, so
	 * index 6 stays excluded whatever the properties say.
	 */
	boolean[] conversion_included = new boolean[] { true, true, true, true,
			true, true, false, true, true };

	static final byte garment_size_numbers_only[] = new byte[] { 1, 0, 0, 0, 0,
			0, 0, 0, 0 };

	static final short garment_headers[] = new short[] {
			Local.QTJ_SICO_SHOES_HDR, Local.QTJ_SICO_SWEATERS_HDR, Local.QTJ_SICO_SUITS_HDR,
			Local.QTJ_SICO_COATS_HDR, Local.QTJ_SICO_TROUSERS_HDR, Local.QTJ_SICO_SHIRTS_HDR,
			Local.QTJ_SICO_BRAS_HDR, Local.QTJ_SICO_DRESSES_HDR, Local.QTJ_SICO_SKIRTS_HDR };

	/** translation lookup for localisation_symbols */
	static final short localisation_texts[] = new short[] {
			Local.QTJ_SICO_EUROPEAN, Local.QTJ_SICO_EURO,
			Local.QTJ_SICO_EUROPEAN_MEN, Local.QTJ_SICO_EURO_M,
			Local.QTJ_SICO_UK_MEN, Local.QTJ_SICO_UK_M,
			Local.QTJ_SICO_US_MEN, Local.QTJ_SICO_US_M,
			Local.QTJ_SICO_JAPAN_MEN, Local.QTJ_SICO_JAPAN_M,
			Local.QTJ_SICO_UK_WOMEN, Local.QTJ_SICO_UK_W,
			Local.QTJ_SICO_US_WOMEN, Local.QTJ_SICO_US_W,
			Local.QTJ_SICO_EUROPEAN_WOMEN, Local.QTJ_SICO_EURO_W,
			Local.QTJ_SICO_JAPAN_WOMEN, Local.QTJ_SICO_JAPAN_W,
			Local.QTJ_SICO_INTERNATIONAL, Local.QTJ_SICO_INTL,
			Local.QTJ_SICO_FRENCH, Local.QTJ_SICO_FRE,
			Local.QTJ_SICO_UK, Local.QTJ_SICO_US,
			Local.QTJ_SICO_AUSTRALIAN, Local.QTJ_SICO_AUSTR,
			Local.QTJ_SICO_MEXICO, Local.QTJ_SICO_MEX,
			Local.QTJ_SICO_AUSTRALIAN_MEN, Local.QTJ_SICO_AUSTR_M,
			Local.QTJ_SICO_AUSTRALIAN_WOMEN, Local.QTJ_SICO_AUSTRA_W,
			Local.QTJ_SICO_RUSSIAN_WOMEN, Local.QTJ_SICO_RUS_W,
			Local.QTJ_SICO_INCHES, Local.QTJ_SICO_IN,
			Local.QTJ_SICO_CENTIMETERS, Local.QTJ_SICO_CM,
			Local.QTJ_SICO_BOOKMARK_1 };
	/**
	 * Parallel to localisation_texts: getLocalString finds a symbol's index here and reads the
	 * text id at the same index, so both arrays must keep the same order and length.
	 */
	static final String localisation_symbols[] = new String[] { "european",
			"euro", "european_men", "euro_m", "uk_men", "uk_m", "us_men",
			"us_m", "japan_men", "jpn_m", "uk_women", "uk_w", "us_women",
			"us_w", "european_women", "euro_w", "japan_women", "jpn_w",
			"international", "intl", "french", "fre", "uk", "us", "australian",
			"austr", "mexico", "mex", "australian_men", "austr_m",
			"australian_women", "austr_w", "russian_women", "rus_w", "inches",
			"in", "centimeters", "cm", "bookmark_1", };

	/**
	 * Indexed [garment][row][column]: each row is one sizing system, column 0 holds a long label
	 * symbol, column 1 a short label symbol, column 2 a gender letter and columns 3 onward the
	 * sizes, all as bytes from the table file.
	 */
	static byte[][][][] _garments;

	/**
	 * Parallel slot arrays of MAX_SIZE_BOOK_ENTRIES entries. Each data row has 10 ints: a packed
	 * size per garment index plus the Size_Book_Flags slot for gender and own-book flags.
	 */
	static String[] size_book_names;
	static int[][] size_book_data;
	/**
	 * Slot of the chosen size book, or -1 when a conversion was started from the main menu; Save
	 * and Ok act differently on that value.
	 */
	int size_book_entry;

	String new_size_book_name;
	int new_size_book_flags;

	/**
	 * State to enter once the user has given a gender for their own size book.
	 */
	byte progress_to;

	static final short[] garment_sms_names = new short[] {
			Local.QTJ_SICO_SMS_SHOE, Local.QTJ_SICO_SMS_SWEATER, Local.QTJ_SICO_SMS_SUIT,
			Local.QTJ_SICO_SMS_COAT, Local.QTJ_SICO_SMS_TROUSER, Local.QTJ_SICO_SMS_SHIRT,
			Local.QTJ_SICO_SMS_BRA, Local.QTJ_SICO_SMS_DRESS, Local.QTJ_SICO_SMS_SKIRT };

	/**
	 * Kept static so the number field is prefilled with the last number used.
	 */
	static String sms_message;
	static String sms_number;

	/**
	 * Parallel arrays filled once by loadBookmarks.
	 */
	static String[] bookmark_names;
	static String[] bookmark_urls;

	/**
	 * Pairs per garment index: the title text at garment << 1 and the story body at (garment << 1)
	 * + 1.
	 */
	static final short[] stories = new short[] {
			Local.QTJ_SICO_SHOE, Local.QTJ_SICO_STORY_SHOE,
			Local.QTJ_SICO_SWEATER, Local.QTJ_SICO_STORY_SWEATER,
			Local.QTJ_SICO_SUIT, Local.QTJ_SICO_STORY_SUIT,
			Local.QTJ_SICO_COAT, Local.QTJ_SICO_STORY_COAT,
			Local.QTJ_SICO_TROUSER, Local.QTJ_SICO_STORY_TROUSER,
			Local.QTJ_SICO_SHIRT, Local.QTJ_SICO_STORY_SHIRT,
			Local.QTJ_SICO_BRA, Local.QTJ_SICO_STORY_BRA,
			Local.QTJ_SICO_DRESS, Local.QTJ_SICO_STORY_DRESS,
			Local.QTJ_SICO_SKIRT, Local.QTJ_SICO_STORY_SKIRT };
	/**
	 * Garment index of the story being shown.
	 */
	int story;

	/**
	 * x, y, width and height of the progress bar from the Loading-Bar property, or null when the
	 * property is absent or malformed.
	 */
	int[] loading_bar;

	/**
	 * Progress counter advanced by loadStep until it equals total_load_steps.
	 */
	int load_step;
	int total_load_steps;

	public void gc()
	{
		System.gc();
	}

	public boolean pressedAnyKey()
	{
		// if any of the buttons were pressed, flush key down queue, return true
		boolean pressed_a_key = false;
		// Every flag is cleared even after a pressed one is found, so key presses from an earlier
		// state do not carry into the next.
		for (int i = 0; i < pressed_buttons.length; i++)
		{
			pressed_a_key |= pressed_buttons[i];
			pressed_buttons[i] = false;
		}
		return pressed_a_key;
	}

	/**
	 * Compares lower-cased copies; both arguments must be non-null, since toLowerCase on null
	 * throws.
	 */
	boolean equalsIgnoreCase(String a, String b)
	{
		return a.toLowerCase().equals( b.toLowerCase() );
	}

	/**
	 * The first call does the one-time setup; both Icon-Width and Icon-Height properties must be
	 * present and numeric, since Integer.parseInt throws on null or bad text. Every call clears
	 * paused so ticks run.
	 */
	public void startApp()
	{
		if( gameState == -1 )
		{

			// load icon size from properties, anything else
			SzItem.setSize( Integer.parseInt( getAppProperty( "Icon-Width" ) ),
					Integer.parseInt( getAppProperty( "Icon-Height" ) ) );

			String include_property = "Include-";
			String property;
			// Each garment looks first for "Include-shoe" style and then for the form with a
			// capital first letter, "Include-Shoe"; only a value of "no", in any case, excludes
			// the garment.
			for( int gi = 0; gi < garment_strings.length; gi++ )
			{
				property = getAppProperty( include_property
						+ garment_strings[gi] );
				if( property == null )
				{
					char[] garment_name = garment_strings[gi].toCharArray();
					garment_name[0] = Character.toUpperCase( garment_name[0] );
					property = getAppProperty( include_property
							+ new String(garment_name) );
				}
				if( property != null )
				{
					if( equalsIgnoreCase( property, "no" ) )
					{
						conversion_included[gi] = false;
					}
				}
			}

			// Four whole numbers separated by any single non-digit character, after trimming; for
			// example "10,100,150,8" gives {10, 100, 150, 8}.
			String loading_bar_property = getAppProperty( "Loading-Bar" );
			if( loading_bar_property != null )
			{
				char[] chars = loading_bar_property.trim().toCharArray();
				loading_bar = new int[4];
				try
				{
					// Digits are gathered into tmp and the pointer then skips one separator. Two
					// separators in a row, a sign, or fewer than four numbers leave tmp empty,
					// parseInt throws, and the catch drops the bar.
					int ptr = 0;
					for( int i = 0; i < 4; i++ )
					{
						String tmp = "";
						while( ptr < chars.length
								&& Character.isDigit( chars[ptr] ) )
							tmp += chars[ptr++];
						loading_bar[i] = Integer.parseInt( tmp );
						ptr++;
					}
				}
				catch( Exception e )
				{
					loading_bar = null;
				}
			}

			display = Display.getDisplay( this );

			canvas = new SzCanvas( this );

			timer = new Timer();
			task = new SzTask( this );

			// Indexed by the Cmd_ constants; commandAction tells commands apart by object
			// identity, so these instances must be the ones added to screens.
			commands = new Command[Num_Commands];

			commands[Cmd_Back] = new Command( Local.getText( Local.QTJ_GAME_BACK ),
					Command.CANCEL, 2 );
			commands[Cmd_Ok] = new Command( Local.getText( Local.QTJ_GAME_OK ),
					Command.OK, 1 );
			commands[Cmd_Exit] = new Command( Local.getText( Local.QTJ_GAME_EXIT ),
					Command.EXIT, 1 );
			commands[Cmd_Next] = new Command( Local.getText( Local.QTJ_GAME_NEXT ),
					Command.OK, 1 );
			commands[Cmd_Select] = new Command( Local.getText( Local.QTJ_GAME_SELECT ),
					Command.OK, 1 );
			commands[Cmd_Convert] = new Command( Local.getText( Local.QTJ_SICO_CONVERT ),
					Command.OK, 1 );
			commands[Cmd_View] = new Command( Local.getText( Local.QTJ_SICO_VIEW ),
					Command.OK, 1 );
			commands[Cmd_Edit] = new Command( Local.getText( Local.QTJ_SICO_EDIT ),
					Command.ITEM, 1 );
			commands[Cmd_Add] = new Command( Local.getText( Local.QTJ_SICO_ADD ),
					Command.ITEM, 1 );
			commands[Cmd_Erase] = new Command( Local.getText( Local.QTJ_SICO_ERASE ),
					Command.ITEM, 1 );
			commands[Cmd_Cancel] = new Command( Local.getText( Local.QTJ_GAME_CANCEL ),
					Command.CANCEL, 1 );
			commands[Cmd_Details] = new Command( Local.getText( Local.QTJ_SICO_DETAILS ),
					Command.OK, 1 );
			commands[Cmd_Save] = new Command( Local.getText( Local.QTJ_SICO_SAVE ),
					Command.OK, 1 );
			commands[Cmd_Send] = new Command( Local.getText( Local.QTJ_GAME_SEND ),
					Command.OK, 1 );
			commands[Cmd_Size_Book] = new Command( Local.getText( Local.QTJ_SICO_SIZEBOOK ),
					Command.SCREEN, 1 );
			commands[Cmd_Bookmarks] = new Command( Local.getText( Local.QTJ_SICO_BOOKMARKS ),
					Command.SCREEN, 1 );
			commands[Cmd_Stories] = new Command( Local.getText( Local.QTJ_SICO_STORIES ),
					Command.SCREEN, 1 );
			commands[Cmd_Instructions] = new Command( Local.getText( Local.QTJ_GAME_INSTR ),
					Command.SCREEN, 1 );

			// Small, medium and large proportional fonts at indexes 0 to 2, used by TextImage and
			// the forms.
			font = new Font[3];
			font[0] = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL );
			font[1] = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_MEDIUM );
			font[2] = Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_LARGE );

			// Ticks start at once, but tick returns early while paused, which stays true until the
			// end of this method.
			timer.schedule( task, 0, MILLIS_PER_TICK );

			changeTo( GS_IntroSplash );
		}
		paused = false;
	}

	public void pauseApp()
	{
		paused = true;
	}

	/**
	 * timer is null once the splash has been left, so cancel is only called while loading is still
	 * running.
	 */
	public void destroyApp( boolean unconditional )
	{
		if( timer != null )
			timer.cancel();
		notifyDestroyed();
	}

	void exitRequested()
	{
		destroyApp( false );
	}

	/**
	 * Builds the screen for the state and makes it current.
	 */
	public void changeTo( byte state )
	{
		changeTo( state, true );
	}

	/**
	 * One call does one slice of loading: step 0 allocates the arrays, the next steps_for_map
	 * steps read main resource chunks, then nine steps each parse a conversion table, nine build
	 * icons and nine build highlighted icons. Icons must come after the chunks because CreateImage
	 * decodes from resource_data.
	 */
	public void loadStep()
	{
		// One more than the whole number of chunks; if the length is an exact multiple of the
		// chunk, the extra step finds the resource already loaded and does nothing.
		int steps_for_map = resource_lengths[res_main] / RESOURCE_READ_CHUNK + 1;
		if( load_step == 0 )
		{
			_garments = new byte[garment_strings.length][][][];
			garment_icons = new Image[garment_strings.length];
			garment_icons_highlight = new Image[garment_strings.length];
		}
		else if( load_step >= 1 && load_step < 1 + steps_for_map )
		{
			// load resource data in 1k chunks
			LoadResourceChunk( res_main, load_step - 1 );
		}
		else if( load_step >= 1 + steps_for_map
				&& load_step < 1 + steps_for_map + garment_strings.length )
		{
			loadConversionData( load_step - (1 + steps_for_map) );
		}
		else if( load_step >= 1 + steps_for_map + garment_strings.length
				&& load_step < 1 + steps_for_map + garment_strings.length * 2 )
		{
			int garment = load_step - (1 + steps_for_map) - garment_strings.length;
			garment_icons[garment] = CreateImage( (byte) garment,
					(byte) 0 );
		}
		else if( load_step >= 1 + steps_for_map + garment_strings.length * 2
				&& load_step < 1 + steps_for_map + garment_strings.length * 3 )
		{
			int garment = load_step - (1 + steps_for_map)
					- garment_strings.length * 2;
			garment_icons_highlight[garment] = CreateImage( (byte) garment,
					(byte) 1 );
		}

		// total_load_steps is one more than the last working step, so the final call only advances
		// the counter; afterwards load_step stays equal to total and tick sees loading as
		// finished.
		if( load_step < total_load_steps )
			load_step++;
	}

	/**
	 * Decodes one table cell to a String; indexes out of range throw.
	 */
	public String garments( int garment, int country, int size )
	{
		return new String( _garments[garment][country][size] );
	}

	/**
	 * Leaving GS_IntroSplash cancels the timer, so loading ticks and rendering updates stop once
	 * the menus are shown. show false builds and pushes the screen without displaying it, so the
	 * caller can show an alert over it.
	 */
	public void changeTo( byte state, boolean show )
	{
		// States that build nothing leave screen null, so nothing is shown or given a listener for
		// them.
		screen = null;
		gc();

		// Restarts the tick counter that tick compares on the splash screen.
		SzTask.tick_timer = 0;

		pressedAnyKey();

		switch (gameState)
		{
		case GS_IntroSplash:
			// timer is set to null so destroyApp knows there is nothing left to cancel.
			timer.cancel();
			timer = null;
			task = null;
			break;
		}

		switch (state)
		{
		case GS_IntroSplash: // splash / loading
			try
			{
				splash_image = CreateImage( "/s.png" );
				canvas.setFullScreenMode( true );
				// The splash screen is never pushed on the stacks, so back can never return to it.
				screen = canvas;

				load_step = 0;
				// Two extra steps beyond the working ones; with steps_for_map of 3 and nine
				// garments this gives 2 + 3 + 27 = 32.
				total_load_steps = 2 + (resource_lengths[res_main] / RESOURCE_READ_CHUNK + 1)
						+ garment_strings.length * 3;
			}
			catch( Exception e )
			{
			}
			break;
		case GS_Main_Menu: // main menu
			// Loads the whole second resource synchronously into resource_data, replacing the main
			// one. Within this class, large images with set 2 are only made after this point, so
			// their offsets index this resource.
			SetResourceId( res_wide );

			// Marks the following conversion as not tied to a size book.
			size_book_entry = -1;

			// One item per included garment, in garment order; a press is mapped back to its
			// garment by selectedGarmentIcon.
			SzItem[] items = new SzItem[numConversions()];
			int index = 0;
			for( int gi = 0; gi < garment_strings.length; gi++ )
			{
				if( conversion_included[gi] )
				{
					items[index] = new SzItem( garment_icons[gi],
							garment_icons_highlight[gi], 3 );
					items[index].setItemCommandListener( this );
					items[index].setDefaultCommand( commands[Cmd_Convert] );
					index++;
				}
			}
			Form form_main_menu = new Form( Local.getText( Local.QTJ_SICO_NAME ),
					items );
			form_main_menu.addCommand( commands[Cmd_Exit] );
			form_main_menu.addCommand( commands[Cmd_Size_Book] );
			form_main_menu.addCommand( commands[Cmd_Bookmarks] );
			form_main_menu.addCommand( commands[Cmd_Stories] );
			form_main_menu.addCommand( commands[Cmd_Instructions] );

			screen = form_main_menu;
			push( state, screen );
			break;
		case GS_Showing_Conversion: // conversion result
			Form form_result = setupConversionDetailsForm(
					conversion_garment, conversion_size, conversion_country );
			form_result.addCommand( commands[Cmd_Back] );
			// Ok, which returns to the main menu, is only offered outside the size book flow.
			if( size_book_entry == -1 )
				form_result.addCommand( commands[Cmd_Ok] );
			form_result.addCommand( commands[Cmd_Save] );
			screen = form_result;
			push( state, screen );
			break;
		case GS_Entering_Size: // size entry
			// Each distinct non-numeric size label becomes its own command, since the DECIMAL text
			// box below cannot take letters.
			non_numeric_sizes = GetSizeCommandList();
			// The plain prompt is used only when every size is numeric and the garment is not index 0.
			// Index 0 is the one marked numbers-only in garment_size_numbers_only.
			TextBox size_entry = new TextBox(
					non_numeric_sizes.size() == 0 && conversion_garment != 0 ? Local
							.getText( Local.QTJ_SICO_ENTER_SIZE ) : Local
							.getText( Local.QTJ_SICO_ENTER_SIZE_NUMBER_PART ), null, MIN_SIZE_FIELD_CHARS,
					TextField.DECIMAL );
			size_entry.addCommand( commands[Cmd_Ok] );
			size_entry.addCommand( commands[Cmd_Back] );
			for( int cmdi = 0; cmdi < non_numeric_sizes.size(); cmdi++ )
				size_entry.addCommand( (Command) non_numeric_sizes
						.elementAt( cmdi ) );
			screen = size_entry;
			push( state, screen );
			break;
		case GS_Confirm_Size: // choice of matching sizes
			List size_list = new List( Local.getText( Local.QTJ_SICO_SIZES_HDR ),
					Choice.IMPLICIT );
			// List rows follow unique_size_matches, so a selected index maps straight back to a
			// match.
			for( int si = 0; si < unique_size_matches.size(); si++ )
			{
				int[] mc = (int[]) unique_size_matches.elementAt( si );
				String match_size = garments( conversion_garment, mc[0], mc[1] );
				size_list.append( match_size, null );
			}
			size_list.addCommand( commands[Cmd_Back] );
			screen = size_list;
			push( state, screen );
			break;
		case GS_Confirm_Country: // choice of matching countries
			// Each row shows the localised long label from column 0 of a matched country row.
			List country_list = new List( Local.getText( garment_headers[conversion_garment] ),
					Choice.IMPLICIT );
			for( int ci = 0; ci < unique_country_matches.size(); ci++ )
			{
				int[] uc = (int[]) unique_country_matches.elementAt( ci );
				country_list.append( getLocalString( garments(
						conversion_garment, uc[0], 0 ) ), null );
			}
			country_list.addCommand( commands[Cmd_Back] );
			screen = country_list;
			push( state, screen );
			break;
		case GS_Options_Menu:
			List options = new List( Local
					.getText( Local.QTJ_SICO_OPTIONS_HDR ), Choice.IMPLICIT );
			options.append( Local.getText( Local.QTJ_SICO_SIZEBOOK ), null );
			options.append( Local.getText( Local.QTJ_SICO_BOOKMARKS ), null );
			options.append( Local.getText( Local.QTJ_SICO_STORIES ), null );
			options.append( Local.getText( Local.QTJ_GAME_INSTR ), null );
			options.addCommand( commands[Cmd_Back] );
			screen = options;
			push( state, screen );
			break;
		case GS_Size_Book: // size book list
			// The books are re-read from the record store on every visit.
			loadSizeBook();

			int my_sizes_entry = mySizesEntry();
			// The user's own book needs a gender first. GS_Select_My_Gender is pushed and progress_to
			// records where to continue after the gender is chosen.
			if( my_sizes_entry != -1
					&& getSizeBookGender( my_sizes_entry ) == -1 )
			{
				// select a gender
				changeTo( GS_Select_My_Gender, false );
				showInfo( Local.QTJ_SICO_YOUR_GENDER, screen, false );
				show = false;
				state = GS_Select_My_Gender;
				progress_to = GS_Size_Book;
				break;
			}

			List bookList = new List( Local.getText( Local.QTJ_SICO_SIZEBOOK_HDR ),
					Choice.IMPLICIT );

			// saveSizeBook and loadSizeBook keep names in the lowest slots without gaps, so a list
			// index equals the slot index used in commandAction.
			int size_books = 0;
			for( int i = 0; i < size_book_names.length; i++ )
			{
				if( size_book_names[i] != null )
				{
					bookList.append( size_book_names[i], null );
					size_books++;
				}
			}
			setupSizeBookListCommands( bookList, size_books );
			screen = bookList;
			push( state, screen );
			break;
		case GS_Size_Book_Add_Name: // new size book name
			new_size_book_name = null;
			TextBox bname = new TextBox( Local.getText( Local.QTJ_SICO_ADD_NAME ), null,
					MIN_NAME_FIELD_CHARS, TextField.ANY );
			bname.addCommand( commands[Cmd_Ok] );
			bname.addCommand( commands[Cmd_Back] );
			screen = bname;
			push( state, screen );
			break;
		case GS_Size_Book_Add_Gender: // new size book gender
			// Flags start empty; the gender chosen next is OR-ed in.
			new_size_book_flags = 0;
			List sb_genderList = new List( new_size_book_name, Choice.IMPLICIT );
			sb_genderList.append( Local.getText( Local.QTJ_SICO_FEMALE ), null );
			sb_genderList.append( Local.getText( Local.QTJ_SICO_MALE ), null );
			sb_genderList.addCommand( commands[Cmd_Back] );
			screen = sb_genderList;
			push( state, screen );
			break;
		case GS_Size_Book_Edit: // garments of a size book
			// Only garments whose every row is unisex or matches the book's gender get an icon;
			// pressing one starts a size entry for this book.
			Item[] items1 = getItemsForGender( getSizeBookGender( size_book_entry ) );
			for( int ii = 0; ii < items1.length; ii++ )
			{
				items1[ii].setItemCommandListener( this );
				items1[ii].setDefaultCommand( commands[Cmd_Edit] );
			}
			Form form_book = new Form( size_book_names[size_book_entry], items1 );
			form_book.addCommand( commands[Cmd_Back] );
			screen = form_book;
			push( state, screen );
			break;
		case GS_Size_Book_Erase_Name: // delete size book confirmation
			// Asks whether to erase the book at size_book_entry; Ok erases it, Cancel returns.
			Form del_confirm = new Form( "" );
			StringItem del_text = new StringItem( "", Local.getText(
					Local.QTJ_SICO_NAME_ERASE, new String[] {
							size_book_names[size_book_entry], } ) );
			del_text.setFont( font[2] );
			del_confirm.append( del_text );
			del_confirm.addCommand( commands[Cmd_Ok] );
			del_confirm.addCommand( commands[Cmd_Cancel] );
			screen = del_confirm;
			push( state, screen );
			break;
		case GS_Select_My_Gender: // gender of the own size book
			// mySizesEntry must find an own book here, or the index -1 throws.
			List select_my_sizes = new List( size_book_names[mySizesEntry()],
					Choice.IMPLICIT );
			select_my_sizes.append( Local.getText( Local.QTJ_SICO_FEMALE ), null );
			select_my_sizes.append( Local.getText( Local.QTJ_SICO_MALE ), null );
			select_my_sizes.addCommand( commands[Cmd_Back] );
			screen = select_my_sizes;
			push( state, screen );
			break;
		case GS_Size_Book_View: // stored sizes of a size book
			// Icons for the garments that have a stored size; pressing one opens its details.
			Item[] items2 = getItemsForSizeBookEntry( size_book_entry );
			if( items2.length > 0 )
			{
				for( int ii = 0; ii < items2.length; ii++ )
				{
					items2[ii].setItemCommandListener( this );
					items2[ii].setDefaultCommand( commands[Cmd_Details] );
				}
				Form form_size = new Form( size_book_names[size_book_entry],
						items2 );
				form_size.addCommand( commands[Cmd_Back] );
				screen = form_size;
				push( state, screen );
			}
			else
			{
				showInfo( Local.QTJ_SICO_NO_SIZES, null, false );
				// With nothing stored, the state is reported as GS_Size_Book again so gameState stays
				// on the book list that is still shown.
				state = GS_Size_Book;
			}
			break;
		case GS_Save_Conversion: // choose the size book to store a size in
			loadSizeBook();

			int book_my_sizes_entry = mySizesEntry();
			if( book_my_sizes_entry != -1
					&& getSizeBookGender( book_my_sizes_entry ) == -1 )
			{
				// select a gender
				changeTo( GS_Select_My_Gender, false );
				showInfo( Local.QTJ_SICO_YOUR_GENDER, screen, false );
				show = false;
				state = GS_Select_My_Gender;
				progress_to = GS_Save_Conversion;
				break;
			}

			List book_sizes_list = new List( Local
					.getText( Local.QTJ_SICO_SAVE_FOR ), Choice.IMPLICIT );
			// The gender of the matched country row limits the offered books; commandAction
			// repeats the same call so a list index maps to the same slot.
			int sb_gender = getConversionGender( conversion_garment, true );
			int[] entries = getSizeBookEntriesForGender( sb_gender );
			if( entries != null )
				for( int i = 0; i < entries.length; i++ )
					book_sizes_list.append(
							size_book_names[entries[i]], null );
			book_sizes_list.addCommand( commands[Cmd_Back] );
			screen = book_sizes_list;
			push( state, screen );
			break;
		case GS_Size_Book_Details: // stored size of a size book
			// Reverses the packing done on Save: the upper 16 bits give the size column and the
			// lower 16 the country row, so 0x00050002 gives size 5 and country 2.
			conversion_size = ((size_book_data[size_book_entry][conversion_garment] >> 16) & 0xffff);
			conversion_country = (size_book_data[size_book_entry][conversion_garment] & 0xffff);
			Form form_send = setupConversionDetailsForm( conversion_garment,
					conversion_size, conversion_country );
			form_send.addCommand( commands[Cmd_Back] );
			form_send.addCommand( commands[Cmd_Send] );
			screen = form_send;
			push( state, screen );
			break;
		case GS_Edit_SMS_Message: // text message preview
			// getSmsMessageText already cuts the text to MAX_SMS_MESSAGE_CHARS, the TextBox
			// maximum, since a longer initial text makes the TextBox constructor throw.
			String msg = getSmsMessageText( size_book_names[size_book_entry],
					conversion_garment, conversion_size, conversion_country );
			TextBox sms_text = new TextBox( null, msg, MAX_SMS_MESSAGE_CHARS,
					TextField.ANY );
			sms_text.addCommand( commands[Cmd_Ok] );
			sms_text.addCommand( commands[Cmd_Back] );
			screen = sms_text;
			push( state, screen );
			break;

		case GS_Edit_SMS_Number: // text message number
			// Prefilled with the last number sent, if any.
			TextBox phone_number = new TextBox( Local
					.getText( Local.QTJ_SICO_PHONE_NUMBER ), sms_number,
					128, TextField.PHONENUMBER );
			phone_number.addCommand( commands[Cmd_Ok] );
			phone_number.addCommand( commands[Cmd_Back] );
			screen = phone_number;
			push( state, screen );
			break;
		case GS_Bookmarks: // bookmarks
			// Names come from the bookmark file, loaded on first use.
			List bookmark_list = new List( Local.getText( Local.QTJ_SICO_BOOKMARKS_HDR ),
					Choice.IMPLICIT, getBookmarkNames(), null );
			bookmark_list.addCommand( commands[Cmd_Back] );
			screen = bookmark_list;
			push( state, screen );
			break;
		case GS_Instructions: // about
			Form about = new Form( Local.getText( Local.QTJ_GAME_INSTR_HDR ) );
			about.append( Local.getText( Local.QHJ_SICO_INSTRUCTIONS ) );
			about.addCommand( commands[Cmd_Back] );
			screen = about;
			push( state, screen );
			break;
		case GS_Story_List: // story list
			List storyList = new List( Local.getText( Local.QTJ_SICO_STORIES_HDR ),
					Choice.IMPLICIT );

			// stories holds two entries per garment, so half its length is the garment count; only
			// included garments are listed.
			for( int i = 0; i < stories.length >> 1; i++ )
			{
				if( conversion_included[i] )
					storyList
							.append( Local
									.getText(
											Local.QTJ_SICO_STORYN,
											new String[] { Local
													.getText( stories[i << 1] ), } ),
									null );
			}

			storyList.addCommand( commands[Cmd_Back] );
			screen = storyList;
			push( state, screen );
			break;
		case GS_Story: // story view
			Form storyForm = new Form( Local.getText( Local.QTJ_SICO_STORYN,
					new String[] { Local.getText( stories[story << 1] ), } ) );

			// The story body is split into text and image items.
			Item[] story_items = getStoryItems( stories[(story << 1) + 1] );
			for( int i = 0; i < story_items.length; i++ )
				storyForm.append( story_items[i] );

			storyForm.addCommand( commands[Cmd_Back] );
			screen = storyForm;
			push( state, screen );
			break;
		}

		// Every built screen gets this listener, including those pushed without being shown.
		if( screen != null )
		{
			screen.setCommandListener( this );
			if( show )
				display.setCurrent( screen );
		}
		// Set last, so it overrides any state set by a nested changeTo.
		gameState = state;
	}

	/**
	 * Handles screen-level commands by identity with commands; list selections arrive as
	 * List.SELECT_COMMAND, and the non-numeric size commands are matched against
	 * non_numeric_sizes.
	 */
	public void commandAction( Command c, Displayable d )
	{
		if( c == commands[Cmd_Exit] )
			exitRequested();
		else if( c == commands[Cmd_Back] )
			back();
		else if( c == commands[Cmd_Size_Book] )
			changeTo( GS_Size_Book );
		else if( c == commands[Cmd_Bookmarks] )
			changeTo( GS_Bookmarks );
		else if( c == commands[Cmd_Stories] )
			changeTo( GS_Story_List );
		else if( c == commands[Cmd_Instructions] )
			changeTo( GS_Instructions );
		else if( c == commands[Cmd_Add] )
		{
			// With names kept in the lowest slots, a name in slot 19 means every earlier slot is
			// taken too.
			if( size_book_names[19] == null )
				changeTo( GS_Size_Book_Add_Name );
			else
				showInfo( Local.getText( Local.QTJ_SICO_SIZE_BOOK_FULL ), null, false );
		}
		else if( c == commands[Cmd_Erase] )
		{
			// The list index is the slot index because names have no gaps.
			size_book_entry = ((List) d).getSelectedIndex();
			changeTo( GS_Size_Book_Erase_Name );
		}
		else if( c == commands[Cmd_View] )
		{
			size_book_entry = ((List) d).getSelectedIndex();
			changeTo( GS_Size_Book_View );
		}
		else if( c == commands[Cmd_Edit] )
		{
			// Only the book list's own Edit command is handled here; Edit on garment icons comes
			// through the Item commandAction.
			if( gameState == GS_Size_Book )
			{
				size_book_entry = ((List) d).getSelectedIndex();
				changeTo( GS_Size_Book_Edit );
			}
		}
		else if( c == commands[Cmd_Cancel] )
			switch (gameState)
			{
			case GS_Size_Book_Erase_Name:
				back();
				break;
			}
		else if( c == commands[Cmd_Save] )
		{
			// From the main menu flow the user picks a book next; inside a book the size is stored
			// in that book at once.
			if( size_book_entry == -1 )
				changeTo( GS_Save_Conversion );
			else
			{
				// A stored size packs the size column into the upper 16 bits and the country row
				// into the lower 16 bits. For example, size 5 and country 2 give 0x00050002.
				// GS_Size_Book_Details in changeTo unpacks it the same way.
				size_book_data[size_book_entry][conversion_garment] = (conversion_size << 16 & 0xffff0000)
						+ (conversion_country & 0xffff);
				saveSizeBook();
				// backTo updates screen, which then serves as the screen behind the alert.
				backTo( GS_Size_Book_Edit );
				showInfo( Local.getText( Local.QTJ_SICO_SAVED, new String[] { size_book_names[size_book_entry], } ),
						screen, true );
			}
		}
		else if( c == commands[Cmd_Send] )
		{
			changeTo( GS_Edit_SMS_Message );
		}
		else if( c == commands[Cmd_Ok] )
			switch (gameState)
			{
			case GS_Showing_Conversion:
				// Drops the size entry and any confirmation screens above the main menu.
				backTo( GS_Main_Menu );
				break;
			case GS_Entering_Size:
				String s = ((TextBox) screen).getString();
				// Blank input is ignored and the size entry screen stays up.
				if( s != null && s.trim().length() != 0 )
				{
					conversion_from = s.trim();
					handleUserEnteredSize();
				}
				break;
			case GS_Size_Book_Erase_Name:
				// The name is kept for the alert before its slot is cleared; saving then closes
				// the gap, and back lets notifyScreenBack rebuild the list.
				String book_name = size_book_names[size_book_entry];
				size_book_names[size_book_entry] = null;
				size_book_data[size_book_entry] = null;
				saveSizeBook();

				back();
				showInfo( Local.getText( Local.QTJ_SICO_NAME_ERASED,
						new String[] { book_name, } ), screen, true );
				break;
			case GS_Size_Book_Add_Name:
				// The name is read from the screen that sent the command; the gender choice comes
				// next.
				new_size_book_name = ((TextBox) d).getString();
				changeTo( GS_Size_Book_Add_Gender );
				break;
			case GS_Edit_SMS_Message:
				sms_message = ((TextBox) screen).getString().trim();
				changeTo( GS_Edit_SMS_Number );
				break;
			case GS_Edit_SMS_Number:
				// The result alert is shown over the details screen whether or not sending worked.
				sms_number = ((TextBox) screen).getString().trim();
				boolean sent = sendSmsMessage( sms_number, sms_message );
				backTo( GS_Size_Book_Details );

				showInfo( sent ? Local.QTJ_SICO_MESSAGE_SENT : Local.QTJ_SICO_MESSAGE_FAIL, screen,
						true );
				break;
			}
		else if( c == List.SELECT_COMMAND )
		{
			// Index of the row chosen in whichever list sent the select.
			int index = ((List) d).getSelectedIndex();
			if( gameState == GS_Confirm_Size )
			{
				int[] mc = (int[]) unique_size_matches.elementAt( index );
				conversion_from = garments( conversion_garment, mc[0], mc[1] );
				// The chosen label is searched as an exact match across all countries; one hit is
				// shown at once, otherwise the country is resolved or asked for.
				switch (searchForSize( true ))
				{
				case 1:
					int[] m = (int[]) conversion_matches.elementAt( 0 );
					conversion_size = m[1];
					conversion_country = m[0];
					changeTo( GS_Showing_Conversion );
					break;
				default:
					if( confirmCountry() )
						changeTo( GS_Showing_Conversion );
					else
						changeTo( GS_Confirm_Country );
					break;
				}
			}
			else if( gameState == GS_Save_Conversion )
			{
				int sb_gender = getConversionGender( conversion_garment, true );
				int[] sb_entries = getSizeBookEntriesForGender( sb_gender );
				// Maps the list index to a slot through the same gender filter used when the list
				// was built.
				int sb_entry = sb_entries[index];
				size_book_data[sb_entry][conversion_garment] = (conversion_size << 16 & 0xffff0000)
						+ (conversion_country & 0xffff);
				saveSizeBook();

				back();
				showInfo( Local.getText( Local.QTJ_SICO_SAVED,
						new String[] { size_book_names[sb_entry], } ), screen,
						true );
			}
			else if( gameState == GS_Confirm_Country )
			{
				int[] mc = (int[]) unique_country_matches.elementAt( index );
				conversion_size = mc[1];
				conversion_country = mc[0];
				changeTo( GS_Showing_Conversion );
			}
			else if( gameState == GS_Story_List )
			{
				// Rebuilds the included-only order used for the story list so the selected row
				// maps to its garment index.
				int displayCount = 0;
				for( int i = 0; i < stories.length >> 1; i++ )
					if( conversion_included[i] )
						displayCount++;
				int[] displayedStories = new int[displayCount];
				int k = 0;
				for( int i = 0; i < stories.length >> 1; i++ )
					if( conversion_included[i] )
					{
						displayedStories[k] = i;
						k++;
					}
				story = displayedStories[index];
				changeTo( GS_Story );
			}
			else if( gameState == GS_Size_Book_Add_Gender )
			{
				// Row 0 is female and row 1 male, matching the order the list was built in.
				if( index == 0 )
					new_size_book_flags |= SBF_Female;
				else
					new_size_book_flags |= SBF_Male;
				size_book_entry = addNewSizeBookEntry( new_size_book_name,
						new_size_book_flags );
				// Removes the gender and name screens from both stacks so the book list is on top,
				// then pushes the new book's edit screen behind the alert.
				popState();
				popScreen();
				popState();
				popScreen();
				changeTo( GS_Size_Book_Edit, false );
				showInfo( Local.getText( Local.QTJ_SICO_NAME_ADDED,
						new String[] { new_size_book_name, } ), screen, true );
			}
			else if( gameState == GS_Select_My_Gender )
			{
				// Row 0 is female and row 1 male; the flag goes into the own book's flags slot.
				if( index == 0 )
					size_book_data[mySizesEntry()][Size_Book_Flags] |= SBF_Female;
				else
					size_book_data[mySizesEntry()][Size_Book_Flags] |= SBF_Male;
				saveSizeBook();
				// The gender screen is removed so Back from the next screen does not return to it.
				if( peekState() == GS_Select_My_Gender )
				{
					popState();
					popScreen();
				}
				// Continues to the size book list or save list that asked for the gender, with the
				// alert over it.
				changeTo( progress_to, false );
				showInfo(
						Local
								.getText(
										Local.QTJ_SICO_MYSIZE_SAVED,
										new String[] { index == 0 ? Local
												.getText( Local.QTJ_SICO_FEMALE ) : Local
												.getText( Local.QTJ_SICO_MALE ), } ),
						screen, true );
			}
			else if( gameState == GS_Bookmarks )
			{
				gotoBookmark( index );
			}
		}
		else if( non_numeric_sizes != null && non_numeric_sizes.size() != 0
				&& gameState == GS_Entering_Size )
		{
			// Each command is compared by identity; its label is the size text to search for.
			for( int i = 0; i < non_numeric_sizes.size(); i++ )
				if( c == non_numeric_sizes.elementAt( i ) )
				{
					conversion_from = c.getLabel();
					handleUserEnteredSize();
				}
		}
	}

	/**
	 * Icon presses on the main menu, size book edit and size book view forms; the pressed icon
	 * gives the garment.
	 */
	public void commandAction( Command c, Item item )
	{
		conversion_garment = (byte) selectedGarmentIcon( (SzItem) item );
		// size_book_entry is left as set, so from the edit form the result screen saves straight
		// into that book.
		switch (gameState)
		{
		case GS_Main_Menu:
			changeTo( GS_Entering_Size );
			break;
		case GS_Size_Book_Edit:
			changeTo( GS_Entering_Size );
			break;
		case GS_Size_Book_View:
			changeTo( GS_Size_Book_Details );
			break;
		}
	}

	/**
	 * Walks every size cell of the current garment and collects labels that start with a
	 * non-digit, such as letter sizes, one command per label ignoring case.
	 */
	public Vector GetSizeCommandList()
	{
		Vector list = new Vector();
		for( int country = 0; country < _garments[conversion_garment].length; country++ )
			for( int size = 3; size < _garments[conversion_garment][country].length; size++ )
			{
				if( _garments[conversion_garment][country][size].length > 0
						&& !Character
								.isDigit( (char) _garments[conversion_garment][country][size][0] ) )
				{
					String size_label = new String(
									_garments[conversion_garment][country][size] );
					boolean found = false;
					for( int i = 0; i < list.size(); i++ )
					{
						String ls = ((Command) list.elementAt( i )).getLabel();
						if( equalsIgnoreCase( ls, size_label ) )
						{
							found = true;
							break;
						}
					}
					// A label already present in another case is skipped, so the first spelling
					// found is the one shown.
					if( !found )
						list.addElement( new Command( size_label, Command.SCREEN, 1 ) );
				}
			}

		return list;
	}

	/**
	 * Routes by match count: none shows an alert and keeps the entry screen, one shows the result,
	 * and several are narrowed by distinct size label and then by country.
	 */
	void handleUserEnteredSize()
	{
		switch (searchForSize( false ))
		{
		case 0:
			showInfo( Local.QTJ_SICO_SIZE_NOT_FOUND, null, false );
			break;
		case 1:
			int[] mc = (int[]) conversion_matches.elementAt( 0 );
			conversion_size = mc[1];
			conversion_country = mc[0];
			changeTo( GS_Showing_Conversion );
			break;
		default:
			// For example, "40" matching in three countries under the same label gives one unique
			// size, so only the country remains to settle.
			unique_size_matches = uniqueMatches( 1 );
			if( unique_size_matches.size() == 1 )
			{
				int[] um = (int[]) unique_size_matches.elementAt( 0 );
				conversion_size = um[1];
				// conversion_size may be replaced by confirmCountry when the single country is
				// found.
				if( confirmCountry() )
					changeTo( GS_Showing_Conversion );
				else
					changeTo( GS_Confirm_Country );
			}
			else
				changeTo( GS_Confirm_Size );
			break;
		}
	}

	/**
	 * Count of garments with conversion_included set; sizes the main menu item array.
	 */
	public int numConversions()
	{
		int count = 0;
		for( int gi = 0; gi < garment_strings.length; gi++ )
			if( conversion_included[gi] )
				count++;
		return count;
	}

	/**
	 * Lists one line "label: size" for each row whose gender matches that of the given country
	 * row, where a row with gender 0 matches any; the text goes to standard output as well.
	 */
	public String getConversionDetailsString( int garment, int size, int country )
	{
		System.out.println( "garment=" + garment + " size=" + size
				+ " country=" + country );

		StringBuffer result = new StringBuffer();
		
		int gender = getGender( garments( garment, country, 2 ) );

		// Every row is read at the same size column, which assumes the rows line up column by
		// column.
		for( int i = 0; i < _garments[garment].length; i++ )
		{
			String c = getLocalString( garments( garment, i, 0 ) );
			String s = garments( garment, i, size );
			if( matchGender( gender, getGender( garments( garment, i, 2 ) ) ) )
			{
				result.append( c );
				result.append( ": " );
				result.append( s );
				result.append( "\n" );
			}
		}

		return result.toString();
	}

	/**
	 * Same row filter as the details string, but with the short labels of column 1 and ", " after
	 * each entry, including the last.
	 */
	public String getConversionShortString( int garment, int size, int country )
	{
		StringBuffer result = new StringBuffer();

		int gender = getGender( garments( garment, country, 2 ) );

		for( int i = 0; i < _garments[garment].length; i++ )
		{
			String c = getLocalString( garments( garment, i, 1 ) );
			String s = garments( garment, i, size );
			if( matchGender( gender, getGender( garments( garment, i, 2 ) ) ) )
			{
				result.append( c );
				result.append( ": " );
				result.append( s );
				result.append( ", " );
			}
		}

		return result.toString();
	}

	/**
	 * Linear search ignoring case; when the symbol is absent i ends at the array length and null
	 * is returned. The symbol must not be null.
	 */
	public String getLocalString( String symbol )
	{
		int i;
		for( i = 0; i < localisation_symbols.length
				&& !equalsIgnoreCase( symbol, localisation_symbols[i] ); i++ )
			;
		return i < localisation_texts.length ? Local
				.getText( localisation_texts[i] ) : null;
	}

	/**
	 * Form titled with the garment header, holding the large garment image centred above the
	 * details text in the medium font.
	 */
	public Form setupConversionDetailsForm( int garment, int size, int country )
	{
		Form form_conversion = new Form( Local
				.getText( garment_headers[garment] ) );
		ImageItem item = new ImageItem( null, CreateImage( (byte) garment,
				(byte) 2 ), Item.LAYOUT_TOP | Item.LAYOUT_CENTER, null );
		StringItem string_item = new StringItem( null,
				getConversionDetailsString( garment, size, country ) );
		string_item.setFont( font[1] );
		string_item.setLayout( Item.LAYOUT_CENTER );
		form_conversion.append( item );
		form_conversion.append( string_item );
		return form_conversion;
	}

	/** if only one match, automatically select country */
	public boolean confirmCountry()
	{
		// uniqueMatches(0) already collapses the list to one entry when every country shares the
		// same size column.
		unique_country_matches = uniqueMatches( 0 );
		if( unique_country_matches.size() == 1 )
		{
			int[] uc = (int[]) unique_country_matches.elementAt( 0 );
			conversion_country = uc[0];
			conversion_size = uc[1];
			return true;
		}
		else
			return false;
	}

	/**
	 * Looks up the text id and shows it as an alert.
	 */
	public void showInfo( short text, Displayable main, boolean confirm )
	{
		showInfo( Local.getText( text ), main, confirm );
	}

	/**
	 * Alert shown for 1500 milliseconds. With no main screen the display returns to the previous
	 * screen after it; otherwise main appears after the alert.
	 */
	public void showInfo( String text, final Displayable main, boolean confirm )
	{
		final Alert alert = new Alert( null, text, null,
				confirm ? AlertType.CONFIRMATION : AlertType.INFO );
		alert.setTimeout( 1500 );
		if( main == null )
			display.setCurrent( alert );
		else
			// after any screen change asked for just before, which would otherwise replace the alert
			display.callSerially( new Runnable()
			{
				public void run()
				{
					display.setCurrent( alert, main );
				}
			} );
	}

	/**
	 * Two passes: count the matching slots, then fill an array of their indexes. Gender 0 matches
	 * every book. Returns null rather than an empty array when nothing matches.
	 */
	public int[] getSizeBookEntriesForGender( int gender )
	{
		int size_books = 0;
		for( int i = 0; i < size_book_names.length; i++ )
		{
			if( size_book_names[i] != null )
			{
				if( gender == 0 || getSizeBookGender( i ) == 0
						|| gender == getSizeBookGender( i ) )
					size_books++;
			}
		}
		int[] entries = null;
		if( size_books > 0 )
		{
			entries = new int[size_books];
			int index = 0;
			for( int i = 0; i < size_book_names.length; i++ )
				if( size_book_names[i] != null )
					if( gender == 0
							|| getSizeBookGender( i ) == 0
							|| gender == getSizeBookGender( i ) )
						entries[index++] = i;
		}
		return entries;
	}

	/**
	 * With current_country false, returns the gender shared by every row, or 0 if the rows differ;
	 * with true, returns the gender of the conversion_country row only.
	 */
	public int getConversionGender( int garment, boolean current_country )
	{
		int gender;
		if( !current_country )
		{
			gender = getGender( garments( garment, 0, 2 ) );
			for( int i = 1; i < _garments[garment].length; i++ )
				if( getGender( garments( garment, i, 2 ) ) != gender )
					return 0;
			return gender;
		}
		else
		{
			return getGender( garments( garment, conversion_country, 2 ) );
		}
	}

	/**
	 * Female is checked first, so a book with both flags counts as female; -1 means no gender is
	 * set yet, which triggers the gender prompt.
	 */
	public int getSizeBookGender( int which_entry )
	{
		if( (size_book_data[which_entry][Size_Book_Flags] & SBF_Female) != 0 )
			return 2;
		else if( (size_book_data[which_entry][Size_Book_Flags] & SBF_Male) != 0 )
			return 1;
		else
			return -1;
	}

	/**
	 * First slot whose flags carry SBF_Mysize, or -1; empty slots are skipped.
	 */
	public int mySizesEntry()
	{
		int entry = -1;
		for( int i = 0; i < size_book_data.length; i++ )
		{
			if( size_book_data[i] != null )
				if( (size_book_data[i][Size_Book_Flags] & SBF_Mysize) != 0 )
				{
					entry = i;
					break;
				}
		}
		return entry;
	}

	/**
	 * Gender -1, a book without gender, matches only garments whose rows are all unisex, because
	 * matchGender treats only 0 as a wildcard.
	 */
	public Item[] getItemsForGender( int gender )
	{
		int[] genders = new int[_garments.length];
		for( int i = 0; i < _garments.length; i++ )
			genders[i] = getConversionGender( i, false );
		int items = 0;
		for( int i = 0; i < genders.length; i++ )
			if( matchGender( gender, genders[i] ) && conversion_included[i] )
				items++;
		SzItem[] i_items = new SzItem[items];
		int index = 0;
		for( int i = 0; i < genders.length; i++ )
			if( matchGender( gender, genders[i] ) && conversion_included[i] )
				i_items[index++] = new SzItem( garment_icons[i],
						garment_icons_highlight[i], 3 );
		return i_items;
	}

	/**
	 * 0 on either side matches anything, so matchGender(1, 0) is true and matchGender(1, 2) is
	 * false.
	 */
	public boolean matchGender( int g1, int g2 )
	{
		return g1 == 0 || g2 == 0 || g1 == g2;
	}

	/**
	 * "m" gives 1, "f" or "w" gives 2, anything else 0, all ignoring case.
	 */
	int getGender( String gender_value )
	{
		if( equalsIgnoreCase( gender_value, "m" ) )
			return 1;
		else if( equalsIgnoreCase( gender_value, "f" )
				|| equalsIgnoreCase( gender_value, "w" ) )
			return 2;
		return 0;
	}

	public Item[] getItemsForSizeBookEntry( int which_entry )
	{
		int[] book_entry = size_book_data[which_entry];
		int items = 0;
		// A stored value packs a size column of at least 3 into the upper bits, so it is at least
		// 3 << 16; 0 means nothing stored for that garment.
		for( int i = 0; i < garment_strings.length; i++ )
			if( book_entry[i] > 1 )
				items++;
		SzItem[] i_items = new SzItem[items];
		int index = 0;
		for( int i = 0; i < garment_strings.length; i++ )
			if( book_entry[i] > 1 )
				i_items[index++] = new SzItem( garment_icons[i],
						garment_icons_highlight[i], 3 );
		return i_items;
	}

	/**
	 * Edit and Erase are shown only when at least one book exists; View is the select command, so
	 * choosing a row opens the stored sizes.
	 */
	public void setupSizeBookListCommands( List bookList, int size_books )
	{
		bookList.addCommand( commands[Cmd_Back] );
		if( size_books > 0 )
			bookList.addCommand( commands[Cmd_Edit] );
		else
			bookList.removeCommand( commands[Cmd_Edit] );
		bookList.addCommand( commands[Cmd_Add] );
		if( size_books > 0 )
			bookList.addCommand( commands[Cmd_Erase] );
		else
			bookList.removeCommand( commands[Cmd_Erase] );
		bookList.setSelectCommand( commands[Cmd_View] );
	}

	/**
	 * Compares image objects; returns the garment count when no icon matches.
	 */
	public int selectedGarmentIcon( SzItem i )
	{
		Image image = i.getImage();
		int index;
		for( index = 0; index < garment_strings.length; index++ )
			if( image == garment_icons[index] )
				break;
		return index;
	}

	/**
	 * Called by back with the screen now on top. A returning book list is refilled because names
	 * may have been added or erased, and its selection restored when still in range.
	 */
	public void notifyScreenBack( Displayable screen )
	{
		if( gameState == GS_Size_Book )
		{
			List bookListScreen = (List) screen;
			bookListScreen.deleteAll();
			int size_books = 0;
			for( int i = 0; i < size_book_names.length; i++ )
			{
				if( size_book_names[i] != null )
				{
					bookListScreen.append( size_book_names[i], null );
					size_books++;
				}
			}
			if( size_book_entry >= 0 && size_book_entry < bookListScreen.size() )
				bookListScreen.setSelectedIndex( size_book_entry, true );
			setupSizeBookListCommands( bookListScreen, size_books );
		}
		else if( gameState == GS_Main_Menu )
		{
			size_book_entry = -1;
		}
	}

	/**
	 * which_list 1 keeps the first match for each distinct size label; which_list 0 keeps the
	 * first match per country. For example, {(0,5), (2,5)} by country gives two entries, then
	 * collapses to one because both share column 5.
	 */
	public Vector uniqueMatches( int which_list )
	{
		// only one entry per matched size
		Vector u_matches = new Vector();
		for( int m = 0; m < conversion_matches.size(); m++ )
		{
			int[] mc = (int[]) conversion_matches.elementAt( m );
			if( which_list == 1 )
			{
				String match_size = garments( conversion_garment, mc[0], mc[1] );
				if( !vectorContains( u_matches, match_size ) )
					u_matches.addElement( mc );
			}
			else if( which_list == 0 )
			{
				int match_country = mc[0];
				if( !vectorContains( u_matches, match_country ) )
					u_matches.addElement( mc );
			}
		}
		if( which_list == 0 && u_matches.size() > 1 )
		{
			// if all sizes are the same, only need one
			boolean all_same = true;
			for( int i = 1; i < u_matches.size(); i++ )
			{
				int[] match = (int[]) u_matches.elementAt( i - 1 );
				int[] match2 = (int[]) u_matches.elementAt( i );
				if( match[1] != match2[1] )
				{
					all_same = false;
					break;
				}
			}
			if( all_same )
			{
				int[] one_match = (int[]) u_matches.elementAt( 0 );
				u_matches.removeAllElements();
				u_matches.addElement( one_match );
			}
		}
		return u_matches;
	}

	/**
	 * True if any match in v reads the same label as s, ignoring case.
	 */
	public boolean vectorContains( Vector v, String s )
	{
		for( int i = 0; i < v.size(); i++ )
		{
			int[] mc = (int[]) v.elementAt( i );
			String smc = garments( conversion_garment, mc[0], mc[1] );
			if( equalsIgnoreCase( smc, s ) )
				return true;
		}
		return false;
	}

	/**
	 * True if any match in v has the given country row.
	 */
	public boolean vectorContains( Vector v, int compare_country )
	{
		for( int i = 0; i < v.size(); i++ )
		{
			int[] mc = (int[]) v.elementAt( i );
			if( mc[0] == compare_country )
				return true;
		}
		return false;
	}

	/**
	 * Scans columns 3 onward of every row; the match count is returned and the matches kept in
	 * conversion_matches.
	 */
	public int searchForSize( boolean whole_match )
	{
		conversion_matches = new Vector();
		// store all the size matches in a vector
		for( int country = 0; country < _garments[conversion_garment].length; country++ )
		{
			for( int size = 3; size < _garments[conversion_garment][country].length; size++ )
			{
				if( sizeMatch( garments( conversion_garment, country, size ),
						conversion_from, whole_match ) )
				{
					int[] mc = new int[2];
					mc[0] = country;
					mc[1] = size;
					conversion_matches.addElement( mc );
				}
			}
		}
		return conversion_matches.size();
	}

	/**
	 * With whole_match false, two sizes that both start with a digit match on their leading whole
	 * numbers, so "38/40" matches "38"; an empty string never matches.
	 */
	public boolean sizeMatch( String size, String check, boolean whole_match )
	{
		// case-insensitive string compare, otherwise compare the leading
		// whole numbers of both
		if( whole_match )
			return equalsIgnoreCase( size, check );
		else
		{
			if( size.length() == 0 || check.length() == 0 )
				return false;
			else
			{
				if( equalsIgnoreCase( size, check ) )
					return true;
				else
				{
					if( Character.isDigit( size.charAt( 0 ) )
							&& Character.isDigit( check.charAt( 0 ) ) )
					{
						size = wholeNumber( size );
						check = wholeNumber( check );
						return equalsIgnoreCase( size, check );
					}
					else
						return false;
				}
			}
		}
	}

	/**
	 * Leading digits only, so "10.5" gives "10" and "S" gives "".
	 */
	public String wholeNumber( String s )
	{
		// return the leading digits of the string
		int index;
		for( index = 0; index < s.length()
				&& Character.isDigit( s.charAt( index ) ); index++ )
			;
		return s.substring( 0, index );
	}

	/**
	 * Localised lead-in with the garment and book name, then the short conversion string, cut to
	 * MAX_SMS_MESSAGE_CHARS.
	 */
	public String getSmsMessageText( String size_book, int garment, int size,
			int country )
	{
		StringBuffer message = new StringBuffer( MAX_SMS_MESSAGE_CHARS );
		message.append( Local.getText( Local.QTJ_SICO_SMS_TEXT, new String[] { Local
				.getText(garment_sms_names[garment]), size_book } ) );
		message.append( ' ' );
		message.append( getConversionShortString( garment, size, country ) );
		String s = message.toString();
		return s.length() > MAX_SMS_MESSAGE_CHARS ? s.substring( 0, MAX_SMS_MESSAGE_CHARS )
				: s;
	}

	/**
	 * Starts from empty slot arrays. An empty store gets a default own book marked SBF_Mysize,
	 * which is saved at once; otherwise record 1 holds an int count then each book. Any exception
	 * leaves whatever was read so far.
	 */
	public void loadSizeBook()
	{
		size_book_names = new String[MAX_SIZE_BOOK_ENTRIES];
		size_book_data = new int[MAX_SIZE_BOOK_ENTRIES][];
		try
		{
			RecordStore store = RecordStore.openRecordStore( RMS_NAME,
					true );
			if( store.getNumRecords() == 0 )
			{
				size_book_names[0] = Local.getText( Local.QTJ_SICO_MY_SIZE );
				size_book_data[0] = new int[10];
				size_book_data[0][Size_Book_Flags] |= SBF_Mysize;
				// Closed before saveSizeBook opens the store again.
				store.closeRecordStore();

				saveSizeBook();
			}
			else
			{
				byte[] bytes = store.getRecord( 1 );
				ByteArrayInputStream bais = new ByteArrayInputStream( bytes );
				DataInputStream dis = new DataInputStream( bais );
				int books = dis.readInt();
				for( int i = 0; i < books; i++ )
				{
					readSizeBookEntry( i, dis );
				}
				dis.close();
				bais.close();
				store.closeRecordStore();
			}
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Record 1 is written as an int count then, for each named slot in order, the name in UTF and
	 * its ints. On success the slot arrays are replaced by packed copies with no gaps; on failure
	 * they stay as they were.
	 */
	public void saveSizeBook()
	{
		String[] new_size_book_names = new String[MAX_SIZE_BOOK_ENTRIES];
		int[][] new_size_book_data = new int[MAX_SIZE_BOOK_ENTRIES][];
		try
		{
			RecordStore store = RecordStore.openRecordStore( RMS_NAME,
					false );
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream output = new DataOutputStream( baos );
			int books = 0;
			for( int i = 0; i < MAX_SIZE_BOOK_ENTRIES; i++ )
			{
				if( size_book_names[i] != null )
				{
					new_size_book_names[books] = size_book_names[i];
					new_size_book_data[books] = size_book_data[i];
					books++;
				}
			}
			output.writeInt( books );
			for( int i = 0; i < MAX_SIZE_BOOK_ENTRIES; i++ )
			{
				if( size_book_names[i] != null )
				{
					writeSizeBookEntry( i, output );
				}
			}
			output.close();
			baos.close();
			byte[] b = baos.toByteArray();
			// The first save adds the record, which becomes record 1; later saves overwrite it.
			if( store.getNumRecords() == 0 )
				store.addRecord( b, 0, b.length );
			else
				store.setRecord( 1, b, 0, b.length );
			store.closeRecordStore();
			size_book_names = new_size_book_names;
			size_book_data = new_size_book_data;
		}
		catch( Exception e )
		{
		}
	}

	/**
	 * Name then every int of the data row; readSizeBookEntry reads back exactly 10 ints, so rows
	 * must have 10.
	 */
	void writeSizeBookEntry( int i, DataOutput output ) throws IOException
	{
		if( size_book_names[i] == null || size_book_data[i] == null )
			return;
		output.writeUTF( size_book_names[i] );
		for( int j = 0; j < size_book_data[i].length; j++ )
		{
			output.writeInt( size_book_data[i][j] );
		}
	}

	/**
	 * Reads one book into slot i, matching the layout writeSizeBookEntry uses.
	 */
	void readSizeBookEntry( int i, DataInput input ) throws IOException
	{
		size_book_names[i] = input.readUTF();
		size_book_data[i] = new int[10];
		for( int j = 0; j < size_book_data[i].length; j++ )
		{
			size_book_data[i][j] = input.readInt();
		}
	}

	/**
	 * Takes the first empty slot; callers check for room first, as the Add command does. Saving
	 * packs the slots, which leaves this index unchanged since no gap comes before it.
	 */
	int addNewSizeBookEntry( String name, int params )
	{
		int i = 0;
		for( i = 0; size_book_names[i] != null; i++ )
			;
		size_book_names[i] = name;
		size_book_data[i] = new int[10];
		size_book_data[i][Size_Book_Flags] = params;
		saveSizeBook();
		return i;
	}

	/**
	 * Parses one garment's table: a big-endian byte order mark, a "Columns: n" line, a "Rows: n"
	 * line, then rows of quoted fields. IO errors are rethrown as RuntimeException naming the
	 * file.
	 */
	public void loadConversionData( int garment )
	{
		try
		{
			InputStream in = getClass().getResourceAsStream(
					conversionFile( garment ) );
			checkUnicodeBigEndian( in, conversionFile( garment ) );
			String line = readLine( in );
			if( !equalsIgnoreCase( line.substring( 0, line.indexOf( ":" ) ),
					"columns" ) )
			{
				throw new RuntimeException( conversionFile( garment )
						+ " expecting Columns: at line 1" );
			}
			int columns = Integer.parseInt( line.substring( line.indexOf( ":" )
					+ 1, line.length() ).trim() );
			line = readLine( in );
			if( !equalsIgnoreCase( line.substring( 0, line.indexOf( ":" ) ),
					"rows" ) )
			{
				throw new RuntimeException( conversionFile( garment )
						+ " expecting Rows: at line 2" );
			}
			int rows = Integer.parseInt( line.substring( line.indexOf( ":" )
					+ 1, line.length() ).trim() );
			// For example, "Columns: 12" gives 15 fields per row.
			columns += 3; // +3 for the label, short name, and gender
			_garments[garment] = new byte[rows][columns][];
			for( int row = 0; row < rows; row++ )
			{
				line = readLine( in );
				StringBuffer sb = new StringBuffer( line );
				for( int col = 0; col < columns; col++ )
				{
					// Each call takes the next quoted field from the line; a missing field is
					// stored as null.
					_garments[garment][row][col] = readLineEntry( sb );
				}
			}
			in.close();
		}
		catch( IOException e )
		{
			throw new RuntimeException( conversionFile( garment )
					+ " io error loading" );
		}
	}

	public String conversionFile( int garment )
	{
		return "/" + garment_strings[garment] + "_sizes.txt";
	}

	/**
	 * Consumes the first two bytes, which must be FE then FF; the second byte is only read when
	 * the first matches.
	 */
	public void checkUnicodeBigEndian( InputStream in, String string )
			throws IOException
	{
		if( (in.read() & 0xff) == 0xFE && (in.read() & 0xff) == 0xFF )
			return;
		else
		{
			throw new RuntimeException( string + " is not unicode-big-endian" );
		}
	}

	/**
	 * Reads big-endian two-byte characters up to and including a carriage return, which stays at
	 * the end of the line, so callers trim. Returns null only at end of stream with nothing read.
	 */
	private String readLine( InputStream in )
	{
		StringBuffer line = new StringBuffer();
		byte[] b = new byte[2];
		try
		{
			int read_bytes;
			char c;
			do
			{
				read_bytes = in.read( b );
				// A stream may hand back one byte of the two asked for.
				if( read_bytes == 1 )
					read_bytes += in.read( b, 1, 1 );
				// At the end of the stream nothing more is read, and no line is left once all are.
				if( read_bytes == -1 )
					return line.length() == 0 ? null : line.toString();
				// High byte first; the cast to char keeps only the low 16 bits, so a negative high
				// byte still gives the right code unit.
				c = (char) ((b[0] << 8) | (b[1] & 0xff));
				line.append( c );
			}
			while( c != 13 && read_bytes != -1 );
			// After a carriage return the next two-byte unit, normally the line feed, is consumed
			// and dropped.
			if( c == 13 && in.read( b ) == 1 )
				in.read();
		}
		catch( Exception e )
		{
			if( line.length() == 0 )
				return null;
		}
		return line.toString();
	}

	/**
	 * Returns the bytes between the first two double quotes and deletes that quoted part from the
	 * buffer, so repeated calls walk the fields: "uk" "u" yields uk, then u. Returns null when no
	 * pair of quotes is left.
	 */
	private byte[] readLineEntry( StringBuffer line )
	{
		int last = -1;
		String s_line = line.toString();
		int index = s_line.indexOf( "\"" );
		if( index != -1 )
		{
			last = s_line.indexOf( "\"", index + 1 );
		}
		if( index != -1 && last != -1 )
		{
			// remove the quoted section in the line
			line.delete( index, last + 1 );

			return s_line.substring( index + 1, last ).getBytes();
		}
		return null;
	}

	public boolean sendSmsMessage( String num, String msg )
	{
		boolean success = true;
		String addr = "sms://" + num;
		MessageConnection smsConnection = null;
		try
		{
			smsConnection = (MessageConnection) Connector.open( addr );
			TextMessage txtmessage = (TextMessage) smsConnection
					.newMessage( MessageConnection.TEXT_MESSAGE );
			txtmessage.setPayloadText( msg );
			smsConnection.send( txtmessage );
			smsConnection.close();
		}
		catch( Exception e )
		{
			success = false;
			try
			{
				if( smsConnection != null )
					smsConnection.close();
			}
			catch( Exception e2 )
			{
			}
		}
		return success;
	}

	public void loadBookmarks()
	{
		String str;
		String file = "/bookmarks.txt";

		// The file is read once; later calls reuse the arrays.
		if( bookmark_names == null || bookmark_urls == null )
		{
			try
			{
				DataInputStream inputStream = new DataInputStream(
						getClass().getResourceAsStream( file ) );
				checkUnicodeBigEndian( inputStream, file );

				String line;
				Vector bookmarks = new Vector();
				// readLine returns null only at the end of the file, which ends the loop; blank
				// lines are skipped.
				for( line = readLine( inputStream ); line != null; line = readLine( inputStream ) )
				{
					if( !line.trim().equals( "" ) )
						bookmarks.addElement( line.trim() );
				}
				inputStream.close();
				bookmark_names = new String[bookmarks.size()];
				bookmark_urls = new String[bookmarks.size()];
				for( int i = 0; i < bookmarks.size(); i++ )
				{
					line = (String) bookmarks.elementAt( i );
					// The first space splits a line into a name key and a URL; the key is shown
					// localised when it is a known symbol, otherwise as written.
					int index = line.indexOf( " " );
					if( index != -1 )
					{
						String key = line.substring( 0, index );
						str = getLocalString( key );
						bookmark_names[i] = str != null? str : key;
						bookmark_urls[i] = line.substring( index + 1, line
								.length() );
					}
					else
					{
						bookmark_names[i] = "e";
						bookmark_urls[i] = "e";
					}
				}
			}
			catch( Exception e )
			{
			}
		}
	}

	public String[] getBookmarkNames()
	{
		loadBookmarks();
		return bookmark_names;
	}

	/**
	 * platformRequest returning true means the request is only handled once the application exits,
	 * so the application then exits.
	 */
	public void gotoBookmark( int index )
	{
		loadBookmarks();
		boolean success = false;
		try
		{
			success = platformRequest( bookmark_urls[index] );
		}
		catch( Exception e )
		{
		}
		if( success )
			exitRequested();
	}

	/**
	 * The story text alternates text and image names separated by '$', beginning with text; for
	 * example "Intro$shoe-w$More" gives a text item, the large shoe image and another text item.
	 */
	public Item[] getStoryItems( short text )
	{
		String story = Local.getText( text );
		Vector items = new Vector();
		String remains = story;
		boolean imageText = true;
		while( remains != null )
		{
			if( imageText )
				remains = getStoryText( remains, items );
			else
				remains = getStoryImage( remains, items );
			imageText = !imageText;
		}
		Item[] i_items = new Item[items.size()];
		for( int i = 0; i < i_items.length; i++ )
			i_items[i] = (Item) items.elementAt( i );
		return i_items;
	}

	/**
	 * Adds the text before the next '$' as a StringItem and returns the rest, or null when no '$'
	 * is left.
	 */
	public String getStoryText( String story, Vector items )
	{
		int end = story.indexOf( "$" );
		String story_text;
		String remains;
		if( end != -1 )
		{
			story_text = story.substring( 0, end );
			remains = story.substring( end + 1, story.length() );
		}
		else
		{
			story_text = story;
			remains = null;
		}

		items.addElement( new StringItem( null, story_text ) );

		return remains;
	}

	/**
	 * Adds the named image, if found, as a centred item on its own line, and returns the rest
	 * after the next '$', or null.
	 */
	public String getStoryImage( String story, Vector items )
	{
		int end = story.indexOf( "$" );
		String story_image;
		String remains;
		if( end != -1 )
		{
			story_image = story.substring( 0, end );
			remains = story.substring( end + 1, story.length() );
		}
		else
		{
			story_image = story;
			remains = null;
		}

		Image image = getStoryImage( story_image.toLowerCase() );
		if( image != null )
			items.addElement( new ImageItem( null, image,
					ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER,
					null ) );

		return remains;
	}

	/**
	 * A name starting with a garment name selects that garment's icon when it is the name or its
	 * plural, the large image for a "-w" suffix, and the highlighted icon for "-gr".
	 */
	public Image getStoryImage( String whichImage )
	{
		// search garment images
		Image result = null;
		for( int i = 0; i < garment_strings.length; i++ )
		{
			String gs = garment_strings[i];
			if( whichImage.startsWith( gs ) )
			{
				if( equalsIgnoreCase( gs, whichImage ) || equalsIgnoreCase( gs + 's', whichImage ) )
				{
					result = garment_icons[i];
					break;
				}
				String suffix = whichImage.substring( gs.length(), whichImage
						.length() );
				if( equalsIgnoreCase( suffix, "-w" )
						|| equalsIgnoreCase( suffix, "s-w" ) )
				{
					result = CreateImage( (byte) i, (byte) 2 );
					break;
				}
				else if( equalsIgnoreCase( suffix, "-gr" )
						|| equalsIgnoreCase( suffix, "s-gr" ) )
				{
					result = garment_icons_highlight[i];
					break;
				}
			}
			if( result != null )
				break;
		}

		// search other images
		try
		{
			// Always tried, so a resource image "/<name>.png" replaces any garment match; when
			// none exists the earlier result stands.
			result = Image.createImage( "/" + whichImage + ".png" );
		}
		catch( Exception e )
		{
		}
		return result;
	}

	/**
	 * Draws only for the splash state.
	 */
	public void render( Graphics g )
	{
		while( ticking || rendering ){}
		rendering = true;

		switch (gameState)
		{
		case GS_IntroSplash:
			g.setClip( 0, 0, canvas.getWidth(), canvas.getHeight() );
			// Subtraction binds tighter than the shift, so each coordinate is (canvas size - image
			// size) >> 1, which centres the image.
			g.drawImage( splash_image, canvas.getWidth()
					- splash_image.getWidth() >> 1, canvas.getHeight()
					- splash_image.getHeight() >> 1, Graphics.TOP
					| Graphics.LEFT );

			if( loading_bar != null )
			{
				// Three nested outlines, each inset one pixel, with the fill drawn inside the
				// innermost in its colour.
				g.setColor( 0x00000000 );
				g.drawRect( loading_bar[0], loading_bar[1], loading_bar[2],
						loading_bar[3] );

				g.setColor( 0x00ffffff );
				g.drawRect( loading_bar[0] + 1, loading_bar[1] + 1,
						loading_bar[2] - 2, loading_bar[3] - 2 );

				g.setColor( 0x006371CE );
				g.drawRect( loading_bar[0] + 2, loading_bar[1] + 2,
						loading_bar[2] - 4, loading_bar[3] - 4 );

				// The fill width is scaled by 256 to keep precision in integer maths. For an inner
				// width of 100, load_step 22 and total 45: (100<<8)*22/45 >> 8 = 48 pixels.
				g.fillRect(
						loading_bar[0] + 2,
						loading_bar[1] + 2,
						((loading_bar[2] - 4) << 8) * load_step
								/ total_load_steps >> 8,
						loading_bar[3] - 4 );
			}
			break;
		}

		rendering = false;
	}

	/**
	 * During the splash each tick performs one load step; after the last, a key press or a
	 * tick_timer above 48 moves to the main menu.
	 */
	public void tick()
	{
		if( paused )
			return;

		switch (gameState)
		{
		case GS_IntroSplash:
			loadStep();
			if( load_step == total_load_steps )
			{
				// pressedAnyKey also clears the key flags, so a press during loading only counts
				// if it is still set when loading ends.
				if( pressedAnyKey() || SzTask.tick_timer > 48 )
				{
					changeTo( GS_Main_Menu );
				}
			}
			SzTask.last_tick_time = 0;
			break;
		}
	}

	/**
	 * Only updates the canvas while it is the current screen.
	 */
	public void update()
	{
		if( display.getCurrent() == canvas )
			canvas.update();
	}

	/**
	 * Image exactly as wide as the string and as high as the chosen font, filled with the
	 * background colour and the text drawn at its top left.
	 */
	public static Image TextImage( String s, int font_id, int bg_color,
			int text_color )
	{
		Image img = Image.createImage( font[font_id].stringWidth( s ),
				font[font_id].getHeight() );
		Graphics gr = img.getGraphics();
		gr.setFont( font[font_id] );
		gr.setColor( bg_color );
		gr.fillRect( 0, 0, img.getWidth(), img.getHeight() );
		gr.setColor( text_color );
		gr.drawString( s, 0, 0, Graphics.TOP | Graphics.LEFT );
		return img;
	}

	/**
	 * Decodes an image from a span of resource_data.
	 */
	public static Image CreateImage( int offset, int length )
	{
		return Image.createImage( resource_data, offset, length );
	}

	/**
	 * Returns null when the image cannot be loaded.
	 */
	public static Image CreateImage( String s )
	{
		Image img = null;
		try
		{
			img = Image.createImage( s );
		}
		catch( Exception e )
		{
		}
		return img;
	}

	/**
	 * Reads the offset at index id << 1 and the length at the next index; a set other than 0, 1 or
	 * 2 gives null.
	 */
	public static Image CreateImage( byte id, byte set_id )
	{
		// 0: icon
		// 1: highlighted icon
		// 2: large
		Image img = null;
		if( set_id == 0 )
			img = CreateImage( resource_icons[id << 1], resource_icons[(id << 1) + 1] );
		else if( set_id == 1 )
			img = CreateImage( resource_icons_highlight[id << 1],
					resource_icons_highlight[(id << 1) + 1] );
		else if( set_id == 2 )
			img = CreateImage( resource_large_images[id << 1],
					resource_large_images[(id << 1) + 1] );
		return img;
	}

	/**
	 * Loads the whole resource at once by reading chunk after chunk until LoadResourceChunk
	 * reports it complete.
	 */
	public static void SetResourceId( byte id )
	{
		boolean was_in_map = false;
		int slot = 0;
		while( !was_in_map )
			was_in_map = LoadResourceChunk( id, slot++ );
	}

	/**
	 * Returns true when the resource is already loaded or this chunk completes it, and false when
	 * more chunks remain. Chunks must be requested in slot order because the stream is read
	 * sequentially. An IOException also returns true, leaving resource_id unchanged.
	 */
	public static boolean LoadResourceChunk( byte id, int slot )
	{
		boolean was_in_map = true;

		// res_none releases the buffer and stream.
		if( id == res_none )
		{
			resource_data = null;
			resource_in = null;
			resource_id = res_none;
			return was_in_map;
		}
		if( resource_id != id )
		{
			try
			{
				if( resource_in == null )
				{
					resource_data = new byte[resource_lengths[id]];
					// The file name is the letter 'a' plus the id, so id 0 reads "/a" and id 1
					// reads "/b".
					String s = "/" + (char) ('a' + id);
					resource_in = new DataInputStream( "".getClass()
							.getResourceAsStream( s ) );
				}
				// For example, a 2500-byte resource read in 1024-byte chunks gives slot 2 an
				// offset of 2048 and a length of 452, which reaches the end and completes the
				// load.
				int resource_offset = slot * RESOURCE_READ_CHUNK;
				int length = resource_lengths[id] - resource_offset < RESOURCE_READ_CHUNK ? resource_lengths[id]
						- resource_offset
						: RESOURCE_READ_CHUNK;
				// The chunk is read whole, as a stream may hand back fewer bytes than asked for.
				// Completion is detected when this chunk ends at the resource length.
				resource_in.readFully( resource_data, resource_offset, length );
				if( resource_offset + length == resource_lengths[id] )
				{
					resource_in.close();
					resource_in = null;
					resource_id = id;
				}
				else
					was_in_map = false;
			}
			catch( IOException e )
			{
			}
		}
		return was_in_map;
	}

	/**
	 * Stream over a span of resource_data.
	 */
	public static DataInputStream GetResourceStream( int offset, int length )
	{
		return new DataInputStream( new ByteArrayInputStream( resource_data,
				offset, length ) );
	}

	/**
	 * Big-endian shorts: bytes 0x01 0x02 give 258.
	 */
	public static short[] GetDataS( int offset, int length )
	{
		short[] h = new short[length >> 1];
		for( int w = 0; w < length; w += 2 )
			h[w >> 1] = (short) (((resource_data[w + offset] & 0xff) << 8) + (resource_data[w
					+ offset + 1] & 0xff));
		return h;
	}

	/**
	 * Big-endian ints, four bytes each.
	 */
	public static int[] GetDataI( int offset, int length )
	{
		int[] i = new int[length >> 2];
		for( int w = 0; w < length; w += 4 )
		{
			i[w >> 2] = ((resource_data[w + offset] & 0xff) << 24)
					+ ((resource_data[w + offset + 1] & 0xff) << 16)
					+ ((resource_data[w + offset + 2] & 0xff) << 8)
					+ (resource_data[w + offset + 3] & 0xff);
		}
		return i;
	}

	/**
	 * A count byte, then for each row a length byte followed by that many big-endian ints.
	 */
	public static int[][] GetDataMI( int offset, int length )
	{
		int i = offset;
		int[][] mi = new int[resource_data[i++]][];
		for( int j = 0; j < mi.length; j++ )
		{
			byte len = resource_data[i++];
			mi[j] = GetDataI( i, len << 2 );
			i += len << 2;
		}
		return mi;
	}

	/**
	 * Copies length bytes from resource_data.
	 */
	public static byte[] GetDataB( int offset, int length )
	{
		byte[] b = new byte[length];
		System.arraycopy( resource_data, offset, b, 0, length );
		return b;
	}

	/**
	 * A count byte, then for each row a length byte followed by that many bytes.
	 */
	public static byte[][] GetDataMB( int offset, int length )
	{
		int i = offset;
		byte[][] mb = new byte[resource_data[i++]][];
		for( int j = 0; j < mb.length; j++ )
		{
			byte len = resource_data[i++];
			mb[j] = GetDataB( i, len );
			i += len;
		}
		return mb;
	}

	/**
	 * Parallel stacks pushed together by push; the top pair is the current state and its screen.
	 */
	Stack screen_stack = new Stack();
	Stack state_stack = new Stack();

	/**
	 * All setup happens in startApp.
	 */
	public SzMIDlet()
	{
	}

	public void push( byte state, Displayable display )
	{
		state_stack.push( new Byte( state ) );
		screen_stack.push( display );
	}

	public Displayable popScreen()
	{
		return (Displayable) screen_stack.pop();
	}

	public Displayable peekScreen()
	{
		return (Displayable) screen_stack.peek();
	}

	public byte popState()
	{
		return ((Byte) state_stack.pop()).byteValue();
	}

	public byte peekState()
	{
		return ((Byte) state_stack.peek()).byteValue();
	}

	/**
	 * Pops the current state and screen and shows the one below. The main menu is at the bottom,
	 * and it has Exit rather than Back.
	 */
	public void back()
	{
		popScreen();
		popState();

		gameState = peekState();
		screen = peekScreen();
		notifyScreenBack( screen );
		display.setCurrent( screen );
	}
	/**
	 * Pops until the given state is on top, without calling notifyScreenBack; the state must be on
	 * the stack, or popping an empty stack throws.
	 */
	public void backTo(int state)
	{
		while(peekState()!=state)
		{
			popState();
			popScreen();
		}

		gameState = peekState();
		screen = peekScreen();
		display.setCurrent( screen );
	}
}

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.nokia.mid.appl.sico.Local;

/** Runs the MIDlet in MicroEmulator's headless host and works it as a phone's keys would. */
public class Host
{
	MIDlet midlet;

	/** Starts a fresh MIDlet with the project's attributes, plus the given lines, and waits for its main menu. */
	public Host( String... extraAttributes ) throws Exception
	{
		// The project's attributes file, unless the system property midlet.attributes names
		// another.
		String attributes = System.getProperty( "midlet.attributes", "src/main/midlet.mf" );
		if( extraAttributes.length > 0 )
		{
			// Extra lines go into a temporary copy, so the project's own file is never written.
			File file = File.createTempFile( "midlet", ".mf" );
			file.deleteOnExit();
			FileWriter out = new FileWriter( file );
			out.write( new String( java.nio.file.Files.readAllBytes( new File( attributes ).toPath() ), "UTF-8" ) );
			for( String line : extraAttributes )
				out.write( line + "\n" );
			out.close();
			attributes = file.getPath();
		}
		Headless.main( new String[] { "--impl", "SmsNetwork", "--appclasspath", "target/classes",
				"--propertiesjad", attributes, "SzMIDlet" } );
		midlet = MIDletBridge.getCurrentMIDlet();
		assertNotNull( midlet );
		// The constructor returns only once a Form is shown, which is taken for the main menu.
		waitFor( Form.class );
	}

	static String text( int id, String... values )
	{
		return values.length == 0 ? Local.getText( id ) : Local.getText( id, values );
	}

	/** Waits until the host has shown what the MIDlet asked it to show. */
	void settle() throws InterruptedException
	{
		// A destroyed MIDlet will show nothing more, so there is nothing to wait for.
		if( destroyed() )
			return;
		final java.util.concurrent.CountDownLatch shown = new java.util.concurrent.CountDownLatch( 1 );
		// callSerially runs the Runnable only after repaints already queued. Its count down
		// therefore marks them served. The await gives up after 10 s without failing.
		Display.getDisplay( midlet ).callSerially( new Runnable()
		{
			public void run()
			{
				shown.countDown();
			}
		} );
		shown.await( 10, java.util.concurrent.TimeUnit.SECONDS );
	}

	Displayable screen()
	{
		return Display.getDisplay( midlet ).getCurrent();
	}

	@SuppressWarnings( "unchecked" )
	<T> T waitFor( Class<T> type ) throws InterruptedException
	{
		// Polls for up to 300 × 50 ms = 15 s, then fails with what is shown instead.
		for( int i = 0; i < 300 && !type.isInstance( screen() ); i++ )
			Thread.sleep( 50 );
		assertTrue( "expected a " + type.getSimpleName() + ", shown: " + screen(), type.isInstance( screen() ) );
		return (T) screen();
	}

	/** The text of the alert shown, once it has timed out. */
	String alert() throws InterruptedException
	{
		String text = waitFor( javax.microedition.lcdui.Alert.class ).getString();
		// Waits up to 5 s for the alert to go. The text is returned even if the alert is still
		// shown.
		for( int i = 0; i < 100 && screen() instanceof javax.microedition.lcdui.Alert; i++ )
			Thread.sleep( 50 );
		return text;
	}

	/** Presses the soft key of the command with this label on the screen shown. */
	void press( String label ) throws Exception
	{
		Displayable shown = screen();
		// The command list is reached by reflection. The MIDlet must itself be the
		// CommandListener, or the cast throws.
		Method getCommands = Displayable.class.getDeclaredMethod( "getCommands" );
		getCommands.setAccessible( true );
		Vector<?> commands = (Vector<?>) getCommands.invoke( shown );
		// The first command with this label wins. A label with no command fails below.
		for( Object c : commands )
			if( ((Command) c).getLabel().equals( label ) )
			{
				((CommandListener) midlet).commandAction( (Command) c, shown );
				settle();
				return;
			}
		throw new AssertionError( "no command " + label + " on " + shown );
	}

	/** Selects a row of the implicit list shown, as the select key does. */
	void choose( int row ) throws Exception
	{
		List list = (List) screen();
		// Only selects the row. The command fired is the list's select command, or SELECT_COMMAND
		// when none is set.
		list.setSelectedIndex( row, true );
		Field select = List.class.getDeclaredField( "selCommand" );
		select.setAccessible( true );
		Command c = (Command) select.get( list );
		((CommandListener) midlet).commandAction( c != null ? c : List.SELECT_COMMAND, list );
		settle();
	}

	/** Fires the default command of an item of the Form shown, as the select key does. */
	void pick( int item ) throws Exception
	{
		Item it = ((Form) screen()).get( item );
		// The item's default command is read by reflection and passed as it is, null when the item
		// has none.
		Field c = Item.class.getDeclaredField( "defaultCommand" );
		c.setAccessible( true );
		((ItemCommandListener) midlet).commandAction( (Command) c.get( it ), it );
		settle();
	}

	Object field( String name ) throws Exception
	{
		Field f = midlet.getClass().getDeclaredField( name );
		f.setAccessible( true );
		return f.get( midlet );
	}

	boolean destroyed()
	{
		// A null context means the MIDlet has been destroyed.
		return MIDletBridge.getMIDletContext( midlet ) == null;
	}

	/** Calls a method of the running MIDlet, whose class is not the test's own SzMIDlet. */
	Object call( String name, Object... args ) throws Exception
	{
		// The first public method with this name and number of arguments is called. Argument types
		// are not checked.
		for( Method m : midlet.getClass().getMethods() )
			if( m.getName().equals( name ) && m.getParameterTypes().length == args.length )
				return m.invoke( midlet, args );
		throw new AssertionError( "no method " + name );
	}

	void type( String text ) throws Exception
	{
		((javax.microedition.lcdui.TextBox) screen()).setString( text );
		// Confirms with the command labelled text 8, the label JobsTest calls OK.
		press( text( 8 ) );
	}

	String[] rows()
	{
		List list = (List) screen();
		String[] rows = new String[list.size()];
		for( int i = 0; i < rows.length; i++ )
			rows[i] = list.getString( i );
		return rows;
	}
}

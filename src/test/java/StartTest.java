import static org.junit.Assert.assertEquals;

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
		assertEquals( 7, new Host( "Include-skirt: no" ).waitFor( Form.class ).size() );
		assertEquals( 6, new Host( "Include-Dress: NO", "Include-shoe: No" ).waitFor( Form.class ).size() );
		assertEquals( 8, new Host( "Include-coat: yes" ).waitFor( Form.class ).size() );
	}
}

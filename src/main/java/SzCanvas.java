/*
 * Full-screen canvas that turns key events into the midlet's pressed_buttons array and hands
 * painting to the midlet. A press sets pressed_buttons at once, while a release only marks
 * released_buttons. update, which SzTask calls after each batch of ticks, clears the pressed
 * entries whose key has been released and then requests a repaint.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class SzCanvas extends Canvas implements GlobalDefs
{
	public final SzMIDlet midlet;

	/**
	 * True while a key is up. Every entry starts true, so no key counts as held.
	 */
	public boolean[] released_buttons;

	public SzCanvas(SzMIDlet midlet)
	{
		this.midlet = midlet;
		released_buttons = new boolean[Button_Total];
		for (int a = 0; a < Button_Total; a++)
			released_buttons[a] = true;
	}

	public void paint(Graphics g)
	{
		midlet.render(g);
	}

	public void update()
	{
		for (int b = 0; b < Button_Total; b++)
		{
			// Clearing here rather than in keyReleased means a key released before the next tick
			// still shows as pressed to that tick.
			if (released_buttons[b])
				midlet.pressed_buttons[b] = false;
		}
		repaint();
	}

	void keyChanged(int keyCode, boolean pressed)
	{
		int key = -1;
		if (keyCode == '0')
			key = Button_0;
		else if (keyCode == '1')
			key = Button_1;
		else if (keyCode == '2')
			key = Button_2;
		else if (keyCode == '3')
			key = Button_3;
		else if (keyCode == '4')
			key = Button_4;
		else if (keyCode == '5')
			key = Button_5;
		else if (keyCode == '6')
			key = Button_6;
		else if (keyCode == '7')
			key = Button_7;
		else if (keyCode == '8')
			key = Button_8;
		else if (keyCode == '9')
			key = Button_9;
		else if (keyCode == '#')
			key = Button_Hash;
		else if (keyCode == '*')
			key = Button_Star;
		else
		{
			// Keys with no digit, star or hash code fall back to game actions, which are mapped
			// onto the keypad digits 2, 4, 6, 8 and 5.
			int game_action = getGameAction(keyCode);
			if (game_action == UP)
				key = Button_2;
			else if (game_action == LEFT)
				key = Button_4;
			else if (game_action == RIGHT)
				key = Button_6;
			else if (game_action == DOWN)
				key = Button_8;
			else if (game_action == FIRE)
				key = Button_5;
		}
		// Codes that map to no index leave both arrays untouched.
		if (key != -1)
		{
			if (pressed)
				midlet.pressed_buttons[key] = true;
			released_buttons[key] = !pressed;
		}
	}

	protected void hideNotify()
	{
	}

	protected void keyPressed(int keyCode)
	{
		keyChanged(keyCode, true);
	}

	protected void keyReleased(int keyCode)
	{
		keyChanged(keyCode, false);
	}
}

/*
 * Form item that draws one of two images centered in a box whose size all items share. It shows
 * the second image while the item holds focus. traverse sets the highlight flag on entry and
 * traverseOut clears it, and each then repaints.
 */
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SzItem extends CustomItem implements GlobalDefs
{
	Image images[];
	byte flags;
	static final byte Highlight = 0x01;

	/**
	 * These are static, so setSize sizes every instance. It needs to be called before the form
	 * asks for content sizes.
	 */
	static int width;
	static int height;

	public SzItem(Image i1, Image i2, int layout)
	{
		super(null);
		setLayout(layout | LAYOUT_2);
		images = new Image[2];
		images[0] = i1;
		images[1] = i2;
	}

	public static void setSize(int w, int h)
	{
		width = w;
		height = h;
	}

	public Image getImage()
	{
		return images[0];
	}

	protected int getMinContentHeight()
	{
		return height;
	}

	protected int getMinContentWidth()
	{
		return width;
	}

	protected int getPrefContentHeight(int width)
	{
		return height;
	}

	protected int getPrefContentWidth(int height)
	{
		return width;
	}

	protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int visRect_inout[])
	{
		boolean b = false;
		// Returns true only on entering, which takes focus. The next traverse returns false, which
		// lets focus move on.
		if ((flags & Highlight) == 0)
		{
			flags |= Highlight;
			b = true;
			repaint();
		}
		return b;
	}

	protected void traverseOut()
	{
		flags &= ~Highlight;
		repaint();
	}

	protected void paint(Graphics g, int w, int h)
	{
		// Both images are centered using the highlighted image's size. For example, width 40 and
		// an image width of 30 give xx = 5.
		int xx = width - images[1].getWidth();
		xx >>= 1;

		int yy = height - images[1].getHeight();
		yy >>= 1;

		g.setClip(0, 0, width, height);

		if ((flags & Highlight) != 0)
			g.drawImage(images[1], xx, yy, Graphics.TOP | Graphics.LEFT);

		else
			g.drawImage(images[0], xx, yy, Graphics.TOP | Graphics.LEFT);

	}
}

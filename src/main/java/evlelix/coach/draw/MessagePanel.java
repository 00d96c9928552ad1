package evlelix.coach.draw;

import evlelix.core.platform.Canvas;
import evlelix.core.text.Wrap;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Grid;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

/**
 * This class is used to present error messages to the user in a centred popup panel with an OK button.
 */
public class MessagePanel extends Grid
{
	/** the current error message/caption **/
	protected String message;
	/** cached wrap for the current message and text height **/
	protected String[] text;
	/** the desired width and height of the message to be displayed **/
	protected int width, height;

	/** the height of the message content row **/
	protected static final double CONTENT = 1.0;
	/** the width of margins to either side of the panel **/
	protected static final double MARGIN = 0.1;
	/** the height of the button row **/
	protected static final double ITEM = 0.32;
	/** the width of the button column **/
	protected static final double BUTTON = 0.8;



	public MessagePanel(Sprite.Context context)
	{
		super(new Sprite.Context(context.window(),context,new Sprite.NullLayout()).domain("popup"),array(inch(MARGIN),-1,inch(BUTTON),-1,inch(MARGIN)),array(inch(MARGIN),0,0,inch(CONTENT),inch(MARGIN),inch(ITEM),inch(MARGIN)));

		message = "";
		visible(false);
		width = inch(5.0);
		height = 3*inch(MARGIN)+inch(CONTENT)+inch(ITEM);

		new Button(cell(2,5),new Button.Single(Environment.caption("answer_ok")))
		{
			@Override public void action(){ window().close(MessagePanel.this); }
		};
	}



	/**
	 * Sets the current message from the caption for the given key, centres the panel in the window and opens it.
	 * @param caption the key of the message to be displayed
	 */
	public void open(String caption)
	{
		message = Environment.caption(caption).value();
		text = null;

		move((context.window().width()-width)/2,(context.window().height()-height)/2,width,height);
		window().open(MessagePanel.this);
	}



	/**
	 * This renders the panel to the specified canvas at the specified size: the frame, the background
	 * and the wrapped message centred in the content row.
	 */
	@Override public void draw(Canvas canvas,int width,int height)
	{
		Skin skin = context.skin();
		canvas.color(skin.frame());
		canvas.box(0,0,width,height);
		int background = skin.shading();
		if (background != -1)
		{
			canvas.color(background);
			canvas.box(1,1,width-2,height-2);
		}

		if (message != null)
		{
			canvas.color(skin.foreground());
			canvas.font(skin.font());
			if (text == null)
			{
				// generate a wrap for the current message
				text = new Wrap(canvas).column(message,width-inch(0.5),false);
			}

			// line spacing and first baseline, centring the lines in the content row
			int step = canvas.ascent()+2*canvas.descent();
			int y = inch(MARGIN)+(inch(CONTENT)-step*text.length)/2+canvas.ascent();
			for (String line : text)
			{
				canvas.text(line,(width-canvas.width(line))/2,y);
				y += step;
			}
		}
	}
}

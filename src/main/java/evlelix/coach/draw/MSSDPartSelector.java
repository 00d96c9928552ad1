package evlelix.coach.draw;

import evlelix.coach.utils.DragableDialog;
import evlelix.core.widget.Button;
import evlelix.core.widget.Environment;
import evlelix.core.widget.Heap;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.Window;
import evlelix.core.widget.skin.Box;

import java.util.ArrayList;

/** A dialog for choosing the parts of a loaded file that are merged into a plan. **/
public class MSSDPartSelector extends DragableDialog
{
	/** the plan receiving the merged parts **/
	protected Plan plan;
	/** the file whose parts are offered **/
	protected MSSDFormat loaded;
	/** the list model for the part entries **/
	protected Heap.ItemModel model;

	/** a message panel for reporting errors **/
	protected MessagePanel messenger;
	/** the number of selected options **/
	protected int selected;
	/** bitmask of the currently selected parts **/
	protected int mask;

	/** an image that is used for ticking items in the list **/
	protected Box checked;
	/** an image that is used for unticking items in the list **/
	protected Box unchecked;

	/** the size of the dialog icon **/
	protected static final double ITEM = 0.42;



	/** Builds the part selection dialog for the given window. **/
	public MSSDPartSelector(Window window)
	{
		super(window.context(),array(8,-8,4,-8,4,-6,4,-6,8),array(8,-24,4,inch(0.35),8),"drawer_bp_merge_dialog",Box.icon("image/add_project.png",0.0,ITEM));

		messenger = new MessagePanel(context);
		visible(false);

		int rowheight = inch(0.32);
		model = new Heap.ItemModel()
		{
			/** Gets the height of the item at the currently specified position. **/
			@Override public int height(int position){ return(rowheight); }
		};

		new Heap(grid(1,1,7,1).domain("editor"),Heap.Mode.TOUCH,model);

		new Button(cell(7,3),new Button.Single(Environment.caption("answer_ok")))
		{
			@Override public void action()
			{
				// merge the selected parts into current scene if ok
				MSSDPartSelector.this.close();
				if (MSSDPartSelector.this.mask != 0)
				{
					if (MSSDPartSelector.this.selected + MSSDPartSelector.this.plan.parts() > MSSDFormat.MAX_PARTS)
					{
						MSSDPartSelector.this.messenger.open("error_merge_too_many");
					}
					else
					{
						MSSDPartSelector.this.plan.buildContent(MSSDPartSelector.this.loaded,MSSDPartSelector.this.mask);
					}
				}
			}
		};

		new Button(cell(5,3),new Button.Single(Environment.caption("answer_cancel")))
		{
			@Override public void action(){ MSSDPartSelector.this.close(); }
		};

		unchecked = Box.icon("image/circle.png",0.0,0.35);
		checked = Box.icon("image/apply.png",0.0,0.35);
	}



	/** Lists the parts of the loaded file, all unticked, and opens the dialog. **/
	public void open(Plan plan,MSSDFormat loaded)
	{
		this.plan = plan;
		this.loaded = loaded;
		mask = 0;
		selected = 0;

		// create part entries to select
		ArrayList parts = new ArrayList();
		for (int index = 0;index < loaded.parts();index++) parts.add(new Part(loaded.name(index),index));
		model.content(parts);
		window().open(this);
	}



	private class Part extends Heap.BasicItem
	{
		protected int flag;


		/** Creates an unticked entry whose flag is the bit for the part index. **/
		public Part(String caption,int index)
		{
			super(MSSDPartSelector.this.unchecked,caption);
			flag = 1<<index;
		}



		@Override public void click(Sprite.Click click)
		{
			if ((MSSDPartSelector.this.mask&flag) == 0)
			{
				MSSDPartSelector.this.mask |= flag;
				icon = MSSDPartSelector.this.checked;
				MSSDPartSelector.this.selected++;
			}
			else
			{
				MSSDPartSelector.this.mask &= ~flag;
				icon = MSSDPartSelector.this.unchecked;
				MSSDPartSelector.this.selected--;
			}
			MSSDPartSelector.this.invalidate();
		}
	}
}

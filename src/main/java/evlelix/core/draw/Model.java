/*
 * Keeps an ordered list of sketches with per-layer visibility, lookup by id, snapping of the mouse
 * to nearby elements, and grouped undo and redo. Additions and removals go through modify, which
 * appends History entries to an open group. commit closes that group onto the undo stack, and undo
 * and redo replay whole groups backward or forward. A removed sketch leaves a null slot in items,
 * so every sketch's index stays valid for undo and redo, and each loop over items skips nulls.
 */
package evlelix.core.draw;

import evlelix.coach.draw.AnimationProperties;
import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.property.AbstractProperty;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.geometry.View;
import evlelix.core.util.Atom;
import evlelix.core.widget.Sprite;
import evlelix.core.widget.skin.Skin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Model 
{
	/**
	 * Maximum number of committed groups kept for undo; commit drops the oldest group once this is
	 * exceeded, so the 501st commit removes the first.
	 */
	private static final int UNDO_LIMIT = 500;
	
	protected ArrayList<Sketch> items;
	
	private Sprite control;
	private ArrayList<History> history;
	/**
	 * undo holds committed groups, newest last; redo stays null until an undo and is reset to null
	 * by any new modification or commit.
	 */
	private ArrayList<ArrayList<History>> undo, redo;
	/**
	 * iid is the next id add hands out, starting at 1; modifications is bumped by every edit,
	 * commit, undo or redo and is not reset by clear.
	 */
	private int version, iid, modifications;
	private boolean modified;

	private HashMap<Integer, Sketch> byid;
	private Factory factory;
	private Skin skin;
	
	/**
	 * Byte per layer, indexed by layer number: above zero means drawn and snappable, exactly 1
	 * also means selectable. snap, draw, selectable and cloneable read its length, so it must be
	 * non-null before they run.
	 */
	public byte [] mask;
	
	public Model(Sprite control, Skin skin, Factory factory)
	{
		this.control = control;
		this.skin = skin;
		this.factory = factory;
		modifications = 1;
		modified = false; 
		clear();
	}

	public Skin skin()
	{
		return skin;
	}
	
	/**
	 * Converts the mouse to model units and offers grid lines and the elements of visible sketches
	 * within the view precision to a SnapPair. Without a header it snaps to the best element; a
	 * best Vertex element gives its own point; otherwise it tries the crossing of the two best,
	 * then the best alone, then the raw position.
	 */
	public Snap snap(Vertex mouse, Draw draw, Element header, Part selection)
	{
		double treshold = draw.view().precision();
		Vertex vertex = draw.view().meter(mouse);
		SnapPair pair = new SnapPair();

		if (draw.grid != null && draw.grid.enabled)
		{
			double density = draw.grid.density(draw.view());
			Element.XGrid xgrid = new Element.XGrid(density);
			Element.YGrid ygrid = new Element.YGrid(density); 
			Vertex crossing = ygrid.fit(xgrid, vertex);
			pair.put(xgrid, false, vertex, treshold);
			pair.put(ygrid, false, vertex, treshold);

			// element2 is only filled once two candidates have been taken, so both grid elements
			// are pinned to the crossing only when both lines lie within reach.
			if (pair.element2 != SnapPair.nvl)
			{
				xgrid.vertex(crossing);
				ygrid.vertex(crossing);
			}
		}
	
		// Walks from the newest sketch down; put replaces a candidate only on strictly higher
		// priority or strictly smaller distance, so on a tie the newer sketch wins.
		for (int item = items.size() - 1; item >= 0; item--)
		{
			Sketch sketch = items.get(item);
	
			if (sketch != null && sketch.layer >= 0 && sketch.layer < mask.length && mask[sketch.layer] > 0 && sketch.bounds().inner(vertex, treshold))
			{
				for (Element element: sketch.elements())
				{
					// Elements ranked below the current second candidate could not take either
					// slot, so they are skipped before measuring distance.
					if (element.priority() >= pair.element2.priority() && element.relevant(header))
						pair.put(element, sketch == selection, vertex, treshold);
				}
			}
		}

		if (header == null)
			return new Snap(vertex, pair.element1.fit(vertex), pair.element1);

		else if (pair.element1 instanceof Element.Vertex)
			return new Snap(vertex, ((Element.Vertex) pair.element1).vertex(), pair.element1);
		
		else 
		{
			// A crossing found here is wrapped as a CROSS vertex element so callers get a concrete
			// element to snap to.
			Vertex point = pair.fit(vertex);

			if (point == null)
			{
				Vertex vpoint = pair.element1.fit(vertex);
				if (vpoint == null)
					return new Snap(vertex, vertex, null);

				else
					return new Snap(vertex, vpoint, pair.element1);
			}
			else
				return new Snap(vertex, point, new Element.Vertex(0, null, point, Element.Vertex.Type.CROSS)); 
		}
	}

	public void invalidate()
	{
		if (control != null)
			control.invalidate();
	}

	public void update()
	{
		for (Sketch sketch: items)
		{
			if (sketch != null)
				sketch.update();
		}
	}

	/**
	 * Requires a mask of exactly 1, so a layer with mask 2 is drawn but cannot be selected.
	 */
	public boolean selectable(Part part)
	{
		if (part != null && part.layer >= 0 && part.layer < mask.length && mask[part.layer] == 1)
			return true;

		else
			return false;
	}

	/**
	 * Only checks that the layer index is in range, whatever its mask value.
	 */
	public boolean cloneable(Part part)
	{
		if (part != null && part.layer >= 0 && part.layer < mask.length)
			return true;

		else
			return false;
	}

	/**
	 * Paints layer 0 upward so higher layers cover lower ones; on each layer a sketch may add its
	 * background, foreground and body, in that order, whenever the matching layer number equals
	 * the current one.
	 */
	public void draw(Draw draw, Bounds view, boolean selection)
	{
		for (int layer = 0; layer < mask.length; layer++)
		{
			byte mask = this.mask[layer];
			
			if (mask > 0)
			{
				for (Sketch sketch: items)
				{
					if (sketch != null)
					{
						if (sketch.background() == layer)
							sketch.background(draw, mask, selection);
		
						if (sketch.foreground() == layer)
							sketch.foreground(draw, mask, selection);
		
						if (sketch.layer == layer)
							sketch.draw(draw, mask, selection);
					}
				}
			}
		}
	}
	
	public void animate(Draw draw, double [] masks, double t, AnimationProperties properties)
	{
		for (int layer = 0; layer < masks.length; layer++)
		{
			double mask = masks[layer];
			
			// Masks within 0.01 of zero skip the layer entirely.
			if (mask < -0.01 || mask > 0.01)
			{
				for (Sketch sketch: items)
				{
					if (sketch != null)
					{
						Path path = properties.paths == null ? null : properties.paths.get(sketch);
						
						if (sketch.background() == layer)
							sketch.animate(draw, layer, mask, t, path);
		
						if (sketch.foreground() == layer)
							sketch.animate(draw, layer, mask, t, path);
		
						if (sketch.layer == layer)
						{
							// An arrow listed in ballrow is a ball chain and is also a play chain
							// only if listed in playrow; any other arrow is a play chain. For
							// example, an arrow in ballrow only, with arrows on and balls off, is
							// not animated.
							if (sketch instanceof Arrow)
							{
								boolean ballchain = properties.ballrow != null && properties.ballrow.contains(sketch);
								boolean playchain = !ballchain || (properties.playrow != null && properties.playrow.contains(sketch));
								if (playchain && properties.arrows || ballchain && properties.balls)
									sketch.animate(draw, layer, mask, t, path);
							}
							else 
								sketch.animate(draw, layer, mask, t, path);
						}
					}
				}
			}
		}
	}

	public void cancel()
	{
		for (Sketch sketch: items)
		{
			if (sketch != null) 
				sketch.selected = false;
		}
	}

	public ArrayList<Sketch> selection()
	{
		ArrayList<Sketch> list = new ArrayList<Sketch>();

		for (Sketch sketch: items)
		{
			if (sketch != null && sketch.selected)
				list.add(sketch);
		}
		
		return list;
	}

	public Bounds bounds()
	{
		Bounds bounds = new Bounds();

		for (Sketch sketch: items)
		{
			if (sketch != null) 
				bounds.add(sketch.bounds());
		}
		
		return bounds;
	}
	
	public void clear()
	{
		version = 1;
		iid = 1;
		items = new ArrayList<Sketch>();
		history = new ArrayList<History>();
		undo = new ArrayList<ArrayList<History>>();
		redo = null;
		byid = new HashMap<Integer, Sketch>();
		modified = false;
	}

	public Sketch search(int id)
	{
		return byid.get(id);
	}

	public Sketch get(int index)
	{
		if (index >= 0 && index < items.size())
			return items.get(index);
		
		else
			return null;
	}

	public List<Sketch> items()
	{
		return items;
	}
	
	/**
	 * The index is the end of the list and never changes afterwards; the history entry is recorded
	 * before impact runs.
	 */
	public void add(Sketch sketch)
	{
		sketch.model = this;
		sketch.index = items.size();
		sketch.id = iid++;
		sketch.active = true;
		items.add(sketch);
		byid.put(sketch.id, sketch);
		modify(new CreateHistory(sketch));
		sketch.impact();
	}
	
	/**
	 * The slot is nulled instead of removed so later sketches keep their indexes, and the id maps
	 * to null so search returns null.
	 */
	public void drop(Sketch sketch)
	{
		if (sketch.model == this)
		{
			modify(new DeleteHistory(sketch));
			sketch.active = false;
			items.set(sketch.index, null);
			byid.put(sketch.id, null);
			sketch.impact();
		}
	}

	public void bulk()
	{
		commit();
		History.bulk();
	}

	/**
	 * A new instruction starts a new group when its time is earlier than the last one's or later
	 * by more than the smaller of the two thresholds. For example, last at 1000 with threshold 300
	 * and new at 1250 with threshold 500 gives a limit of 1300, so it joins; at 1400 the old group
	 * is committed first.
	 */
	public void modify(History instruction)
	{
		if (history.size() > 0)
		{
			History last = history.get(history.size() - 1);
			long treshold = instruction.treshold < last.treshold ? instruction.treshold : last.treshold; 
			
			if (instruction.time < last.time || instruction.time > last.time + treshold)
				commit();
		}
		
		history.add(instruction);
		redo = null;
		modified = true;
		modifications++;
	}

	/**
	 * Impacts every sketch of the open group before pushing it; modifications is bumped even when
	 * there was nothing to commit.
	 */
	public void commit()
	{
		if (history.size() > 0)
		{
			impact(history);
			undo.add(history);
			history = new ArrayList<History>();

			if (undo.size() > UNDO_LIMIT)
				undo.remove(0);
			
			redo = null;
		}
		
		History.commit();
		modifications++;
	}

	private void impact(List<History> history)
	{
		for (History instruction: history)
		{
			Sketch sketch = instruction.sketch();
			if (sketch != null)
				sketch.impact();
		}
	}

	/**
	 * Discards the open group and all undo and redo without reverting anything, making the current
	 * state the unmodified baseline.
	 */
	public void fix()
	{
		history = new ArrayList<History>();
		undo = new ArrayList<ArrayList<History>>();
		redo = null;
		History.commit();
		modifications++;
		modified = false;
	}

	/**
	 * An open, uncommitted group is undone first; only when none exists is the newest committed
	 * group taken.
	 */
	public void undo()
	{
		if (history.size() == 0)
		{
			if (undo.size() == 0)
				return;

			history = undo.get(undo.size() - 1);
			undo.remove(undo.size() - 1);
		}
		
		// Reverse order so later instructions are reverted before the earlier ones they build on.
		for (int index = history.size() - 1; index >= 0; index--)
		{
			History instruction = history.get(index);
			instruction.undo();
			instruction.update();
		}
		
		if (redo == null)
			redo = new ArrayList<ArrayList<History>>();
		
		redo.add(history);
		History.commit();
		modifications++;
		modified = true;
		impact(history);
		// The group now belongs to redo, so the open group starts fresh.
		history = new ArrayList<History>();
	}

	public void redo()
	{
		if (redo == null || redo.size() <= 0)
			return;

		ArrayList<History> history = redo.get(redo.size() - 1);
		redo.remove(redo.size() - 1);
		
		// Forward order replays the instructions as first applied; the group then returns to the
		// undo stack.
		for (int index = 0; index < history.size(); index++)
		{
			History instruction = history.get(index);
			instruction.redo();
			instruction.update();
		}
		
		undo.add(history);
		History.commit();
		modifications++;
		modified = true;
		impact(history);
	}

	public int modifications()
	{
		return modifications;
	}

	public boolean modified()
	{
		return modified;
	}

	public void modify()
	{
		modified = true;
	}

	public Atom save(Atom root)
	{
		return save(root, null);
	}
	
	public Atom save(Atom root, View view)
	{
		Atom atom = new Atom(root, "model");

		if (view != null)
		{
			atom.set("x", view.offset.x);
			atom.set("y", view.offset.y);
			atom.set("zoom", view.zoom);
			atom.set("scale", view.scale);
		}
		
		// Stored one higher than the loaded version, so each save of a loaded document advances
		// it.
		atom.set("version", version + 1);
		
		for (Sketch sketch: items)
		{
			if (sketch != null && sketch.persistent())
			{
				Atom item = new Atom(atom, sketch.name());
				sketch.save(item);
				item.set("id", sketch.id);
				item.set("layer", sketch.layer);
			}
		}
		
		modified = false;
		return atom;
	}
	
	public void load(Atom atom)
	{
		load(atom, null);
	}

	public void load(Atom atom, View view)
	{
		// Clearing first discards prior content, ids and history; zoom defaults to 20 and scale to
		// 1, both clamped to 0.1 through 10000.
		clear();

		if (view != null)
		{
			view.offset = new Vertex(atom.decimal("x"), atom.decimal("y"));
			view.zoom = atom.decimal("zoom", 20);

			if (view.zoom > 10000) view.zoom = 10000;
			if (view.zoom < 0.1) view.zoom = 0.1;

			view.scale = atom.decimal("scale", 1);
			if (view.scale > 10000) view.scale = 10000;
			if (view.scale < 0.1) view.scale = 0.1;
		}
		
		version = atom.integer("version");
		
		for (Atom item: atom.items())
		{
			// The factory builds a sketch from the node name and its attributes; null results are
			// skipped, and indexes are renumbered compactly.
			Sketch sketch = factory.instantiate(item.node(), item);
			if (sketch != null)
			{
				sketch.model = this;
				sketch.id = item.integer("id");
				sketch.index = items.size();
				sketch.active = true;
				sketch.update();
				byid.put(sketch.id, sketch);
				items.add(sketch);
				// Keeps iid past the highest loaded id; ids 3 and 7 leave iid at 8.
				if (iid <= sketch.id)
					iid = sketch.id + 1;
			}
		}
		
		modified = false;
		invalidate();
	}
	
	/**
	 * Tracks the best and second-best snap candidates, ranked by priority and then by distance.
	 */
	private static class SnapPair
	{
		/**
		 * Shared sentinel for an empty slot, compared by identity.
		 */
		private static Element nvl = new Element.Null();
		
		public Element element1, element2;
		public double distance1, distance2; 
		public boolean selection;
		
		public SnapPair()
		{
			element1 = element2 = nvl;
			distance1 = distance2 = 0;
			selection = false;
		}
		
		public void put(Element element, boolean selected, Vertex vertex, double treshold)
		{
			double distance = element.distance(vertex);

			// Once an element from the selected sketch is accepted, elements of other sketches are
			// ignored; the first such element clears earlier candidates.
			if (distance < treshold && (selected || !selected && !selection))
			{
				if (selected && !selection)
				{
					element1 = element2 = nvl;
					distance1 = distance2 = 0;
					selection = true;
				}
				
				// A new best pushes the old best into the second slot.
				if (element.priority() > element1.priority() || (element.priority() == element1.priority() && distance < distance1))
				{
					element2 = element1;
					distance2 = distance1;
					element1 = element;
					distance1 = distance;
				}
				else if (element.priority() > element2.priority() || (element.priority() == element2.priority() && distance < distance2))
				{
					element2 = element;
					distance2 = distance;
				}
			}
		}
		
		public Vertex fit(Vertex mouse)
		{
			// Tries element1 fitted against element2, then the reverse; null means neither pair
			// yields a point.
			Vertex point = element1.fit(element2, mouse);
			return point != null ? point : element2.fit(element1, mouse); 
		}
	}
	
	private class CreateHistory extends History
	{
		private Sketch sketch;
		
		public CreateHistory(Sketch sketch)
		{
			super(AbstractProperty.adhoc());
			this.sketch = sketch;
		}

		public Sketch sketch()
		{
			return sketch;
		}

		/**
		 * Undoing a creation hides the sketch in its slot and id entry; redo restores both.
		 */
		public void undo()
		{
			sketch.active = false;
			items.set(sketch.index, null);
			byid.put(sketch.id, null);
		}

		public void redo()
		{
			sketch.active = true;
			items.set(sketch.index, sketch);
			byid.put(sketch.id, sketch);
		}
	}
	
	private class DeleteHistory extends History
	{
		private Sketch sketch;
		
		public DeleteHistory(Sketch sketch)
		{
			super(AbstractProperty.adhoc());
			this.sketch = sketch;
		}

		public Sketch sketch()
		{
			return sketch;
		}

		/**
		 * Mirror of creation: undo brings the sketch back into its slot, redo removes it again.
		 */
		public void undo()
		{
			sketch.active = true;
			items.set(sketch.index, sketch);
			byid.put(sketch.id, sketch);
		}

		public void redo()
		{
			sketch.active = false;
			items.set(sketch.index, null);
			byid.put(sketch.id, null);
		}
	}
}

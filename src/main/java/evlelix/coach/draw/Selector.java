/*
 * Acts as the plan's default selection tool. Grabbing a single part hands control to that part's
 * own tool. In multiselect mode, which is on while a cancel action is pending or ctrl is held, a
 * drag stretches a band from from to to, and the drop collects sketches that have a vertex or
 * circle center inside it. Selectable hits on non-ghost elements go to selections, and other hits
 * go to invisibles. Invisibles move along only while deepmove is set, which copy turns on. Bulk
 * edits apply to selections and commit the model.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.field.Field;
import evlelix.coach.draw.player.Player;
import evlelix.core.draw.Draw;
import evlelix.core.draw.Element;
import evlelix.core.draw.Part;
import evlelix.core.draw.Sketch;
import evlelix.core.draw.Tool;
import evlelix.core.geometry.Bounds;
import evlelix.core.geometry.Vertex;
import evlelix.core.platform.Canvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Selector extends Tool {
	/**
	 * Element found under the pointer by model.snap at grab; select and click read it later.
	 */
	private Element drag;	
	private Part selected;
	/**
	 * selections holds the visibly selected parts; invisibles holds parts caught by the band only
	 * through ghost elements or because they are not selectable.
	 */
	protected ArrayList<Part> selections, invisibles;

	private Plan plan;
	private PlanPanel panel;
	/**
	 * Band corners in view coordinates, converted to meters when used; both are null when no band
	 * is active.
	 */
	private Vertex from, to;
	/**
	 * While non-null, keeps multiselect on; the next drop runs it and clears it.
	 */
	private Action cancel;
	/**
	 * When true, drags also move invisibles, and a band drop leaves the selection unchanged.
	 */
	private boolean deepmove;

	public Selector(PlanPanel panel, Plan plan) {
		this.panel = panel;
		this.plan= plan;
		selections = new ArrayList<Part>();
		invisibles = new ArrayList<Part>();
		deepmove = false;
	}
	
	public boolean multiselect() {
		return (cancel != null || plan.ctrl()) ? true : false;
	}

	/**
	 * Stays true after the mode ends as long as selections is non-empty, so bulk edits still
	 * apply.
	 */
	public boolean multiselected() {
		return (multiselect() || selections.size() > 0) ? true : false;
	}
	
	/**
	 * Entering the mode clears the band, deepmove and invisibles, but keeps selections and
	 * selected.
	 */
	public void multiselect(Action cancel2) {
		cancel = cancel2;
		to = null;
		from = null;
		deepmove = false;
		invisibles.clear();
		if (selected == null && selections.size() <= 0) {
		}
	}
	
	public boolean singleselect() {
		return (!multiselect() && selections.size() == 0 && selected != null) ? true : false;
	}
	
	@Override
	public void cancel() {
		drag = null;
		to = null;
		from = null;
		deepmove = false;
		selections.clear();
		invisibles.clear();
		invalidate();
	}
	
	@Override
	public void reset() {
		drag = null;
		to = null;
		from = null;		
		selected = null;
		deepmove = false;
		selections.clear();
		invisibles.clear();
		plan.select(null, null);
		set.tool(null, null);
		invalidate();
	}
	
	public void drop() {
		// Deletes every Sketch in selections, or else the single selected Sketch, commits once,
		// then resets.
		if (multiselected()) {
			for (Part part : selections) {
				if (part instanceof Sketch) {					
					set.model().drop((Sketch) part);
				}
			}
			
			set.model().commit();
			reset();
		} else {
			if (selected != null && selected instanceof Sketch) {
				set.model().drop((Sketch) selected);							
				set.model().commit();
				reset();
			}
		}
	}
	
	/**
	 * Clones each Sketch3D, adds the clone to the model, offsets it by (2, 2) with a deep move,
	 * and records the old id against the new id. items is then refilled with the clones, so any
	 * part that is not a Sketch3D drops out of it.
	 */
	private ArrayList<Sketch3D> copy(HashMap<Integer, Integer> copied, ArrayList<Part> items) {
		Vertex vertex = new Vertex(2.0, 2.0);
		ArrayList<Sketch3D> results = new ArrayList<Sketch3D>();
		
		for (Part part : items) {
			if (part instanceof Sketch3D) {
				Sketch3D sketch = (Sketch3D) part;
				Sketch3D cloned = (Sketch3D) sketch.copy();
				set.model().add(cloned);
				cloned.move(vertex, true);
				copied.put(sketch.id(), cloned.id());
				results.add(cloned);
			}
		}
		items.clear();
		items.addAll(results);
		return results;
	}
	
	/**
	 * Runs after every clone exists. A clone whose reference id was also copied is pointed at that
	 * copy; for example, with 5 mapped to 12, a reference to 5 becomes 12. References to objects
	 * that were not copied keep their id.
	 */
	private void copyReferences(HashMap<Integer, Integer> copied, ArrayList<Sketch3D> results) {
		for (Sketch3D result : results) {
			if (result instanceof ReferedObject) {
				ReferedObject referred = (ReferedObject) result;								
				Integer mapped = copied.get(referred.getReferenceObjectId());
				if (mapped != null) {				
					referred.setReferenceId(mapped);
				}
			}
		}	
	}

	public void copy() {
		if (multiselected()) {
			HashMap<Integer, Integer> copied = new HashMap<Integer, Integer>();
			ArrayList<Sketch3D> results = new ArrayList<Sketch3D>();
			// Both lists share one map, so references between visible and hidden parts are
			// remapped too.
			results.addAll(copy(copied, selections));			
			results.addAll(copy(copied, invisibles));
			copyReferences(copied, results);
			
			// With deepmove on, dragging moves the copied invisibles along, and a later band drop
			// keeps this selection.
			deepmove = true;
			set.model().commit();
			invalidate();
			return;
		}
		
		if (selected != null && selected instanceof Sketch3D) {
			HashMap<Integer, Integer> copied = new HashMap<Integer, Integer>();
			ArrayList<Sketch3D> results = new ArrayList<Sketch3D>();
			
			Sketch3D sketch = (Sketch3D) selected;
			Vertex vertex = new Vertex(2.0, 2.0);
			Sketch3D cloned = (Sketch3D) sketch.copy();
			set.model().add(cloned);
			cloned.move(vertex, true);
			copied.put(sketch.id(), cloned.id());
			results.add(cloned);
			copyReferences(copied, results);

			// reset clears selected and the tool; the clone then becomes the only entry in
			// selections, so further edits act on it in bulk.
			reset();
			selections.add(cloned);
			deepmove = true;
			set.model().commit();
			invalidate();
			return;
		}			
	}
	
	public void brush(int brush) {
		if (multiselected()) {
			for (Part part : selections) {
				if (part instanceof Sketch3D) {
					Sketch3D sketch = (Sketch3D) part;
					sketch.color(brush);
				}
			}
			
			set.model().commit();
			invalidate();
			return;
		}			
	}
	
	public void face(int skin) {
		if (multiselected()) {
			for (Part part : selections) {
				if (part instanceof Player) {
					Player sketch = (Player) part;
					sketch.skin(skin);
				}
			}
			
			set.model().commit();
			invalidate();
			return;
		}			
	}
	
	/**
	 * Returns false, changing nothing, when multiselected is false; arrow below follows the same
	 * rule.
	 */
	public boolean player(String player) {
		if (multiselected()) {
			for (Part part : selections) {
				if (part instanceof Player) {
					Player sketch = (Player) part;
					sketch.object(player);
				}
			}
			
			set.model().commit();
			invalidate();
			return true;
		}

		return false;		
	}
	
	public boolean arrow(int type) {
		if (multiselected()) {
			for (Part part : selections) {
				if (part instanceof Arrow) {
					Arrow sketch = (Arrow) part;
					sketch.typeBulk(type);
				}
			}
			
			set.model().commit();
			invalidate();
			return true;
		}

		return false;
	}
	
	@Override
	public boolean grab(Vertex vertex, boolean secondary) {	
		if (selected == null) {			
			// A secondary grab with no selection only clears drag and deepmove.
			if (secondary) {					
				drag = null;
				deepmove = false;
			} else {				
				// In multiselect a primary grab starts a band. Otherwise, a snapped part other
				// than the field gets its own tool, and that tool receives this same grab unless
				// it is this selector.
				drag = model.snap(vertex, draw, null, selected).element();
				if (multiselect()) {
					from = vertex;
					to = new Vertex(vertex);					
				} else if (drag != null && drag.part() != null && drag.part() != plan.field()) {
					if (!multiselected()) {
						set.tool(drag.part().tool(drag), drag);
						if (set.tool() != this) {
							set.tool().grab(vertex, secondary);
						}
					}
					invalidate();
				}	
			} 

		} else {			
			// With a part selected and the mode now on, that part becomes the first entry in
			// selections and a band starts at the grab point.
			if (multiselect()) {
				Part first = selected;
				plan.tool(null);										
				
				selections.clear();
				invisibles.clear();
				selections.add(first);
				selected = null;
				drag = null;
				deepmove = false;
				from = vertex;
				to = new Vertex(vertex);
				invalidate();				
			}
		}
			
		return true;
	}
	
	private void move(ArrayList<Part> selections, Vertex vector) {
		for (Part part : selections) {
			if (part instanceof Sketch3D) {
				((Sketch3D)part).move(vector, deepmove);
			}
		}
	}
	
	@Override
	public void drag(Vertex vertex) {
		if (multiselect()) {
			if (to != null) {
				to = new Vertex(to, vertex);
				invalidate();
			}
		} else if (drag == null || drag.part() == null || drag.part() == plan.field()) {
			if (panel.pan() || plan.shift()) {
				draw.view().pan(vertex);
				invalidate();
			}
		} else {
			if (multiselected()) {				
				// The drag vertex is converted to meters, with y negated, before moving the parts.
				double dx = plan.set().view().meter(vertex.x);
				double dy = -plan.set().view().meter(vertex.y);
				Vertex vector = new Vertex(dx, dy);
				
				move(selections, vector);

				if (deepmove) {
					move(invisibles, vector);
				}
				
				invalidate();
			} 
		}			
	}

	@Override
	public void drop(Vertex vertex) {
		if (multiselect()) {
			if (from != null && to != null) {				
				// Band drops are skipped while deepmove is on, so copied selections survive.
				if (!deepmove) {
					Bounds bounds = new Bounds();
					bounds.add(draw.view().meter(from));
					bounds.add(draw.view().meter(to));
					
					// The band adds to the current selection; inside starts as invisibles minus
					// anything already visible.
					HashSet<Part> visibles = new HashSet<Part>();
					HashSet<Part> inside = new HashSet<Part>();					
					visibles.addAll(selections);
					inside.addAll(invisibles);
					inside.removeAll(selections);
					
					for (Sketch sketch : (ArrayList<Sketch>) plan.set().model().items()) {
						// Skips null entries, the field and any sketch the model does not allow to
						// be cloned.
						if (sketch == null || sketch instanceof Field || !model.cloneable(sketch)) {
							continue;
						}
						
						boolean visible = model.selectable(sketch);
						e: for (Element element : sketch.elements()) {
							Vertex vertex2 = null;
							if (element instanceof Element.Vertex) {
								vertex2 = ((Element.Vertex)element).vertex();
							} 

							if (element instanceof Element.Circle) {
								vertex2 = ((Element.Circle)element).center();
							}

							// Elements are checked in order. A hit on a ghost element, or on a
							// sketch that is not selectable, puts the sketch in inside and the
							// scan goes on. The first hit on a visible element moves the sketch to
							// visibles and ends its scan.
							if (vertex2 != null && bounds.inner(vertex2)) {
								if  (!visible || element.ghost()) {
									inside.add(sketch);
									continue;
								}

								inside.remove(sketch);
								visibles.add(sketch);
								break e;
							}
						}
					}
					
					deepmove = false;
					selections.clear();
					selections.addAll(visibles);				
					invisibles.clear();
					invisibles.addAll(inside);
				}
			}
			
			to = null;
			from = null;
			invalidate();
		} 

		// Runs on every drop, in or out of the mode. Clearing cancel ends the mode unless ctrl is
		// held.
		if (cancel != null) {
			cancel.execute();
			cancel = null;
		}
	}
	
	@Override
	public boolean click(Vertex vertex, boolean primary, boolean docked) {
		if (multiselect()) {
			if (primary) {
				to = null;
				from = null;
				// A primary click on a non-ghost part other than the field toggles that part in
				// selections, unless deepmove is on.
				if (drag != null && !drag.ghost() && drag.part() != null && drag.part() != plan.field()) {
					if (!deepmove) {
						Part part = drag.part();
						for (int i = 0; i < selections.size(); i++) {
							if (selections.get(i) == part) {
								selections.remove(i);
								invalidate();
								return true;
							}
						}
						
						selections.add(part);
						selected = null;
						drag = null;						
					}
					invalidate();
				}
			} else {
				to = null;
				from = null;
			}	
		} else {
			// Outside the mode, a primary click clears any selection, and a secondary click calls
			// set.fit(.1).
			if (primary) {
				if (drag != null || selected != null) {					
					drag = null;
					deepmove = false;
					selected = null;
					selections.clear();
					invisibles.clear();
					invalidate();
				}
			} else {
				set.fit(.1);
			}
		} 

		return true;
	}
		
	@Override
	public void draft(Draw draw) {
		if (multiselected()) {
			if (from != null && to != null) {
				Vertex vertex = draw.view().meter(from);
				Vertex to2 = draw.view().meter(to);
				// wh is the band's width and height, taken as to2 minus the start corner.
				Vertex wh = new Vertex(to2, vertex.negative());

				// The band is filled, then outlined with a 3-pixel stroke and again with a 1-pixel
				// stroke on top.
				draw.solid(0x20a00000);
				draw.box(vertex, wh);

				draw.stroke(3.0, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
				draw.color(0x00e0e0e0);
				draw.box(vertex, wh);

				draw.stroke(1.0, Draw.Unit.PIXEL, Canvas.Style.SQUARE);
				draw.color(0x00a00000);
				draw.box(vertex, wh);

			}
			
			for (Part part : selections) {
				part.draft(draw);
			}
			
			return;
		} 
	}

	public void select(Part part, Tool tool) {
		if (!multiselect()) {
			// drag, set by grab, must be a non-ghost element on a selectable part. Otherwise the
			// selection, the tool and the plan's selection are all cleared.
			if (drag == null || drag.ghost() || !model.selectable(part)) {				
				element = null;				
				selected = null;
				set.tool(null, null);
				plan.select(null, null);				
			} else {	
				element = drag;
				selected = part;
				set.tool(tool, element);
				plan.select(part, element);				
			}

			drag = null;
			deepmove = false;			
			invisibles.clear();
		}
	}

	public Part selected() {
		return selected;
	}
	
	/**
	 * Selects a part directly, without a grab, activating the given tool before installing it.
	 */
	public void focus(Sketch part, Tool tool, Element element) {
		if (!multiselect()) {						
			selected = part;
			drag = null;
			deepmove = false;
			invisibles.clear();
			tool.active(set, element);
			set.tool(tool, element);
			plan.select(part, element);
		}
	}
	
}

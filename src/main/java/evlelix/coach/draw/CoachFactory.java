/*
 * Maps stored sketch ids to constructors that build coach sketches for one Plan. build fills the
 * map once at construction. It registers named gadgets, the legacy player shape ids and every
 * field template alias. instantiate looks up the id and hands the plan and the Atom to the
 * matching factory. Unknown ids, and gates reported as embedded, yield null.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.arrow.Arrow;
import evlelix.coach.draw.field.Field;
import evlelix.coach.draw.field.Gate;
import evlelix.coach.draw.field.TemplateFactory;
import evlelix.coach.draw.gadgets.Attack;
import evlelix.coach.draw.gadgets.Ball;
import evlelix.coach.draw.gadgets.Bosu;
import evlelix.coach.draw.gadgets.Buoy;
import evlelix.coach.draw.gadgets.Circle;
import evlelix.coach.draw.gadgets.Doll;
import evlelix.coach.draw.gadgets.Foot;
import evlelix.coach.draw.gadgets.GymBench;
import evlelix.coach.draw.gadgets.GymMat;
import evlelix.coach.draw.gadgets.Hurdle;
import evlelix.coach.draw.gadgets.KickPale;
import evlelix.coach.draw.gadgets.Ladder;
import evlelix.coach.draw.gadgets.LaserGate;
import evlelix.coach.draw.gadgets.MedicineBall;
import evlelix.coach.draw.gadgets.Offside;
import evlelix.coach.draw.gadgets.Picket;
import evlelix.coach.draw.gadgets.Polygon;
import evlelix.coach.draw.gadgets.Rectangle;
import evlelix.coach.draw.gadgets.Ribbon;
import evlelix.coach.draw.gadgets.Ring;
import evlelix.coach.draw.gadgets.Ruler;
import evlelix.coach.draw.gadgets.Sign;
import evlelix.coach.draw.gadgets.SingleDoll;
import evlelix.coach.draw.gadgets.StepBox;
import evlelix.coach.draw.gadgets.Stick;
import evlelix.coach.draw.gadgets.Text;
import evlelix.coach.draw.player.HandballBlocking;
import evlelix.coach.draw.player.HandballOcclusion;
import evlelix.coach.draw.player.Player;
import evlelix.core.draw.Factory;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

import java.util.HashMap;

public class CoachFactory extends Factory {
	/**
	 * Each of these ids is registered in build to the same Player factory as "player".
	 */
	public static final String[] OLD_PLAYER_SHAPES = { 
			"striker0", "striker", "striker2", "defender0", "defender", "defender2", "other"
	};
	private Plan plan;
	/**
	 * One factory per id. A repeated add for the same id replaces the earlier entry, since
	 * HashMap.put overwrites.
	 */
	private HashMap<String, SketchFactory> factory;
	
	public CoachFactory(Plan plan) {
		this.plan = plan;
		factory = new HashMap<String, SketchFactory>();
		// The plan is set before build because instantiate passes it to every factory, not the
		// lambdas' own capture.
		build();
	}
	
	/**
	 * Public, so callers can register more ids or replace built-in ones after construction.
	 */
	public void add(String id, SketchFactory f) {
		factory.put(id, f);
	}
	
	@Override
	public Sketch instantiate(String id, Atom s) {
		// Both an unknown id and a factory that returns null give null, so callers must handle
		// null in either case.
		SketchFactory f = factory.get(id);
		return (f == null) ? null : f.instantiate(plan, s);
	}
	
	private void build() {
		add("arrow", (p, s) -> { return new Arrow(p, s); });
		add("text", (p, s) -> { return new Text(p, s); });
		add("rectangle", (p, s) -> { return new Rectangle(p, s); });
		add("circle", (p, s) -> { return new Circle(p, s); });
		add("ruler", (p, s) -> { return new Ruler(p, s); });
		add("buoy", (p, s) -> { return new Buoy(p, s); });
		add("ball", (p, s) -> { return new Ball(p, s); });
		add("ladder", (p, s) -> { return new Ladder(p, s); });
		add("attack", (p, s) -> { return new Attack(p, s); });
		add("polygon", (p, s) -> { return new Polygon(p, s); });
		add("doll", (p, s) -> { return new Doll(p, s); });
		add("singledoll", (p, s) -> { return new SingleDoll(p, s); });
		add("foot", (p, s) -> { return new Foot(p, s); });
		add("hurdle", (p, s) -> { return new Hurdle(p, s); });
		add("ring", (p, s) -> { return new Ring(p, s); });
		add("stepbox", (p, s) -> { return new StepBox(p, s); });
		add("offside", (p, s) -> { return new Offside(p, s); });
		add("kickpale", (p, s) -> { return new KickPale(p, s); });
		add("lasergate", (p, s) -> { return new LaserGate(p, s); });
		add("sign", (p, s) -> { return new Sign(p, s); });
		add("stick", (p, s) -> { return new Stick(p, s); });
		add("ribbon", (p, s) -> { return new Ribbon(p, s); });
		// Unlike the other factories, this one can return null. The Gate is constructed, then
		// dropped when embeded() reports true.
		add("gate", new SketchFactory() { 
			@Override 
			public Sketch instantiate(Plan plan, Atom s) {
				Gate g = new Gate(plan, s); 
				return g.embeded() ? null : g;
			}
		});
		add("player", (p, s) -> { return new Player(p, s); });
		add("handball-blocking", (p, s) -> { return new HandballBlocking(p, s); });
		add("handball-occlusion", (p, s) -> { return new HandballOcclusion(p, s); });
		add("gymmat", (p, s) -> { return new GymMat(p, s); });
		add("gymbench", (p, s) -> { return new GymBench(p, s); });
		add("medicineball", (p, s) -> { return new MedicineBall(p, s); });
		add("bosu", (p, s) -> { return new Bosu(p, s); });
		add("picket", (p, s) -> { return new Picket(p, s); });
		
		// The legacy ids are all read as players. The Atom's own content decides the rest.
		for (String id : OLD_PLAYER_SHAPES) {
			add(id, (p, s) -> { return new Player(p, s); });
		}
		
		// Template aliases are added last. Any alias equal to an id registered above would
		// therefore replace that entry with a Field factory.
		for (String id : TemplateFactory.aliases()) {
			add(id, (p, s) -> { return new Field(p, s); });
		}
	}
}

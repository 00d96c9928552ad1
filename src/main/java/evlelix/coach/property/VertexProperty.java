/*
 * Holds one Vertex as an editable property, stores it in an Atom under keys built from an optional
 * name prefix, and records each change in the Plan's history so it can be undone. modify, rotate
 * and move each register a VertexHistory before replacing the value, then call impact. The base
 * class writes only x and y, while D3 also writes z; load reads all three in both.
 */
package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.core.draw.History;
import evlelix.core.draw.Sketch;
import evlelix.core.geometry.Vertex;
import evlelix.core.util.Atom;

public class VertexProperty extends AbstractProperty {

    /**
     * Undo record that takes the property's current value as original and the new vertex as last,
     * so it must be built before the property's value is overwritten.
     */
    protected class VertexHistory extends History {

        Vertex original;
        Vertex last;
        public VertexHistory(Vertex last) {
            super(id, 500);
            original = value;
            this.last = last;
        }
        /**
         * Undo and redo set the enclosing property's value directly, without modify, so they
         * neither add history nor call impact.
         */
        public void undo() { value = original; };
        public void redo() { value = last; };
        public Sketch sketch() { return sketch; };

    }

    protected Vertex value;

    public VertexProperty(VertexProperty property, Sketch sketch) {
        super(property, sketch);
        // A new Vertex is built from the source's value, so the copy and the source do not hold
        // the same vertex object.
        value = new Vertex(property.value);
    }

    public VertexProperty(Plan model, Sketch sketch) {
        this(model, null, sketch, new Vertex());
    }
    
    public VertexProperty(Plan model, String name, Sketch sketch) {
        this(model, name, sketch, new Vertex());
    }

    public VertexProperty(Plan model, String name, Sketch sketch, double x, double y) {
        this(model, name, sketch, new Vertex(x, y));
    }
    
    public VertexProperty(Plan model, Sketch sketch, Vertex value) {
        this(model, null, sketch, value);
    }
    
    /**
     * The Vertex-based constructors above all end here. A null name means the unprefixed keys x, y
     * and z.
     */
    public VertexProperty(Plan model, String name, Sketch sketch, Vertex value) {
        super(model, name, sketch);
        this.value = value;
    }

    public VertexProperty(Plan model, Sketch sketch, Atom atom) {
        this(model, null, sketch, atom);
    }

    public VertexProperty(Plan model, String name, Sketch sketch, Atom atom) {
        super(model, name, sketch);
        // Here the value is set only by load, from the keys name plus x, y and z.
        load(atom);
    }

    public Vertex value() {
        return value;
    }

    /**
     * With name "start" the keys written are "startx" and "starty"; z is not stored by this
     * version.
     */
    public void save(Atom atom) {
        if (name == null) {
            atom.set("x", value.x);
            atom.set("y", value.y);
        } else {
            atom.set(name + "x", value.x);
            atom.set(name + "y", value.y);
        }
    }

    public void load(double x, double y) {
        this.value = new Vertex(x, y);
    }

    public void load(Atom atom) {
        if (name == null) {
            value = new Vertex(atom.decimal("x"), atom.decimal("y"), atom.decimal("z"));
        } else {
            value = new Vertex(atom.decimal(name + "x"), atom.decimal(name + "y"),atom.decimal(name + "z"));
        }
    }

    public void modify(Vertex value) {
        // This compares references, so an equal but distinct Vertex still counts as a change and
        // records history.
        if (this.value != value) {
            // The history item is created while this.value still holds the old vertex, which
            // VertexHistory captures as original.
            model.modify(new VertexHistory(value));
            this.value = value;
            impact();
        }
    }

    /**
     * Quarter turn within a square of side size, keeping z. With size 10 and value (2, 3), right
     * gives (3, 8) and left gives (7, 2). Left applied to (3, 8) returns (2, 3), so left undoes
     * right.
     */
    public void rotate(double size, double direction, boolean right) {
        if (right) {
            modify(new Vertex(this.value.y, size - this.value.x, this.value.z));
        } else {
            modify(new Vertex(size - this.value.y, this.value.x, this.value.z));
        }
    }

    /**
     * Unlike modify there is no equality check: moved is always a fresh vertex built from the
     * current value and the argument, so every call records history and calls impact.
     */
    public void move(Vertex vertex) {
        
        // Create the new point
        Vertex moved = new Vertex(value, vertex);

        // Assign new point and create history item
        model.modify(new VertexHistory(moved));
        value = moved;
        impact();
    }

    // 3D version that also handles Z
    public static class D3 extends VertexProperty {
        
        public D3(VertexProperty property, Sketch sketch) {
            super(property, sketch);
        }

        public D3(Plan model, Sketch sketch) {
            super(model, null, sketch, new Vertex());
        }
        
        public D3(Plan model, String name, Sketch sketch) {
            super(model, name, sketch, new Vertex());
        }

        public D3(Plan model, String name, Sketch sketch, double x, double y) {
            super(model, name, sketch, new Vertex(x, y));
        }
    
        public D3(Plan model, Sketch sketch, Vertex value) {
            super(model, null, sketch, value);
        }
    
        public D3(Plan model, String name, Sketch sketch, Vertex value) {
            super(model, name, sketch, value);
        }

        public D3(Plan model, Sketch sketch, Atom atom) {
            super(model, null, sketch, atom);
        }

        public D3(Plan model, String name, Sketch sketch, Atom atom) {
            super(model, name, sketch, atom);
        }

        /**
         * Uses the same key scheme as the base save plus a z entry, so the z that load reads back
         * is the one written here.
         */
        public void save(Atom atom) {
            if (name == null) {
                atom.set("x", value.x);
                atom.set("y", value.y);
                atom.set("z", value.z);
            } else {
                atom.set(name + "x", value.x);
                atom.set(name + "y", value.y);
                atom.set(name + "z", value.z);
            }
        }
    }
}

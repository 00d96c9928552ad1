/*
 * Holds a string-valued property that is stored in an Atom editor under its name key and records
 * each change as an undoable history entry. modify() ignores an unchanged string; otherwise it
 * pushes a StringHistory holding the old and new values, assigns the new one, then calls refresh()
 * and impact(). Title fixes the key to "title". Figure fixes the key to "sign", replaces any value
 * Sign rejects with Sign.fault(), and redraws the sketch's SVG when that sketch is a Sign.
 */
package evlelix.coach.property;

import evlelix.coach.draw.Plan;
import evlelix.coach.draw.gadgets.Sign;
import evlelix.core.draw.History;
import evlelix.core.draw.Sketch;
import evlelix.core.util.Atom;

public class StringProperty extends AbstractProperty {

    protected String value;

    public StringProperty(StringProperty masterproperty, Sketch sketch) {
        super(masterproperty, sketch);
        // Copies the master's value once, when this property is constructed.
        value = masterproperty.value;
    }

    public StringProperty(Plan model, String name, Sketch sketch) {
        this(model, name, sketch, "");
    }

    public StringProperty(Plan model, String name, Sketch sketch, String value) {
        super(model, name, sketch);
        this.value = value;
    }

    public StringProperty(Plan model, String name, Sketch sketch, Atom editor, String fault) {
        super(model, name, sketch);
        // Reads the entry keyed by name from the editor, passing fault as the default.
        load(editor, fault);
    }

    public String value() {
        return value;
    }

    public void save(Atom editor) {
        editor.set(name, value);
    }

    public void load(Atom editor) {
        load(editor, "");
    }

    public void load(Atom editor, String fault) {
        value = editor.string(name, fault);
    }

    public void modify(String string) {
        // The value must be non-null here. An equal string records no history and triggers no
        // refresh or impact.
        if (!value.equals(string)) {
            // The history is built before the assignment because its constructor captures the
            // current value as the undo target.
            model.modify(new StringHistory(string));
            value = string;
            refresh();
            impact();
        }
    }

    /**
     * Hook for subclasses, called after modify, undo and redo; it does nothing here.
     */
    public void refresh() {
    }

    public static class Title extends StringProperty {

        protected static final String TITLE = "title";

        public Title(Title masterproperty, Sketch sketch) {
            super(masterproperty, sketch);
        }

        public Title(Plan model, Sketch sketch) {
            super(model, TITLE, sketch);
        }

        public Title(Plan model, Sketch sketch, String value) {
            super(model, TITLE, sketch, value);
        }

        public Title(Plan model, Sketch sketch, Atom editor, String fault) {
            super(model, TITLE, sketch, editor, fault);
        }
    }

    public static class Figure extends StringProperty {

        private static final String SIGN = "sign";

        public Figure(Figure masterproperty, Sketch sketch) {
            super(masterproperty, sketch);
        }

        public Figure(Plan model, Sketch sketch, String value) {
            super(model, SIGN, sketch, value);
            // A value rejected by Sign.valid is replaced with Sign.fault(), so the stored value
            // always passes Sign.valid.
            if (!Sign.valid(this.value)) {
                this.value = Sign.fault();
            }
        }

        public Figure(Plan model, Sketch sketch, Atom editor) {
            super(model, SIGN, sketch, editor, Sign.fault());
            if (!Sign.valid(value)) {
                value = Sign.fault();
            }
        }

        @Override
        public void refresh() {
            if (sketch instanceof Sign) {
                ((Sign) sketch).refreshSVG();
            }
        }
    }

    protected class StringHistory extends History {

        String original;
        String last;

        public StringHistory(String string) {
            super(StringProperty.this.id, 1000L);
            original = value;
            last = string;
        }

        @Override
        public void undo() {
            // Undo and redo only restore the value and call refresh; unlike modify, they do not
            // call impact.
            value = original;
            refresh();
        }

        @Override
        public void redo() {
            value = last;
            refresh();
        }

        @Override
        public Sketch sketch() {
            return StringProperty.this.sketch;
        }
    }
}

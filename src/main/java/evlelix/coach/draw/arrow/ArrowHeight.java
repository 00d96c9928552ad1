/*
 * Holds an arrow's height profile: begin and end heights, clamped to 0 up to MAX_HEIGHT, and a
 * parabola value from 0 to 99. All three are packed into one integer code as begin tenths times
 * 10000 plus parabola times 100 plus end tenths. For example, 120315 decodes to begin 1.2,
 * parabola 3 and end 1.5. flat is true when both heights are below 0.1 and parabola is 0. base is
 * one shared instance built from code 0.
 */
package evlelix.coach.draw.arrow;

public class ArrowHeight {
    protected static final double MAX_HEIGHT = 4;
    protected static final String HEIGHT = "height";
    protected static ArrowHeight base = new ArrowHeight(0);
    protected int code;
    protected int parabola;
    protected double begin;
    protected double end;
    protected boolean flat;

    public static ArrowHeight base() {
        return base;
    }

    public ArrowHeight(ArrowHeight height) {
        code = height.code;
        parabola = height.parabola;
        begin = height.begin;
        end = height.end;
        flat = height.flat;
    }

    public ArrowHeight(int code) {
        code(code);
    }

    public ArrowHeight(double begin, double end, int parabola) {
        this.begin = begin;
        this.end = end;
        this.parabola = (parabola < 0) ? 0 : (parabola > 99) ? 99 : parabola;
        update();
    }

    /**
     * Decoding clamps the heights to MAX_HEIGHT but keeps the given code. For example, 500000
     * gives begin 4.0 while code() still returns 500000.
     */
    public void code(int code) {
        this.code = code;
        begin = (double) ((code / 10000) % 100) / 10.0;
        end = (double) (code % 100) / 10.0;
        if (begin > MAX_HEIGHT) {
            begin = MAX_HEIGHT;
        }
        if (end > MAX_HEIGHT) {
            end = MAX_HEIGHT;
        }
        parabola = (code / 100) % 100;
        flat = (begin < 0.1) && (end < 0.1) && (parabola == 0);
    }

    public int code() {
        return code;
    }

    protected void update() {
        if (begin < 0.0) {
            begin = 0.0;
        }
        if (begin > MAX_HEIGHT) {
            begin = MAX_HEIGHT;
        }
        if (end < 0.0) {
            end = 0.0;
        }
        if (end > MAX_HEIGHT) {
            end = MAX_HEIGHT;
        }
        // Heights are truncated to tenths. For example, begin 1.25 is stored in the code as 12,
        // yet begin() still returns 1.25.
        code = (int) (begin * 10) * 10000 + parabola * 100 + (int) (end * 10);
        flat = (begin < 0.1) && (end < 0.1) && (parabola == 0);
    }

    public boolean flat() {
        return flat;
    }

    /**
     * Out-of-range values are clamped to 0 or 99 rather than rejected, and the code is rebuilt at
     * once.
     */
    public void parabola(int parabola) {
        this.parabola = (parabola < 0) ? 0 : (parabola > 99) ? 99 : parabola;
        update();
    }

    public int parabola() {
        return parabola;
    }

    public void begin(double begin) {
        this.begin = begin;
        update();
    }

    public double begin() {
        return begin;
    }

    public void end(double end) {
        this.end = end;
        update();
    }

    public double end() {
        return end;
    }
}

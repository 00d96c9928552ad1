/*
 * Keeps a size parameter stored in the plan under a given name, caches it, and turns it into a
 * font size using a fixed multiplier and the field font. The cache starts at -1 and fills on the
 * first size() call; the setter, update, increase and decrease all refresh it from the plan. It
 * also formats distances in meters or yards.
 */
package evlelix.coach.draw.gadgets;

import evlelix.coach.draw.Plan;

public class TextProperties {

    public static final String LABEL_SIZE = "$label_size";

    private double size;
    private boolean metric;
    private Plan plan;
    private String name;
    private double multiplier;

    public TextProperties(Plan plan, double multiplier, String name) {
        this.plan = plan;
        this.name = name;
        this.multiplier = multiplier;
        this.size = -1;
        this.metric = true;
    }

    public double size(double size) {
        // Caches whatever value the plan returns after storing it, not necessarily the argument.
        return this.size = plan.parameter(this.name, size, false);
    }

    public double size() {
        if (size < 0) {
            size = plan.parameter(this.name);
        }
        return size;
    }

    public double font() {
        return size() * multiplier * plan.field().font();
    }

    public void update() {
        size = plan.parameter(this.name);
    }

    public boolean increase() {
        // The cache is refreshed only when the plan accepts the step.
        if (plan.step(this.name, true)) {
            size = plan.parameter(this.name);
            return true;
        }
        return false;
    }

    public boolean decrease() {
        if (plan.step(this.name, false)) {
            size = plan.parameter(this.name);
            return true;
        }
        return false;
    }

    public void metric(boolean metric) {
        this.metric = metric;
    }

    public boolean metric() {
        return metric;
    }

    public String convert(double value) {
        return convert(value, 10);
    }

    public String convert(double value, double precision) {
        value = metric ? value : value / 0.9144;
        // For example, 10 m shown in yards gives 10.936..., and at precision 10 this rounds to
        // 10.9, producing "10.9 yd".
        value = Math.round(value * precision) / precision;
        return Double.toString(value) + (metric ? " m" : " yd");

    }
}

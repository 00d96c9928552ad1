/*
 * Parses a formula string into a tree of nodes by recursive descent, folds constant subtrees once,
 * and then evaluates the tree against a map of variable values. The parsing methods share the text
 * xpr and the cursor idx, and precedence runs condition, or, and, relation, add, mul, neg, pwr,
 * fnc. A '~' sentinel is appended so that every charAt lookahead stays in bounds, and parsing
 * succeeds only when the cursor lands on it. Evaluation yields NaN for unset variables,
 * out-of-domain arguments or near-zero divisors, and NaN propagates upward. check walks the
 * finished tree and rejects any variable not in an allowed set.
 */
package evlelix.core.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Expression {
    public static class ExpressionException extends Exception {
        public static final long serialVersionUID = 1;
        public ExpressionException(String message) { super(message); }
        public ExpressionException(String expression, String message) { super(expression+"\n"+message); }
    }
    public static class SyntaxError extends ExpressionException {
        public static final long serialVersionUID = 1;
        public SyntaxError(String message) { super(message); }
        public SyntaxError(String expression, String message) { super(expression,message); }
    }
    public static class SemanticError extends ExpressionException {
        public static final long serialVersionUID = 1;
        public SemanticError(String expression, String message) { super(expression,message); }
    }
    static public final int EQUAL = 0, SIMPLEST = 1, POLYNOME = 2, CONSTANT = 3;

    /**
     * The radian flag chooses where degree/radian conversion nodes are inserted during parsing.
     * Input that already contains '~' is rejected because that character is the end sentinel.
     */
    public Expression(String expression, boolean radian) throws ExpressionException {
        if (expression==null) throw new SyntaxError("Empty expression");
        this.radian = radian;
        // indexOf gives -1 when '~' is absent, so idx becomes 0; otherwise idx is the 1-based
        // position reported in the error.
        idx = expression.indexOf("~")+1;
        if (idx>0) exception();
        this.xpr = expression+"~"; idx = 0;
        root = condition();
        // An empty map is passed, so only subtrees built entirely from constants fold and
        // variables stay in place.
        root = root.simplify(new HashMap<String,Double>(),epsilon);
        // Leftover text before the sentinel is an error: for "2 3" the parser reads 2, stops at
        // '3', and fails here.
        space(); if (!symbol('~')) { root = null; exception(); }
    }
    /**
     * The shared static epsilon is read at call time, so changing it affects later calls on every
     * instance.
     */
    public double execute(Map<String,Double> dict) {
        return root==null ? Double.NaN : root.execute(dict,epsilon);
    }
    private void exception() throws ExpressionException {
        throw new SyntaxError(this.xpr,"Syntax error at position "+Integer.toString(this.idx));
    }
    private void space() {
        while (xpr.charAt(idx)==' ') ++idx;
    }
    /**
     * Consumes the character only when it matches, so callers can probe for optional symbols.
     */
    private boolean symbol(char symbol) {
        space(); if (xpr.charAt(idx)==symbol) { ++idx; return true; } return false;
    }
    /**
     * Accepts either '.' or ',' as the decimal separator, but only once. divider stays 0 until the
     * separator, becomes 1 there, and then gains a factor of 10 per later digit. For "12.5", value
     * is 125 and divider is 10, giving 12.5; for "12", divider stays 0 and the result is 12.
     */
    private Constant number() throws ExpressionException {
        double value = 0, divider = 0; boolean digit = false;
        space(); char character = xpr.charAt(idx);
        while ((character>='0' && character<='9') || character=='.' || character==',') {
            // A second separator moves past it and raises an error at the position after it.
            if (character=='.' || character==',') if (divider<1) divider = 1; else { ++idx; exception(); }
            else { value = (value*10+(double)xpr.charAt(idx)-48); divider *= 10; digit = true; }
            ++idx; character = xpr.charAt(idx);
        }
        // A lone separator such as "." has no digit and is rejected.
        if (!digit) exception();
        return new Constant(divider>0 ? value/divider : value);
    }
    /**
     * Names start with a letter or underscore; digits are accepted only after the first character,
     * so "x2" is a name while "2x" is not.
     */
    private String token() {
        String result = ""; boolean digit = false; space(); char character = xpr.charAt(idx);
        if (xpr.charAt(idx)>0x80) character += 'a'-'A';
        while ((character>='a' && character<='z') ||  (character>='A' && character<='Z') || (digit && character>='0' && character<='9') || character=='_') {
            result = result+character; ++idx; character = xpr.charAt(idx); digit = true;
        }
        return result;
    }
    /**
     * The branches are parsed with or(), so a nested ternary inside a branch needs parentheses.
     */
    private Item condition() throws ExpressionException {
        Item item = or();
        if (symbol('?')) {
            Item left = or(); if (!symbol(':')) exception(); Item right = or(); item = new Condition(item,left,right);
        }
        return item;
    }
    private Item or() throws ExpressionException {
        Item item = and();
        while (symbol('|')) { Item right = and(); item = new Binary(item,right,Binary.OR); }
        return item;
    }
    private Item and() throws ExpressionException {
        Item item = relation();
        while (symbol('&')) { Item right = relation(); item = new Binary(item,right,Binary.AND); }
        return item;
    }
    /**
     * Returns -1 when no operator is present; every operator code is positive, so the caller's
     * loop test ends there. Two-character forms are tested before '<' and '>'. Reading idx+1 stays
     * in bounds because the current character is not the final sentinel.
     */
    private int relationopr() throws ExpressionException {
        space();
        if (xpr.charAt(idx)=='=' && xpr.charAt(idx+1)=='=') { idx += 2; return Binary.EQU; }
        if (xpr.charAt(idx)=='!' && xpr.charAt(idx+1)=='=') { idx += 2; return Binary.NEQ; }
        if (xpr.charAt(idx)=='<') { if (xpr.charAt(idx+1)=='=') { idx += 2; return Binary.NBG; } ++idx; return Binary.SML; }
        if (xpr.charAt(idx)=='>') { if (xpr.charAt(idx+1)=='=') { idx += 2; return Binary.NSM; } ++idx; return Binary.BGR; }
        return -1;
    }
    private Item relation() throws ExpressionException {
        Item item = add();
        int operator;
        // Relations chain left to right: "1<2<3" becomes (1<2)<3, which compares 1 with 3.
        while ((operator=relationopr())>0) { Item right = add(); item = new Binary(item,right,operator); }
        return item;
    }
    private Item add() throws ExpressionException {
        Item item = mul();
        space(); char character = xpr.charAt(idx);
        // '+' and '-' associate to the left: "5-2-1" is (5-2)-1 = 2.
        while (character=='+' || character=='-') {
            ++idx; Item right = mul();
            item = new Binary(item,right,character=='+' ? Binary.ADD : Binary.SUB);
            space(); character = xpr.charAt(idx);
        }
        return item;
    }
    private Item mul() throws ExpressionException {
        Item item = neg();
        space(); char character = xpr.charAt(idx);
        while (character=='*' || character=='/') {
            ++idx; Item right = neg();
            item = new Binary(item,right,character=='*' ? Binary.MUL : Binary.DIV);
            space(); character = xpr.charAt(idx);
        }
        return item;
    }
    /**
     * Leading minus signs are counted, and an even count cancels: "--x" is x. The sign wraps pwr,
     * so "-2^2" is -(2^2) = -4.
     */
    private Item neg() throws ExpressionException {
        double operator = 1D;
        space(); while (xpr.charAt(idx)=='-') { ++idx; operator *= -1D; space(); }
        return operator>0 ? pwr() : new Unary(pwr(),Unary.NEG);
    }
    /**
     * At most one postfix operator is applied. The exponent after '^' is parsed by fnc, so "2^-1"
     * fails because '-' is not a primary; it must be written "2^(-1)".
     */
    private Item pwr() throws ExpressionException {
        Item result = fnc();
        space(); char character = xpr.charAt(idx);
        switch (character) {
            case '@':
            case '\u00b0':
                // In degree mode nothing is added here, because trigonometric functions already
                // convert their arguments themselves.
                ++idx; if (radian) result = new Unary(result, Unary.RAD); break;
            case '^':
                ++idx; Item exponent = fnc(); result = new Binary(result,exponent,Binary.PWR); break;
            case '\u00b2':
                ++idx; result = new Binary(result,new Constant(2D),Binary.PWR); break;
            case '\u00b3':
                ++idx; result = new Binary(result,new Constant(3D),Binary.PWR); break;
            default:
                // Superscripts 4 to 9 lie at U+2074 to U+2079, and subtracting U+2070 gives the
                // exponent. Superscripts 2 and 3 sit elsewhere, which is why they have their own
                // cases.
                if (character>='\u2074' && character<='\u2079') { ++idx; result = new Binary(result,new Constant(character-'\u2070'),Binary.PWR); }
                break;
        }
        return result;
    }
    /**
     * Inverse trigonometric results come back in radians and are turned into degrees when not in
     * radian mode.
     */
    private Item brcdeg(int operator) throws ExpressionException {
        Item result = brc(operator,false);
        if (!radian) result = new Unary(result,Unary.DEG);
        return result;
    }
    /**
     * An optional superscript right after the function name raises the function's result to that
     * power: "sin²(x)" is (sin x)^2.
     */
    private Item brc(int operator, boolean trigonometric) throws ExpressionException {
        space();
        char character = xpr.charAt(idx);
        int accurate = 0;
        switch (character) {
            case '\u00b2': accurate=2; break;
            case '\u00b3': accurate=3; break;
            // Any character that does not map into the range 2 to 9 resets accurate to 0 and is
            // not consumed.
            default: accurate=character-'\u2070'; break;
        }
        if (accurate>=2 && accurate<=9) ++idx; else accurate = 0;
        Unary result;
        if (symbol('(')) {
            // In degree mode the argument is converted to radians before the trigonometric
            // function is applied.
            Item item = condition(); if (trigonometric && !radian) item = new Unary(item,Unary.RAD);
            result = new Unary(item,operator);
            if (!symbol(')')) exception();
        }
        else {
            // Without parentheses the argument is parsed by neg, so "sin x^2" is sin(x^2) while
            // "sin x + 1" is sin(x)+1.
            Item item = neg(); if (trigonometric && !radian) item = new Unary(item,Unary.RAD);
            result = new Unary(item,operator);
        }
        return accurate>0 ? new Binary(result,new Constant(accurate),Binary.PWR) : result;
    }
    /**
     * Parses a primary. '!' applies to the next primary only, and a leading '+' is skipped.
     * Reserved names are matched exactly; any other name becomes a Variable, so "tan(x)" leaves
     * "(x)" unparsed and the constructor reports a syntax error.
     */
    private Item fnc() throws ExpressionException {
        Item result = null;
        space();
        switch (xpr.charAt(idx)) {
            case '(':
                ++idx; result = condition(); if (!symbol(')')) exception(); break;
            case '!':
                ++idx; result = new Unary(fnc(),Unary.NOT); break;
            case '+':
                ++idx; result = fnc(); break;
            default:
                String s = token();
                if (s.length()==0) result = number(); else {
                    if (s.equals("pi")) return new Constant(pi);
                    if (s.equals("e")) return new Constant(ee);
                    if (s.equals("epsilon")) return new Constant(epsilon);
                    if (s.equals("sin")) return brc(Unary.SIN,true);
                    if (s.equals("cos")) return brc(Unary.COS,true);
                    if (s.equals("tg")) return brc(Unary.TGN,true);
                    if (s.equals("arcsin")) return brcdeg(Unary.ASN);
                    if (s.equals("arccos")) return brcdeg(Unary.ACS);
                    if (s.equals("arctg")) return brcdeg(Unary.ATN);
                    if (s.equals("ln")) return brc(Unary.LGN,false);
                    if (s.equals("lg")) return brc(Unary.LOG,false);
                    if (s.equals("sqrt")) return brc(Unary.SQR,false);
                    if (s.equals("abs")) return brc(Unary.ABS,false);
                    if (s.equals("round")) return brc(Unary.ROU,false);
                    if (s.equals("fit")) return brc(Unary.FIT,false);
                    if (s.equals("rad")) return brc(Unary.RAD,false);
                    if (s.equals("deg")) return brc(Unary.DEG,false);
                    return new Variable(s);
                }
        }
        return result;
    }
    /**
     * root must have been built by a constructor that did not throw. The first unlisted name found
     * depth-first raises a SemanticError.
     */
    public void check(Set<String> grant) throws ExpressionException {
        root.check(grant);
    }

    /**
     * Base node: execute returns 0, simplify returns the node itself, and check accepts. Constant
     * keeps the inherited simplify, so folding stops at constants.
     */
    class Item {
        public double execute(Map<String,Double> dict, double epsilon) { return 0.0; }
        public Item simplify(Map<String,Double> dict, double epsilon) { return this; }
        public void check(Set<String> grant) throws ExpressionException {}
    }
    class Condition extends Item {
        public Item condition, left, right;
        public Condition(Item condition, Item left, Item right) {
            this.condition = condition; this.left = left; this.right = right;
        }
        public double execute(Map<String,Double> dict, double epsilon) {
            double cnd = condition.execute(dict,epsilon); if (Double.isNaN(cnd)) return Double.NaN;
            // A condition within 1e-15 of zero counts as false and selects the right branch. This
            // fixed tolerance is used rather than epsilon.
            return (cnd>-1e-15 && cnd<1e-15) ? right.execute(dict,epsilon) : left.execute(dict,epsilon);
        }
        public Item simplify(Map<String,Double> dict, double epsilon) {
            condition = condition.simplify(dict,epsilon);
            left = left.simplify(dict,epsilon);
            right = right.simplify(dict,epsilon);
            // A constant condition replaces the node with the chosen branch, and the other branch
            // is dropped.
            if (condition instanceof Constant) {
                double cnd = condition.execute(dict,epsilon);
                if (cnd>-1e-15 && cnd<1e-15) { return right; } else { return left; }
            }
            return this;
        }
        public void check(Set<String> grant) throws ExpressionException {
            condition.check(grant);
            left.check(grant);
            right.check(grant);
        }
    }
    class Constant extends Item {
        public double value;
        public Constant(double value) { this.value = value; }
        public double execute(Map<String,Double> dict, double epsilon) { return value; }
    }
    class Variable extends Item {
        public String key;
        public Variable(String key) { this.key = key; }
        /**
         * A missing key yields NaN rather than an exception.
         */
        public double execute(Map<String,Double> dict, double epsilon) { Double value = dict.get(key); return value==null ? Double.NaN : value; }
        public void check(Set<String> grant) throws ExpressionException {
            if (grant.contains(key)) return;
            throw new SemanticError(xpr,"Undefined parameter "+key);
        }
    }
    class Binary extends Item {
        public static final int ADD = 1, SUB = 2, MUL = 3, DIV = 4, AND = 5, OR = 6, EQU = 7, NEQ = 8, SML = 9, NSM = 10, BGR = 11, NBG = 12, PWR = 13;
        public int op;
        public Item left, right;
        public Binary(Item left, Item right, int op) {
            this.op = op; this.left = left; this.right = right;
        }
        /**
         * Values closer than epsilon compare as equal: with 0.00001, 1 and 1.000001 compare equal,
         * so '==' gives 1.
         */
        public int compare(double x, double y, double epsilon) { if (Math.abs(x-y)<epsilon) return 0; return x<y ? -1 : 1; }
        public double execute(Map<String,Double> dict, double epsilon) {
            double x = left.execute(dict,epsilon), y = right.execute(dict,epsilon);
            // NaN wins even for logical operators, so "0 & x" with x unset is NaN, not 0.
            if (Double.isNaN(x) || Double.isNaN(y)) return Double.NaN;
            switch (op) {
                case ADD: return x+y;
                case SUB: return x-y;
                case MUL: return x*y;
                // A divisor within 1e-15 of zero yields NaN instead of an infinity.
                case DIV: return y>-1e-15 && y<1e-15 ? Double.NaN : x/y;
                // Logical results are always 0 or 1, and any operand outside ±1e-15 counts as
                // true.
                case OR: return y>-1e-15 && y<1e-15 && x>-1e-15 && x<1e-15 ? 0 : 1;
                case AND: return y>-1e-15 && y<1e-15 || x>-1e-15 && x<1e-15 ? 0 : 1;
                case EQU: return compare(x,y,epsilon)==0 ? 1 : 0;
                case NEQ: return compare(x,y,epsilon)!=0 ? 1 : 0;
                case SML: return compare(x,y,epsilon)<0 ? 1 : 0;
                // NSM is produced for ">=" and NBG for "<=".
                case NSM: return compare(x,y,epsilon)<0 ? 0 : 1;
                case BGR: return compare(x,y,epsilon)>0 ? 1 : 0;
                case NBG: return compare(x,y,epsilon)>0 ? 0 : 1;
                case PWR: {
                    // A base with magnitude below 1e-8 gives 0 for any exponent, so 0^0 and 0^-1
                    // both give 0.
                    double absolute = Math.abs(x); if (absolute<1e-08) return 0D;
                    return Math.pow(x,y);
                }
            }
            return 0;
        }
        public Item simplify(Map<String,Double> dict, double epsilon) {
            left = left.simplify(dict,epsilon);
            right = right.simplify(dict,epsilon);
            // Folds only when both children are already constant. Since constants ignore the map,
            // the empty map is harmless; "1/0" folds to a constant NaN.
            if (left instanceof Constant && right instanceof Constant) {
                return new Constant(execute(dict, epsilon));
            }
            return this;
        }
        public void check(Set<String> grant) throws ExpressionException {
            left.check(grant);
            right.check(grant);
        }
    }
    class Unary extends Item {
        public static final int NEG = 1, NOT = 2, SIN = 3, COS = 4, TGN = 5, ASN = 6, ACS = 7, ATN = 8, LGN = 9, LOG = 10, SQR = 11, ABS = 12, ROU = 13, FIT=14, RAD=15, DEG=16;
        public int op;
        public Item child;
        public Unary(Item child, int op) { this.child = child; this.op = op; }
        public double execute(Map<String,Double> dict, double epsilon) {
            double value = child.execute(dict,epsilon); if (Double.isNaN(value)) return Double.NaN;
            switch (op) {
                case NEG: return -value;
                // Truth here uses a 1e-8 tolerance, wider than the 1e-15 used by the binary
                // operators.
                case NOT: return value>-1e-08 && value<1e-08 ? 1 : 0;
                // Arguments beyond ±10000 give NaN.
                case SIN: return value<-10000 || value>10000 ? Double.NaN : Math.sin(value);
                case COS: return value<-10000 || value>10000 ? Double.NaN : Math.cos(value);
                // NaN is also returned where |cos| is below 1e-8, which is near odd multiples of
                // π/2.
                case TGN: return value<-10000 || value>10000 || Math.abs(Math.cos(value))<1e-8 ? Double.NaN : Math.tan(value);
                case ASN: return value<-1 || value>1 ? Double.NaN : Math.asin(value);
                case ACS: return value<-1 || value>1 ? Double.NaN : Math.acos(value);
                case ATN: return value<-10000 || value>10000 ? Double.NaN : Math.atan(value);
                case LGN: return value<=0D ? Double.NaN : Math.log(value);
                case LOG: return value<=0D ? Double.NaN : Math.log10(value);
                // Rounds to the nearest multiple of epsilon: 1.234567 with 0.00001 gives
                // round(123456.7) = 123457, which becomes 1.23457.
                case FIT: return epsilon*Math.round(value/epsilon);
                // Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
                case ROU: return Math.round(value);
                case SQR: {
                    if (value<0D) return Double.NaN;
                    if (value<1e-08) return 0D;
                    // Computes the root as exp(log(v)/2); inputs below 1e-8 return 0 so that log
                    // is never taken of tiny values.
                    return Math.exp(Math.log(value)/2);
                }
                case ABS: if (value<0D) return -value; return value;
                case RAD: return value*pi/180D;
                case DEG: return value*180D/pi;
            }
            return 0.0;
        }
        public Item simplify(Map<String,Double> dict, double epsilon) {
            child = child.simplify(dict,epsilon);
            if (child instanceof Constant) {
                return new Constant(execute(dict,epsilon));
            }
            return this;
        }
        public void check(Set<String> grant) throws ExpressionException {
            child.check(grant);
        }
    }

    private static final double pi = 3.14159265358979323846;
    private static final double ee = 2.718281828459045;
    /**
     * A mutable static shared by every instance; the "epsilon" literal copies its value at parse
     * time.
     */
    static public double epsilon = 0.00001;
    private Item root;
    private String xpr;
    /**
     * The parse cursor into xpr, which includes the trailing sentinel.
     */
    private int idx;
    private boolean radian;
}

/*
 * Tests how Expression parses and evaluates: precedence and associativity, comparisons and logic,
 * the conditional operator, functions and parameters, syntax and semantic errors, and the tangent.
 * value parses with the flag set to true and runs with x = 5 and y = 1. The tangent cases show
 * that with false an angle is read in degrees, since tg(135) is -1, and with true in radians.
 */
package evlelix.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

public class ExpressionTest {

	static double value(String text) throws Exception {
		return new Expression(text, true).execute(Map.of("x", 5.0, "y", 1.0));
	}

	@Test
	public void operatorsBindByPrecedence() throws Exception {
		assertEquals(7.0, value("1+2*3"));
		assertEquals(9.0, value("(1+2)*3"));
		// Subtraction and division group from the left: (10-4)-3 is 3 and (8/4)/2 is 1.
		assertEquals(3.0, value("10-4-3"));
		assertEquals(1.0, value("8/4/2"));
		assertEquals(16.0, value("2^3*2"));
		// Power binds tighter than unary minus, so -2^2 is -(2^2), which is -4.
		assertEquals(-4.0, value("-2^2"));
		assertEquals(-8.0, value("(-2)^3"));
		// & binds before |, so (1<2 & 3>4) is 0 and 0 | 1 is 1.
		assertEquals(1.0, value("1<2 & 3>4 | 1"));
		assertEquals(10.0, value("2>1 ? 10 : 20"));
		assertEquals(7.0, value("sqrt(16)+abs(-3)"));
		assertEquals(11.0, value("x*2+y"));
	}

	@Test
	public void errorsAreReported() throws Exception {
		Expression.SyntaxError open = assertThrows(Expression.SyntaxError.class, () -> new Expression("2*(3", true));
		// The error points at position 4, the end of the four-character input, where the closing
		// parenthesis is missing.
		assertTrue(open.getMessage().endsWith("position 4"));
		assertThrows(Expression.SyntaxError.class, () -> new Expression("1+", true));
		// Division by zero and an unknown parameter give NaN when run instead of throwing. Only
		// check rejects the unknown name.
		assertTrue(Double.isNaN(value("1/0")));
		assertTrue(Double.isNaN(value("z+1")));
		Expression.SemanticError unknown = assertThrows(Expression.SemanticError.class, () -> new Expression("x+z", true).check(Set.of("x")));
		assertTrue(unknown.getMessage().endsWith("Undefined parameter z"));
	}

	@Test
	public void tangentIsPeriodicAndUndefinedAtItsPoles() throws Exception {
		assertEquals(-1.0, new Expression("tg(135)", false).execute(Map.of()), 1e-9);
		assertEquals(1.0, new Expression("tg(x)", true).execute(Map.of("x", Math.PI + Math.PI / 4)), 1e-9);
		// 90 and 270 degrees are poles, where the result is NaN rather than a huge finite value.
		assertTrue(Double.isNaN(new Expression("tg(90)", false).execute(Map.of())));
		assertTrue(Double.isNaN(new Expression("tg(270)", false).execute(Map.of())));
	}

}

/*
 * Declares an empty class with no fields or methods.
 */
package evlelix.coach.draw;

public class FlagList {
}

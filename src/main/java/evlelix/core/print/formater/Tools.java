/*
 * Empty public class in the formatter package, with no fields or methods.
 */
package evlelix.core.print.formater;

public class Tools
{
}

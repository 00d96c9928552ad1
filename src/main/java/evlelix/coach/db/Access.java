/*
 * Three access levels a record reports for a field: hidden, visible or writeable.
 */
package evlelix.coach.db;

public enum Access { HIDDEN, VISIBLE, WRITEABLE }

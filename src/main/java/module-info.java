/**
 * Needs management, data transfer and desktop support, passing desktop on to its readers, and
 * exports only evlelix.core packages, from geometry and widgets to printing and platform.
 */
module hu.evlelix.Base {
	requires java.base;
	requires java.management;
	requires java.datatransfer;
	requires transitive java.desktop; 
	
	exports evlelix.core.geometry;
	exports evlelix.core.physics;
	exports evlelix.core.image;
	exports evlelix.core.text;
	exports evlelix.core.svg;
	exports evlelix.core.util;
	
	exports evlelix.core.widget;
	exports evlelix.core.widget.skin;
	
	exports evlelix.core.print;
	exports evlelix.core.platform;
	exports evlelix.core.platform.base;
}

/*
 * Interface for sketches that insert or delete scenes by index and build accessories for a scene.
 */
package evlelix.coach.draw;

import evlelix.coach.draw.arrow.ArrowHeight;

public interface MultiSceneSketch 
{
	public void insertScene(int scene);
	
	public void deleteScene(int scene);
	
	public void createAccessories(int scene, int duration, ArrowHeight accessoryHeight);
}

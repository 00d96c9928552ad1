/*
 * Hooks for a sketch to follow scene inserts and deletes by index and to report its active scene.
 */
package evlelix.coach.draw;

public interface SingleSceneSketch {
	public void insertScene(int index);
	public void deleteScene(int index);
	public int activeScene();
}

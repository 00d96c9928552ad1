/*
 * Groups photos into per-scene buckets, indexed by each photo's scene number. Loading may append a
 * bucket for the next index, while add drops photos whose scene lies outside the existing buckets.
 * Save, rotate and thumbnail operations pass through every bucket in list order.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Bitmap;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class PartScenes
{
	protected List<ScenePhotos> scenes;
	
	public PartScenes()
	{
		this(1);
	}
	
	public PartScenes(int size)
	{
		scenes = new ArrayList<ScenePhotos>();
		
		for(int i = 0; i < size; i++) {
			
			scenes.add(new ScenePhotos());
		}
	}
	
	protected ScenePhotos last()
	{
		return scenes.get(scenes.size() - 1);
	}
	
	public void add(Photo photo)
	{
		if(photo.scene >= 0 && photo.scene < scenes.size()) {
			
			scenes.get(photo.scene).add(photo);
		}
	}	
	
	public boolean load(Atom atom, List<ByteArray> parts, int version)
	{
		Photo photo = new Photo(atom, parts, version);
		
		// An index equal to the bucket count appends one new bucket, while larger gaps are
		// rejected with false. With 2 buckets, scene 2 appends and scene 3 fails.
		if(photo.scene >= 0 && photo.scene <= scenes.size()) {
			
			ScenePhotos scene;
			
			if(photo.scene < scenes.size()) {
				
				scene = scenes.get(photo.scene);
			}
			else {
				
				scene = new ScenePhotos();
				
				scenes.add(scene);
			}

			scene.add(photo);			
			
			return true;
		}

		return false;
	}
		
	public void save(int scene, Atom atom, List<ByteArray> parts)
	{
		for(ScenePhotos pack : scenes) {
			
			pack.save(scene, atom, parts);
		}
	}	
	
    public Bitmap getThumbnail(boolean custom) 
    {
    	// Returns the first non-null thumbnail in scene order, or null if no bucket has one.
    	for(ScenePhotos scene : scenes) {
    		
    		Bitmap bmp = scene.getThumbnail(custom);
    		
    		if(bmp != null) return bmp;
    	}
    	
    	return null;
    }
	
    public int count() 
    {
    	int count = 0;
    	
    	for(ScenePhotos scene: scenes) {
    		
    		count += scene.count();
    	}

    	return count;
    }
    
    public void clear()
    {
    	// Leaves one empty bucket, so scene 0 can still receive photos.
    	scenes.clear();
    	scenes.add(new ScenePhotos());
    }
    
    public void rotate(double angle, double scaleX, boolean normalize)
    {
    	for(ScenePhotos scene: scenes) {
    		
    		scene.rotate(angle, scaleX, normalize);
    	}
    }
    
    public Photo thumbnail(Photo origin)
    {
    	for(ScenePhotos scene: scenes) {
    		
    		// Each bucket receives the photo returned by the previous one.
    		origin = scene.thumbnail(origin);
    	}

    	return origin;
    }

	public void setThumbnail(Photo photo) 
	{
    	for(ScenePhotos scene: scenes) {
    		
    		scene.setThumbnail(photo);
    	}		
	}
}

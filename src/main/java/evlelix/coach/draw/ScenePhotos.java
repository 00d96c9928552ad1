/*
 * Holds a scene's photos and applies bulk operations to them: shifting scene indexes, rotating,
 * saving, and choosing the photo flagged as the thumbnail. getThumbnail returns the bitmap of the
 * first eligible photo, scaled down so that neither side exceeds THUMBNAIL_SIZE.
 */
package evlelix.coach.draw;

import evlelix.core.platform.Bitmap;
import evlelix.core.util.Atom;

import java.util.ArrayList;
import java.util.List;

public class ScenePhotos {
	protected List<Photo> photos;
	protected final static double THUMBNAIL_SIZE = 300;
	
	public ScenePhotos() {
		photos = new ArrayList<Photo>();
	}
	
	public void moveScene(int scene, int step) {
		for (Photo photo : photos) {
			// Photos at or after the given scene index shift by step. For example, moveScene(2, 1)
			// moves scenes 2 and 3 to 3 and 4 and leaves scene 1 alone.
			if (photo.scene >= scene) {
				photo.scene+= step;
			}
		}
	}
	
	public int count() {
		return photos.size();
	}

	public void rotate(double deg, double pan, boolean zoom) {
		for (Photo photo : photos) {
			photo.rotate(deg, pan, zoom);
		}
	}
	
	public Photo thumbnail(Photo current) {
		Photo result = current;
		for (Photo photo : photos) {
			// Takes this photo when nothing is chosen yet, or when the current choice is unflagged
			// and this photo is flagged. Any photo not taken here has its flag cleared.
			if (result == null || (result != null && !result.thumbnail && photo.thumbnail)) {
				result = photo;
				continue;
			}				

			photo.thumbnail = false;
		}
		
		return result;
	}
	
	public void setThumbnail(Photo thumbnail) {
		for (Photo photo : photos) {
			photo.thumbnail = (photo == thumbnail ? true : false);
		}
	}
	
	public Bitmap getThumbnail(boolean anyone) {
		for (Photo photo : photos) {			
			// With anyone true, the first photo that has a bitmap is used, whether or not it is
			// flagged.
			if ((anyone || photo.thumbnail) && photo.bitmap != null) {
				double width = photo.bitmap.width();
				double height = photo.bitmap.height();
				// Scales by the smaller ratio so both sides fit. For example, 600 by 400 gives
				// ratios 0.5 and 0.75 and is scaled by 0.5 to 300 by 200. Bitmaps already within
				// the limit are returned unscaled.
				if (width > THUMBNAIL_SIZE || height > THUMBNAIL_SIZE) {
					double scaleWidth = THUMBNAIL_SIZE / width;
					double scaleHeight = THUMBNAIL_SIZE / height;
					return photo.bitmap.scale(scaleWidth < scaleHeight ? scaleWidth : scaleHeight);
				}

				return photo.bitmap;
			}
		}
		
		return null;
	}
        
	public void clear() {
		photos.clear();
	}
	
	public void add(Photo add) {
		photos.add(add);
	}
		
	public void save(int version, Atom atom, List<ByteArray> data) {
		for (Photo photo : photos) {
			photo.save(version, atom, data);
		}
	}
}

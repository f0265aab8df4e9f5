/*
 * Static helpers shared by the Box2D components: scaling between screen pixels and world meters,
 * converting angles, parsing a list of point pairs, and resolving a file name to an absolute path.
 */
package cn.qualetix.Box2D;

import android.os.Build;

import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.util.FileUtil;
import com.google.appinventor.components.runtime.util.YailList;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.jbox2d.common.Vec2;

public class BoxUtil {

	/**
	 * Pixels per meter: P2M divides by it and M2P multiplies, so 100 pixels is 2 m and 2 m is 100
	 * pixels.
	 */
	private static int  ratio = 50;
    /**
     * The degree-to-radian factor pi/180; the next field is its inverse, 180/pi.
     */
    private static float DEGTORAD = 0.0174532925199432957f;
    private static float RADTODEG = 57.295779513082320876f;
	
	public static String getAbsolutePath(Form form, String filename) {

		// filename could be one of four forms:
		// (1) /storage/emulated/xxxx // used as is
		// (2) /xxxx // relative to the external files dir
		// (3) //xxxx // an asset
		// (4) xxxx // relative to the external files dir
		
		filename = filename.replaceAll("file://", "");

		String result = "";
		// The "//" test must come first because the other absolute forms also start with "/", and
		// "/storage/emulated/" is tested before the plain "/" case for the same reason.
		if (filename.startsWith("//")){
			filename = filename.substring(2);

			// For the companion ReplForm, the path points into the external files dir, and the
			// assets subfolder there depends on the Android version.
			if (ReplForm.class.isInstance(form)){

				String externalFilesDir = form.$context().getExternalFilesDir(null).getPath();
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
					result = externalFilesDir + "/assets/"+ filename;
				}else{
					result = externalFilesDir + "/AppInventor/assets/" + filename;
				}
			} else {
				// Copy asset to device file system.
				result = form.$context().getFilesDir().getPath() + "/" + filename;

				// An IOException leaves result unchanged, so the path is returned whether or not
				// the copy succeeded; the asset is copied again on every call.
				try {
                    InputStream in = form.openAsset(filename);
					FileUtil.writeStreamToFile(in, result);
				} catch (IOException e) {
				}
			}

		} else if (filename.startsWith("/storage/emulated/")){
			result = filename;
		} else if (filename.startsWith("/")) {
			result = form.$context().getExternalFilesDir(null).getPath() + filename;
		} else {
			result = form.$context().getExternalFilesDir(null).getPath() + "/" +  filename;
		}


		return result;
	}
	
	
	
	
	
	
	
	 /**
	  * Example: ((0 0) (40 0) (20 30)) gives {{0,0},{40,0},{20,30}}. A null or empty list, an item
	  * that is not a two-element list, or a coordinate that is missing or not a number raises
	  * IllegalArgumentException.
	  */
	 public static float[][]  parsePointList(YailList pointList) throws IllegalArgumentException {
         if (pointList == null || pointList.size() == 0) {
             throw new IllegalArgumentException();
         }

         float[][] points = new float[pointList.size()][2];

         int index = 0;
         for (Object pointObject : pointList.toArray()) {
             if (pointObject instanceof YailList) {
                 YailList pointYailList = (YailList) pointObject;
                 if (pointYailList.size() == 2) {
                     try {
                         points[index][0] = Float.parseFloat(pointYailList.getString(0));
                         points[index][1] = Float.parseFloat(pointYailList.getString(1));
                         // index advances only after both coordinates parse, so the error messages
                         // name the failing item.
                         index++;
                     } catch (NullPointerException e) {
                         throw new IllegalArgumentException(e.fillInStackTrace());
                     } catch (NumberFormatException e) {
                         throw new IllegalArgumentException(e.fillInStackTrace());
                     }

                 } else {
                     throw new IllegalArgumentException(
                             "length of item YailList(" + index + ") is not 2");
                 }

             } else {
                 throw new IllegalArgumentException(
                         "item(" + index + ") in YailList is not a YailList");
             }

         }
         return points;
     }

   /**
    * Uses the two integers as given, with no pixel-to-meter scaling.
    */
   public static Vec2 positionToVec2(List<Integer> list){

        return new Vec2(list.get(0), list.get(1));
   }

    public static float radiansToDegrees(float radians) {
        return RADTODEG * radians;
    }

    public static float degreesToRadians(float degrees) {
        return DEGTORAD * degrees;
    }

    public static float M2P(float meters) {
        return meters*ratio;
    }

    public static float P2M(float pixels) {

        return pixels/ratio;
    }

    /**
     * Returns the raw components, so a vector in meters stays in meters.
     */
    public static YailList vec2ToList(Vec2 vec){

        return YailList.makeList(new Object[]{vec.x,  vec.y});
    }

    /**
     * Example: (100, 50) pixels gives (2, 1) m.
     */
    public static Vec2 pixelToVec2(float x, float y){
        return new Vec2(x/ratio, y/ratio);
    }
	
}

/*
 * Checks BoxUtil's two helpers. getAbsolutePath maps the path forms the blocks accept to files,
 * and parsePointList turns a polygon's list of [x, y] lists into points or throws
 * IllegalArgumentException.
 */
package cn.qualetix.Box2D;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.appinventor.components.runtime.ReplForm;
import com.google.appinventor.components.runtime.util.YailList;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BoxUtilTest extends ScreenTestBase {

    @Test
    public void pathsResolveInTheirFourForms() throws Exception {
        String external = screen.getExternalFilesDir(null).getPath();

        assertEquals("/storage/emulated/0/a.png", BoxUtil.getAbsolutePath(screen, "/storage/emulated/0/a.png"));
        assertEquals(external + "/pics/a.png", BoxUtil.getAbsolutePath(screen, "/pics/a.png"));
        assertEquals(external + "/a.png", BoxUtil.getAbsolutePath(screen, "file://a.png"));

        // A leading // names an asset: it is copied byte for byte into the internal files folder,
        // and the copy's path is returned.
        String copied = BoxUtil.getAbsolutePath(screen, "//ball.png");
        assertEquals(screen.getFilesDir().getPath() + "/ball.png", copied);
        assertArrayEquals(screen.openAsset("ball.png").readAllBytes(), Files.readAllBytes(Paths.get(copied)));

        // A ReplForm instead gets the path of the asset in an assets folder under its external
        // files.
        ReplForm companion = Robolectric.buildActivity(ReplForm.class).setup().get();
        assertEquals(companion.getExternalFilesDir(null).getPath() + "/assets/ball.png",
                BoxUtil.getAbsolutePath(companion, "//ball.png"));
    }

    @Test
    public void malformedPointListsAreRejected() {
        // Rejected in turn: no points, a point with three numbers, a point given as one string,
        // and a coordinate that is not a number.
        assertThrows(IllegalArgumentException.class, () -> BoxUtil.parsePointList(YailList.makeList(new Object[0])));
        assertThrows(IllegalArgumentException.class, () -> BoxUtil.parsePointList(
                YailList.makeList(new Object[]{YailList.makeList(new Object[]{1, 2, 3})})));
        assertThrows(IllegalArgumentException.class, () -> BoxUtil.parsePointList(
                YailList.makeList(new Object[]{"1 2"})));
        assertThrows(IllegalArgumentException.class, () -> BoxUtil.parsePointList(
                YailList.makeList(new Object[]{YailList.makeList(new Object[]{1, "y"})})));
    }
}

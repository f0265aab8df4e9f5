/*
 * Checks BoxBody against the JBox2D bodies it makes, in a world that ScreenTestBase has laid out.
 * Positions and sizes go in as pixels and come out of JBox2D in metres at 50 pixels per metre: the
 * circle at (100, 250) with radius 10 lands at (2, 5) with radius 0.2. Each test first calls
 * createWorld, because bodies need the world that the layout creates.
 */
package cn.qualetix.Box2D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.appinventor.components.runtime.errors.YailRuntimeError;
import com.google.appinventor.components.runtime.util.YailList;

import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.junit.Test;

public class BoxBodyTest extends ScreenTestBase {

    /**
     * Pairs flat arguments into a list of [x, y] lists, the point form that CreatePolygon takes;
     * the integer halving drops an odd last argument.
     */
    static YailList points(Object... pairs) {
        Object[] items = new Object[pairs.length / 2];
        for (int i = 0; i < items.length; i++) {
            items[i] = YailList.makeList(new Object[]{pairs[2 * i], pairs[2 * i + 1]});
        }
        return YailList.makeList(items);
    }

    @Test
    public void createsBodiesOfEachShapeAndTypeWithTheirImages() throws Exception {
        createWorld();
        Body circle = body.CreateCircle("//ball.png", 100, 250, 10, 1);
        Body rectangle = body.CreateRectangle("//ball.png", 10, 20, 100, 40, 2);
        // A type other than 1 or 2 makes the body kinematic.
        Body polygon = body.CreatePolygon("//ball.png", 50, 50, points(0, 0, 60, 0, 30, 40), 7);
        Body edge = body.CreateEdge(0, 300, 200, 300);

        assertEquals(BodyType.DYNAMIC, circle.getType());
        assertEquals(BodyType.STATIC, rectangle.getType());
        assertEquals(BodyType.KINEMATIC, polygon.getType());
        assertEquals(BodyType.STATIC, edge.getType());
        // A circle's x, y is its centre, so the body sits at 100 / 50 and 250 / 50.
        assertEquals(new Vec2(2, 5), circle.getPosition());
        assertEquals(0.2f, circle.getFixtureList().getShape().getRadius(), 1e-6);
        // A rectangle's x, y is its top-left corner: the centre (10 + 50, 20 + 20) = (60, 40) px
        // gives (1.2, 0.8) m.
        assertEquals(new Vec2(1.2f, 0.8f), rectangle.getPosition());
        // With the triangle placed like its image, over 20..80 by 30..70 px, its corners are (0.4,
        // 0.6), (1.6, 0.6) and (1.0, 1.4) m. So (1, 1.3) lies inside near the lower apex and (1,
        // 0.5) lies above the top side.
        assertTrue(polygon.getFixtureList().testPoint(new Vec2(1, 1.3f)));
        assertFalse(polygon.getFixtureList().testPoint(new Vec2(1, 0.5f)));
        // Three child views, because the edge gets none.
        assertEquals(3, boxView().getChildCount());
        // Before any step, the polygon's 60x40 image already sits around its centre (50, 50).
        layout();
        View polygonView = (View) polygon.getUserData();
        // Left is 50 - 60 / 2 = 20 and top is 50 - 40 / 2 = 30; layout() must run before the view
        // has these.
        assertEquals(20, polygonView.getLeft());
        assertEquals(30, polygonView.getTop());
        for (Body shape : new Body[]{circle, rectangle, polygon}) {
            ImageView view = (ImageView) shape.getUserData();
            // Each view's tag is its own body, the link from a view back to the physics object.
            assertSame(shape, view.getTag());
            // All three shapes use one file, and the width stays 20 for shapes 20, 100 and 60 px
            // wide, so the bitmap is not resized to each shape.
            assertEquals(20, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void callsFailOnMissingWorldBadPolygonsAndUnknownTypes() throws Exception {
        createWorld();
        BoxBody unjoined = new BoxBody(screen);
        // A BoxBody never given SetBoxWorld throws a plain RuntimeException with this exact
        // message, trailing space included.
        assertEquals("You need call SetBoxWorld before using Body ",
                assertThrows(RuntimeException.class, () -> unjoined.CreateEdge(0, 0, 10, 10)).getMessage());
        // Nine points, one more than the eight vertices JBox2D allows a polygon by default, give a
        // YailRuntimeError.
        assertThrows(YailRuntimeError.class, () -> body.CreatePolygon("p.png", 50, 50,
                points(0, 0, 1, 0, 2, 1, 3, 2, 3, 3, 2, 4, 1, 4, 0, 3, 0, 2), 1));
        // A coordinate that is not a number fails while the point list is parsed, as BoxUtilTest
        // also checks.
        assertThrows(IllegalArgumentException.class,
                () -> body.CreatePolygon("p.png", 50, 50, points(0, 0, "x", 0, 30, 40), 1));
        Body ball = body.CreateCircle("ball.png", 100, 100, 10, 1);
        // At creation type 7 simply means kinematic, but SetType rejects 4 with a
        // YailRuntimeError.
        assertThrows(YailRuntimeError.class, () -> body.SetType(ball, 4));
    }

    @Test
    public void settingsGoIntoBodiesMadeAfterwardsAndNegativesAreIgnored() throws Exception {
        createWorld();
        // The five settings are kept by BoxBody and copied into each body made afterwards. The
        // negative calls below leave the kept values unchanged.
        body.Friction(0.9f);
        body.Density(2);
        body.Restitution(0.1f);
        body.LinearDamping(0.7f);
        body.AngularDamping(0.8f);
        body.Friction(-1);
        body.Density(-1);
        body.Restitution(-1);
        body.LinearDamping(-1);
        body.AngularDamping(-1);

        Body ball = body.CreateCircle("ball.png", 100, 100, 10, 1);

        Fixture fixture = ball.getFixtureList();
        assertEquals(0.9f, fixture.getFriction(), 0);
        assertEquals(2f, fixture.getDensity(), 0);
        assertEquals(0.1f, fixture.getRestitution(), 0);
        assertEquals(0.7f, ball.getLinearDamping(), 0);
        assertEquals(0.8f, ball.getAngularDamping(), 0);
    }

    @Test
    public void destroyBodyRemovesTheBodyAndItsViewAtTheNextStep() throws Exception {
        createWorld();
        Body ball = body.CreateCircle("ball.png", 100, 100, 10, 1);

        // Destruction waits for the next step: the body still counts right after the call, and
        // both the body and its view are gone after one draw.
        body.DestroyBody(ball);
        assertEquals(1, world.getWorld().getBodyCount());
        step(1);

        assertEquals(0, world.getWorld().getBodyCount());
        assertEquals(0, boxView().getChildCount());
    }

    @Test
    public void impulsesForcesAndVelocitiesMoveBodies() throws Exception {
        createWorld();
        // Zero damping makes the measured velocities exactly what the impulse and the force gave.
        body.LinearDamping(0);
        Body ball = body.CreateCircle("ball.png", 100, 100, 10, 1);
        float mass = body.GetMass(ball);

        body.SetLinearVelocity(ball, 3, -4);
        body.SetAngularVelocity(ball, 2);
        assertEquals(3, body.GetLinearVelocityX(ball), 0);
        assertEquals(-4, body.GetLinearVelocityY(ball), 0);
        assertEquals(2, body.GetAngularVelocity(ball), 0);

        body.SetLinearVelocity(ball, 0, 0);
        // An impulse equal to the mass changes the velocity by impulse / mass = 1.
        body.ApplyLinearImpulse(ball, mass, 0);
        assertEquals(1, body.GetLinearVelocityX(ball), 1e-5);
        // A force of 30 × mass accelerates the ball at 30 per second squared. One step reaches a y
        // velocity of 1 only if the step lasts 1/30 s and nothing else acts on the ball.
        body.ApplyLinearForce(ball, 0, 30 * mass);
        step(1);
        assertEquals(1, body.GetLinearVelocityY(ball), 1e-5);
    }

    @Test
    public void bodiesAreReadAndChangedInPixelsAndDegrees() throws Exception {
        createWorld();
        body.CreateEdge(0, 300, 200, 300);
        Body ball = body.CreateCircle("ball.png", 100, 100, 10, body.TypeDynamic());

        // GetAllBody(false) lists both bodies; with true it leaves out the static edge.
        assertEquals(2, body.GetAllBody(false).size());
        assertEquals(1, body.GetAllBody(true).size());
        // A circle's mass is density × π r², so with r = 0.2 m this expects a density of 3 when
        // Density was never set.
        assertEquals(3 * Math.PI * 0.2 * 0.2, body.GetMass(ball), 1e-5);
        body.SetActive(ball, false);
        assertFalse(ball.isActive());
        body.SetCenterX(ball, 150);
        body.SetCenterY(ball, 60);
        body.SetAngle(ball, 90);
        // The ball was switched off, yet after being moved and turned it reports active again.
        assertTrue(ball.isActive());
        assertEquals(150, body.GetCenterX(ball), 1e-4);
        assertEquals(60, body.GetCenterY(ball), 1e-4);
        assertEquals(90, body.GetAngle(ball), 1e-4);
        // With the centre at (150, 60) and radius 10, (155, 60) is 5 px inside and (100, 100) is
        // well outside.
        assertTrue(body.TestPoint(ball, 155, 60));
        assertFalse(body.TestPoint(ball, 100, 100));
        body.SetBullet(ball, true);
        body.SetFixedRotation(ball, true);
        body.SetGravityScale(ball, 0.5f);
        assertTrue(ball.isBullet());
        assertTrue(ball.isFixedRotation());
        assertEquals(0.5f, ball.getGravityScale(), 0);
        // The Type blocks give 1 for dynamic, 2 for static and 3 for kinematic, the same numbers
        // the create calls take.
        body.SetType(ball, body.TypeStatic());
        assertEquals(2, body.GetType(ball));
        body.SetType(ball, body.TypeKinematic());
        assertEquals(3, body.GetType(ball));
        assertEquals(1, body.TypeDynamic());
    }
}

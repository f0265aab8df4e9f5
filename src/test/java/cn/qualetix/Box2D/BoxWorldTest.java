/*
 * Checks BoxWorld's frame loop through the physics view: creation on layout, gravity and time step
 * in each step, views following their bodies, touch events carrying the body under the pointer,
 * and contact events. TestScreen records each event so the tests can read its arguments.
 */
package cn.qualetix.Box2D;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.jbox2d.dynamics.Body;
import org.junit.Test;

public class BoxWorldTest extends ScreenTestBase {

    @Test
    public void createWorldMakesTheWorldOnFirstLayout() {
        createWorld();
        // A second layout pass makes no second world: WorldCreated still arrives once.
        boxView().requestLayout();
        layout();

        assertEquals(1, screen.events("WorldCreated").size());
        // The world's size is the physics view's size in pixels.
        assertEquals(boxView().getWidth(), world.WorldWidth(), 0);
        assertEquals(boxView().getHeight(), world.WorldHeight(), 0);
        assertTrue(world.WorldWidth() > 0 && world.WorldHeight() > 0);
    }

    @Test
    public void gravityAndTimeStepGoIntoTheSteps() throws Exception {
        // GravityY is set before CreateWorld, and GravityX and TimeStep after it; all three reach
        // the step.
        world.GravityY(10);
        createWorld();
        world.GravityX(3);
        world.TimeStep(10);
        body.LinearDamping(0);
        Body ball = body.CreateCircle("ball.png", 100, 100, 10, 1);

        step(1);

        // TimeStep(10) gives a step of 1/10 s, so the velocity grows by 3 × 0.1 = 0.3 across and
        // 10 × 0.1 = 1 down.
        assertEquals(0.3f, body.GetLinearVelocityX(ball), 1e-5);
        assertEquals(1f, body.GetLinearVelocityY(ball), 1e-5);
    }

    @Test
    public void eachDrawStepsTheWorldAndMovesTheViews() throws Exception {
        world.GravityY(10);
        createWorld();
        Body ball = body.CreateCircle("ball.png", 100, 50, 10, 1);
        // 21000 degrees is 58 full turns plus 120, so the view's rotation checked below is the
        // angle modulo 360.
        body.SetAngle(ball, 21000);
        body.SetAngularVelocity(ball, 2);
        layout();

        step(5);

        View view = boxView().getChildAt(0);
        // Each draw is one step and fires one Step event.
        assertEquals(5, screen.events("Step").size());
        assertTrue(body.GetCenterY(ball) > 50);
        // The 20 px view's corner is the body's centre less the radius of 10.
        assertEquals(body.GetCenterX(ball) - 10, view.getX(), 1e-3);
        assertEquals(body.GetCenterY(ball) - 10, view.getY(), 1e-3);
        assertEquals(body.GetAngle(ball) % 360, view.getRotation(), 1e-3);
    }

    @Test
    public void touchesReportTheBodyUnderThePointerAndDragsFromTenPixels() throws Exception {
        createWorld();
        // A static 40 px square spans 50..90 on both axes, so (70, 70) is inside it.
        Body box = body.CreateRectangle("box.png", 50, 50, 40, 40, 2);

        touch(ACTION_DOWN, 70, 70);
        // The 9 px move fires no Dragged; the 10 px move fires one.
        touch(ACTION_MOVE, 79, 70);
        touch(ACTION_MOVE, 80, 70);
        touch(ACTION_UP, 200, 200);

        assertArrayEquals(new Object[]{70f, 70f, box}, screen.events("TouchDown").get(0));
        List<Object[]> dragged = screen.events("Dragged");
        assertEquals(1, dragged.size());
        // Both leading pairs are (70, 70) and none is (79, 70), so the short move left no trace.
        // The last pair is the pointer's current position, and the body comes after it.
        assertArrayEquals(new Object[]{70f, 70f, 70f, 70f, 80f, 70f, box}, dragged.get(0));
        // Released over no body, the third argument is the empty string.
        assertArrayEquals(new Object[]{200f, 200f, ""}, screen.events("TouchUp").get(0));
    }

    @Test
    public void contactsFireWhenBodiesStartAndStopTouching() throws Exception {
        createWorld();
        // The ground's top is at y = 100 and the ball's bottom at 95 + 10 = 105, so they overlap
        // from the start; moving the ball up to y = 20 parts them.
        Body ground = body.CreateRectangle("box.png", 0, 100, 200, 20, 2);
        Body ball = body.CreateCircle("ball.png", 100, 95, 10, 1);

        step(1);
        body.SetCenterY(ball, 20);
        step(1);

        HashSet<Object> both = new HashSet<>(Arrays.asList(ground, ball));
        // Contact events pass the two bodies in no fixed order, so the test compares them as sets.
        assertEquals(both, new HashSet<>(Arrays.asList(screen.events("BeginContact").get(0))));
        assertEquals(both, new HashSet<>(Arrays.asList(screen.events("EndContact").get(0))));
    }
}

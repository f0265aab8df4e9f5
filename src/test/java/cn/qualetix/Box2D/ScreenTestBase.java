/*
 * Gives each test a fresh Robolectric Screen with the world, body and joint components already
 * joined. Its helpers stand in for the Android frame loop: layout idles the main looper so posted
 * layout work runs, step draws the physics view once per step, and touch sends one pointer event
 * to it. CreateWorld only takes effect on layout, so tests call createWorld before they make
 * bodies.
 */
package cn.qualetix.Box2D;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.appinventor.components.runtime.HVArrangement;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A Screen with an arrangement and the three components joined as App Inventor joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    TestScreen screen;
    HVArrangement arrangement;
    BoxWorld world;
    BoxBody body;
    BoxJoint joint;

    @Before
    public void makeScreen() {
        // setup() takes the Activity through create, start and resume, so the components below
        // join a live Screen.
        screen = Robolectric.buildActivity(TestScreen.class).setup().get();
        arrangement = new HVArrangement(screen);
        world = new BoxWorld(screen);
        body = new BoxBody(screen);
        joint = new BoxJoint(screen);
        body.SetBoxWorld(world);
        joint.SetBoxWorld(world);
    }

    /** CreateWorld, then the layout that makes the world. */
    void createWorld() {
        world.CreateWorld(arrangement);
        layout();
    }

    void layout() {
        // Runs everything queued on the main looper, including the layout that creates the world.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The physics view that CreateWorld put in the arrangement. */
    ViewGroup boxView() {
        return (ViewGroup) ((ViewGroup) arrangement.getView()).getChildAt(0);
    }

    /** Draws the physics view as the renderer would: each draw is one step. */
    void step(int steps) {
        for (int i = 0; i < steps; i++) {
            boxView().draw(new Canvas());
        }
    }

    void touch(int action, float x, float y) {
        // Down time and event time are both now; dispatchTouchEvent hands the event to the view
        // synchronously.
        long now = SystemClock.uptimeMillis();
        boxView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}

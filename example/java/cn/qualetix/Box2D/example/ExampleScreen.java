/*
 * Builds a small physics scene and lets a simulated finger drag a shape in it. onCreate makes an
 * arrangement and the three Box2D components, joins the body and joint components to the world,
 * and calls CreateWorld. Once layout gives the world a size, the WorldCreated event walls it with
 * four edges and drops three shapes. Touch events then drive a single mouse joint held in
 * dragJoint: TouchDown creates it, Dragged moves it and TouchUp destroys it. The names map, filled
 * as bodies are made, turns body arguments into labels in the printed event log, and Launcher
 * plays the frames and touches under Robolectric.
 */
package cn.qualetix.Box2D.example;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.qualetix.Box2D.BoxBody;
import cn.qualetix.Box2D.BoxJoint;
import cn.qualetix.Box2D.BoxWorld;

import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.Form;
import com.google.appinventor.components.runtime.HVArrangement;
import com.google.appinventor.components.runtime.util.YailList;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.joints.Joint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An example Screen that does App Inventor's part: it makes the components as the generated code
 * does, and its dispatchEvent does what a user's blocks would, through the components' functions.
 */
public class ExampleScreen extends Form {
    HVArrangement arrangement;
    BoxWorld world;
    BoxBody body;
    BoxJoint joint;
    /**
     * The mouse joint of the drag in progress. It is null from a TouchUp until the next TouchDown
     * that hits a body, and Dragged and TouchUp do nothing while it is null.
     */
    Joint dragJoint;
    Body circle;
    /**
     * Labels keyed by body, filled in WorldCreated, so that the log and Launcher print a label in
     * place of a body's own text.
     */
    final Map<Object, String> names = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        arrangement = new HVArrangement(this);
        world = new BoxWorld(this);
        body = new BoxBody(this);
        joint = new BoxJoint(this);
        // Both components must be joined to the world before they make anything; BoxBodyTest
        // expects an unjoined BoxBody to throw.
        body.SetBoxWorld(world);
        joint.SetBoxWorld(world);
        // Set before CreateWorld. A positive Y pulls bodies down the screen, as BoxWorldTest sees
        // the centre Y grow.
        world.GravityY(10);
        // The world is only made on the arrangement's first layout, which then fires WorldCreated,
        // so no body can be created here yet.
        world.CreateWorld(arrangement);
    }

    @Override
    public boolean dispatchEvent(Component component, String eventName, Object[] args) {
        // Step arrives with every drawn frame, so it is not logged; every other event prints its
        // name and arguments on one line.
        if (!eventName.equals("Step")) {
            StringBuilder line = new StringBuilder(eventName);
            for (Object arg : args) {
                // A known body prints its label. An empty string, which TouchUp passes when no
                // body is under the finger, prints as two quote marks so it still shows.
                line.append(' ').append(names.getOrDefault(arg, arg.equals("") ? "\"\"" : arg.toString()));
            }
            System.out.println(line);
        }
        switch (eventName) {
            case "WorldCreated":
                // Width and height are the laid-out view's in pixels, so the four edges trace its
                // border; for example, at 480 by 800 the top edge runs from (0, 0) to (480, 0).
                float w = world.WorldWidth(), h = world.WorldHeight();
                names.put(body.CreateEdge(0, 0, w, 0), "top edge");
                names.put(body.CreateEdge(0, h, w, h), "bottom edge");
                names.put(body.CreateEdge(0, 0, 0, h), "left edge");
                names.put(body.CreateEdge(w, 0, w, h), "right edge");
                try {
                    // (int) w / 2 casts before dividing, so the middle is a whole pixel; for w =
                    // 480 the circle's centre is at x = 170, 40 px down. A rectangle's x is its
                    // left side, so w / 2 - 30 with width 60 centres it.
                    circle = body.CreateCircle("//circle.png", (int) w / 2 - 70, 40, 20, 1);
                    names.put(circle, "circle");
                    names.put(body.CreateRectangle("//rectangle.png", (int) w / 2 - 30, 20, 60, 30, 1), "rectangle");
                    // Three points in pixels make a 60 by 40 triangle with its apex at the top
                    // middle; BoxBodyTest shows its image box centred on the given x, y.
                    YailList points = YailList.makeList(new Object[]{YailList.makeList(new Object[]{0, 40}),
                            YailList.makeList(new Object[]{60, 40}), YailList.makeList(new Object[]{30, 0})});
                    names.put(body.CreatePolygon("//polygon.png", (int) w / 2 + 70, 60, points, 1), "polygon");
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                break;
            case "TouchDown":
                // TouchDown passes x, y and what lies under the finger. args[2] is a Body only
                // when a body was hit, so a touch on empty space starts no drag.
                if (args[2] instanceof Body) {
                    dragJoint = joint.CreateMouseJoint((Body) args[2], (float) args[0], (float) args[1]);
                    // The same cap that BoxJointTest uses to pull a ball within 2 px of its target
                    // in 60 steps.
                    joint.SetMouseJointMaxForce(dragJoint, 50000);
                }
                break;
            case "Dragged":
                if (dragJoint != null) {
                    // args[4] and args[5] are the pointer's current position: the third of the
                    // three coordinate pairs that Dragged passes before the body.
                    joint.SetMouseJointTarget(dragJoint, (float) args[4], (float) args[5]);
                }
                break;
            case "TouchUp":
                if (dragJoint != null) {
                    // Clearing the field keeps a later Dragged or TouchUp from using the destroyed
                    // joint.
                    joint.DestryJoint(dragJoint);
                    dragJoint = null;
                }
                break;
            case "BeginContact":
                // The arguments are the two bodies that started touching, in no fixed order; each
                // is printed with its centre in pixels.
                for (Object contact : args) {
                    System.out.println("  " + names.get(contact) + " at ("
                            + body.GetCenterX((Body) contact) + ", " + body.GetCenterY((Body) contact) + ")");
                }
                break;
        }
        return true;
    }

    /** Starts the Screen under Robolectric and plays the renderer and a user's finger. */
    @RunWith(RobolectricTestRunner.class)
    public static class Launcher {
        View view;

        @Test
        public void run() {
            // setup() runs onCreate. Idling the main looper then performs the layout that creates
            // the world and fires WorldCreated, so the bodies exist before the view is read.
            ExampleScreen screen = Robolectric.buildActivity(ExampleScreen.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // The physics view is the arrangement's only child, added by CreateWorld.
            view = ((ViewGroup) screen.arrangement.getView()).getChildAt(0);
            // 150 frames let the shapes fall under gravity before the finger comes down.
            frames(150);
            // The finger lands on the circle's centre, so TouchDown reports the circle and a mouse
            // joint is made on it.
            float x = screen.body.GetCenterX(screen.circle), y = screen.body.GetCenterY(screen.circle);
            touch(ACTION_DOWN, x, y);
            // Four moves of 15 px each go past the 10 px distance below which BoxWorldTest sees no
            // Dragged. The 5 frames after each move let the joint pull the circle toward the new
            // target.
            for (int i = 1; i <= 4; i++) {
                touch(ACTION_MOVE, x, y - 15 * i);
                frames(5);
            }
            // Lifting the finger 60 px above the start destroys the joint, and 90 more frames let
            // the circle drop before the positions are printed.
            touch(ACTION_UP, x, y - 60);
            frames(90);
            // GetAllBody(true) leaves out the static edges, so only the three shapes are printed.
            for (Object b : screen.body.GetAllBody(true)) {
                System.out.println(screen.names.get(b) + " rests at (" + screen.body.GetCenterX((Body) b) + ", "
                        + screen.body.GetCenterY((Body) b) + "), angle " + screen.body.GetAngle((Body) b));
            }
        }

        /** One draw of the physics view a frame, as the renderer does. */
        void frames(int count) {
            for (int i = 0; i < count; i++) {
                view.draw(new Canvas());
            }
        }

        void touch(int action, float x, float y) {
            // Down time and event time are both now; dispatchTouchEvent hands the event to the
            // view synchronously.
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }
}

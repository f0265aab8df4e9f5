/*
 * Checks that BoxJoint's mouse, revolute and distance joints move bodies as set, measuring the
 * result in pixels and degrees after 60 steps. makeWorld lays out a world before each test, and
 * distance compares two bodies' centres.
 */
package cn.qualetix.Box2D;

import static org.junit.Assert.assertEquals;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.joints.DistanceJoint;
import org.jbox2d.dynamics.joints.Joint;
import org.junit.Before;
import org.junit.Test;

public class BoxJointTest extends ScreenTestBase {

    @Before
    public void makeWorld() {
        createWorld();
    }

    /**
     * The straight-line distance in pixels between two body centres.
     */
    static double distance(BoxBody body, Body a, Body b) {
        return Math.hypot(body.GetCenterX(a) - body.GetCenterX(b), body.GetCenterY(a) - body.GetCenterY(b));
    }

    @Test
    public void mouseJointPullsItsBodyToTheTarget() throws Exception {
        Body ball = body.CreateCircle("ball.png", 100, 100, 10, 1);
        Joint mouse = joint.CreateMouseJoint(ball, 100, 100);
        joint.SetMouseJointMaxForce(mouse, 50000);
        joint.SetMouseJointFrequency(mouse, 5);
        joint.SetMouseJointDampingRatio(mouse, 0.7f);
        joint.SetMouseJointTarget(mouse, 200, 150);

        step(60);

        // The ball ends within 2 px of the target after 60 steps.
        assertEquals(200, body.GetCenterX(ball), 2);
        assertEquals(150, body.GetCenterY(ball), 2);
    }

    @Test
    public void revoluteJointTurnsAboutItsAnchorWithLimitsAndMotor() throws Exception {
        // The static base's centre is (90 + 10, 90 + 10) = (100, 100), the hinge point. The
        // dynamic arm's centre is (100 + 30, 95 + 5) = (130, 100), 30 px from it.
        Body base = body.CreateRectangle("box.png", 90, 90, 20, 20, 2);
        Body arm = body.CreateRectangle("box.png", 100, 95, 60, 10, 1);
        Joint hinge = joint.CreateRevoluteJoint(base, arm, 100, 100);
        joint.SetRevoluteJointLimits(hinge, -45, 45);
        joint.EnableRevoluteJointLimits(hinge, true);
        joint.SetRevoluteJointMaxMotorTorque(hinge, 1000);
        joint.SetRevoluteJointMotorSpeed(hinge, 100);
        joint.EnableRevoluteJointMotor(hinge, true);

        step(60);

        // The motor turns the arm until the upper limit stops it at 45 degrees, while the hinge
        // keeps the centres 30 px apart.
        assertEquals(45, body.GetAngle(arm), 1);
        assertEquals(30, distance(body, base, arm), 0.5);
    }

    @Test
    public void distanceJointsKeepTheirBodiesApart() throws Exception {
        Body a = body.CreateCircle("ball.png", 100, 100, 10, 2);
        Body b = body.CreateCircle("ball.png", 200, 100, 10, 1);
        Joint centres = joint.CreateDistanceJointWithBodyCenter(a, b);
        // Centres 100 px apart give a length of 100 / 50 = 2 m.
        assertEquals(2, ((DistanceJoint) centres).getLength(), 1e-5);
        Joint rope = joint.CreateDistanceJoint(a, b, 100, 100, 200, 100);
        // Destroying the first joint leaves only the rope, as the joint count below confirms.
        joint.DestryJoint(centres);
        // Frequency 0 makes the rope rigid in JBox2D. Its length is set in pixels, so 50 ends with
        // the centres 50 px apart.
        joint.SetDistanceJointFrequency(rope, 0);
        joint.SetDistanceJointDampingRatio(rope, 0);
        joint.SetDistanceJointaLength(rope, 50);

        step(60);

        assertEquals(1, world.getWorld().getJointCount());
        assertEquals(50, distance(body, a, b), 0.5);
    }
}

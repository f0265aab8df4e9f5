/*
 * Creates and tunes JBox2D joints between bodies in a BoxWorld's world for App Inventor blocks.
 * Each creator fills a joint definition, converting pixel anchors to meters through BoxUtil, and
 * returns the joint from createJoint. The setters cast the joint they receive to the expected
 * kind, so passing a joint of another kind raises ClassCastException. SetBoxWorld must come first,
 * because every creator reads the world from boxWorld.
 */
package cn.qualetix.Box2D;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesAssets;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;

import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.joints.DistanceJoint;
import org.jbox2d.dynamics.joints.DistanceJointDef;
import org.jbox2d.dynamics.joints.Joint;
import org.jbox2d.dynamics.joints.MouseJoint;
import org.jbox2d.dynamics.joints.MouseJointDef;
import org.jbox2d.dynamics.joints.RevoluteJoint;
import org.jbox2d.dynamics.joints.RevoluteJointDef;

@DesignerComponent(version = 1,
        versionName = "",
        category = ComponentCategory.EXTENSION,
        description = "Manipulate joint" +
                " in the boxWorld. " +
                "You need to connect this with boxWorld by call SetBoxWorld as first step.",
        iconName = "aiwebres/logo.jpg",
        nonVisible = true,
        helpUrl="https://extensions.example/box2d")
@UsesAssets(fileNames = "")
@UsesLibraries(libraries ="")
@SimpleObject(external = true)
public class BoxJoint extends AndroidNonvisibleComponent {

    /**
     * Set by SetBoxWorld and null until then.
     */
    BoxWorld boxWorld;


    public BoxJoint(ComponentContainer container) {
        super(container.$form());

    }

    @SimpleFunction
    public void SetBoxWorld(BoxWorld boxWorld){
        this.boxWorld = boxWorld;
    }

    /**
     * bodyA is simply the head of the world's body list; bodyB is the body dragged toward the
     * target, which is converted from pixels to meters.
     */
    @SimpleFunction
    public Joint CreateMouseJoint(Body body, float x, float y){
        assertWorld();

        MouseJointDef mjd = new MouseJointDef();

        mjd.bodyA = boxWorld.getWorld().getBodyList();
        mjd.bodyB = body;
        mjd.target.set(BoxUtil.pixelToVec2(x, y));

        Joint mj = boxWorld.getWorld().createJoint(mjd);

        // Waking the body makes it respond to the target at once instead of staying asleep.
        body.setAwake(true);

        return mj;
    }

    @SimpleFunction
    public void SetMouseJointDampingRatio(Joint joint, float ratio){
        assertWorld();
        ((MouseJoint) joint).setDampingRatio(ratio);
    }

    @SimpleFunction
    public void SetMouseJointFrequency(Joint joint, float hz){
        assertWorld();
        ((MouseJoint) joint).setFrequency(hz);
    }

    @SimpleFunction
    public void SetMouseJointMaxForce(Joint joint, float force){
        // The force is divided by the pixel ratio like a length, so 500 becomes 10.
        assertWorld();
        ((MouseJoint) joint).setMaxForce(BoxUtil.P2M(force));
    }

    @SimpleFunction
    public void SetMouseJointTarget(Joint joint, float x, float y){
        assertWorld();
        ((MouseJoint) joint).setTarget(BoxUtil.pixelToVec2(x, y));
    }


    /**
     * The anchor is a world point in pixels, converted to meters; initialize derives each body's
     * local anchor and the reference angle from their current positions.
     */
    @SimpleFunction
    public Joint CreateRevoluteJoint(Body body1, Body body2, float x, float y){
        assertWorld();

        RevoluteJointDef rjd = new RevoluteJointDef();
        rjd.initialize(body1, body2, BoxUtil.pixelToVec2(x, y));
        // Keeps the two joined bodies from colliding with each other.
        rjd.collideConnected = false;

        return boxWorld.getWorld().createJoint(rjd);
    }

    @SimpleFunction
    public void EnableRevoluteJointLimits(Joint joint, boolean enabled){
        ((RevoluteJoint) joint).enableLimit(enabled);
    }

    @SimpleFunction
    public void EnableRevoluteJointMotor(Joint joint, boolean enabled){
        ((RevoluteJoint) joint).enableMotor(enabled);
    }

    /**
     * Limits are given in degrees and stored in radians, and they only act once
     * EnableRevoluteJointLimits is called with true.
     */
    @SimpleFunction
    public void SetRevoluteJointLimits(Joint joint, float lowerAngle, float upperAngle){
        ((RevoluteJoint) joint).setLimits(BoxUtil.degreesToRadians(lowerAngle),
                BoxUtil.degreesToRadians(upperAngle));
    }

    /**
     * The speed is divided by the pixel ratio, so 100 becomes 2; the torque below is passed
     * unchanged.
     */
    @SimpleFunction
    public void SetRevoluteJointMotorSpeed(Joint joint, float speed){
        ((RevoluteJoint) joint).setMotorSpeed(BoxUtil.P2M(speed));
    }

    @SimpleFunction
    public void SetRevoluteJointMaxMotorTorque(Joint joint, float torque){
        ((RevoluteJoint) joint).setMaxMotorTorque(torque);
    }



    /**
     * Both anchors are world points in pixels, and initialize sets the rest length to the distance
     * between them.
     */
    @SimpleFunction
    public Joint CreateDistanceJoint(Body body1, Body body2, float anchor1X, float anchor1Y,
                                     float anchor2X, float anchor2Y) {
        DistanceJointDef djd = new DistanceJointDef();
        djd.initialize(body1, body2, BoxUtil.pixelToVec2(anchor1X, anchor1Y),BoxUtil.pixelToVec2(anchor2X, anchor2Y));


        return boxWorld.getWorld().createJoint(djd);
    }

    @SimpleFunction
    public Joint CreateDistanceJointWithBodyCenter(Body body1, Body body2) {
        DistanceJointDef djd = new DistanceJointDef();
        // getPosition already returns meters, so the body origins serve as anchors with no
        // conversion.
        djd.initialize(body1, body2, body1.getPosition(),body2.getPosition());

        return boxWorld.getWorld().createJoint(djd);
    }

    @SimpleFunction
    public void SetDistanceJointDampingRatio(Joint joint, float ratio){

        ((DistanceJoint) joint).setDampingRatio(ratio);
    }

    @SimpleFunction
    public void SetDistanceJointFrequency(Joint joint, float hz){

        ((DistanceJoint) joint).setFrequency(hz);
    }


    /**
     * The length is in pixels and is converted to meters, so 150 becomes 3.
     */
    @SimpleFunction
    public void SetDistanceJointaLength(Joint joint, float length){

        ((DistanceJoint) joint).setLength(BoxUtil.P2M(length));
    }


    /**
     * Removes the joint from the world immediately, unlike DestroyBody, which only queues its
     * body.
     */
    @SimpleFunction
    public void DestryJoint(Joint joint){
        assertWorld();

        boxWorld.getWorld().destroyJoint(joint);
    }


    private void assertWorld(){
        if (boxWorld == null){
            throw new RuntimeException("You need call SetBoxWorld before using Joint ");
        }
    }
}

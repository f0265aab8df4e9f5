/*
 * Creates JBox2D bodies in the world held by a BoxWorld, and reads or changes them, for App
 * Inventor blocks. Pixel positions and sizes are converted to meters through BoxUtil. The circle,
 * rectangle and polygon creators build each body from the shared material and damping fields. They
 * then link it both ways to an ImageView from BoxWorld.addImageView: the body holds the view as
 * user data, and the view holds the body as its tag. SetBoxWorld must be called before any method
 * that calls assertWorld, and DestroyBody only queues the body on the BoxWorld.
 */
package cn.qualetix.Box2D;

import android.widget.ImageView;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesAssets;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.errors.YailRuntimeError;
import com.google.appinventor.components.runtime.util.YailList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.EdgeShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;

@DesignerComponent(version = 1,
        category = ComponentCategory.EXTENSION,
        description = "Manipulate body " +
                "in the boxWorld. " +
                "You need to connect this with boxWorld by call SetBoxWorld as first step. ",
        iconName = "aiwebres/logo.jpg",
        nonVisible = true,
        helpUrl="https://extensions.example/box2d")
@UsesAssets(fileNames = "")
@UsesLibraries(libraries ="")
@SimpleObject(external = true)
public class BoxBody extends AndroidNonvisibleComponent {

    /**
     * Set only by SetBoxWorld and null until then, which assertWorld turns into an error.
     */
    BoxWorld boxWorld;

    /**
     * Material and damping defaults, copied into each body created afterwards; the property
     * setters change them, but bodies already created keep the values they were built with.
     */
    private float friction = 0.3f;
    private float density = 3f;
    private float restitution = 0.5f;
    private float linearDamping = 0.3f;
    private float angularDamping = 0.3f;

    public BoxBody(ComponentContainer container) {
        super(container.$form());

    }

    @SimpleFunction
    public void SetBoxWorld(BoxWorld boxWorld){
        this.boxWorld = boxWorld;
    }



    /**
     * Centre and radius are in pixels, and the image view covers the circle's bounding square; for
     * example, centre (100,80) with radius 20 gives a 40 by 40 view at (80,60).
     */
    @SimpleFunction(description = "type: 1 for dynamic, 2 for static, 3 for kinematic")
    public Body CreateCircle(String image, int centerX, int centerY, int radius, int type) throws IOException {

        assertWorld();

        Body b = createCircleBody(centerX,centerY,radius,type);

        ImageView imageView = boxWorld.addImageView(centerX-radius,centerY-radius,radius*2,radius*2,image);
        // User data and tag are set together, so code holding either the body or the view can
        // reach the other.
        b.setUserData(imageView);
        imageView.setTag(b);

        return b;
    }

    /**
     * left and top are the rectangle's top-left corner in pixels and go to the view unchanged; the
     * body itself is placed at the centre, which createRectangleBody computes.
     */
    @SimpleFunction(description = "type: 1 for dynamic, 2 for static, 3 for kinematic")
    public Body CreateRectangle(String image, int left, int top, int width, int height, int type) throws IOException {

        assertWorld();

        Body b = createRectangleBody(left,top,width,height,type);

        ImageView imageView = boxWorld.addImageView(left,top,width,height,image);
        b.setUserData(imageView);
        imageView.setTag(b);

        return b;
    }

    @SimpleFunction(description = "points, a point list in ccw order. \\ntype: 1 for dynamic, 2 for static, 3 for kinematic")
    public Body CreatePolygon(String image, int centerX, int centerY, YailList points, int type) throws IOException {

        assertWorld();

        // The count is checked before parsing, so a list of nine points fails here even if some
        // points are malformed.
        if (points.size() > 8){
            throw new YailRuntimeError("Polygon sides no more than 8", "CreatePolygon");
        }

        float[][] pts = BoxUtil.parsePointList(points);


        // Coordinates are truncated to int only for the bounding box; the float points go to
        // createPolygonBody unchanged.
        List<Integer> xVal = new ArrayList<>();
        List<Integer> yVal = new ArrayList<>();
        for (int i =0; i < pts.length; i++){

            xVal.add((int)pts[i][0]);
            yVal.add((int)pts[i][1]);
        }
        // Example: points (0,0), (40,0), (20,30) give left 0, top 0, right 40 and bottom 30, so
        // the box is 40 by 30.
        int left = Collections.min(xVal);
        int top = Collections.min(yVal);

        int right = Collections.max(xVal);
        int bottom = Collections.max(yVal);


        // createPolygonBody uses the bounding-box width and height passed here to shift the
        // vertices around the body position.
        Body b = createPolygonBody(centerX, centerY,pts, right-left,bottom-top,type);

        // The image view covers the bounding box centred on the body position, as step() places it.
        ImageView imageView = boxWorld.addImageView(centerX-(right-left)/2,centerY-(bottom-top)/2,right-left,bottom-top,image);
        b.setUserData(imageView);
        imageView.setTag(b);

        return b;
    }

    /**
     * The two end points are in pixels; the edge is a static body with no image view and a default
     * fixture, so the material fields are not applied.
     */
    @SimpleFunction
    public Body CreateEdge(float x1, float y1, float x2, float y2){

        assertWorld();


        BodyDef bd = new BodyDef();
        bd.type = BodyType.STATIC;
        Body edge = boxWorld.getWorld().createBody(bd);
        EdgeShape shape = new EdgeShape();

        shape.set(BoxUtil.pixelToVec2(x1, y1), BoxUtil.pixelToVec2(x2, y2));
        FixtureDef fd = new FixtureDef();
        fd.shape = shape;

        edge.createFixture(fd);

        return edge;
    }

    @SimpleFunction
    public void DestroyBody(Body body){

        assertWorld();

        // The body is only added to BoxWorld's bodyToDestroy list here; it is not removed from the
        // world in this method.
        boxWorld.bodyToDestroy.add(body);
    }

    @SimpleFunction
    public void ApplyLinearImpulse(Body b, float vecX, float vecY){
        // The impulse components go to JBox2D without pixel-to-meter conversion, and the impulse
        // is applied at the body origin returned by getPosition.
        Vec2 impulse = new Vec2(vecX,vecY);
        b.applyLinearImpulse(impulse,b.getPosition());

    }

    @SimpleFunction
    public void ApplyLinearForce(Body b, float vecX, float vecY){
        // Force components are likewise passed unconverted and act at the centre of mass.
        Vec2 force = new Vec2(vecX,vecY);
        b.applyForceToCenter(force);

    }

    @SimpleFunction
    public void SetLinearVelocity(Body body, float vecX, float vecY){
        // Linear velocity is set and read in world units without pixel conversion, unlike
        // GetCenterX and GetCenterY.
        body.setLinearVelocity(new Vec2(vecX,vecY));
    }

    @SimpleFunction
    public float GetLinearVelocityX(Body body){
        return body.getLinearVelocity().x;
    }

    @SimpleFunction
    public float GetLinearVelocityY(Body body){
        return body.getLinearVelocity().y;
    }

    @SimpleFunction
    public float GetAngularVelocity(Body body){
        // Angular velocity stays in radians per second, while GetAngle and SetAngle use degrees.
        return body.getAngularVelocity();
    }


    @SimpleFunction
    public void SetAngularVelocity(Body body, float vel){
        body.setAngularVelocity(vel);
    }


    /**
     * Walks the world's linked body list; onlyDynamic true skips only static bodies, so kinematic
     * bodies are still returned.
     */
    @SimpleFunction
    public List GetAllBody(boolean onlyDynamic){
        assertWorld();

        List<Body> result = new ArrayList<>();
        for (Body b = boxWorld.getWorld().getBodyList(); b != null; b = b.getNext()) {
            if (b.getType() == BodyType.STATIC){
                if (!onlyDynamic) {
                    result.add(b);
                }
            }else
                result.add(b);
        }

        return result;
    }

    @SimpleFunction
    public void SetActive(Body body, boolean active){
        // An inactive body takes no part in collisions or stepping; SetCenterX, SetCenterY and
        // SetAngle make it active again.
        body.setActive(active);
    }

    @SimpleFunction
    public float GetCenterX(Body body){
        // Example: a body at x = 2 m reads as 100 pixels with the ratio of 50.
        return BoxUtil.M2P(body.getPosition().x);
    }


    @SimpleFunction
    public void SetCenterX(Body body, float X){
        // Only x changes; y and the angle are kept from the current transform.
        body.setTransform(new Vec2(BoxUtil.P2M(X), body.getPosition().y), body.getAngle());
        body.setActive(true);
    }


    @SimpleFunction
    public float GetCenterY(Body body){
        return BoxUtil.M2P(body.getPosition().y);
    }

    @SimpleFunction
    public void SetCenterY(Body body, float Y){
        body.setTransform(new Vec2(body.getPosition().x, BoxUtil.P2M(Y)), body.getAngle());
        body.setActive(true);
    }


    @SimpleFunction
    public float GetAngle(Body body){
        // Converts radians to degrees, so pi/2 reads as 90.
        return BoxUtil.radiansToDegrees(body.getAngle());
    }

    @SimpleFunction
    public void SetAngle(Body body, float angle){

        body.setTransform(body.getPosition(), BoxUtil.degreesToRadians(angle));
        body.setActive(true);
    }


    @SimpleFunction
    public void SetBullet(Body body, boolean isBullet){
        body.setBullet(isBullet);
    }

    @SimpleFunction
    public void SetFixedRotation(Body body, boolean isFixed){
        body.setFixedRotation(isFixed);
    }


    @SimpleFunction
    public void SetGravityScale(Body body, float scale){
        body.setGravityScale(scale);
    }



    @SimpleFunction
    public float GetMass(Body body){


        return body.getMass();
    }


    /**
     * Returns the same codes the creators accept: 1 dynamic, 2 static, 3 kinematic.
     */
    @SimpleFunction
    public int GetType(Body body){

        switch (body.getType()) {
            case STATIC: {
                return 2;
            }
            case KINEMATIC: {
                return 3;
            }
            case DYNAMIC: {
                return 1;
            }
        }

        // Reached only if the body type matches none of the three cases.
        throw new YailRuntimeError("Unknown body type ", "GetType");
    }

    @SimpleFunction
    public void SetType(Body body, int type){

        // The private creators map any code other than 1 and 2 to kinematic, but this method
        // rejects codes outside 1 to 3.
        switch (type) {
            case 1: {
                body.setType(BodyType.DYNAMIC);
                break;
            }
            case 2: {
                body.setType(BodyType.STATIC);
                break;
            }
            case 3: {
                body.setType(BodyType.KINEMATIC);
                break;
            }
            default:
                throw new YailRuntimeError("Unknown body type: " + type, "SetType");
        }
    }



    @SimpleFunction
    public boolean TestPoint(Body body, float x, float y){

        // Tests only the first fixture in the body's list, with the point converted from pixels to
        // meters; each body made by this class's creators has a single fixture.
        return body.getFixtureList().testPoint(  BoxUtil.pixelToVec2(x,y) );
    }



    /**
     * Places the body at the circle's centre with the radius in meters, so a radius of 25 pixels
     * becomes 0.5 m.
     */
    private Body createCircleBody(float centerX, float centerY, float radius, int type){

        BodyDef bodyDef = new BodyDef();

        // Code 1 is dynamic and 2 is static; any other value, including 0 or 9, becomes kinematic.
        bodyDef.type = type==1 ? BodyType.DYNAMIC : (type==2 ? BodyType.STATIC : BodyType.KINEMATIC);

        bodyDef.linearDamping = linearDamping;
        bodyDef.angularDamping = angularDamping;

        bodyDef.position.set( BoxUtil.pixelToVec2(centerX, centerY) );

        CircleShape shape = new CircleShape();
        shape.setRadius( BoxUtil.P2M(radius)  );

        FixtureDef fixture = new FixtureDef();
        fixture.shape = shape;
        fixture.friction = friction;
        fixture.restitution = restitution;
        fixture.density = density;

        Body b = boxWorld.getWorld().createBody(bodyDef);
        b.createFixture(fixture);

        return b;
    }



    /**
     * A negative value is ignored and the old value kept; the four setters below follow the same
     * rule.
     */
    @SimpleProperty
    public void Friction(float friction) {
        if (friction>=0)
            this.friction = friction;
    }


    @SimpleProperty
    public void Density(float density) {

        if (density>=0)
            this.density = density;
    }


    @SimpleProperty
    public void Restitution(float restitution) {

        if (restitution>=0)
            this.restitution = restitution;
    }




    @SimpleProperty
    public void LinearDamping(float linearDamping) {
        if (linearDamping>=0)
            this.linearDamping = linearDamping;
    }


    @SimpleProperty
    public void AngularDamping(float angularDamping) {

        if (angularDamping>=0)
            this.angularDamping = angularDamping;
    }

    /**
     * Constant codes for the type arguments, matching GetType.
     */
    @SimpleProperty
    public int TypeDynamic(){
        return 1;
    }

    @SimpleProperty
    public int TypeStatic(){
        return 2;
    }

    @SimpleProperty
    public int TypeKinematic(){
        return 3;
    }




    /**
     * Example: left 10, top 20, width 100 and height 50 place the body at (60,45) pixels, or
     * (1.2,0.9) m, with half extents of 1 m by 0.5 m. Integer division drops the remainder, so a
     * width of 101 is treated as 100 for both the centre and the box.
     */
    private Body createRectangleBody(int left, int top, int width, int height, int type){

        BodyDef bodyDef = new BodyDef();

        bodyDef.type = type==1 ? BodyType.DYNAMIC : (type==2 ? BodyType.STATIC : BodyType.KINEMATIC);

        bodyDef.linearDamping = linearDamping;
        bodyDef.angularDamping = angularDamping;

        bodyDef.position.set( BoxUtil.pixelToVec2(left+width/2, top+height/2));


        PolygonShape polygonShape = new PolygonShape();
        polygonShape.setAsBox(BoxUtil.P2M(width/2), BoxUtil.P2M(height/2));

        FixtureDef fixture = new FixtureDef();
        fixture.shape = polygonShape;
        fixture.friction = friction;
        fixture.restitution = restitution;
        fixture.density = density;

        Body b = boxWorld.getWorld().createBody(bodyDef);
        b.createFixture(fixture);

        return b;
    }


    /**
     * Each vertex is shifted by half the bounding width and height, then scaled to meters relative
     * to the body at centerX, centerY. Example: (0,0), (40,0), (20,30) in a 40 by 30 box become
     * (-20,-15), (20,-15), (0,15) pixels, which is (-0.4,-0.3), (0.4,-0.3), (0,0.3) m.
     */
    private Body createPolygonBody(int centerX, int centerY, float[][] pts, float width, float height, int type){

        BodyDef bodyDef = new BodyDef();

        bodyDef.type = type==1 ? BodyType.DYNAMIC : (type==2 ? BodyType.STATIC : BodyType.KINEMATIC);
        bodyDef.linearDamping = linearDamping;
        bodyDef.angularDamping = angularDamping;

        bodyDef.position.set( BoxUtil.pixelToVec2(centerX, centerY));


        PolygonShape polygonShape = new PolygonShape();

        Vec2[] vertices = new Vec2[pts.length];
        for (int i=0; i < vertices.length; i++){
            vertices[i] = BoxUtil.pixelToVec2(pts[i][0]-width/2, pts[i][1]-height/2);
        }

        polygonShape.set(vertices, vertices.length);

        FixtureDef fixture = new FixtureDef();
        fixture.shape = polygonShape;
        fixture.friction = friction;
        fixture.restitution = restitution;
        fixture.density = density;

        Body b = boxWorld.getWorld().createBody(bodyDef);
        b.createFixture(fixture);

        return b;
    }



    /**
     * Throws a plain RuntimeException rather than a YailRuntimeError.
     */
    private void assertWorld(){
        if (boxWorld == null){
            throw new RuntimeException("You need call SetBoxWorld before using Body ");
        }
    }




}

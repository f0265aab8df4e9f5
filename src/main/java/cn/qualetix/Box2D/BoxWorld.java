/*
 * Runs a JBox2D physics world inside an App Inventor arrangement and draws each body as an
 * ImageView. CreateWorld adds a BoxView to the arrangement, and its layout pass calls createWorld.
 * That builds the World with the stored gravity, attaches a contact listener that turns contacts
 * into BeginContact and EndContact events, and fires WorldCreated. Each onDraw calls step, which
 * advances the simulation, removes queued bodies and their views, moves every Body-tagged child
 * onto its body, then invalidates so drawing and stepping continue. Touches are hit-tested against
 * fixtures through PointQueryCallback and reported as TouchDown, TouchUp and Dragged.
 */
package cn.qualetix.Box2D;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesAssets;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.HVArrangement;

import java.util.ArrayList;
import java.util.List;

import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.callbacks.QueryCallback;
import org.jbox2d.collision.AABB;
import org.jbox2d.collision.Manifold;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;

@DesignerComponent(version = 1, versionName = "20240315", category = ComponentCategory.EXTENSION,
        description = "A Java Physics Engine based on Jbox2d. For more information of JBox2d, you can check here: " +
                "http://www.jbox2d.org/",
        iconName = "aiwebres/logo.jpg", nonVisible = true, helpUrl = "https://extension-docs.example/box2d" )
@UsesAssets(fileNames = "")
@UsesLibraries(libraries = "jbox2d-library-2.2.1.1.jar")
@SimpleObject(external = true)
public class BoxWorld extends AndroidNonvisibleComponent implements Component {
    /**
     * Null until CreateWorld runs; step and addImageView use it without a check.
     */
    private BoxView boxView;
    /**
     * Null until the first layout of boxView; GravityX and GravityY check for null before touching
     * it.
     */
    private World world;
    /**
     * Bodies queued here are destroyed after the next world.step, not when queued. Each body's
     * user data must be its ImageView, because step casts it.
     */
    public List<Body> bodyToDestroy = new ArrayList<>();

    private Context context;
    /**
     * Seconds of simulated time per step, 1/30 until TimeStep changes it; it is used the same way
     * whatever time has really passed between frames.
     */
    private float dt = 1.0f / 30f;
    /**
     * Solver iteration counts passed to world.step on every step.
     */
    private int velocityIterations = 3;
    private int positionIterations = 10;
    /**
     * Pixel size of boxView, written by onSizeChanged; 0 before the first sizing.
     */
    private int width, height;
    /**
     * Kept here so gravity set before the world exists is used when createWorld builds it.
     */
    private float gravityX = 0, gravityY = 0;

    public BoxWorld(ComponentContainer container) {
        super(container.$form());
        this.context = container.$context();
    }

    @SimpleFunction(description = "")
    public void CreateWorld(HVArrangement layout){
        ViewGroup vGroup = (ViewGroup) layout.getView();
        boxView = new BoxView(context);
        // BoxView fills the arrangement; the world is not created here but in onLayout once the
        // view is laid out.
        vGroup.addView(boxView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * body is the touched Body, or the empty string when the touch hits no fixture.
     */
    @SimpleEvent(description = "body param contains the Body which is touched, or empty String if no Body is touched")
    public void TouchDown(float x, float y, Object body) {
        EventDispatcher.dispatchEvent(this, "TouchDown", x, y, body);
    }

    @SimpleEvent(description = "body param contains the Body which is touched, or empty String if no Body is touched")
    public void TouchUp(float x, float y, Object body) {
        EventDispatcher.dispatchEvent(this, "TouchUp", x, y, body);
    }

    @SimpleEvent(description = "body param contains the Body which is touched, or empty String if no Body is touched")
    public void Dragged(float startX, float startY, float lastX, float lastY, float x, float y, Object body) {
        EventDispatcher.dispatchEvent(this, "Dragged",
                startX, startY, lastX, lastY, x, y, body);
    }

    /**
     * Raised from the contact listener while world.step is running; bodies to remove should be
     * added to bodyToDestroy rather than destroyed directly.
     */
    @SimpleEvent
    public void BeginContact(Body body1, Body body2){
        EventDispatcher.dispatchEvent(this, "BeginContact", body1, body2);
    }

    @SimpleEvent
    public void EndContact(Body body1, Body body2){
        EventDispatcher.dispatchEvent(this, "EndContact", body1, body2);
    }

    /**
     * Fires at the end of each step, after the views have been moved.
     */
    @SimpleEvent
    public void Step(){
        EventDispatcher.dispatchEvent(this, "Step");
    }

    @SimpleEvent
    public void WorldCreated(){
        EventDispatcher.dispatchEvent(this, "WorldCreated");
    }

    @SimpleProperty(description = "gravity in X direction")
    public void GravityX(float gx){
        // Applied at once if the world exists; otherwise createWorld picks it up.
        this.gravityX = gx;
        if (world!=null) {
            world.setGravity(new Vec2(gravityX, gravityY));
        }
    }

    @SimpleProperty(description = "how many steps in one second, normally 30-60. default to 60")
    public void TimeStep(int step){
        // Float division, so 60 gives about 0.0167 s per step and 0 gives infinity rather than an
        // exception.
        dt = 1f/step;
    }

    @SimpleProperty(description = "gravity in Y direction")
    public void GravityY(float gy){
        this.gravityY = gy;
        if (world!=null) {
            world.setGravity(new Vec2(gravityX, gravityY));
        }
    }

    @SimpleProperty(description = "world width in pixel")
    public float WorldWidth() {
        // Returns 0 until boxView has been sized.
        return width;
    }

    @SimpleProperty(description = "world height in pixel")
    public float WorldHeight() {
        return height;
    }

    public void createWorld() {
        // onLayout runs on every layout pass, so only the first call builds the world and fires
        // WorldCreated.
        if (world==null) {
            world = new World(new Vec2(gravityX, gravityY));
            // Lets bodies that come to rest sleep until something wakes them.
            world.setAllowSleep(true);
            world.setContactListener(new ContactListener() {
                @Override
                public void preSolve(Contact contact, Manifold oldManifold) {

                }

                @Override
                public void postSolve(Contact contact, ContactImpulse impulse) {

                }

                @Override
                public void endContact(Contact contact) {
                    // The two bodies are passed in fixture A, fixture B order, which the handler
                    // cannot assume is stable.
                    EndContact(contact.getFixtureA().getBody(), contact.getFixtureB().getBody());
                }

                @Override
                public void beginContact(Contact contact) {
                    BeginContact(contact.getFixtureA().getBody(), contact.getFixtureB().getBody());
                }
            });
            // Fired after the listener is attached, so bodies added in the handler already report
            // contacts.
            WorldCreated();
        }
    }

    public void step(){
        // Stepping first, then destroying, means bodies queued during contact events are removed
        // while the world is not locked.
        world.step(dt, velocityIterations, positionIterations);
        for(Body body : bodyToDestroy){
            ImageView imageView = (ImageView)body.getUserData();
            world.destroyBody(body);
            // The body's ImageView leaves the layout together with the body.
            boxView.removeView(imageView);
        }
        // A new list replaces the old one rather than clearing it.
        bodyToDestroy = new ArrayList<>();

        // Only children whose tag is a Body move; any other child stays where it is.
        int childCount = boxView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = boxView.getChildAt(i);
            Body body = (Body) view.getTag();
            if (body!=null) {
                // The body position in metres becomes pixels and the view is centred on it, for
                // example 200 px with a 50 px wide view gives setX 175.
                view.setX(BoxUtil.M2P(body.getPosition().x) - view.getWidth()/2);
                view.setY(BoxUtil.M2P(body.getPosition().y) - view.getHeight()/2);
                // Radians become degrees; % keeps the sign, so 7 rad (about 401°) gives about 41°.
                view.setRotation(BoxUtil.radiansToDegrees(body.getAngle())%360);
            }
        }
        // Asks for another onDraw, which calls step again, so the simulation keeps running for as
        // long as the view is drawn.
        boxView.invalidate();

        Step();
    }

    /**
     * Places a FIT_XY image with its top-left at (left, top) pixels and a fixed size. It is not
     * tied to any body here, so step moves it only after its tag is set to a Body.
     */
    public ImageView addImageView(int left, int top, int width, int height, String image){
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = (Gravity.TOP|Gravity.LEFT);
        layoutParams.setMargins(left, top, 0,0);
        layoutParams.height = height;
        layoutParams.width = width;
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // decodeFile returns null when the file cannot be decoded, which leaves the view empty.
        Bitmap bm = BitmapFactory.decodeFile(BoxUtil.getAbsolutePath(form, image));
        imageView.setImageBitmap(bm);
        boxView.addView(imageView, layoutParams);
        return imageView;
    }

    private class BoxView extends FrameLayout {
        /**
         * -1 in these four fields means no gesture is in progress.
         */
        private float startX = -1;
        private float startY = -1;
        private float lastX = -1;
        private float lastY = -1;
        /**
         * Latches true once the drag threshold is crossed and stays true until the next
         * ACTION_DOWN.
         */
        private boolean isDrag = false;
        private boolean drag = false;
        /**
         * Distance in pixels, on either axis, that a move must cover before it counts as a drag.
         */
        private int tapThreshold = 10;
        private BoxView(@NonNull Context context) {
            this(context, null);
        }

        private BoxView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            // FrameLayout skips onDraw by default; without this step would never be called.
            this.setWillNotDraw(false);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Writes the outer component's fields that WorldWidth and WorldHeight report.
            width = w;
            height = h;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            createWorld();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            step();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                AABB aabb = new AABB();
                // A tiny box around the touch, in world units, finds fixtures whose bounds overlap
                // it; the callback then tests the exact shape.
                aabb.lowerBound.set(BoxUtil.pixelToVec2(x - 0.001f, y - 0.001f));
                aabb.upperBound.set(BoxUtil.pixelToVec2(x + 0.001f, y + 0.001f));


                PointQueryCallback cb = new PointQueryCallback(BoxUtil.pixelToVec2(x, y));
                world.queryAABB(cb, aabb);
                Body body = null;
                // body stays null when no fixture contains the point, and the events then send "".
                if (cb.fixture!=null) {
                    body = cb.fixture.getBody();
                }

                // Only DOWN, UP and MOVE are matched; any other action, such as CANCEL, sends no
                // event.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startX = x;
                        startY = y;
                        lastX = x;
                        lastY = y;
                        drag = false;
                        isDrag = false;
                        if (body!=null) {
                            TouchDown(x, y, body);
                        } else {
                            TouchDown(x, y, "");
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (body!=null) {
                            TouchUp(x, y, body);
                        } else {
                            TouchUp(x, y, "");
                        }
                        // isDrag is left set here; the next ACTION_DOWN resets it.
                        drag = false;
                        startX = -1;
                        startY = -1;
                        lastX = -1;
                        lastY = -1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragged fires only after the pointer is at least tapThreshold (10 px)
                        // from the DOWN point on either axis, then on every move until UP;
                        // lastX/lastY advance only when it fires, so they hold the previously
                        // reported position.
                        if (isDrag || Math.abs(x-startX) >= tapThreshold || Math.abs(y-startY) >= tapThreshold) {
                            isDrag = true;
                            drag = true;
                            if (body!=null) {
                                Dragged(startX, startY, lastX, lastY, x, y, body);
                            } else {
                                Dragged(startX, startY, lastX, lastY, x, y, "");
                            }
                            lastX = x;
                            lastY = y;
                        }
                        break;
                }
                // Returning true for every event keeps MOVE and UP events coming to this view.
                return true;
        }
    }

    /**
     * Holds the first fixture the query reports whose shape contains point, or null if there is
     * none.
     */
    class PointQueryCallback implements QueryCallback {
        public final Vec2 point;
        public Fixture fixture;

        public PointQueryCallback(Vec2 vec) {
            point = vec;
            fixture = null;
        }

        @Override
        public boolean reportFixture(Fixture argFixture) {
            // testPoint checks the real fixture shape, not just the bounding box the query
            // matched.
            boolean inside = argFixture.testPoint(point);
            if (inside) {
                fixture = argFixture;
                // We found our fixture, let's stop the query.
                return false;
            }
            // Continue the query.
            return true;
        }
    }

    /**
     * Returns null before boxView's first layout.
     */
    public World getWorld() {
        return world;
    }
}

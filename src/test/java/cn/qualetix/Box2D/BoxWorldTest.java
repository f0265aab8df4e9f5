package cn.qualetix.Box2D;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BoxWorldTest extends ScreenTestBase {

    @Test
    public void createWorldMakesTheWorldOnFirstLayout() {
        createWorld();
        boxView().requestLayout();
        layout();

        assertEquals(1, screen.events("WorldCreated").size());
        assertEquals(boxView().getWidth(), world.WorldWidth(), 0);
        assertEquals(boxView().getHeight(), world.WorldHeight(), 0);
        assertEquals(true, world.WorldWidth() > 0 && world.WorldHeight() > 0);
    }
}

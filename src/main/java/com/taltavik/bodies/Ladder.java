/*
 * Builds a static, tinted ladder from three textured quads that share one lazily loaded texture: a
 * middle strip whose texture repeats along the ladder's height, and two 53-unit end pieces cut
 * from fixed regions of the same texture. The constructor builds the quads once, in coordinates
 * relative to the ladder's position, and render draws them at that position minus the camera frame
 * offset. The absolute bounds decide when a player is on the ladder: only in two player states,
 * and only while the player is wholly inside.
 */
package com.taltavik.bodies;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.PolygonMesh;
import com.taltavik.gamemanager.Transform3D;
import com.taltavik.platform.Sprite2;
import com.taltavik.player.Player;

public class Ladder extends TimedBody{
    /**
     * Shared by every ladder. The constructor loads it only while it is null, so after
     * unloadTexture the next ladder created loads it again.
     */
    private static Sprite2 ladderTexture;
    private PolygonMesh frontQuad;
    private PolygonMesh midQuad;
    private PolygonMesh backQuad;

    public static void unloadTexture()
    {
        ladderTexture = null;
    }
    public Ladder(String name, float[] center, float[] rect, int[] tints)
    {
        super("Ladder");
        this.type = 11;
        this.name = name;
        this.position = new Transform3D(center[0], center[1]);
        // rect holds left, top, right and bottom offsets from the center. The bounds are made
        // absolute here, but the quads below stay relative to the center.
        this.left = center[0]+rect[0];
        this.top = center[1]+rect[1];
        this.right = center[0]+rect[2];
        this.bottom = center[1]+rect[3];

        if (Ladder.ladderTexture == null)
        {
            ladderTexture = new Sprite2("customProps/ladder/ladder.tex");
            ladderTexture.setWrap(1, 1);
        }

        // The middle section leaves 53 units at each end for the end pieces.
        float left, top, right, bottom;
        left = rect[0];
        top = rect[1]+53;
        right = rect[2];
        bottom = rect[3]-53;

        float ladRectH = bottom-top;
        // The u coordinate runs along the ladder's height, so it is scaled by strip height over
        // texture width to repeat the texture instead of stretching it. For example, rect top -200
        // and bottom 200 give a 294-unit strip, and a 256-wide texture would then give u = 1.6 *
        // 294 / 256 ≈ 1.84.
        float uStretch = (1.6f)*(ladRectH/ladderTexture.getWidth());

        frontQuad = new PolygonMesh(new float[]{left,  top,    Color.toFloatBits(tints[0],tints[1],tints[2],tints[3]), 0,        0.484f,
                                                left,  bottom, Color.toFloatBits(tints[0],tints[1],tints[2],tints[3]), uStretch, 0.484f,
                                                right, bottom, Color.toFloatBits(tints[0],tints[1],tints[2],tints[3]), uStretch, 0,
                                                right, top,    Color.toFloatBits(tints[0],tints[1],tints[2],tints[3]), 0,        0}, new short[]{0, 1, 2, 0, 2, 3}, ladderTexture);

        // Upper end piece, from the rect's top edge down to the strip's top edge.
        midQuad = new PolygonMesh(new float[]{left,  rect[1],  Color.toFloatBits(tints[0],tints[1],tints[2],tints[3]), 0.945f, 0.515f,
                                              left,  top,      Color.toFloatBits(tints[0],tints[1],tints[2],tints[3]), 0.740f, 0.515f,
                                              right, top,      Color.toFloatBits(tints[0],tints[1],tints[2],tints[3]), 0.740f, 1.0f,
                                              right, rect[1],  Color.toFloatBits(tints[0],tints[1],tints[2],tints[3]), 0.945f, 1.0f}, new short[]{0, 1, 2, 0, 2, 3}, ladderTexture);

        // Lower end piece, from the strip's bottom edge down to the rect's bottom edge.
        backQuad = new PolygonMesh(new float[]{left,  bottom,    Color.toFloatBits(tints[0],tints[1],tints[2],tints[3]), 0.6f,  0.515f,
                                               left,  rect[3],   Color.toFloatBits(tints[0],tints[1],tints[2],tints[3]), 0.39f, 0.515f,
                                               right, rect[3],   Color.toFloatBits(tints[0],tints[1],tints[2],tints[3]), 0.39f, 1.0f,
                                               right, bottom,    Color.toFloatBits(tints[0],tints[1],tints[2],tints[3]), 0.6f, 1.0f}, new short[]{0, 1, 2, 0, 2, 3}, ladderTexture);

        onCreated();
    }

    @Override
    public void update() {

    }

    @Override
    public void render(PolygonSpriteBatch batch, Transform3D frameOffset) {
        // All three meshes take the same offset because their vertices are relative to position.
        // The end pieces are drawn after the strip.
        frontQuad.draw(batch, position.x-frameOffset.x, position.y-frameOffset.y, 0, 0, 1, 1, 255, 255, 255, 255);
        midQuad.draw(batch, position.x-frameOffset.x, position.y-frameOffset.y, 0, 0, 1, 1, 255, 255, 255, 255);
        backQuad.draw(batch, position.x-frameOffset.x, position.y-frameOffset.y, 0, 0, 1, 1, 255, 255, 255, 255);
    }

    @Override
    public boolean collidesWith(GameObject other) {
        boolean result = false;
        // Only objects of type 1 are cast to Player; anything else never collides.
        if (other.type == 1)
        {
            Player player = (Player)other;
            switch(player.getCurrentState().stateIndex)
            {
                case 4:
                case 7:
                    // The strict comparisons require the player's bounds to lie wholly inside the
                    // ladder, so a player touching or crossing an edge is not on it.
                    if ((player.bounds.left > this.left && player.bounds.right < this.right) &&
                            (player.bounds.top > this.top && player.bounds.bottom < this.bottom))
                    {
                        result = true;
                    }
                    break;
            }
        }
        return result;
    }

    @Override
    public boolean overlaps(Rectangle other)
    {
        // Axis-aligned test with top numerically below bottom. Edges that only touch do not
        // overlap.
        return (left < other.right && right > other.left && top < other.bottom && bottom > other.top);
    }
}

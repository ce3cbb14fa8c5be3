package jaldalix.optional.screenrecord;

import java.nio.FloatBuffer;

/**
 * Draws a texture over the whole viewport, turned by rotation quarter turns
 * (see TexCoordUtils.rotateTexCoords).
 */
public class FullFrameRect {
    private final FloatBuffer vertices;
    private final FloatBuffer texCoords;
    private TextureProgram program;

    public FullFrameRect(TextureProgram program, int rotation) {
        this.program = program;
        float[] quad = new float[8];
        TexCoordUtils.setRect(quad, -1f, -1f, 2f, 2f);
        vertices = GlUtil.createFloatBuffer(quad);
        float[] coords = new float[8];
        TexCoordUtils.setRect(coords, 0f, 0f, 1f, 1f);
        TexCoordUtils.rotateTexCoords(coords, rotation);
        texCoords = GlUtil.createFloatBuffer(coords);
    }

    /**
     * doEglCleanup is true when the EGL context is still current, so the program can be deleted.
     */
    public void release(boolean doEglCleanup) {
        if (program != null) {
            if (doEglCleanup) {
                program.release();
            }
            program = null;
        }
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        program.draw(texMatrix, vertices, texCoords, textureId);
    }
}

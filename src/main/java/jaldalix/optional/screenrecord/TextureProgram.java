/*
 * Compiles a GLES 2 program whose vertex shader passes 2D positions through unchanged and
 * transforms texture coordinates by a 4x4 matrix, and whose fragment shader samples one 2D
 * texture. The constructor links the program and looks up the attribute and uniform locations
 * once. draw binds everything for a single quad and unbinds it again, and release deletes the
 * program. Every call needs a current GL context on the calling thread.
 */
package jaldalix.optional.screenrecord;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * GLES 2 program that draws a 2D texture (Unity's render texture) on a quad.
 */
public class TextureProgram {
    /**
     * aTextureCoord is declared vec4 but fed two floats per vertex, so GL fills z with 0 and w
     * with 1 before uTexMatrix is applied; only .xy of the product reaches the fragment shader.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTextureCoord;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "void main() {\n"
                    + "    gl_Position = aPosition;\n"
                    + "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n"
                    + "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTextureCoord;\n"
                    + "uniform sampler2D sTexture;\n"
                    + "void main() {\n"
                    + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
                    + "}\n";

    private int programHandle;
    private final int texMatrixLoc;
    private final int positionLoc;
    private final int textureCoordLoc;

    public TextureProgram() {
        programHandle = GlUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
        textureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        texMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
    }

    public void release() {
        GLES20.glDeleteProgram(programHandle);
        // Marks the program as deleted; the cached attribute and uniform locations are left as
        // they were.
        programHandle = -1;
    }

    public void draw(float[] texMatrix, FloatBuffer vertices, FloatBuffer texCoords, int textureId) {
        GLES20.glUseProgram(programHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(positionLoc);
        // A stride of 8 bytes means two packed floats per vertex, so each buffer must hold at
        // least 8 floats for the 4-vertex strip drawn below.
        GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glEnableVertexAttribArray(textureCoordLoc);
        GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texCoords);
        // Four vertices as a triangle strip make two triangles, which is the full quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling the arrays and unbinding the texture and program afterwards keeps later GL
        // code from inheriting this draw's state.
        GLES20.glDisableVertexAttribArray(positionLoc);
        GLES20.glDisableVertexAttribArray(textureCoordLoc);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
        // One check after the unbinding reports a GL error raised by any step of the draw.
        GlUtil.checkGlError("draw");
    }
}

/*
 * Static helpers for OpenGL ES 2.0 work on the calling thread's current EGL context: compiling and
 * linking shader programs, uploading a pixel buffer as a 2D texture, packing floats into direct
 * buffers, building identity matrices, and logging GL errors, matrices and driver strings through
 * ByteRecLogger. createProgram drives the main path: it calls loadShader for the vertex source and
 * then the fragment source, then links, calling checkGlError along the way. Failures come back as
 * a return value of 0 rather than as an exception. Each public method first calls
 * PatchProxy.proxy; when that returns non-null, the method returns its result, or just returns,
 * without running its own body.
 */
package jaldalix.optional.screenrecord;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtil {
    public static final String TAG = "GlUtil";

    /**
     * Passed to every PatchProxy.proxy call below, and the method bodies run only when that call
     * returns null.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Identity matrix for general use. Do not modify.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        // Filled once when the class loads. The array is shared and still writable, which is why
        // identityMatrix hands out a fresh array instead.
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    /**
     * Number of bytes in a float.
     */
    private static final int BYTES_PER_FLOAT = 4;

    /**
     * Prevent construction.
     */
    private GlUtil() {
    }

    /**
     * Returns a new float[16] with a identity matrix.
     */
    public static float[] identityMatrix() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "e09da2d2a40552d8d8229a1e93c83d98");
        if (result != null) {
            return (float[]) result.result;
        }
        // A new 16-element array on each call, set to the 4x4 identity in android.opengl.Matrix's
        // column-major layout, so callers can change it without touching IDENTITY_MATRIX.
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    /**
     * Logs the contents of a matrix.
     */
    public static void logMatrix(String tag, float[] matrix) {
        if (PatchProxy.proxy(new Object[]{tag, matrix}, null, changeQuickRedirect, true, "1a03b430406d36505c1d9cbef3434141") != null) {
            return;
        }
        // Builds one line such as "[1.0,0.0,0.0,1.0]" for a four-element array, writing the
        // closing bracket only after the last element.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        for (int i = 0; i < matrix.length; i++) {
            stringBuilder.append(matrix[i]);
            if (i + 1 == matrix.length) {
                stringBuilder.append("]");
            } else {
                stringBuilder.append(",");
            }
        }
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(tag, stringBuilder.toString());
        }
    }

    /**
     * Returns a linked program handle, or 0 if either shader fails to compile or the link fails. A
     * bad vertex shader returns 0 before the fragment source is compiled.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{vertexSource, fragmentSource}, null, changeQuickRedirect, true, "ecee3d4e75103c40e22d0c87080babeb");
        if (result != null) {
            return (Integer) result.result;
        }
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "#createProgram");
        }
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "vertexShader:" + vertexShader);
        }
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "pixelShader:" + pixelShader);
        }
        if (pixelShader == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "after: GLES20.glCreateProgram()");
        }
        // checkGlError only logs, so none of these checks stops the sequence.
        checkGlError("glCreateProgram");
        if (program == 0) {
            ByteRecLogger.error(TAG, "Could not create program");
        }
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "before: GLES20.glAttachShader(program, vertexShader);");
        }
        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "before: GLES20.glAttachShader(program, pixelShader);");
        }
        GLES20.glAttachShader(program, pixelShader);
        checkGlError("glAttachShader");
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "before: GLES20.glLinkProgram(program);");
        }
        GLES20.glLinkProgram(program);
        // glGetProgramiv writes its answer into an array at an offset, hence the one-element
        // array.
        int[] linkStatus = new int[1];
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "before: GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);");
        }
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "after: GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);");
        }
        // The info log is read before glDeleteProgram because the log belongs to the program
        // object.
        if (linkStatus[0] != GLES20.GL_TRUE) {
            ByteRecLogger.error(TAG, "Could not link program: ");
            ByteRecLogger.error(TAG, GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            if (ByteRecLogger.enable()) {
                ByteRecLogger.debug(TAG, "after: GLES20.glDeleteProgram(program);");
            }
            return 0;
        }
        return program;
    }

    /**
     * Creates and compiles one shader of shaderType and returns its handle. If compilation fails,
     * it logs the info log, deletes the shader and returns 0.
     */
    public static int loadShader(int shaderType, String source) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Integer(shaderType), source}, null, changeQuickRedirect, true, "3889f1c69da3af250a59e63a509a650e");
        if (result != null) {
            return (Integer) result.result;
        }
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "#loadShader shaderType:" + shaderType + " source:" + source);
        }
        int shader = GLES20.glCreateShader(shaderType);
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "GLES20.glCreateShader(shaderType);");
        }
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "GLES20.glShaderSource(shader, source);");
        }
        GLES20.glCompileShader(shader);
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "GLES20.glCompileShader(shader)");
        }
        int[] compiled = new int[1];
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "int[] compiled = new int[1]");
        }
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (ByteRecLogger.enable()) {
            ByteRecLogger.debug(TAG, "GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)");
        }
        if (compiled[0] == GLES20.GL_FALSE) {
            ByteRecLogger.error(TAG, "Could not compile shader " + shaderType + ":");
            ByteRecLogger.error(TAG, " " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Reads one pending GL error flag; glGetError clears only the flag it returns. An error code
     * of 1280 is logged as "op: glError 0x500", because Integer.toHexString prints lowercase hex
     * without padding.
     */
    public static void checkGlError(String op) {
        if (PatchProxy.proxy(new Object[]{op}, null, changeQuickRedirect, true, "80c86291357103ca56391057fb1a502e") != null) {
            return;
        }
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            ByteRecLogger.error(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /**
     * A negative value is what glGetAttribLocation and glGetUniformLocation return for a name the
     * program lacks. The failure is wrapped in a RuntimeException and handed to
     * ByteRecLogger.reportUnhandled, not thrown here.
     */
    public static void checkLocation(int location, String label) {
        if (PatchProxy.proxy(new Object[]{new Integer(location), label}, null, changeQuickRedirect, true, "cd90e410ea4582acf8f39e94b00e202d") != null) {
            return;
        }
        if (location < 0) {
            ByteRecLogger.reportUnhandled(TAG, new RuntimeException("Unable to locate '" + label + "' in program"));
        }
    }

    /**
     * Creates one GL_TEXTURE_2D texture, fills it from buffer and returns its id, leaving it
     * bound. format serves as both internal and pixel format, which OpenGL ES 2.0 requires to
     * match. The buffer must hold width * height * bytes per pixel; for example, 640 x 480 GL_RGBA
     * needs 1,228,800 bytes.
     */
    public static int loadTexture(ByteBuffer buffer, int width, int height, int format) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{buffer, new Integer(width), new Integer(height), new Integer(format)}, null, changeQuickRedirect, true, "250427b9b9e0c6734914a34d90019940");
        if (result != null) {
            return (Integer) result.result;
        }
        int[] textureHandles = new int[1];
        GLES20.glGenTextures(1, textureHandles, 0);
        int textureId = textureHandles[0];
        checkGlError("glGenTextures");
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The default minifying filter expects mipmaps, and none are generated here, so setting
        // GL_LINEAR is what makes the texture usable for sampling.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        checkGlError("loadImageTexture");
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format, width, height, 0, format, GLES20.GL_UNSIGNED_BYTE, buffer);
        checkGlError("loadImageTexture");
        return textureId;
    }

    /**
     * Copies coords into a direct, native-order buffer, the form GLES20 vertex attribute pointers
     * read from. The buffer takes 4 bytes per float, so 8 coordinates need 32 bytes.
     */
    public static FloatBuffer createFloatBuffer(float[] coords) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{coords}, null, changeQuickRedirect, true, "f6d6ecd9a2d32a3324e445ddd6368e94");
        if (result != null) {
            return (FloatBuffer) result.result;
        }
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(coords.length * BYTES_PER_FLOAT);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        // put leaves the position at the end, so it is reset to 0 for GL to read from the first
        // coordinate.
        floatBuffer.put(coords);
        ((Buffer) floatBuffer).position(0);
        return floatBuffer;
    }

    public static void logVersionInfo() {
        if (PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "751b08050d1e30d27dbcfdc8576c58b5") != null) {
            return;
        }
        // These three lines log at info level with no ByteRecLogger.enable() check, so they are
        // written on every call.
        ByteRecLogger.info(TAG, "vendor  : " + GLES20.glGetString(GLES20.GL_VENDOR));
        ByteRecLogger.info(TAG, "renderer: " + GLES20.glGetString(GLES20.GL_RENDERER));
        ByteRecLogger.info(TAG, "version : " + GLES20.glGetString(GLES20.GL_VERSION));
    }
}

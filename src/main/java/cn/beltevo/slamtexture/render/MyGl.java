/*
 * Static OpenGL ES 2.0 helpers shared by the render passes: the unit quad's vertex and
 * texture-coordinate arrays, direct float buffers for vertex attributes, and shader program
 * building that logs compile and link errors. It also creates textures and framebuffers, and its
 * deletion helpers hand back -1 for the caller to store. The texture creators leave the new
 * texture bound to GL_TEXTURE_2D, and createFramebuffers leaves the default framebuffer bound, so
 * callers bind what they need before drawing.
 */
package cn.beltevo.slamtexture.render;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GL helpers of the engine: the unit quad (a 4-vertex triangle strip), buffers, programs,
 * textures and framebuffers. Deleting helpers return -1, the id of "no object".
 */
public final class MyGl {
    /**
     * Corners in strip order: bottom-left, bottom-right, top-left, top-right. A 4-vertex
     * GL_TRIANGLE_STRIP over them covers the whole of clip space.
     */
    public static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Pairs with VERTICES vertex for vertex, which puts texture (0,0) at the bottom-left corner.
     */
    public static final float[] TEXTURE_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /**
     * TEXTURE_COORDS with each v turned into 1 - v, so the texture is drawn upside down;
     * flipTexCoordsY(TEXTURE_COORDS) returns exactly these values.
     */
    public static final float[] FLIPPED_TEXTURE_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    private MyGl() {
    }

    public static FloatBuffer toFloatBuffer(float... values) {
        // GL reads attribute data from native memory, so the buffer is direct and in the platform
        // byte order, at 4 bytes per float.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewinds to 0 after the put so GL reads from the first value, not from past the last one.
        buffer.put(values).position(0);
        return buffer;
    }

    public static float lerp(float a, float b, float t) {
        // Not clamped: with a=2 and b=6, t=0 gives 2, t=0.25 gives 3 and t=2 extrapolates to 10.
        return a + (b - a) * t;
    }

    /**
     * Compiles and links the two sources exactly as given. Returns 0 when either fails.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // glDeleteShader only flags an attached shader, which is freed together with the program,
        // so the shader ids need no further tracking whether or not the link worked.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        // On a failed link the info log is read before the program is deleted, and 0 is returned
        // just as for a failed compile.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("MyGl", "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed compile logs the shader info log and returns 0, which createProgram treats as
        // failure.
        if (status[0] != GLES20.GL_TRUE) {
            Log.e("MyGl", "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Returns a copy with each y (odd index) turned into 1 - y; the length must be even.
     */
    public static float[] flipTexCoordsYStrict(float[] coords) {
        if (coords.length % 2 != 0) {
            throw new IllegalArgumentException("odd coordinate count " + coords.length);
        }
        return flipTexCoordsY(coords);
    }

    public static float[] flipTexCoordsY(float[] coords) {
        float[] flipped = coords.clone();
        // Odd indices hold v and are flipped; the x values at even indices stay as they are. With
        // an odd length the last value, an x, is copied unchanged.
        for (int i = 1; i < flipped.length; i += 2) {
            flipped[i] = 1f - flipped[i];
        }
        return flipped;
    }

    public static void checkGlError(String op) {
        // glGetError returns one pending error flag per call, so any other flags stay for later
        // calls; op only labels the log line.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("MyGl", op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static int deleteTextures(int[] ids) {
        // Only the first id is compared with -1; when it differs, all ids.length names are
        // deleted. -1 is returned in both cases.
        if (ids[0] != -1) {
            GLES20.glDeleteTextures(ids.length, ids, 0);
        }
        return -1;
    }

    public static int deleteFramebuffers(int[] ids) {
        if (ids[0] != -1) {
            GLES20.glDeleteFramebuffers(ids.length, ids, 0);
        }
        return -1;
    }

    /**
     * One framebuffer per texture, each with that texture as its colour attachment.
     */
    public static int[] createFramebuffers(int[] textureIds) {
        // Framebuffer i gets textureIds[i] at mip level 0 as its only colour attachment; the two
        // arrays have the same length by construction.
        int[] framebuffers = new int[textureIds.length];
        GLES20.glGenFramebuffers(framebuffers.length, framebuffers, 0);
        for (int i = 0; i < framebuffers.length; i++) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textureIds[i], 0);
        }
        // Rebinds the default framebuffer so later GL calls do not land in the last framebuffer
        // created.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return framebuffers;
    }

    public static int createEmptyTexture(int width, int height) {
        int id = genTexture();
        // A null pixel pointer allocates width x height RGBA storage with undefined contents, for
        // use as a render target.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        return id;
    }

    public static int loadTexture(Bitmap bitmap) {
        int id = genTexture();
        // Uploads into the texture that genTexture left bound; the format and type come from the
        // bitmap.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return id;
    }

    private static int genTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        // Binding here makes the parameter calls below, and the caller's upload, apply to this new
        // texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // OpenGL ES 2.0 only samples textures whose sizes are not powers of two, such as
        // screen-sized targets, when they use clamp-to-edge wrapping and filters without mipmaps.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }
}

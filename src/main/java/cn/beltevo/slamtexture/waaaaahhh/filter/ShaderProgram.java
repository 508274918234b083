/*
 * Copies a texture into a framebuffer with a constant alpha factor, and its VERTEX_SHADER is
 * shared with GlRenderer. Every public draw method goes through drawPrimitives. That method makes
 * the program current, binds the target and sets blending for alpha below 1. It then binds the
 * attribute buffers and texture unit 0, and draws either arrays or, for drawElements, the indices
 * held in a field only for the length of that call.
 */
package cn.beltevo.slamtexture.waaaaahhh.filter;

import android.opengl.GLES20;
import android.util.Log;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderAttribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderFloat;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderSampler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * The textured copy pass: draws a texture into a framebuffer, optionally at an alpha, as a strip
 * quad or as a triangle mesh.
 */
public class ShaderProgram extends GlProgram {
    public static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}\n";
    /**
     * The output alpha is the texture's alpha times the uniform. With blending on, a texel of
     * alpha 0.8 drawn at 0.5 covers the target by 0.4.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform float alpha;\n"
            + "void main() {\n"
            + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(color.rgb, color.a * alpha);\n"
            + "}\n";

    private int program = 0;
    /**
     * Non-null only inside drawElements; drawPrimitives uses it to choose indexed drawing.
     */
    private IntBuffer indices;
    private final ShaderAttribute positionAttr = new ShaderAttribute("position");
    private final ShaderAttribute texCoordAttr = new ShaderAttribute("inputTextureCoordinate");
    private final ShaderSampler imageTexture = new ShaderSampler("inputImageTexture");
    private final ShaderFloat alphaUniform = new ShaderFloat("alpha");

    public void init() {
        // Builds once. A failed build leaves program at 0, and each draw then logs and returns.
        if (program != 0) return;
        program = MyGl.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionAttr.register(program);
        texCoordAttr.register(program);
        imageTexture.register(program);
        alphaUniform.register(program);
    }

    @Override
    public void release() {
        if (program == 0) return;
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    public int getProgram() {
        return program;
    }

    public void draw(int fbo, int texture, int[] viewport, FloatBuffer position, FloatBuffer texCoords) {
        // Four vertices as a strip, which is the full quad when given MyGl.VERTICES.
        drawPrimitives(fbo, texture, 1f, viewport, position, texCoords, GLES20.GL_TRIANGLE_STRIP, 4);
    }

    public void draw(int fbo, int texture, float alpha, int[] viewport, FloatBuffer position, FloatBuffer texCoords) {
        drawPrimitives(fbo, texture, alpha, viewport, position, texCoords, GLES20.GL_TRIANGLE_STRIP, 4);
    }

    public void draw(int fbo, int texture, float alpha, int[] viewport, FloatBuffer position, FloatBuffer texCoords, int count) {
        // Draws count vertices as a strip, so count n gives n - 2 triangles.
        drawPrimitives(fbo, texture, alpha, viewport, position, texCoords, GLES20.GL_TRIANGLE_STRIP, count);
    }

    public void drawMesh(int fbo, int texture, int[] viewport, FloatBuffer position, FloatBuffer texCoords, int count) {
        drawPrimitives(fbo, texture, 1f, viewport, position, texCoords, GLES20.GL_TRIANGLES, count);
    }

    public void drawTexture(int fbo, int texture, int[] viewport, FloatBuffer position, FloatBuffer texCoords) {
        draw(fbo, texture, viewport, position, texCoords);
    }

    public void drawToFrameBuffer(int fbo, int texture, int[] viewport, FloatBuffer position, FloatBuffer texCoords) {
        draw(fbo, texture, viewport, position, texCoords);
    }

    /**
     * The mesh drawer's calls: count vertices as triangles, listed or indexed.
     */
    public void drawArrays(int fbo, int texture, float alpha, int[] viewport, FloatBuffer position, FloatBuffer texCoords, int count) {
        drawPrimitives(fbo, texture, alpha, viewport, position, texCoords, GLES20.GL_TRIANGLES, count);
    }

    public void drawElements(int fbo, int texture, float alpha, int[] viewport, FloatBuffer position,
                             FloatBuffer texCoords, int count, IntBuffer indices) {
        this.indices = indices;
        drawPrimitives(fbo, texture, alpha, viewport, position, texCoords, GLES20.GL_TRIANGLES, count);
        // Cleared so later non-indexed draws go back to glDrawArrays.
        this.indices = null;
    }

    /**
     * Below alpha 1 the texture is blended over what the target holds; at 1 it replaces it.
     */
    private void drawPrimitives(int fbo, int texture, float alpha, int[] viewport, FloatBuffer position,
                            FloatBuffer texCoords, int mode, int count) {
        if (program == 0) {
            Log.e(ShaderProgram.class.getSimpleName(), "glDraw called at invalid program");
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        setViewport(viewport);
        // At alpha 1 blending stays off and the texture's own alpha is written as it is. At 0.5,
        // an opaque texel gives half texture and half existing colour.
        if (alpha < 1f) {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        positionAttr.setVertexBuffer(position);
        texCoordAttr.setVertexBuffer(texCoords);
        imageTexture.bindTexture(texture, 0);
        alphaUniform.setValue(alpha);
        if (indices == null) {
            GLES20.glDrawArrays(mode, 0, count);
        } else {
            // glDrawElements reads a client buffer from its current position, so the buffer is
            // rewound first.
            indices.position(0);
            String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
            // Core OpenGL ES 2.0 has no 32-bit indices. With this extension the ints are used
            // directly; otherwise they are narrowed to shorts.
            if (extensions != null && extensions.contains("GL_OES_element_index_uint")) {
                GLES20.glDrawElements(mode, count, GLES20.GL_UNSIGNED_INT, indices);
            } else {
                GLES20.glDrawElements(mode, count, GLES20.GL_UNSIGNED_SHORT, toShortIndices(indices, count));
            }
        }
        // Blending is turned off after every draw, whatever the alpha, so the next pass starts
        // with it off.
        GLES20.glDisable(GLES20.GL_BLEND);
        texCoordAttr.disableAttribute();
        positionAttr.disableAttribute();
    }

    private static ShortBuffer toShortIndices(IntBuffer source, int count) {
        // Direct native-order memory, at 2 bytes per index, for GL to read.
        ShortBuffer shorts = ByteBuffer.allocateDirect(count * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (int i = 0; i < count; i++) {
            // The cast keeps the low 16 bits, which GL reads as unsigned, so indices up to 65535
            // come through intact. The absolute get leaves the source buffer's position untouched.
            shorts.put((short) source.get(i));
        }
        shorts.position(0);
        return shorts;
    }
}

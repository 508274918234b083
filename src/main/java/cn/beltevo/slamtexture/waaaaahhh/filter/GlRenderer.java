/*
 * Base for full-screen two-texture passes. init compiles the shared vertex shader with the code
 * from getShaderCode and looks up the attributes and samplers. draw clears the target and renders
 * a 4-vertex strip, and release deletes the program so that init can build it again. Subclasses
 * override getShaderCode and set their own uniforms after init and before calling draw.
 */
package cn.beltevo.slamtexture.waaaaahhh.filter;

import android.opengl.GLES20;
import android.util.Log;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderAttribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderSampler;

import java.nio.FloatBuffer;

/**
 * A two-input shader pass whose fragment shader comes from getShaderCode. As it stands it is the
 * masked mix: the effect texture shows over the source texture where the mask's alpha is set.
 */
public class GlRenderer extends GlProgram {
    /**
     * The mask alpha decides per pixel: 0 keeps the source, 1 shows the effect, and 0.5 averages
     * the two.
     */
    private static final String MASK_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D inputImageTexture2;\n"
            + "uniform sampler2D maskTexture;\n"
            + "void main() {\n"
            + "    vec4 source = texture2D(inputImageTexture2, textureCoordinate);\n"
            + "    vec4 effect = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = mix(source, effect, texture2D(maskTexture, textureCoordinate).a);\n"
            + "}\n";

    private int program = 0;
    protected ShaderAttribute positionAttr = new ShaderAttribute("position");
    protected ShaderAttribute texCoordAttr = new ShaderAttribute("inputTextureCoordinate");
    protected ShaderSampler firstTextureUniform = new ShaderSampler("inputImageTexture");
    protected ShaderSampler secondTextureUniform = new ShaderSampler("inputImageTexture2");
    /**
     * Registered on every program this class builds, including subclass shaders that do not
     * declare maskTexture.
     */
    private ShaderSampler maskTextureUniform = new ShaderSampler("maskTexture");

    public int getProgram() {
        return program;
    }

    public String getShaderCode() {
        return MASK_SHADER;
    }

    public void init() {
        // Builds once per program. After a failed build program is still 0, so a later init tries
        // again.
        if (program != 0) return;
        // The fragment code must declare the textureCoordinate varying that
        // ShaderProgram.VERTEX_SHADER writes.
        program = MyGl.createProgram(ShaderProgram.VERTEX_SHADER, getShaderCode());
        positionAttr.register(program);
        texCoordAttr.register(program);
        firstTextureUniform.register(program);
        secondTextureUniform.register(program);
        maskTextureUniform.register(program);
    }

    @Override
    public void release() {
        if (program == 0) return;
        GLES20.glDeleteProgram(program);
        program = 0;
    }

    /**
     * Clears the target and draws effectTex over srcTex through maskTex.
     */
    public void draw(int fbo, int effectTex, int srcTex, int maskTex, int[] viewport,
                     FloatBuffer position, FloatBuffer texCoords) {
        if (program == 0) {
            Log.e(GlRenderer.class.getSimpleName(), "glDraw called at invalid program");
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        setViewport(viewport);
        // Clearing first leaves no earlier content in areas the given positions do not reach.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        positionAttr.setVertexBuffer(position);
        texCoordAttr.setVertexBuffer(texCoords);
        // Fixed texture units: the effect on 0, the source on 1 and the mask on 2.
        firstTextureUniform.bindTexture(effectTex, 0);
        secondTextureUniform.bindTexture(srcTex, 1);
        maskTextureUniform.bindTexture(maskTex, 2);
        // position and texCoords must each hold at least four vertices in strip order, such as
        // MyGl.VERTICES and MyGl.TEXTURE_COORDS.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attributes are disabled afterwards, so the next pass starts without them.
        texCoordAttr.disableAttribute();
        positionAttr.disableAttribute();
    }

    public void drawMasked(int fbo, int effectTex, int srcTex, int maskTex, int[] viewport,
                           FloatBuffer position, FloatBuffer texCoords) {
        draw(fbo, effectTex, srcTex, maskTex, viewport, position, texCoords);
    }
}

/*
 * Blends two textures in one full-screen pass. draw sets the progress uniform on the in-use
 * program, then calls the inherited draw, which binds the filtered texture to inputImageTexture
 * and the source to inputImageTexture2.
 */
package cn.beltevo.slamtexture.waaaaahhh.filter;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderFloat;

import java.nio.FloatBuffer;

/**
 * Mixes a filtered texture with its source by the filter strength (0 source, 1 filtered).
 */
public class FilterMixFilter extends GlRenderer {
    private final ShaderFloat progressUniform = new ShaderFloat("progress");

    @Override
    public String getShaderCode() {
        // mix goes from the second sampler towards the first: progress 0.3 gives 70% source and
        // 30% filtered, and values outside 0..1 extrapolate.
        return "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform sampler2D inputImageTexture2;\n"
                + "uniform float progress;\n"
                + "void main() {\n"
                + "    gl_FragColor = mix(texture2D(inputImageTexture2, textureCoordinate),\n"
                + "            texture2D(inputImageTexture, textureCoordinate), progress);\n"
                + "}\n";
    }

    @Override
    public void init() {
        super.init();
        progressUniform.register(getProgram());
    }

    public void draw(int fbo, int filteredTex, int srcTex, float progress, int[] viewport,
                     FloatBuffer position, FloatBuffer texCoords) {
        if (getProgram() != 0) {
            android.opengl.GLES20.glUseProgram(getProgram());
            progressUniform.setValue(progress);
        }
        // Still called when the program is 0; the inherited draw then logs and returns.
        draw(fbo, filteredTex, srcTex, 0, viewport, position, texCoords);
    }
}

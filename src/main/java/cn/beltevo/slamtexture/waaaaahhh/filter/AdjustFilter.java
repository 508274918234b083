/*
 * Runs one full-screen adjustment pass. init builds the program and looks up the three uniforms.
 * draw maps eight 0..1 slider values into two vec4 uniforms and sets a one-texel step for the
 * sharpness taps, then hands off to the inherited draw with the input texture in the first
 * sampler. The shader changes colour only and writes the source alpha back unchanged.
 */
package cn.beltevo.slamtexture.waaaaahhh.filter;

import android.opengl.GLES20;

import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderVec2;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderVec4;

import java.nio.FloatBuffer;

/**
 * The eight adjustment sliders, each 0..1 with 0.5 leaving the picture as it is: brightness,
 * contrast, saturation, sharpness, warmth, highlights, shadows and vignette.
 */
public class AdjustFilter extends GlRenderer {
    private final ShaderVec4 firstParams = new ShaderVec4("params1");
    private final ShaderVec4 secondParams = new ShaderVec4("params2");
    private final ShaderVec2 texelSize = new ShaderVec2("texelSize");

    @Override
    public String getShaderCode() {
        // Each slider becomes -1..1, with 0.5 giving 0. At slider 1, brightness adds 0.3, contrast
        // doubles the distance from 0.5 (slider 0 flattens to grey), saturation 0 gives pure luma,
        // warmth adds 0.1 red and removes 0.1 blue, and sharpness adds twice the difference from
        // the four-neighbour mean. Vignette only darkens above 0.5; at 1, a corner 0.707 from the
        // centre loses about 91% of its brightness.
        return "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform vec4 params1;\n"
                + "uniform vec4 params2;\n"
                + "uniform vec2 texelSize;\n"
                + "void main() {\n"
                + "    vec4 p1 = params1 * 2.0 - 1.0;\n"
                + "    vec4 p2 = params2 * 2.0 - 1.0;\n"
                + "    vec4 source = texture2D(inputImageTexture, textureCoordinate);\n"
                + "    vec3 around = (texture2D(inputImageTexture, textureCoordinate + vec2(texelSize.x, 0.0)).rgb\n"
                + "            + texture2D(inputImageTexture, textureCoordinate - vec2(texelSize.x, 0.0)).rgb\n"
                + "            + texture2D(inputImageTexture, textureCoordinate + vec2(0.0, texelSize.y)).rgb\n"
                + "            + texture2D(inputImageTexture, textureCoordinate - vec2(0.0, texelSize.y)).rgb) * 0.25;\n"
                + "    vec3 c = source.rgb + (source.rgb - around) * p1.w * 2.0;\n"
                + "    c = c + p1.x * 0.3;\n"
                + "    c = (c - 0.5) * (1.0 + p1.y) + 0.5;\n"
                + "    float luma = dot(c, vec3(0.299, 0.587, 0.114));\n"
                + "    c = mix(vec3(luma), c, 1.0 + p1.z);\n"
                + "    c = c + vec3(0.1, 0.0, -0.1) * p2.x;\n"
                + "    c = c + p2.y * 0.3 * smoothstep(0.5, 1.0, luma) + p2.z * 0.3 * (1.0 - smoothstep(0.0, 0.5, luma));\n"
                + "    c = c * (1.0 - max(p2.w, 0.0) * smoothstep(0.3, 0.8, distance(textureCoordinate, vec2(0.5))));\n"
                + "    gl_FragColor = vec4(clamp(c, 0.0, 1.0), source.a);\n"
                + "}\n";
    }

    @Override
    public void init() {
        super.init();
        firstParams.register(getProgram());
        secondParams.register(getProgram());
        texelSize.register(getProgram());
    }

    public void draw(int fbo, int texture, float[] params, int width, int height, int[] viewport,
                     FloatBuffer position, FloatBuffer texCoords) {
        if (getProgram() != 0) {
            GLES20.glUseProgram(getProgram());
            // params needs at least eight values: indices 0..3 go to params1 and 4..7 to params2,
            // in the order of the class comment.
            firstParams.setValue(params[0], params[1], params[2], params[3]);
            secondParams.setValue(params[4], params[5], params[6], params[7]);
            // Math.max guards against a zero size; a width of 1080 gives a step of about 0.000926
            // in texture space.
            texelSize.setValue(1f / Math.max(1, width), 1f / Math.max(1, height));
        }
        // Passing the texture twice with mask 0 fits the inherited draw's signature; this shader
        // samples only inputImageTexture.
        draw(fbo, texture, texture, 0, viewport, position, texCoords);
    }
}

/*
 * Draws a hair or beard sticker mesh the way BaseFilter does, but its fragment shader scales the
 * tinted sticker by the brightness of a blurred copy of the source. draw records the blur texture,
 * then the base draw makes the program current and calls bindExtras, which binds that texture to
 * unit 2. The source sits on unit 0 and the sticker on unit 1.
 */
package cn.beltevo.slamtexture.waaaaahhh.filter;

import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderSampler;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;

import java.util.List;

/**
 * The hair and beard pass: the sticker mesh over the source, lit by the blurred source under it,
 * so the hair takes the light of the photo.
 */
public class MaskedQuadFilter extends BaseFilter {
    private final ShaderSampler blurTexture = new ShaderSampler("blurTexture");
    /**
     * -1 until the first draw sets it.
     */
    private int blurTextureId = -1;

    @Override
    protected String getFragmentShader() {
        // light is the luma of the blurred source under the pixel. The factor 0.75 + 0.5 * light
        // runs from 0.75 in black areas to 1.25 in white ones, with 1.0 at mid grey. There is no
        // blend mode here: the lit colour is mixed straight over the source by the sticker alpha.
        return "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "varying vec2 sourceCoordinate;\n"
                + "uniform sampler2D sourceTexture;\n"
                + "uniform sampler2D stickerTexture;\n"
                + "uniform sampler2D blurTexture;\n"
                + "uniform vec4 maskColor;\n"
                + "void main() {\n"
                + "    vec4 sticker = texture2D(stickerTexture, textureCoordinate);\n"
                + "    vec3 b = texture2D(sourceTexture, sourceCoordinate).rgb;\n"
                + "    float light = dot(texture2D(blurTexture, sourceCoordinate).rgb, vec3(0.299, 0.587, 0.114));\n"
                + "    vec3 s = sticker.rgb * maskColor.rgb * (0.75 + 0.5 * light);\n"
                + "    gl_FragColor = vec4(mix(b, s, sticker.a * maskColor.a), 1.0);\n"
                + "}\n";
    }

    @Override
    public void init() {
        // The sticker program exists only after super.init, so blurTexture is registered after
        // that call.
        super.init();
        blurTexture.register(getStickerProgram());
    }

    @Override
    protected void bindExtras() {
        blurTexture.bindTexture(blurTextureId, 2);
    }

    /**
     * corners are the quad's four corners; the mesh itself gives the shape drawn.
     */
    public void draw(int fbo, int srcTex, int blurTex, int stickerTex, GlQueneEvent event, int[] viewport,
                     float[] vertices, float[] texCoords, int count, List<float[]> corners) {
        // Stored before the base draw because bindExtras reads it from inside that call.
        blurTextureId = blurTex;
        draw(fbo, srcTex, stickerTex, event, viewport, vertices, texCoords, count);
    }

    public void drawSticker(int fbo, int srcTex, int blurTex, int stickerTex, GlQueneEvent event, int[] viewport,
                            float[] vertices, float[] texCoords, int count, List<float[]> corners) {
        draw(fbo, srcTex, blurTex, stickerTex, event, viewport, vertices, texCoords, count, corners);
    }
}

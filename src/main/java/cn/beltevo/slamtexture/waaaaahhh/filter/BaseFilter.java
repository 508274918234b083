package cn.beltevo.slamtexture.waaaaahhh.filter;

import android.opengl.GLES20;
import android.util.Log;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderAttribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderSampler;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderVec4;
import cn.beltevo.slamtexture.waaaaahhh.event.BeardEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.GlQueneEvent;
import cn.beltevo.slamtexture.waaaaahhh.event.StickerEvent;

/**
 * Base of the engine's filters, and as such the sticker pass: it draws a sticker texture on a
 * triangle mesh over the source texture, tinted by the event's mask colour and combined with the
 * source by one of the blend modes below.
 */
public class BaseFilter extends GlProgram {
    public static final int NORMAL = 0, MULTIPLY = 1, OVERLAY = 2, SOFT_LIGHT = 3, HARD_LIGHT = 4, SCREEN = 5;
    private static final String[] BLENDS = {
            "s",
            "b * s",
            "mix(2.0 * b * s, 1.0 - 2.0 * (1.0 - b) * (1.0 - s), step(0.5, b))",
            "mix(2.0 * b * s + b * b * (1.0 - 2.0 * s), sqrt(b) * (2.0 * s - 1.0) + 2.0 * b * (1.0 - s), step(0.5, s))",
            "mix(2.0 * b * s, 1.0 - 2.0 * (1.0 - b) * (1.0 - s), step(0.5, s))",
            "1.0 - (1.0 - b) * (1.0 - s)"};
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "varying vec2 sourceCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "    sourceCoordinate = position.xy * 0.5 + 0.5;\n"
            + "}\n";

    private final int blendMode;
    private int stickerProgram = 0;
    protected final ShaderAttribute stickerPosition = new ShaderAttribute("position");
    protected final ShaderAttribute stickerTexCoord = new ShaderAttribute("inputTextureCoordinate");
    protected final ShaderSampler sourceTexture = new ShaderSampler("sourceTexture");
    protected final ShaderSampler stickerTexture = new ShaderSampler("stickerTexture");
    protected final ShaderVec4 maskColor = new ShaderVec4("maskColor");

    public BaseFilter() {
        this(NORMAL);
    }

    public BaseFilter(int blendMode) {
        this.blendMode = blendMode;
    }

    /**
     * The fragment shader: s is the tinted sticker colour, b the source colour under it.
     */
    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "varying vec2 textureCoordinate;\n"
                + "varying vec2 sourceCoordinate;\n"
                + "uniform sampler2D sourceTexture;\n"
                + "uniform sampler2D stickerTexture;\n"
                + "uniform vec4 maskColor;\n"
                + "void main() {\n"
                + "    vec4 sticker = texture2D(stickerTexture, textureCoordinate);\n"
                + "    vec3 s = sticker.rgb * maskColor.rgb;\n"
                + "    vec3 b = texture2D(sourceTexture, sourceCoordinate).rgb;\n"
                + "    gl_FragColor = vec4(mix(b, " + BLENDS[blendMode] + ", sticker.a * maskColor.a), 1.0);\n"
                + "}\n";
    }

    public void init() {
        if (stickerProgram != 0) return;
        stickerProgram = MyGl.createProgram(VERTEX_SHADER, getFragmentShader());
        stickerPosition.register(stickerProgram);
        stickerTexCoord.register(stickerProgram);
        sourceTexture.register(stickerProgram);
        stickerTexture.register(stickerProgram);
        maskColor.register(stickerProgram);
    }

    @Override
    public void destroy() {
        if (stickerProgram == 0) return;
        GLES20.glDeleteProgram(stickerProgram);
        stickerProgram = 0;
    }

    protected int getStickerProgram() {
        return stickerProgram;
    }

    /**
     * Sets what a subclass's shader adds, while the program is in use.
     */
    protected void bindExtras() {
    }

    /**
     * The mask colour of a sticker or beard event; white and opaque for others.
     */
    protected static float[] maskColorOf(GlQueneEvent event) {
        if (event instanceof StickerEvent) {
            return ((StickerEvent) event).getMaskColor();
        }
        if (event instanceof BeardEvent) {
            return ((BeardEvent) event).getMaskColor();
        }
        return new float[]{1f, 1f, 1f, 1f};
    }

    /**
     * Draws count vertices of the sticker mesh as triangles into fbo, which already holds the
     * source; only the sticker's area is drawn.
     */
    public void draw(int fbo, int srcTex, int stickerTex, GlQueneEvent event, int[] viewport,
                     float[] vertices, float[] texCoords, int count) {
        if (stickerProgram == 0) {
            Log.e(getClass().getSimpleName(), "glDraw called at invalid program");
            return;
        }
        GLES20.glUseProgram(stickerProgram);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        setViewport(viewport);
        stickerPosition.setVertexBuffer(MyGl.toFloatBuffer(vertices));
        stickerTexCoord.setVertexBuffer(MyGl.toFloatBuffer(texCoords));
        sourceTexture.bindTexture(srcTex, 0);
        stickerTexture.bindTexture(stickerTex, 1);
        maskColor.setValue(maskColorOf(event));
        bindExtras();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);
        stickerTexCoord.disableAttribute();
        stickerPosition.disableAttribute();
    }
}

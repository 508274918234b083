/*
 * Tints an image in one GL pass: the renderer base supplies the program, the position and
 * texture-coordinate attributes and two samplers, and this subclass adds a four-float color
 * uniform registered after the base init. draw turns a packed ARGB int into normalized channels,
 * clears the target framebuffer and renders a four-vertex triangle strip into it.
 */
package cn.beltevo.slamtexture.waaaaahhh.filter;

import android.graphics.Color;
import android.opengl.GLES20;
import android.util.Log;

import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderVec4;

import java.nio.FloatBuffer;

public class ColorFilter3 extends GlRenderer {
    private ShaderVec4 colorTextureUniform = new ShaderVec4("colorTexture");
    /**
     * Reused on every draw instead of allocating a new array; its contents are overwritten before
     * each upload.
     */
    private final float[] colorValues = new float[4];

    /**
     * 给图片染色
     */
    @Override
    public void draw(int fboId, int reg_color, int texId, int textId1, int[] viewPort,
                     FloatBuffer vertex, FloatBuffer texCoord) {
        if (this.getProgram() == 0) {
            Log.e(ColorFilter3.class.getSimpleName(), "glDraw called at invalid program");
            return;
        }

        GLES20.glUseProgram(this.getProgram());
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        this.setViewport(viewPort);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        this.positionAttr.setVertexBuffer(vertex);
        this.texCoordAttr.setVertexBuffer(texCoord);
        this.firstTextureUniform.bindTexture(texId, 2);

        // Each channel of the packed color, 0 to 255, is scaled to 0 to 1: for 0x80FF0000 this
        // gives red 1.0, green 0, blue 0 and alpha 128/255, about 0.502.
        colorValues[0] = Color.red(reg_color) / 255.0F;
        colorValues[1] = Color.green(reg_color) / 255.0F;
        colorValues[2] = Color.blue(reg_color) / 255.0F;
        colorValues[3] = Color.alpha(reg_color) / 255.0F;
        this.colorTextureUniform.setValue(colorValues);

        this.secondTextureUniform.bindTexture(textId1, 1);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        this.texCoordAttr.disableAttribute();
        this.positionAttr.disableAttribute();
    }

    @Override
    public String getShaderCode() {
        return "2176ACB639A24C3AA2169B34D2E1649C2AFEC6D3DE872D4A8E9BCA89698871750B39E11FE2D733383462FF819586170BDEC37D63BE57F7DDF4ACAA966ED43C276FC04644BAF70BC24A67E132FC1C624DDD23DCC074B6ADB6696A3B705DF06C44C65DBA8C98EF31D4CA149794834953F0B39D0EE7C35523B28AAB527DDC5C9AEE26F2EF0D39BC9BE150898750C01BCD27D3E2B6D4833ABBA7152693489B8C3349E91A55D4C263E1821B616A7E6183B1C6E779560ED71D1FC3E93F0AFAEA8A2B86AB899118237DC8A90134B4C7416A2E914B12A6AB2854DD1538CF02B69D4F8B7A4788ECFCB1381BD1893E4E849877FDC4C8898E1ACC730ACB7A2EC4A7DE26B30206C87ED5F0E8F6DE79C3386CDA981DF891EB1E7AD2A0E23318FC7090B590A7CFFE7FA642558581FB954CEE5C667747D0E84381065BE1A231D3946AC0C92443496DB9EE3F0C1F3375AF8DCB924EDBD03284D6122F5C19602FC38732101E77393A574A6A101C64C993EE2F2688D802688F7EB72B98D932057284F611FA92D3844DA15440927A882451E997F5903EE0905BB1EAF92651354E738859E047897C40E103CC7F61FE4934B4B94FB661A286597A0CADE9A398ED5EE4E278280F1498E4FD";
    }

    @Override
    public void init() {
        // The base init must run first so that getProgram returns the built program before the
        // extra uniform is registered against it.
        super.init();
        this.colorTextureUniform.register(this.getProgram());
    }
}

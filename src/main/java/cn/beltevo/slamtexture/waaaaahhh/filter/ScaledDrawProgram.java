/*
 * Draws one texture into a framebuffer through a single GL program that takes a caller-supplied
 * quad, texture coordinates, a float size and a two-component scale. loadProgram builds the
 * program once and binds the five attribute and uniform fields to it. releaseProgram deletes the
 * program and resets the handle to 0 so it can be built again. drawFrame only logs an error until
 * loadProgram has run.
 */
package cn.beltevo.slamtexture.waaaaahhh.filter;

import android.opengl.GLES20;
import android.util.Log;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderAttribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderFloat;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderSampler;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderVec2;

import java.nio.FloatBuffer;

public class ScaledDrawProgram extends GlProgram {

    private int program = 0;

    private ShaderAttribute positionAttr = new ShaderAttribute("position");
    private ShaderAttribute textureCoordAttr = new ShaderAttribute("inputTextureCoordinate");

    private ShaderSampler imageTextureUniform = new ShaderSampler("inputImageTexture");
    private ShaderVec2 scaleUniform = new ShaderVec2("scale");
    private ShaderFloat sizeUniform = new ShaderFloat("size");

    @Override
    public void loadProgram() {
        // Returns early once a program exists, so calling again neither creates a second program
        // nor re-registers the fields.
        if (program != 0) return;

        program = MyGl.createProgram("1A5612BEC7D334704F13E139C2A74DE075AF569BF7EDBD2A939B0009658C9BB1657D20865F858486EA6D3F2CC0303707D66142BE12980FBD7ACC3C303C5465E893428336573B574AD73BB1BCE114071F622D44C36680AAD825E17332526C09EE7EA6C726595A49F1B51F29F52485838FF3FC82001F31424C5EB3BDDC994687249F8D3E26E3788D63E901D11C7319F0ACDA24A6FF1B347F3A2A4CAA485EF0152A833C028797F82E398B4E9DC26D9558DFF257398B4D14D040E1EBB59FA3D5D200FB49A2639609F60A69E3542ACFA440003F53C7F84B8DCC87E6B84F59D254F6B0D4D24DAA5F532EB5E472C27A2C5ABFD076F0DE1EDCFE96CAA19B7A353EF03DEF24F9FE8303CBD340D32175B80199607E",
                "1A5612BEC7D334704F13E139C2A74DE0B72006251C276E416CEE84F222D572EAB292CD8A36FCC3654E7F127481B73E5F6F9B5891C4EE6EE532A5E7BFD0E2D5DFEBE3F9FD126A02D61B3C83458857D056D51E968CA91EE2C7449F6F060B1583A0F14D8F165373C1BD0A5A1FF6FF963B923157EFF96FA80D6C1D0C72D5B40C898B30D47C7B1F2142086DEB46A2CAF18E0C0FFC4550A5516D34F12AB92DDF8AD1C1918C2308D3399B965E7DDD8F638DCB58ECD1DB635205EE11CF7DE3C465D44045E864AF49CFA60B403AEE79B23335DB5A973D7FB6A8E474CC5228DFF49C7E4203EA4C91AF76C590D44F78DA0F354D227FBB2E50381CC9B4A21C2CD99AEE198258DEE17CD714834E636B0B6061BB337B118DA327E7F4F7555111399D50761E3A03956364264BC67A08AC1AB7186AC31CF7584333DE7EA34E3E06CE30F120E255F2E8A321610063B8204003B1D0DAFD721EB4E1483A39C43C7C183D0732D5BCC873A39A624CFA7E43390F1577A27D3F878F92364808C0FD1B3E97EDCEBC4E0150AF");

        positionAttr.register(program);
        textureCoordAttr.register(program);
        imageTextureUniform.register(program);
        scaleUniform.register(program);
        sizeUniform.register(program);
    }

    @Override
    public void releaseProgram() {
        // A handle of 0 means there is nothing to delete. Resetting to 0 afterwards makes
        // drawFrame refuse to draw until the next load.
        if (program == 0) return;

        GLES20.glDeleteProgram(program);
        program = 0;
    }

    /**
     * The argument names do not match the uniforms: scaled goes to the size uniform, while the
     * scale array goes to the vec2 scale uniform, so the two must not be swapped based on their
     * names.
     */
    public void drawFrame(int fbo, int texture, float scaled, float scale[], int[] viewport, FloatBuffer position, FloatBuffer texCoords) {
        int program = this.program;
        if (program == 0) {
            Log.e(ScaledDrawProgram.class.getSimpleName(), "glDraw called at invalid program");
            return;
        }
        GLES20.glUseProgram(program);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        setViewport(viewport);
        // Earlier contents of fbo are discarded before the quad is drawn.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        positionAttr.setVertexBuffer(position);
        textureCoordAttr.setVertexBuffer(texCoords);
        // The texture uses sampler index 0, the only sampler this program has.
        imageTextureUniform.bindTexture(texture, 0);
        sizeUniform.setValue(scaled);

        scaleUniform.setValue(scale);
        // position and texCoords must each hold at least four vertices, drawn as a two-triangle
        // strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Both arrays are disabled after the draw so they are not left enabled for whichever
        // program draws next.
        textureCoordAttr.disableAttribute();
        positionAttr.disableAttribute();
    }
}

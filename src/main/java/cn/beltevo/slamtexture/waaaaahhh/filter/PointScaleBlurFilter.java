/*
 * Renders a pass that combines an input texture with a blurred texture, steered by four
 * two-component uniforms given on each draw. init builds the program once from two fixed strings
 * and ties two attributes, two samplers and four vec2 uniforms to it; draw then clears the target
 * framebuffer and draws the shared quad; destroy deletes the program. The programId field, zero
 * when no program exists, is the only lifecycle state, so calls run in the order init, any number
 * of draws, destroy, and init can run again after destroy.
 */
package cn.beltevo.slamtexture.waaaaahhh.filter;

import android.opengl.GLES20;
import android.util.Log;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderAttribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderSampler;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderVec2;

public class PointScaleBlurFilter extends BaseFilter {
    private ShaderAttribute positionAttr = new ShaderAttribute("position");
    private ShaderAttribute texCoordAttr = new ShaderAttribute("inputTextureCoordinate");
    private ShaderSampler inputTextureUniform = new ShaderSampler("inputImageTexture");
    private ShaderSampler blurTextureUniform = new ShaderSampler("blurImageTexture");
    /**
     * These four are set from the draw arguments on every call, so each draw has to supply all of
     * them.
     */
    private ShaderVec2 fPointUniform = new ShaderVec2("fPoint");
    private ShaderVec2 sPointUniform = new ShaderVec2("sPoint");
    private ShaderVec2 rPointUniform = new ShaderVec2("rPoint");
    private ShaderVec2 scaleUniform = new ShaderVec2("scale");
    /**
     * Zero means no program; init, draw and destroy all branch on it.
     */
    private int programId = 0;

    public  void init() {
        if (programId != 0) {
            return;
        }
        programId = MyGl.createProgram("1A5612BEC7D334704F13E139C2A74DE075AF569BF7EDBD2A939B0009658C9BB1E00A05F577A9384518756F068CADE5BEBDBB61714F6396D988BBB175C40F824D4AB6D7103593F5043AD8D0AFCE53C588F50B627EB6323AC3DB0CD0F86DA2625F5666AA7FE9BF8D4D98DF37E490F9F687716FABE339B5CD08E307211337E57632CF55DC3C2E4CF1C4E97A8916C7FD71670D249585B9A9ECBB3899537EA99834B88EADCC5BFB4B3CA60D3B1E74162E7D91512DDA0FAAB333E026F660BFF4E382A749B475A6C8ECA2B7991B7FD007998245FF491E3C48A0F1AD1D9EFA54A6D80089C07EC7DF8B09F44A196F6DB0DA7821F2DFCD456FA88D3E935BE25C50AD9DD1734E64F0D77120A520DE8A0D9DC893F302",
                "1A5612BEC7D334704F13E139C2A74DE0B72006251C276E416CEE84F222D572EAB292CD8A36FCC3654E7F127481B73E5F6F9B5891C4EE6EE532A5E7BFD0E2D5DFEBE3F9FD126A02D61B3C83458857D056D51E968CA91EE2C7449F6F060B1583A0F14D8F165373C1BD0A5A1FF6FF963B920C32D8DFEFFE630FEB6F8383F1D19F5B355923E914A55840468045B96344057D52C8B125FA44D60DB943C46A5705895DB5BB633BA6136B1138E1D5C0BFD7F00CB9D8ED1DECB5BF011F1704E154E0047A1DD55BE075E949F184ACF2804C5B6BA4A0C405A9366337A90B649B4847AE800BDCB6856039528D85E8956628E0504D4B89D92A68537C4C9EDEFE35608F104CE41DAC13EEF32D78E76502BEE96373A4845B264D7623C5CEC821ADCC537AAC5DA65FC5AE0E48C909FC070B93CC9D5CB8F9350A35F4F223633BAF5AF6698D0B2726788B1AACBB8D4254DC57BA3A92AA50F45B339F99528171C4ADAEDE81DEF31EC1B42255AE9D6A58E277A6A93E562A347DA8F2B8F4D0A998A8F8C42CE799BC18555ABACFD2429C0E134A50EFB14ED9419B7424371A7CB94BA62FC78B61E116AB1D146EB7DE52EF769C7585CBB2F8B5DE668389EA30D2F9380E470B9AB5C998084AC0DF1E294D6623C82DDEA117B3D5B69FCC51780CD7EE6BC3A4A1434FAB99397F26A223CA88FDD024B4E0AE373DBA7524923C9B49E973A570CE5164C27E7EE9141EF3960613FE5DB9A8266AB42BF2D3CB10DC4C2FE3AD9046E112AD1D3F7B071184D6FD9A837FEDBA37886CADEB151AD1027E4F1C1BCF161F97550567F2F8333B658D19DB92781496EFE0433ED7A6C11786178C06B5B5D9435164D6017A6B970849D57B51875D411FF06A507547FBD58B58248AEC496BEC984F08399BC49085EB215638A26C6D65A02D08126B082C124A3065E8803FE90E200FC9EE99E8766B55180D0376D103AF29788B8EAA522F362828934EB7F71072AF95EE017A7934A7BB3FA5D212B2041604E888522A29F2466C39732E857B11AE0D0C846D09D92FB3591770D80AF967B6FEBE256F85DCA518522DBE65127121FC6DB57DD5796272F3D79A3E26460B09A9AC36DC621DCFAB6301403D6C18F1FC1F23F6B81C447E37FBB5E3C15D5CAE1FB90D41C759DF9622D8AA899D9CB21703DD965476BC6A161FB1812652F4733213B55E468036C84CE9911B326F48226EB5F2ADC0F0AFEECDAA2511F01F74E717FD3D6E529F1E7BB4DC785F4390745C44596FACB965D017877C226D78CFA95490506DD6C01D8444BE841C4B7FF51A269ACD1E582F4D4C7E477D46D64DFD8F28CD673FAA865DB9F950CDC5711227083DE8281C76D72D3F0440158B5066507F3A9FBA76971F8627118E0B9E4C546FAFF280E5E0768431AE521401BE520EBA08DC9DFD7D129ECA5D32E1F3D4DD26EC2490EE2C626EE5878235378215A2146778DB605F3C5E2B9188B44843B19A3F6A4AD8E4DBDBFE62FFBA75ECF0EE1762FB008D68B931BB1E7594431C3ABEA4FC84D72B8C064A5E617E81FB2505A09C96284DB9AD5994CC7CD9CD0E299036FC92BD8F241B8B004B3A41C4CA5F0BDB46744CEEFE8E714DF5F406E38442B451EC48F3B06DD5095B79E96991ADFD82820391B62217EBC6EC86F2B855E8DBC7B7F2548F86CAB4F6929BDDB98ECA03D76F7239D08FA58AE815B211FAF658129C75F2F60CA5920A4B2733EF885DFA2552C7C9232529496751878FC8725B5B80906D500AA5CECEA72D8B9033B4005EF576AA4E");
        // Registration uses the id just created, so it cannot move before createProgram.
        positionAttr.register(programId);
        texCoordAttr.register(programId);
        inputTextureUniform.register(programId);
        blurTextureUniform.register(programId);
        fPointUniform.register(programId);
        sPointUniform.register(programId);
        rPointUniform.register(programId);
        scaleUniform.register(programId);
    }

    public  void destroy() {
        if (programId == 0) {
            return;
        }
        GLES20.glDeleteProgram(programId);
        // Clearing the id makes draw log and return rather than use the deleted program, and lets
        // init build a new one.
        programId = 0;
    }

    /**
     * Each float array feeds a uniform wrapped as a two-component vector. The geometry is fixed,
     * so unlike AlphaBlendFilter no vertex data or vertex count is passed in.
     */
    public  void draw(int fboId, int inputTextureId, int blurTextureId, int[] viewPort,
                               float[] fPoint, float[] sPoint, float[] rPoint, float[] scale) {
        if (programId == 0) {
            Log.e(PointScaleBlurFilter.class.getSimpleName(), "glDraw called at invalid program");
            return;
        }

        GLES20.glUseProgram(programId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        setViewport(viewPort);
        // Both color and depth are cleared, so nothing earlier in fboId survives the pass.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The shared quad constants are converted to buffers on each draw and read as four
        // vertices of one triangle strip by the draw call below.
        positionAttr.setVertexBuffer(MyGl.toFloatBuffer(MyGl.VERTICES));
        texCoordAttr.setVertexBuffer(MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
        // The input texture takes index 0 and the blur texture index 1, keeping the two samplers
        // apart.
        inputTextureUniform.bindTexture(inputTextureId, 0);
        blurTextureUniform.bindTexture(blurTextureId, 1);
        fPointUniform.setValue(fPoint);
        sPointUniform.setValue(sPoint);
        rPointUniform.setValue(rPoint);
        scaleUniform.setValue(scale);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Once the draw is issued, the attributes are turned off in reverse order of their setup.
        texCoordAttr.disableAttribute();
        positionAttr.disableAttribute();
    }
}

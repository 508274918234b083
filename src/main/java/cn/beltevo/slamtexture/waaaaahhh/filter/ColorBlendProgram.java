/*
 * Wraps one GL program that draws a four-vertex triangle strip into a chosen framebuffer. The
 * strip samples a background texture on unit 0 and a path texture on unit 1, and the program
 * receives a caller-supplied colour as a vec4 uniform. The programId field is the only lifecycle
 * state: zero means no program exists. createProgram builds the program and registers every shader
 * handle against it, draw refuses to run until that has happened, and destroy deletes the program
 * and returns to the zero state.
 */
package cn.beltevo.slamtexture.waaaaahhh.filter;

import android.graphics.Color;
import android.opengl.GLES20;
import android.support.annotation.ColorInt;
import android.util.Log;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderAttribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderSampler;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderVec4;

import java.nio.FloatBuffer;

/**
 * # 用于draw路径
 */
public class ColorBlendProgram extends GlProgram{
    /**
     * Zero doubles as the "not built" marker: createProgram skips work when this is non-zero, and
     * destroy and draw skip work when it is zero.
     */
    private int programId = 0;

    private ShaderVec4 colorUniform;
    private ShaderAttribute positionAttr;
    private ShaderAttribute texCoordAttr;
    private ShaderSampler pathTexture;
    private ShaderSampler bgTexture;
    /**
     * Reused on every draw to hold the colour as normalized RGBA, so no array is allocated per
     * frame.
     */
    private final float[] color = new float[4];


    /**
     * The names given here must match the variables in the shader sources; the handles are bound
     * to a program only later, by register in createProgram.
     */
    public ColorBlendProgram() {
        colorUniform = new ShaderVec4("colorTexture");
        positionAttr = new ShaderAttribute("position");
        texCoordAttr = new ShaderAttribute("inputTextureCoordinate");
        pathTexture = new ShaderSampler("pathTexture");
        bgTexture = new ShaderSampler("bgTexture");
    }

    @Override
    public void createProgram() {
        if (programId != 0) return;
        programId = MyGl.createProgram("2176ACB639A24C3AA2169B34D2E1649CEB8EEB400605268D02086BED5CB514FF387E16BBC73B3276B879822EC60EFA9EC348AB15A579738E43D85FEB6A87E2F47D667D029CC205AE641DF333991848141AD3AFC048FE1E8DAF7E0B8A795A8DAA9ED435C312A81211AA29C60C64B578F2F0A3B7CCA9C938DE9AF326E07ABB05DAB8C68A359BD10A8DBA8BAAA23180438DA3D8323283BE860A21582D169FB45C4F08FA8A37CD39A36B638D9353E365D03FDEE861235D5D4738144C0BD4929D14969C8528508B5A8791D238F9E5DBA0DD3DEE281C34F8D450AAD2471F5DFD07EF42C95EC72933BA2E79E8720819007B8CA748C989502DB2FB398D5C72572E40D1FD"
                , "2176ACB639A24C3AA2169B34D2E1649C2AFEC6D3DE872D4A8E9BCA89698871750B39E11FE2D733383462FF819586170BDEC37D63BE57F7DDF4ACAA966ED43C276FC04644BAF70BC24A67E132FC1C624DDD23DCC074B6ADB6696A3B705DF06C44C65DBA8C98EF31D4CA149794834953F0B39D0EE7C35523B28AAB527DDC5C9AEE26F2EF0D39BC9BE150898750C01BCD27D3E2B6D4833ABBA7152693489B8C3349E91A55D4C263E1821B616A7E6183B1C6FF9BBCA6F6B70498DC6C24E1405CEF0D4FF8EDB6A47AB084CE7EC38535A855CDF4E45C4491F27843BB9136A4F3F7C01756F669A41905750A38F0604E7F808019FCB0A21280C43839D8B3E610041914706F1B3A08E0174E2C909FEA80C38A8A0FCD980DF0E14AE19F5F1D7FB9156D70242EBC5D2D7C7FD4D0C96815C117A85E16237DE5922ADA030E41ED5734C2E89024DA6475D6B67A8FBA67738A93AC22CFFECE5C4865CB29853D1E55580265323A4950D6B91BFE6AD51780AD09D123C2942D4897FA3ABB5176A302D3037E3AA6F1F447ED03A232AD6A75BD454EF3CE2CDAE15E8725C6C3B3218E61BF0C47B1A93DCB6462B44C2A90D4A0B5816436DACFA7DA66AB6658549CEF1105994CC18CA38E460629F015974AAF604B27BDFF88A651D429E8A16612602D4AFF4E351386D2AFA3F0B5BCDAF6EF1AB5ED5C3F322AF63E75C7E338255442F6705FF67331FAE6D52B07CC6DD258E5A79A9A36C752095CE8C8B910BBFAB53E52264D0C7306AFE01EC8E1CB0DF601E3FD530F696B3437FE3F41952BD4750D51B69DB91FD99D7D55661F7F4AC1C329ABA03B44DF060F6FC280B616DD5594C380E3AEB84DEC34AB14EFB9E966CB693179030117F21E936D9EC830A2BD93D8B0B62AE0BC4F1517B71CB739F02C7CF6BAF868EF097503BE0FFC419A90B68BB446463D456AB0F128BE893C3BCDBE28EA5F51F2D5578E5908AF79D0FC"
                                           );
         // Registration has to come after createProgram has produced an id, because each handle is
         // looked up in that program.
         positionAttr.register(programId);
         texCoordAttr.register(programId);
         colorUniform.register(programId);
         pathTexture.register(programId);
         bgTexture.register(programId);
    }

    @Override
    public void destroy() {
        if (programId == 0) return;
        // The field is reset before glDeleteProgram, so draw sees the program as gone from this
        // point.
        int id = programId;
        programId = 0;
        GLES20.glDeleteProgram(id);
    }

    /**
     * The order inside draw is: select the program, bind and clear the target, set the geometry
     * and colour, bind the textures, draw, then disable the attributes. Passing frameBuffer 0
     * targets the default framebuffer, and both buffers must describe the four strip vertices.
     */
    public synchronized void draw(int frameBuffer, @ColorInt int color, int bgTextureId, int pathTextureId,
                                  int[] viewport, FloatBuffer positionBuffer, FloatBuffer textureBuffer) {
        if (programId == 0)
        {
            Log.e(getClass().getSimpleName(), "glDraw called at invalid program");
            return;
        }
        GLES20.glUseProgram(programId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        setViewport(viewport);
        // Clearing first means each call replaces the target's contents instead of blending over
        // the previous frame.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        positionAttr.setVertexBuffer(positionBuffer);
        texCoordAttr.setVertexBuffer(textureBuffer);
        // Each 0–255 channel is scaled to 0–1. For example, 0x80FF0000 gives red 1.0, green 0,
        // blue 0 and alpha 128/255 ≈ 0.502.
        this.color[0] = Color.red(color) / 255f;
        this.color[1] = Color.green(color) / 255f;
        this.color[2] = Color.blue(color) / 255f;
        this.color[3] = Color.alpha(color) / 255f;
        colorUniform.setValue(this.color);

        // 给bgTexture绑定0位置 pathTexture绑定1位置
        bgTexture.bindTexture(bgTextureId, 0);
        pathTexture.bindTexture(pathTextureId, 1);
        MyGl.checkGlError("hehehe");
        // Four vertices as a triangle strip form two triangles, which together make one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attribute arrays are switched off once the quad is drawn, so no array state from
        // this program is left for the next draw.
        texCoordAttr.disableAttribute();
        positionAttr.disableAttribute();
    }

    /**
     * Forwards every argument unchanged, so it behaves exactly like draw, including the lock on
     * this instance.
     */
    public void drawMasked(int frameBuffer, @ColorInt int color, int bgTextureId, int pathTextureId,
                           int[] viewport, FloatBuffer positionBuffer, FloatBuffer textureBuffer) {
        draw(frameBuffer, color, bgTextureId, pathTextureId, viewport, positionBuffer, textureBuffer);
    }
}

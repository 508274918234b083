/*
 * Combines a background texture with a path texture in one GL pass over a four-vertex triangle
 * strip. init builds the program from two fixed strings and registers the attributes and samplers
 * on it; draw, which needs init first, clears the target framebuffer and renders with
 * caller-supplied vertex buffers; destroy deletes the program. A zero programId means no program
 * exists, which makes init repeatable and lets destroy be followed by a fresh init.
 */
package cn.beltevo.slamtexture.waaaaahhh.filter;

import android.opengl.GLES20;
import android.util.Log;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderAttribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderSampler;

import java.nio.FloatBuffer;

public class PathBlendFilter extends BaseFilter {
    /**
     * Zero is the not-built state checked by init, destroy and draw.
     */
    private int programId = 0;
    private ShaderAttribute positionAttr = new ShaderAttribute("position");
    private ShaderAttribute texCoordAttr = new ShaderAttribute("inputTextureCoordinate");
    private ShaderSampler pathTextureUniform = new ShaderSampler("pathTexture");
    private ShaderSampler bgTextureUniform = new ShaderSampler("bgTexture");

    public  void init() {
        if (programId != 0) {
            return;
        }
        programId = MyGl.createProgram("2176ACB639A24C3AA2169B34D2E1649CEB8EEB400605268D02086BED5CB514FF387E16BBC73B3276B879822EC60EFA9EC348AB15A579738E43D85FEB6A87E2F47D667D029CC205AE641DF333991848141AD3AFC048FE1E8DAF7E0B8A795A8DAA9ED435C312A81211AA29C60C64B578F2F0A3B7CCA9C938DE9AF326E07ABB05DAB8C68A359BD10A8DBA8BAAA23180438DA3D8323283BE860A21582D169FB45C4F08FA8A37CD39A36B638D9353E365D03FDEE861235D5D4738144C0BD4929D14969C8528508B5A8791D238F9E5DBA0DD3DEE281C34F8D450AAD2471F5DFD07EF42C95EC72933BA2E79E8720819007B8CA748C989502DB2FB398D5C72572E40D1FD",
                "2176ACB639A24C3AA2169B34D2E1649C2AFEC6D3DE872D4A8E9BCA89698871750B39E11FE2D733383462FF819586170BDEC37D63BE57F7DDF4ACAA966ED43C27AB09994DDE2850563F4E506921D4771862B1131CA3F9627A3026AF9EF6A57932650B4EF732242CED21B49EA537598E2497182DFC17D004DEB8ADC89740E6A14AB7732BC5CF02F96CF2426733DCEA202CE3FB8223461C64DC54C58EB90AE1970F6E2CDA4D4008919409244A237A7369A380A811B073C6431B1A603686B6D27E5263E7F52CE47DB07A76A6F4483260852B82E75AAEF1A22E9D8BA1E969216B169B6DED3C8DF12A919B320749F8D82F68AD23CD29A156CB7360B61922C420A69B14EA3391519943D715E53E7CD5A1999AF5F9F27E245F00D5E0818DE73CB6D837A7024BCC5D681991796E13FED8A40281950C160C6EE228D28797346CD87455D5275ADF6B4F38E9F95232820D1463EAD937DFCF46893591965E825280D607368BD4D8B915B92B0A81EE2956A5B6C484ADE4");

        // Must follow createProgram, since each wrapper is tied to this program id.
        positionAttr.register(programId);
        texCoordAttr.register(programId);
        pathTextureUniform.register(programId);
        bgTextureUniform.register(programId);
    }

    public  void destroy() {
        if (programId == 0) {
            return;
        }
        GLES20.glDeleteProgram(programId);
        programId = 0;
    }

    /**
     * position and texCoord are used as given and must hold at least four vertices, since the
     * strip draws exactly four. The target is cleared first, so only this pass's output remains in
     * fboId.
     */
    public  void draw(int fboId, int bgTexId, int pathTexId, int[] viewPort,
                               FloatBuffer position, FloatBuffer texCoord) {
        if (programId == 0) {
            Log.e(PathBlendFilter.class.getSimpleName(), "glDraw called at invalid program");
            return;
        }

        GLES20.glUseProgram(programId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboId);
        setViewport(viewPort);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        positionAttr.setVertexBuffer(position);
        texCoordAttr.setVertexBuffer(texCoord);
        // The background sits at index 0 and the path at index 1, so each sampler keeps its own
        // binding.
        bgTextureUniform.bindTexture(bgTexId, 0);
        pathTextureUniform.bindTexture(pathTexId, 1);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        texCoordAttr.disableAttribute();
        positionAttr.disableAttribute();
    }
}

/*
 * A sampler uniform that binds a 2D texture to a numbered texture unit and points the sampler at
 * that unit. The unit number is turned into the GL enum for glActiveTexture but passed to
 * glUniform1i as a plain index.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.opengl.GLES20;
import android.support.annotation.IntRange;

public class ShaderSampler extends ShaderVariable {

    public ShaderSampler(String name) {
        super(name);
    }

    /**
     * Order matters: glBindTexture attaches to whichever unit is active, so glActiveTexture must
     * come first. Unit 2, for example, activates GL_TEXTURE2, binds the texture there and sets the
     * sampler to 2. As with any uniform, the program must be in use.
     */
    public void bindTexture(int glTexture, int unit) {
        GLES20.glActiveTexture(toTextureUnit(unit));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glTexture);
        GLES20.glUniform1i(location, unit);
    }

    @Override
    int lookupLocation(int prog) {
        return GLES20.glGetUniformLocation(prog, name);
    }

    /**
     * @param i The param i is in [0, 31].
     * @return the matching GL texture unit, or -1 if i is out of range
     */
    private static int toTextureUnit(@IntRange(from = 0, to = 31) int i) {
        // Each index from 0 to 31 maps to its own GL_TEXTURE constant.
        switch (i) {
            case 0:
                return GLES20.GL_TEXTURE0;
            case 1:
                return GLES20.GL_TEXTURE1;
            case 2:
                return GLES20.GL_TEXTURE2;
            case 3:
                return GLES20.GL_TEXTURE3;
            case 4:
                return GLES20.GL_TEXTURE4;
            case 5:
                return GLES20.GL_TEXTURE5;
            case 6:
                return GLES20.GL_TEXTURE6;
            case 7:
                return GLES20.GL_TEXTURE7;
            case 8:
                return GLES20.GL_TEXTURE8;
            case 9:
                return GLES20.GL_TEXTURE9;
            case 10:
                return GLES20.GL_TEXTURE10;
            case 11:
                return GLES20.GL_TEXTURE11;
            case 12:
                return GLES20.GL_TEXTURE12;
            case 13:
                return GLES20.GL_TEXTURE13;
            case 14:
                return GLES20.GL_TEXTURE14;
            case 15:
                return GLES20.GL_TEXTURE15;
            case 16:
                return GLES20.GL_TEXTURE16;
            case 17:
                return GLES20.GL_TEXTURE17;
            case 18:
                return GLES20.GL_TEXTURE18;
            case 19:
                return GLES20.GL_TEXTURE19;
            case 20:
                return GLES20.GL_TEXTURE20;
            case 21:
                return GLES20.GL_TEXTURE21;
            case 22:
                return GLES20.GL_TEXTURE22;
            case 23:
                return GLES20.GL_TEXTURE23;
            case 24:
                return GLES20.GL_TEXTURE24;
            case 25:
                return GLES20.GL_TEXTURE25;
            case 26:
                return GLES20.GL_TEXTURE26;
            case 27:
                return GLES20.GL_TEXTURE27;
            case 28:
                return GLES20.GL_TEXTURE28;
            case 29:
                return GLES20.GL_TEXTURE29;
            case 30:
                return GLES20.GL_TEXTURE30;
            case 31:
                return GLES20.GL_TEXTURE31;
            default:
                // An out-of-range index yields -1, which glActiveTexture rejects with
                // GL_INVALID_ENUM, leaving the previous unit active.
                return -1;
        }
    }
}

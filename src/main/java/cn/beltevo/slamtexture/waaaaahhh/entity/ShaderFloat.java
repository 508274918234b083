/*
 * A float uniform; setValue writes to the program currently in use, so glUseProgram must come
 * first.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.opengl.GLES20;

public class ShaderFloat extends ShaderVariable {
    public ShaderFloat(String name) {
        super(name);
    }

    public void setValue(float f) {
        GLES20.glUniform1f(location, f);
    }

    @Override
    int lookupLocation(int prog) {
        return GLES20.glGetUniformLocation(prog, name);
    }
}

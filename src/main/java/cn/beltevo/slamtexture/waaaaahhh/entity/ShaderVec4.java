/*
 * A vec4 uniform; setValue uploads the first four floats as one vector to the program in use.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.opengl.GLES20;

import cn.beltevo.slamtexture.render.MyGl;

public class ShaderVec4 extends ShaderVariable {
    public ShaderVec4(String name) {
        super(name);
    }

    public void setValue(float... x) {
        GLES20.glUniform4fv(location, 1, MyGl.toFloatBuffer(x));
    }

    @Override
    int lookupLocation(int prog) {
        return GLES20.glGetUniformLocation(prog, name);
    }
}

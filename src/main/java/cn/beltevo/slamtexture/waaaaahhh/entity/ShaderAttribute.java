/*
 * A vertex attribute of a shader program, whose location comes from glGetAttribLocation once it is
 * registered.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.FloatBuffer;

public class ShaderAttribute extends ShaderVariable {
    public ShaderAttribute(String name) {
        super(name);
    }

    public void setVertexBuffer(FloatBuffer vertexBuffer) {
        // -1 means the attribute is not registered or not active in the program; binding is then
        // skipped with a log entry.
        if (location == -1) {
            Log.e(ShaderAttribute.class.getSimpleName(), "location is invalid");
            return;
        }
        // Each vertex is 2 floats, tightly packed (stride 0), read from the client-side buffer.
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GLES20.glEnableVertexAttribArray(location);
    }

    public void disableAttribute() {
        if (location == -1) {
            return;
        }
        GLES20.glDisableVertexAttribArray(location);
    }

    @Override
    int lookupLocation(int prog) {
        return GLES20.glGetAttribLocation(prog, name);
    }
}

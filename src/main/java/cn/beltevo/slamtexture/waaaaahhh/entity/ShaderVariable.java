/*
 * Base for shader inputs: a name plus a location that the subclass's lookupLocation finds for a
 * given program.
 */
package cn.beltevo.slamtexture.waaaaahhh.entity;

import android.util.Log;

public abstract  class ShaderVariable {

    protected int location = -1;
    protected final String name;

    public ShaderVariable(String name) {
        this.name = name;
    }

    public final void register(int prog) {
        // Registration happens once, and a later call is logged and ignored; if the lookup
        // returned -1, the location stays -1 and register can be tried again.
        if (location != -1) {
            Log.e("ShaderVariableName", "glRegist: already registed");
            return;
        }

        location = lookupLocation(prog);
    }

    abstract int lookupLocation(int prog);
}

/*
 * Pairs two same-sized frame textures for one filtering pass: drawWith samples the input texture
 * and renders into the output texture's framebuffer. init must run before drawWith or any getter
 * that touches a texture, because both are null until then. Calling init again releases the old
 * pair first.
 */
package cn.beltevo.slamtexture.render;

import android.opengl.GLES20;

import cn.beltevo.slamtexture.waaaaahhh.entity.FrameTexture;
import cn.beltevo.slamtexture.waaaaahhh.filter.ShaderProgram;

public class DoubleBufferedTextures {
    private FrameTexture inputTexture;
    private FrameTexture outputTexture;
    /**
     * Both width and height stay -1 until init.
     */
    private int width = -1;
    private int height = -1;

    public FrameTexture getOutputTexture() {
        return outputTexture;
    }

    public int getHeight() {
        return this.height;
    }

    public FrameTexture getInputTexture() {
        return this.inputTexture;
    }

    public int getOutputTextureId() {
        return outputTexture.getTextureId();
    }

    /**
     * Returns the input texture, the one drawWith reads.
     */
    public FrameTexture getTarget() {
        return getInputTexture();
    }

    /**
     * Returns the output texture's id, the one drawWith writes.
     */
    public int getSource() {
        return getOutputTextureId();
    }

    public int getWidth() {
        return this.width;
    }

    @Deprecated
    public void reset() {
        //do nothing
    }

    public void releaseTextures() {
        releaseTexture(inputTexture);
        releaseTexture(outputTexture);
    }

    public void releaseOutput() {
        releaseTexture(outputTexture);
    }

    public void drawWith(ShaderProgram program) {
        // init only initializes the input texture, so the output one gets its GL objects here on
        // first draw, while its id is -1.
        if (outputTexture.getTextureId() == -1) {
            outputTexture.glInit();
        }
        GLES20.glUseProgram(program.getProgram());
        program.draw(outputTexture.getFrameBufferId(),
                inputTexture.getTextureId(), outputTexture.getViewPort(),
                MyGl.toFloatBuffer(MyGl.VERTICES),
                MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS)
        );
    }


    /**
     * Does the same draw as drawWith between any two textures. Nothing here initializes target's
     * framebuffer.
     */
    public static void drawBlit(ShaderProgram program, FrameTexture src, FrameTexture target) {
        GLES20.glUseProgram(program.getProgram());
        program.draw(target.getFrameBufferId(),
                src.getTextureId(), target.getViewPort(),
                MyGl.toFloatBuffer(MyGl.VERTICES),
                MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS)
        );
    }

    public void init(int width,int height) {
        releaseTextures();
        this.width = width;
        this.height = height;
        this.inputTexture = FrameTexture.newInstance(width, height);
        this.inputTexture.glInit();
        this.outputTexture = FrameTexture.newInstance(width, height);
    }

    private void releaseTexture(FrameTexture texture) {
        if (texture == null) {
            return;
        }
        texture.glRelease();
    }

}

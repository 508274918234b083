/*
 * Fills a framebuffer with a single colour. init creates a program and registers a colour uniform
 * plus position and texture-coordinate attributes, yet draw only makes the program current, binds
 * the framebuffer, sets the viewport and clears colour and depth to the given value. clear is the
 * same operation under another name, and release deletes the program so draw refuses to run until
 * init is called again.
 */
package cn.beltevo.slamtexture.waaaaahhh.filter;

import android.opengl.GLES20;
import android.util.Log;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderAttribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderVec4;

public class ColorFilter2 extends GlProgram {
	/**
	 * Zero means uninitialised; draw checks it before touching GL state.
	 */
	private int programHandle = 0;

	private ShaderAttribute position = new ShaderAttribute("position");
	private ShaderAttribute texCoordAttr = new ShaderAttribute("inputTextureCoordinate");
	private ShaderVec4 color = new ShaderVec4("color");

	public void init() {
		// Returning early keeps a second init from creating another program and re-registering the
		// variables.
		if (this.programHandle != 0) return;

		this.programHandle = MyGl.createProgram("2176ACB639A24C3AA2169B34D2E1649CEB8EEB400605268D02086BED5CB514FF1DF1DD921508985B1E2D77812DE377BAD3AEA3B5F1A73B01F8A8422480D85AEFE11A2F4D6A308310840909BD663AC5021B6828CE80B1776EB89965E88BC3BB9BA07F866FF368BFD5672F6DF658EFF0F93249558326A383A8CB7E11297B3FD33954253A52150F4148BC3F93E4B37CA5103799E27A7CB080079B5DEC612849F0D3C75426D96F19BEA40977A0CEBD4E0776D9E0792FCFE3A2F030F7870FB32608514377C57103E5096639E7565656D1B0C6870E34806686DDC187D982CAACF2C9A9DE0F62A8872CC98C702CFEA01310DE01D1CF76F324187C12E6E94E71E76BB24F7D01447F1F70BD93D9A0B72E5D9EE8E7", "2176ACB639A24C3AA2169B34D2E1649C2AFEC6D3DE872D4A8E9BCA8969887175C92CFA4F74E7FF87C3071F73F7B8BB20CBEA5C32BCA458622F60BC593172F3EE6D2A547576A4AE946C846A3D75C447B89FD1D27B7D93A653B7B94AA4336B131245FA9CD83299F830EDE0E8ABB351881672400BAB60AE5164BB4439C8113D30BF613EC696CE1E2C493E2E1CEA06D5425E");
		this.color.register(programHandle);
		this.position.register(programHandle);
		this.texCoordAttr.register(programHandle);

	}

	public void release() {
		if (this.programHandle == 0) return;
		GLES20.glDeleteProgram(this.programHandle);
		this.programHandle = 0;
	}

	/**
	 * The colour comes from color[0..3] as r, g, b, a, so the array needs at least four entries;
	 * no geometry is drawn, only glClear.
	 */
	public void draw(int frameBuffer, int[] viewport, float[] color) {
		if (this.programHandle == 0) {
			Log.e(ColorFilter2.class.getSimpleName(), "glDraw called at invalid program");
			return;
		}

		GLES20.glUseProgram(this.programHandle);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);

		this.setViewport(viewport);
		GLES20.glClearColor(color[0], color[1], color[2], color[3]);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}

	/**
	 * Same effect as draw, including the early return when no program exists.
	 */
	public void clear(int frameBuffer, int[] viewport, float[] color) {
		draw(frameBuffer, viewport, color);
	}

}

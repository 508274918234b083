/*
 * Copies a texture through supplied texture coordinates onto a quad given by supplied vertices,
 * replacing the target's contents. init builds the program once and registers the position and
 * texture-coordinate attributes and the input sampler; draw clears the framebuffer to transparent
 * black with blending off, binds the texture to unit 0 and draws a four-vertex strip. drawTexture
 * forwards to draw unchanged, and release deletes the program so that draws log an error until
 * init runs again.
 */
package cn.beltevo.slamtexture.waaaaahhh.filter;

import android.opengl.GLES20;
import android.util.Log;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderAttribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderSampler;

public class MaskBlendFilter extends GlProgram {
	/**
	 * Zero means no program exists; set by init, reset by release.
	 */
	private int programHandle = 0;

	private ShaderAttribute position = new ShaderAttribute("position");

	private ShaderAttribute texCoordAttr = new ShaderAttribute("inputTextureCoordinate");

	private ShaderSampler inputTexture = new ShaderSampler("inputImageTexture");

	public void init() {
		// Keeps a second init from creating a new program while one is live.
		if (this.programHandle != 0) return;

		this.programHandle = MyGl
							.createProgram(
												"1A5612BEC7D334704F13E139C2A74DE075AF569BF7EDBD2A939B0009658C9BB1E00A05F577A9384518756F068CADE5BEBDBB61714F6396D988BBB175C40F824DE2253D290F765AA0D94260E43AF1866A1FB184A6610E35BDAA766685132057DEA7FD4D15EAB40100BB7D49368590DAA5F00B9CAFCFE8C00745B930FF635FC2655CC5358A78B496A9E81085D9AE91840EA09E2E827FE72B7CF1730E524E81CABE17001738CBF2B8BFD206E326D20F31EE3E194685D4B6BBD2E902C345881A1A072BB197FA54CDF03415E9A2ACD3BFBA72037F51D5FF26F09A74A37B2EAF6170EC022844EFB621FD86AB77EBCE570889163F6CDF7656C6D7D286886FAC844BC7BE",
												"1A5612BEC7D334704F13E139C2A74DE0B72006251C276E416CEE84F222D572EAC5D8D428A96A1FA0DB4B9AC75F35E1DCAC7C509CD3D5C9AE0663519EDDFFDEFD382D15A275D3420916DAEA0FA76C1DEB100DDFDDDA99ED6B76AD473029636F1855F223D235C636F24C55FFD6EC5497EC4858D3CED99F56EA7B5B310049B395DD9DF558A3CBCE29C019BABC49755D9EC06610FBD0EA34D96F7AB3C513AC7798549553E3FBA22A94C6711671C87242353DB72063B6343CC302CACCAFCCB2BE89B763AFD69163B6991DCDFCDB818A9A21F1E0A5ECA4156ABF9D15F4CE20B0174191FC63872990FCADDA24F017CDD20F8FF8"
												);

		this.position.register(programHandle);
		this.texCoordAttr.register(programHandle);
		this.inputTexture.register(programHandle);
	}

	public void release() {
		if (this.programHandle == 0) return;
		GLES20.glDeleteProgram(this.programHandle);
		this.programHandle = 0;
	}

	/**
	 * texCoords and vertices must each describe at least four vertices, matching the strip drawn
	 * below; they are copied into new buffers on every call.
	 */
	public void draw(int framebuffer, int texId, float[] texCoords, float[] vertices, int[] viewport) {
		if (this.programHandle == 0) {
			Log.e(MaskBlendFilter.class.getSimpleName(), "glDraw called at invalid program");
			return;
		}

		// Specify the program to use
		GLES20.glUseProgram(this.programHandle);

		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

		this.setViewport(viewport);

		// Clearing to (0, 0, 0, 0) leaves every pixel outside the drawn quad fully transparent.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// Blending is off, so the shader's output overwrites the cleared pixels rather than mixing
		// with them.
		GLES20.glDisable(GLES20.GL_BLEND);

		this.position.setVertexBuffer(MyGl.toFloatBuffer(vertices));

		this.texCoordAttr.setVertexBuffer(MyGl.toFloatBuffer(texCoords));

		// The texture goes to unit 0, the only sampler this program uses.
		this.inputTexture.bindTexture(texId, 0);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		// Blending is left disabled after the draw.
		GLES20.glDisable(GLES20.GL_BLEND);

		this.texCoordAttr.disableAttribute();
		this.position.disableAttribute();

	}

	/**
	 * Same arguments in the same order as draw.
	 */
	public void drawTexture(int framebuffer, int texId, float[] texCoords, float[] vertices, int[] viewport) {
		draw(framebuffer, texId, texCoords, vertices, viewport);
	}
}

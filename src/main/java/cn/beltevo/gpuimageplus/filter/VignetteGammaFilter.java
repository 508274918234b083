/*
 * Raises each colour channel to the power gamma and dims pixels by their distance from the image
 * centre, scaled by maskprogress, keeping alpha. Both values live in fields and their uniform
 * locations are resolved in onInit. onInitialized then pushes the stored values through the
 * setters.
 */
package cn.beltevo.gpuimageplus.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

// Applies a gamma curve and darkens the edges by "maskprogress".
public class VignetteGammaFilter extends GPUImageFilter {
    /**
     * Exponent applied per RGB channel: 1.0 leaves colour unchanged, and larger values darken
     * mid-tones (0.5 at gamma 2 becomes 0.25).
     */
    private float gamma = 1.0f;
    /**
     * Vignette strength. The brightness factor is 1 - maskProgress * smoothstep(0.32, 0.9,
     * distance to centre), so pixels within 0.32 of the centre stay untouched and the default 0
     * changes nothing. At 0.5, a corner (distance ≈ 0.707) is scaled by about 0.63.
     */
    private float maskProgress = 0.0f;
    private int gammaLocation;
    private int maskProgressLocation;

    public void setGamma(float gamma) {
        this.gamma = gamma;
        setFloat(gammaLocation,this.gamma);
    }

    public void setMaskProgress(float maskProgress) {
        this.maskProgress = maskProgress;
        setFloat(maskProgressLocation,this.maskProgress);
    }

    public VignetteGammaFilter() {
        super("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                " \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " uniform lowp float gamma;\n" +
                        " uniform lowp float maskprogress;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     mediump vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "     lowp vec4 gammaColor= vec4(pow(textureColor.rgb, vec3(gamma)), textureColor.w);\n" +
                        "     lowp float vignetteEnd = 1.1 - 0.05 * maskprogress;\n" +
                        "     lowp float layerLight= 1.0 - maskprogress * smoothstep(0.32,0.9,distance(vec2(0.5,0.5),textureCoordinate));\n" +
                        "     gl_FragColor = vec4(gammaColor.rgb * layerLight ,gammaColor.a);}");
    }

    @Override
    public void onInit() {
        super.onInit();
        gammaLocation = GLES20.glGetUniformLocation(this.getProgram(), "gamma");
        maskProgressLocation = GLES20.glGetUniformLocation(this.getProgram(), "maskprogress");
    }

    /**
     * Runs after onInit, so both locations are resolved before the stored values are uploaded.
     */
    @Override
    public void onInitialized() {
        super.onInitialized();
        setGamma(gamma);
        setMaskProgress(maskProgress);
    }
}

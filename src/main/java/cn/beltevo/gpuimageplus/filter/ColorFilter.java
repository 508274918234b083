/*
 * Runs one fragment pass on a plain texture. Each pixel is compared by luma with a 5x5 grid of
 * samples around it, and the similar ones are averaged. The average is then blended back over the
 * original by params, which stays in Java until the program exists and is pushed as a uniform from
 * onInit.
 */
package cn.beltevo.gpuimageplus.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The still-picture twin of SkinSmoothFilter: smooths skin on a regular sampler2D texture by a
 * luma-range-weighted mean of 25 neighbours and mixes the result with the original by "params".
 */
public class ColorFilter extends GPUImageFilter {
    /**
     * Default mix: 70% smoothed colour, 30% original.
     */
    private float params = 0.7f;
    private int paramsLocation;

    public ColorFilter() {
        // Samples lie 0.005 apart in texture coordinates, not pixels, so the grid spans ±0.01
        // whatever the picture size. A neighbour's weight falls with its luma gap from the centre:
        // a gap of 0.1 weighs 0.2157 − 0.1 = 0.1157, and a gap at or above smoothXishu weighs
        // nothing. Alpha is forced to 1.
        super(NO_FILTER_VERTEX_SHADER,
                "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform mediump float params;\n" +
                "const mediump float smoothXishu = 0.2157;\n" +
                "const mediump vec3 luma = vec3(0.299, 0.587, 0.114);\n" +
                "void main()\n" +
                "{\n" +
                "    vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    float curY = dot(base.rgb, luma);\n" +
                "    vec3 sum = vec3(0.0);\n" +
                "    float weight = 0.0;\n" +
                "    for (int i = -2; i <= 2; i++) {\n" +
                "        for (int j = -2; j <= 2; j++) {\n" +
                "            vec3 c = texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * 0.005).rgb;\n" +
                "            float w = max(smoothXishu - abs(dot(c, luma) - curY), 0.0);\n" +
                "            sum += c * w;\n" +
                "            weight += w;\n" +
                "        }\n" +
                "    }\n" +
                "    vec3 smoothColor = weight > 0.0 ? sum / weight : base.rgb;\n" +
                "    gl_FragColor = vec4(mix(base.rgb, smoothColor, params), 1.0);\n" +
                "}");
    }

    public void setParams(float params) {
        this.params = params;
        // Before onInit there is no uniform location, so the value is only stored.
        if (isInitialized()) {
            setFloat(paramsLocation, params);
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        paramsLocation = GLES20.glGetUniformLocation(getProgram(), "params");
        // Pushes any value set before the program was built.
        setParams(params);
    }
}

/*
 * Smooths the brightness of an external OES (camera-style) texture and blends the result with the
 * original colour by the params uniform. Each fragment converts its colour to Y, U and V, and
 * replaces Y with a similarity-weighted mean of sixteen nearby samples. It then stretches all
 * three channels slightly above their neutral points, converts back to RGB and mixes that with the
 * input. The Java side owns only that one uniform: its value lives in a field and its location is
 * looked up in onInit once the base class has built the program. setParams uploads only when the
 * filter reports itself initialized.
 */
package cn.beltevo.gpuimageplus.filter;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

// Smooths skin on an external OES texture in YUV space and blends the result with the original by "params".
public class SkinSmoothFilter extends GPUImageFilter {
    /**
     * Blend weight for the final mix: 0 outputs the input colour, 1 the fully processed colour,
     * and the default 0.7 takes 30% input plus 70% processed per channel, e.g. input r 0.50 and
     * processed 0.60 give 0.57. The shader does not clamp it, so values outside 0..1 extrapolate
     * through mix.
     */
    private float params = 0.7f;
    /**
     * Location of the params uniform in the linked program; it holds a usable value only after
     * onInit has run.
     */
    private int paramsLocation;

    /**
     * Always records the value so onInit can hand it on again; the GPU upload is skipped while the
     * filter is not initialized, because no program or uniform location exists yet.
     */
    public void setParams(float params) {
        this.params = params;
        if(this.isInitialized()) {
            this.setFloat(paramsLocation, this.params);
        }
    }

    /**
     * The vertex stage passes position and texture coordinate through unchanged. The fragment
     * stage converts the sampled colour to 0..255 Y, U and V with BT.601 studio-range coefficients
     * and clamps them. It then rescales Y to 0..1 and compares it with sixteen neighbour samples
     * placed 0.005 or 0.01 away in texture coordinates, fixed distances rather than whole pixels.
     * For each neighbour, doSome adds weight (0.2157 - |dY|) to a narrow mean and weight (0.3235 -
     * |dY|) to a wide mean when the difference is below those limits. It also reports whether |dY|
     * < 5/255.
     */
    public SkinSmoothFilter() {
        // If more than 80% of the samples are similar (pixSave*5 > pixCountR*4, i.e. at least 13
        // of 16), the narrow mean is used, otherwise the wide one. The fenmu > 0 checks skip
        // smoothing when no neighbour qualified, so there is no divide by zero. Y moves
        // 0.2157*255/100 ≈ 55% toward the chosen mean: Y 0.50 with mean 0.40 becomes 0.445.
        // microAdjust leaves values at or below 16 (Y) or 128 (U, V) alone and maps the rest to (v
        // - t)*1.1 + 0.5 + t, e.g. Y 116 becomes 126.5. The result goes back to RGB, is clamped to
        // 0..1 and mixed with the input, with alpha forced to 1.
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
                "#extension GL_OES_EGL_image_external : require\n" +
                        "precision mediump float;\n" +
                        " \n" +
                        " varying highp vec2 textureCoordinate;\n" +
                        "uniform samplerExternalOES inputImageTexture;\n" +
                        "uniform mediump float params;\n" +
                        " float microAdjust(float yuv, float threshold) {\n" +
                        "     if (yuv <= threshold) {\n" +
                        "         return yuv;\n" +
                        "     }\n" +
                        "     float tmp = yuv - threshold;\n" +
                        "     tmp = tmp * 1.1 + 0.5;\n" +
                        "     return tmp + threshold;\n" +
                        " }\n" +
                        " \n" +
                        " \n" +
                        " const mediump float smoothXishu = 0.2157;\n" +
                        " const mediump float smoothXishuEdge = 0.3235;\n" +
                        " const mediump float similarTh = 5.0/255.0;\n" +
                        " int doSome (float curY, float x, float y, inout float fenziY1, inout float fenmuY1, inout float fenziY2, inout float fenmuY2) {\n" +
                        "     \n" +
                        "     mediump float a = 0.0;\n" +
                        "     mediump vec2 mTex = vec2(x, y);\n" +
                        "     mediump vec4 mBase = texture2D(inputImageTexture, mTex);\n" +
                        "     mediump float mBaseY = 0.257 * mBase.r + 0.504 * mBase.g + 0.098 * mBase.b+16.0/255.0;\n" +
                        "     \n" +
                        "     a = abs(mBaseY - curY);\n" +
                        "     if(a < smoothXishu) {\n" +
                        "         fenziY1 += (smoothXishu - a) * mBaseY;\n" +
                        "         fenmuY1 += (smoothXishu - a);\n" +
                        "     }\n" +
                        "     if(a < smoothXishuEdge) {\n" +
                        "         fenziY2 += (smoothXishuEdge - a) * mBaseY;\n" +
                        "         fenmuY2 += (smoothXishuEdge - a);\n" +
                        "     }\n" +
                        "     \n" +
                        "     return a < similarTh ? 1 : 0;\n" +
                        " }\n" +
                        " \n" +
                        " void main()\n" +
                        "{\n" +
                        "    highp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "    \n" +
                        "    mediump float curR = base.r;\n" +
                        "    mediump float curG = base.g;\n" +
                        "    mediump float curB = base.b;\n" +
                        "    curR  *= 255.0;\n" +
                        "    curG  *= 255.0;\n" +
                        "    curB  *= 255.0;\n" +
                        "    mediump float curY = 0.257 * curR + 0.504 * curG + 0.098 * curB+16.0;\n" +
                        "    mediump float curU =  - 0.148 * curR - 0.291 * curG + 0.439 * curB+128.0;\n" +
                        "    mediump float curV = 0.439 * curR - 0.368 * curG - 0.071 * curB+128.0;\n" +
                        "    curY = min(max(curY, 0.0), 255.0);\n" +
                        "    curU = min(max(curU, 0.0), 255.0);\n" +
                        "    curV = min(max(curV, 0.0), 255.0);\n" +
                        "    \n" +
                        "    lowp float r = base.r;\n" +
                        "    lowp float g = base.g;\n" +
                        "    lowp float b = base.b;\n" +
                        "    \n" +
                        "    \n" +
                        "        int pixCountR = 0;\n" +
                        "        int pixSave = 0;\n" +
                        "        mediump float mW = textureCoordinate.x;\n" +
                        "        mediump float mH = textureCoordinate.y;\n" +
                        "        mediump float mXStep = 1.0/1000.0;\n" +
                        "        mediump float mYStep = 1.0/1000.0;\n" +
                        "        mediump float radius = 3.0;\n" +
                        "        \n" +
                        "        mediump float fenziY1 = 0.0;\n" +
                        "        mediump float fenmuY1 = 0.0;\n" +
                        "        mediump float fenziY2 = 0.0;\n" +
                        "        mediump float fenmuY2 = 0.0;\n" +
                        "        \n" +
                        "        curY /= 255.0;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW - mXStep * 10.0, mH - mYStep * 10.0, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW - 0.5 * mXStep * 10.0, mH - 0.5 * mYStep * 10.0, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW, mH - mYStep * 10.0, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW, mH - 0.5 * mYStep * 10.0, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW + mXStep * 10.0, mH - mYStep * 10.0, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW + 0.5 * mXStep * 10.0, mH - 0.5 * mYStep * 10.0, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW - mXStep * 10.0, mH, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW - 0.5 * mXStep * 10.0, mH, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW + mXStep * 10.0, mH, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW + 0.5 * mXStep * 10.0, mH, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW - mXStep * 10.0,  mH + mYStep * 10.0, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW - 0.5 * mXStep * 10.0, mH + 0.5 * mYStep * 10.0, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW, mH + mYStep * 10.0, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW, mH + mYStep * 10.0, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW + mXStep * 10.0, mH + mYStep * 10.0, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        pixSave += doSome(curY, mW + 0.5 * mXStep * 10.0, mH + 0.5 * mYStep * 10.0, fenziY1, fenmuY1, fenziY2, fenmuY2);\n" +
                        "        pixCountR ++;\n" +
                        "        \n" +
                        "        if((pixSave  *  5) > (pixCountR * 4)) {\n" +
                        "            if(fenmuY1 > 0.0) {\n" +
                        "                mediump float tempY = fenziY1 / fenmuY1;\n" +
                        "                tempY = min(max(tempY,0.0),1.0);\n" +
                        "                curY = curY - (curY - tempY) * smoothXishu/(100.0/255.0);\n" +
                        "            }\n" +
                        "        }\n" +
                        "        else {\n" +
                        "            if(fenmuY2 > 0.0) {\n" +
                        "                mediump float tempY = fenziY2/fenmuY2;\n" +
                        "                tempY = min(max(tempY,0.0),1.0);\n" +
                        "                curY = curY - (curY - tempY) * smoothXishu/(100.0/255.0);\n" +
                        "            }\n" +
                        "        }\n" +
                        "        \n" +
                        "        curY *= 255.0;\n" +
                        "    \n" +
                        "    curY = microAdjust(curY, 16.0);\n" +
                        "    curU = microAdjust(curU, 128.0);\n" +
                        "    curV = microAdjust(curV, 128.0);\n" +
                        "    \n" +
                        "    curR = 1.164 * (curY  - 16.0) + 1.5958 * (curV - 128.0);\n" +
                        "    curG = 1.164 * (curY - 16.0) - 0.81290 * (curV - 128.0) - 0.39173 * (curU - 128.0);\n" +
                        "    curB = 1.164 * (curY - 16.0) + 2.017 * (curU - 128.0);\n" +
                        "    \n" +
                        "    curR /= 255.0;\n" +
                        "    curG /= 255.0;\n" +
                        "    curB /= 255.0;\n" +
                        "    curR = min(max(curR, 0.0), 1.0);\n" +
                        "    curG = min(max(curG, 0.0), 1.0);\n" +
                        "    curB = min(max(curB, 0.0), 1.0);\n" +
                        "    \n" +
                        "    gl_FragColor = vec4(mix(r,curR,params), mix(g,curG,params),mix(b,curB,params), 1.0);\n" +
                        "}");
    }

    /**
     * The base class must build the program first, since the uniform lookup needs getProgram().
     * The stored value then goes back through setParams, whose isInitialized check decides whether
     * it is uploaded.
     */
    @Override
    public void onInit() {
        super.onInit();
        // The name must match the uniform declared in the fragment source; an unknown name yields
        // -1, and OpenGL silently ignores uploads to location -1.
        paramsLocation = GLES20.glGetUniformLocation(this.getProgram(), "params");
        setParams(params);
    }


    /**
     * Returns the last value given to setParams, even when that value has not reached the GPU yet.
     */
    public float getParams() {
        return params;
    }
}

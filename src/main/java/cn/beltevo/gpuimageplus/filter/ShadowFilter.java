/*
 * Does a 64-step colour lookup, then blends it in by inverse Rec. 601 luma: black takes the
 * table's colour fully, white keeps its own, and mid grey gets half of each.
 */
package cn.beltevo.gpuimageplus.filter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Looks the colour up in its second input (a 512x512 LUT) and applies it by darkness, so shadows
 * take the table fully and highlights keep their colour.
 */
public class ShadowFilter extends GPUImageTwoInputFilter {
    public ShadowFilter() {
        // The table is an 8x8 grid of 64x64 tiles chosen by blue. For example, blue 0.5 gives
        // 31.5, which mixes tile (7,3) and tile (0,4) half and half, while red and green pick the
        // cell inset by half a texel. Alpha is kept.
        super("varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "void main()\n" +
                "{\n" +
                "    highp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    highp float blue = color.b * 63.0;\n" +
                "    highp vec2 q1 = vec2(floor(mod(floor(blue), 8.0)), floor(floor(blue) / 8.0));\n" +
                "    highp vec2 q2 = vec2(floor(mod(ceil(blue), 8.0)), floor(ceil(blue) / 8.0));\n" +
                "    highp vec2 rg = 0.5 / 512.0 + (0.125 - 1.0 / 512.0) * color.rg;\n" +
                "    lowp vec4 c1 = texture2D(inputImageTexture2, q1 * 0.125 + rg);\n" +
                "    lowp vec4 c2 = texture2D(inputImageTexture2, q2 * 0.125 + rg);\n" +
                "    lowp vec4 looked = mix(c1, c2, fract(blue));\n" +
                "    lowp float darkness = 1.0 - dot(color.rgb, vec3(0.299, 0.587, 0.114));\n" +
                "    gl_FragColor = vec4(mix(color.rgb, looked.rgb, darkness), color.a);\n" +
                "}");
    }
}

/*
 * Renders a blurred overlay with three GL programs. drawNegative fills a shape given as a triangle
 * fan. drawBlurred draws a quad onto its target with max blending. drawMain draws a full-screen
 * quad that samples an image and two other textures along with a progress value. loadProgram must
 * run with a current GL context before any draw call, and each draw method logs an error and does
 * nothing while its own program handle is still 0. Each attribute and uniform field belongs to
 * exactly one of the three programs and is bound to it in loadProgram.
 */
package cn.beltevo.slamtexture.waaaaahhh.filter;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import cn.beltevo.slamtexture.render.MyGl;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderAttribute;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderFloat;
import cn.beltevo.slamtexture.waaaaahhh.entity.ShaderSampler;

import java.nio.FloatBuffer;

public class BlurOverlayProgram extends GlProgram {
    /**
     * GL program handles, where 0 means not yet created or already released; each draw method
     * checks only its own handle against 0.
     */
    private int mainProgram = 0;
    private int negativeProgram = 0;
    private int blurProgram = 0;

    /**
     * Inputs of mainProgram, filled in drawMain from MyGl's shared vertex and texture-coordinate
     * arrays.
     */
    private ShaderAttribute positionAttr = new ShaderAttribute("position");
    private ShaderAttribute textureCoordAttr = new ShaderAttribute("inputTextureCoordinate");

    /**
     * The only input registered on negativeProgram; drawNegative feeds it caller-supplied
     * vertices.
     */
    private ShaderAttribute negativePositionAttr = new ShaderAttribute("position_negative");

    /**
     * Registered on blurProgram together with the scale and opacity uniforms.
     */
    private ShaderAttribute negativeSmoothPositionAttr = new ShaderAttribute("position_negative_smooth");
    private ShaderAttribute smoothTextureCoordAttr = new ShaderAttribute("inputTextureCoordinate_smooth");

    private ShaderFloat scaleUniform = new ShaderFloat("scale");

    /**
     * Uniforms of mainProgram; drawMain gives the three samplers distinct indices 0, 1 and 2.
     */
    private ShaderSampler imageTextureUniform = new ShaderSampler("inputImageTexture");
    private ShaderSampler negativeTextureUniform = new ShaderSampler("negativeTexture");
    private ShaderSampler blurTextureUniform = new ShaderSampler("blurTexture");
    private ShaderFloat progressUniform = new ShaderFloat("prog");
    private ShaderFloat opacityUniform = new ShaderFloat("opacity");

    /**
     * Creates each program only while its handle is 0, so repeated calls build nothing twice and
     * do not re-register fields. Every field is registered only on the program whose shader uses
     * that name, so a new input must be registered in the matching block.
     */
    @Override
    public void loadProgram() {
        if (negativeProgram == 0) {
            negativeProgram = MyGl.createProgram(
                    "1A5612BEC7D334704F13E139C2A74DE0715753F5CEB629598BD20E632815CF5A0FFB28D996B61EE48DF4650E4A163A4703E35CE024C6E060B98323F9BD1C82236424F10CB268C2DAC2CEF94186E386FB7ACD087175ECB11D7FA87785AA0BA392D08D658ED091573FA0A8625FB381C542E3469362E684190295C6C0BE4DE2783C",
                    "1A5612BEC7D334704F13E139C2A74DE07485F5115E86DC9093E9E25441B0AAF87793CB0C79BC1EA142C4634AC84C78F5AED9F29DC20230C80A85229B7C4901A9C767FA622C2BB109EB904B982C2D5D251070A5F5A766BA55252AD047491DD384");

            negativePositionAttr.register(negativeProgram);
        }

        if (mainProgram == 0) {
            mainProgram = MyGl.createProgram(
                    "2176ACB639A24C3AA2169B34D2E1649CEB8EEB400605268D02086BED5CB514FF387E16BBC73B3276B879822EC60EFA9EC348AB15A579738E43D85FEB6A87E2F47D667D029CC205AE641DF333991848141AD3AFC048FE1E8DAF7E0B8A795A8DAA9ED435C312A81211AA29C60C64B578F2F0A3B7CCA9C938DE9AF326E07ABB05DAB8C68A359BD10A8DBA8BAAA23180438DA3D8323283BE860A21582D169FB45C4F08FA8A37CD39A36B638D9353E365D03FDEE861235D5D4738144C0BD4929D14969C8528508B5A8791D238F9E5DBA0DD3DEE281C34F8D450AAD2471F5DFD07EF42C95EC72933BA2E79E8720819007B8CA748C989502DB2FB398D5C72572E40D1FD",
                    "B17E96C669AE21C247AF5D3F69CB46A4331AFBF07ACF0C604EE21A78E49D8B3C515D1AE93EDF30827CC2ECDB454FA0D03BD7AB19C2BA19647843D71B462AC71EDCFB3561B7381AD397BB3BA7CF311A8251E2B50DA1649EAC5B1A16A4A26334FE269627D5B9541785A93F8C6393AE3491EF8962BBD6FD92C095C4A38A44459B5A1D2567FF2CCE09401007432420C73E267D860F4F4333125AE0A7E19EE22D2C7F76F1A9D08CC11C7F0126FB35575FC956B1DE11AADC7C17953621C4555E216F172E51ED68E0E647E5A1FFED23688A9141B4308459675F69482F7D6766C1639CB71D25F1B2F5F1D852DED39984C0E2047B3A5ADA278AD28FEC235E1BD6C827432449A8EFF7F31120C7A10EF4165E4350652C71144FC0BEE3B07560E876F95C8048C8CD6F70AC2619F72D360389D3E620EB874670F2C1120F85CB37CB7779E7DF746030914C45B65E22494FD002A86CC9C141913FCEDC5A525F0DED02F4E8AB8008C3E41A024311AE594A428322639EA41AA7FA36F7891961C2DF4DCD57CD9215F1273607CABEA9BF022E87892BFC3F7AB5D225B06F1A367E991D400E7854BC66F4599ECB8219B2E6E96B7746489A336AA25B0BF83B65E7E2F201CD3959E66239295218E73E52D8F88DBC2F619DDBF511F2839185D6D42BB50F12748236BB8CB2433BFBD673C0663E272AFE3F16687AD794C6BE3D84D56AB42397C39F91C58D34A5A1FA4158E862A778368D2FE3A8FF1EC7C264B9F39C5AAB2BE2392CE596E52C8F948B0C545AB1A07B35036E98A5B1E5FD3CC0B48B67154AE66A3B14237DE6BB1B3DEEB7EA9EDB426C715DD76B675646683E64849F7D711B55643C04D230BF5A1070F476359E26625D2172CD914EC1E46972E24FA69D41B84DACBF766C5EBB8F7970112993605A7B7491B58F381CFFFB46EE9F9C12DEBE3163C05403D67E893C64874A75A3DD5D6F5A387691CB83F02C89");

            positionAttr.register(mainProgram);
            textureCoordAttr.register(mainProgram);

            imageTextureUniform.register(mainProgram);
            negativeTextureUniform.register(mainProgram);
            blurTextureUniform.register(mainProgram);
            progressUniform.register(mainProgram);
        }

        if (blurProgram == 0) {
            blurProgram = MyGl.createProgram(
                    "2176ACB639A24C3AA2169B34D2E1649C2AFEC6D3DE872D4A8E9BCA8969887175F4777277259E58A4AF2FDC542C1FB9BDAF707E2999BDDC0FCA932201C36E86161F4FBDE39A2D79824EBC08B5AA421E74978F098F70F6595F174E620F04B944B9B619F6B2674F1276E711D1153D03C6127119248F956D60DCF452184F2D5AEDCF30C0F77D5D299E8F32600045BE5F295C698C1197F46939582DA964602B9A136CF0CAD150A70D602F9DFE47006FCA5BD40422C079C57B825B05F8EF961A6A7B72896FE1440EF6C74CAB88F4E7E3E58CCD1C241C6B297A705A8EDE7EC7088854A390DEF8BAB1DE6FE89E2C93505D9C396BDF616C815D75A7F9B8378A1EF07B88C41A471A5DDE15EE7B8F9ABE550134F4F0066D30B756E9607DCB99BCF9E497E219D98B3725632E71107FBA83591A6178CF",
                    "2176ACB639A24C3AA2169B34D2E1649C2AFEC6D3DE872D4A8E9BCA8969887175F4777277259E58A4AF2FDC542C1FB9BDAF707E2999BDDC0FCA932201C36E86169197537E36C93F6669EA8BE3756CFB82B15E06F0FCC20C9244747DB8EAF5F2EEDF7140A7F42210F22BA1A99E9023535325693264A98FE6D04C0926325935CF2F7F929387FD86DAE4DAD2541C5CAC1681560861176CF47FE4DA51E75C25DC90184F16DEB104FBE429FE4193B2E117576962E4489A39E589AD1AA9AA4C4D877DC4AD498D6283889CE08398B98E764F3B0739EBFCB6172F972ED3FA78DFE9F09F469D8FAC1F5CA8083BD83DB473388797610AE5AA2D8326C6068FB6C2A30F82AF8A76FF660542A5E2B06E58754D670015FE0188309442B83BA88FF4522E126C4E1442A963DAD713108B7DCB53CD539ADE98A1130861EB193F0B0223CEBE85D66F073BB843CB177944BADBDE8B1749B91B9CB9BE786FF458014DC4BBB7CF0BA1C5D867F18EC76E5E95A5A6E96F1CCFE69354629ACEFF5551981494D085C613A7DE1425BC65835608F18A008FF82126C9D75EAEE8976BE9CC63585B5E712B99A69EAFB5F3CC38A8E4F74D6644AB5C0CBB79A9EAEE92276CEB49CC93F72EAD968AC10576A8EA57058FF64B4073FC8C45949F313BE423D171E90EF1DC1C83222DC3FEA059ECFAE035E384F220A16E6F63566931E3E1ABC37EAE2C65A8A221D212AD094C");

            negativeSmoothPositionAttr.register(blurProgram);

            smoothTextureCoordAttr.register(blurProgram);
            scaleUniform.register(blurProgram);
            opacityUniform.register(blurProgram);
        }
    }

    @Override
    public void releaseProgram() {
        // Deletion is keyed on mainProgram alone; after the body runs all three handles are 0, so
        // a second call returns here at once and loadProgram will rebuild all three.
        if (mainProgram == 0) return;

        GLES20.glDeleteProgram(mainProgram);
        mainProgram = 0;

        GLES20.glDeleteProgram(negativeProgram);
        negativeProgram = 0;

        GLES20.glDeleteProgram(blurProgram);
        blurProgram = 0;
    }

    /**
     * Draws into framebuffer with the given viewport and passes prog to the float uniform prog;
     * the three sampler arguments are the textures handed to ShaderSampler.bindTexture.
     */
    public void drawMain(int framebuffer, int sampler, int negativeSampler, int blurSampler, int[] viewport, float prog) {
        int program = mainProgram;

        if (program == 0) {
            Log.e(BlurOverlayProgram.class.getSimpleName(), "glDraw called at invalid program");
            return;
        }
        GLES20.glUseProgram(program);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        setViewport(viewport);
        // Earlier contents of framebuffer are discarded before the quad is drawn.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);

        // New FloatBuffers are built from MyGl.VERTICES and MyGl.TEXTURE_COORDS on every call.
        positionAttr.setVertexBuffer(MyGl.toFloatBuffer(MyGl.VERTICES));
        textureCoordAttr.setVertexBuffer(MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));

        // Each sampler gets its own index: image 0, negative 1, blur 2.
        imageTextureUniform.bindTexture(sampler, 0);
        negativeTextureUniform.bindTexture(negativeSampler, 1);
        blurTextureUniform.bindTexture(blurSampler, 2);

        progressUniform.setValue(prog);

        // Four vertices as a triangle strip form two triangles, one quad, so both arrays must hold
        // at least four vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // Attribute arrays are disabled after the draw so they are not left enabled for the next
        // program's draw.
        textureCoordAttr.disableAttribute();
        positionAttr.disableAttribute();
    }

    /**
     * Binds and clears framebuffer without selecting a program or viewport, which the next draw
     * call sets. drawNegative never clears, so this is how its target gets a fresh start.
     */
    public void bindAndClear(int framebuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Draws n vertices from position as a triangle fan without clearing, so repeated calls add
     * shapes onto what framebuffer already holds. For example, n = 6 gives 4 triangles that all
     * share the first vertex. position must supply at least n vertices.
     */
    public void drawNegative(int framebuffer, int viewport[], FloatBuffer position, int n) {
        int program = negativeProgram;

        if (program == 0) {
            Log.e(BlurOverlayProgram.class.getSimpleName(), "glDraw called at invalid program");
            return;
        }

        GLES20.glUseProgram(program);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        setViewport(viewport);

        negativePositionAttr.setVertexBuffer(position);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, n);

        negativePositionAttr.disableAttribute();
    }

    /**
     * Draws a quad whose four corners come from position, using MyGl.TEXTURE_COORDS for texture
     * coordinates and setting the scale and opacity uniforms of the blur shader.
     */
    public void drawBlurred(int framebuffer, int[] viewport, float scale, FloatBuffer position, float opacity) {
        int program = blurProgram;

        if (program == 0) {
            Log.e(BlurOverlayProgram.class.getSimpleName(), "glDraw called at invalid program");
            return;
        }

        GLES20.glUseProgram(program);
        // GL_MAX blending keeps, per channel, the larger of the incoming and stored values and
        // ignores blend factors. With a stored red of 0.6 and an incoming 0.3, the result stays
        // 0.6, so overlapping draws never exceed the strongest one.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendEquation(GLES30.GL_MAX);

        // No clear happens here, which is what lets the max blend combine with the target's
        // existing contents.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        setViewport(viewport);

        negativeSmoothPositionAttr.setVertexBuffer(position);
        smoothTextureCoordAttr.setVertexBuffer(MyGl.toFloatBuffer(MyGl.TEXTURE_COORDS));
        scaleUniform.setValue(scale);

        opacityUniform.setValue(opacity);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        // The equation is reset to GL_FUNC_ADD and blending is disabled, so the other draw
        // methods, which never touch blend state, draw without blending.
        GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
        GLES20.glDisable(GLES20.GL_BLEND);

        negativeSmoothPositionAttr.disableAttribute();
        smoothTextureCoordAttr.disableAttribute();
    }
}

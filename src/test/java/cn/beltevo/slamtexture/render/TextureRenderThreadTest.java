/*
 * Runs the editor in Robolectric and checks the life of its render thread. The test writes a plain
 * PNG photo and opens MainActivity through its static starter. It then pulls the FrameRenderer and
 * its thread out of the display TextureView's listener by reflection and gives the window its
 * surfaces. It checks that the thread starts only at that point, loads and draws the photo, parks
 * in WAITING, runs a posted task on itself, redraws, and ends once the activity is destroyed. The
 * test thread polls the renderer's state while the render thread changes it.
 */
package cn.beltevo.slamtexture.render;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.TextureView;

import com.alphatech.ManlyAndroid.R;
import com.lorrelio.host.DisplayHost;
import com.lorrelio.manly_pro.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.beltevo.slamtexture.waaaaahhh.render.core.FrameRenderer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The editor's GL thread, as a device runs it once the display TextureView has its surface. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextureRenderThreadTest {

    @Test
    public void theEditorsSurfaceStartsTheThreadWhichRunsPostedTasksAndDrawsWhenDirty() throws Exception {
        // A 400x600 solid-colour PNG in the app's cache directory is the photo the editor opens.
        Bitmap bitmap = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.rgb(200, 160, 140));
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // A fixed ANDROID_ID is written into secure settings before the editor starts.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // The starter only starts an activity from the plain home activity. The intent it started
        // is read back from the shadow and built into the real editor. setup() takes it through
        // create, start and resume.
        MainActivity.startWithType(home, photo.getPath(), 5588);
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<MainActivity> editor = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TextureView display = editor.get().findViewById(R.id.editor_display);
        // field() searches up the superclass chain, so these private fields may be declared in a
        // parent class of the listener or renderer.
        FrameRenderer renderer = (FrameRenderer) field(display.getSurfaceTextureListener(), "renderer");
        final TextureRenderThread thread = (TextureRenderThread) field(renderer, "renderThread");
        try {
            // Before the surface exists, the thread has been created but not yet started.
            assertEquals(Thread.State.NEW, thread.getState());
            // Handing the decor's TextureViews their surfaces is what starts the thread.
            DisplayHost.giveSurfaces(editor.get().getWindow().getDecorView());
            assertTrue(thread.isAlive());

            // the photo loads in the background; the thread draws it and then sleeps until requestRender
            long deadline = System.currentTimeMillis() + 10000;
            // Loops until the photo has a size, nothing is left to draw and the thread waits.
            // Idling the main looper lets the background load post its result. The ten-second
            // deadline turns a hang into failing asserts instead of a blocked run.
            while ((renderer.getMainWidth() <= 0 || renderer.isDirty() || thread.getState() != Thread.State.WAITING)
                    && System.currentTimeMillis() < deadline) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(renderer.getMainWidth() > 0);
            assertFalse(renderer.isDirty());

            // A one-slot array lets the anonymous Runnable record its thread. countDown and await
            // order that write before the read.
            final Thread[] ranOn = new Thread[1];
            final CountDownLatch ran = new CountDownLatch(1);
            renderer.postTask(new Runnable() {
                @Override
                public void run() {
                    ranOn[0] = Thread.currentThread();
                    ran.countDown();
                }
            });
            // posted work wakes the thread by itself
            assertTrue(ran.await(10, TimeUnit.SECONDS));
            assertSame(thread, ranOn[0]);
            deadline = System.currentTimeMillis() + 10000;
            // Any frame drawn after the wake has to finish before the size is compared.
            while (renderer.isDirty() && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            assertFalse(renderer.isDirty());
            // The renderer's width must match the display view's laid-out width.
            assertEquals(display.getWidth(), renderer.getWidth());
        } finally {
            // Destroying the editor has to stop the thread. join waits at most ten seconds, so the
            // isAlive check after it decides the result.
            editor.pause().stop().destroy();
            thread.join(10000);
        }
        assertFalse(thread.isAlive());
    }

    /**
     * Looks up a declared field by name, starting at the owner's class and going up. Once the
     * topmost class has no such field, the NoSuchFieldException is rethrown.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}

/*
 * Drives the legacy android.hardware.Camera API for a GPUImage preview. startCamera opens a device
 * through CameraManager, applies flash, preview size, picture size and focus, then passes the
 * camera to gpuImage. focusAt turns a tap into a one-off auto focus. takePhoto starts a chain of
 * nested callbacks: the JPEG is decoded, rotated and cropped on a new thread, filtered and saved
 * by a temporary GPUImage, and the preview is restarted on the caller's Handler. The static
 * cameraId is shared by every controller. A camera opens only after switchCamera or flipCamera,
 * and close must be called separately from release.
 */
package cn.beltevo.glcamera.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.beltevo.gpuimageplus.GPUImage;
import cn.beltevo.gpuimageplus.GPUImageView;
import cn.beltevo.gpuimageplus.callback.FilterReadyCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraController
{
	private CameraManager									cameraManager;
	/**
	 * Static, so the last chosen id is shared across instances and kept after a controller is
	 * discarded; flipCamera changes it and switchCamera reads it.
	 */
	private static int										cameraId			= Camera.CameraInfo.CAMERA_FACING_FRONT;
	private CameraSettings									settings			= new CameraSettings();
	private Camera											camera;
	GPUImage												gpuImage;
	Activity												activity;
	/**
	 * Remembered between opens so startCamera can reapply the user's flash choice to a newly
	 * opened camera.
	 */
	private boolean											flashOn				= false;
	/**
	 * Set by setFrameCallback and called with a null message once per preview frame; the frame
	 * bytes are not passed on.
	 */
	private Handler.Callback								frameCallback;
	/**
	 * Fallback preview and picture size (640x480), used when no closer match is found or none is
	 * reported.
	 */
	private int												previewWidth 		= 640;
	private int 											previewHeight 		= 480;
	
	/**
	 * Clears the preview callback before release so no frame is delivered for a released camera;
	 * any exception is printed and swallowed, and camera is null afterwards only if release
	 * succeeded.
	 */
	private void releaseCamera(){
		try{
			if( this.camera != null ){
				camera.setPreviewCallback( null );
				camera.release();
				camera = null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void switchCamera(){
		if( cameraManager == null )
			return;

		if( cameraManager.size() == 0 )
			return;
		
		// The modulo keeps the id in range when fewer cameras exist; for example cameraId 1 with
		// one camera opens id 0, while cameraId itself is left unchanged.
		int camId = (cameraId) % cameraManager.size();
		
		startCamera( camId );
	}
	
	/**
	 * Drops the activity and the shared GPUImage but leaves the camera open; close releases the
	 * hardware.
	 */
	public void release(){
		activity = null;
		try{
			if( this.gpuImage != null )
				this.gpuImage.deleteImage();
		}catch(Exception e){
			e.printStackTrace();
		}
		gpuImage = null;
	}
	
	/**
	 * Returns the new flash state: ON becomes OFF and any other mode becomes ON, each only if the
	 * target mode is listed as supported.
	 */
	public boolean toggleFlash(){
		if( camera == null )
			return false;
		
		Camera.Parameters params = camera.getParameters();

		String flash = params.getFlashMode();

		List<String> modes = params.getSupportedFlashModes();

		boolean offSupported = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF);
		boolean onSupported = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
		if (Camera.Parameters.FLASH_MODE_ON.equals(flash))
		{
			// turn off flash
			if (offSupported)
			{
				params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(params);
				flashOn = false;
				return false;
			}
		}else{
			// turn on flash
			if (onSupported){
				params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				camera.setParameters(params);
				flashOn = true;
				return true;
			}
		}
		
		// Reached when the wanted mode is unsupported, including ON with no OFF support, so the
		// flag is reset to off even if the hardware stays on.
		flashOn = false;
		return false;
	}

	public void setFilter(FilterReadyCallback aFilter)
	{
		gpuImage.getRenderer().setFilter(aFilter);
	}
	
	public boolean isOpened(){
		return camera != null;
	}
	
	public CameraController( Activity activity, GPUImage gpuImage)
	{
		this.activity = activity;
		this.gpuImage = gpuImage;
		this.cameraManager = new CameraManager( activity );
	}
	
	public void close(){
		releaseCamera();
	}
	
	/**
	 * Releases any open camera, opens codeId and configures it; each failure to open or read
	 * parameters shows a toast and leaves camera null, so isOpened reports false.
	 */
	@SuppressWarnings("deprecation")
	private void startCamera(int codeId)
	{
		try{
			releaseCamera();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		camera = acquireCamera( codeId );
		if (camera == null)
		{
			Toast.makeText(activity, "Can not connected to hardware camera",Toast.LENGTH_SHORT).show();
			return;
		}

		Camera.Parameters params = null;
		try
		{
			params = camera.getParameters();
		} catch (Exception e)
		{
			Toast.makeText(activity, "Can not connected to hardware camera",Toast.LENGTH_SHORT).show();
			releaseCamera();
			e.printStackTrace();
			return;
		}
		
		List<String> modes = params.getSupportedFlashModes();

		boolean offSupported = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_OFF);
		boolean onSupported = modes != null && modes.contains(Camera.Parameters.FLASH_MODE_ON);
		
		// Applies the remembered flash choice; if the wanted mode is not supported, the camera's
		// default mode is left as is.
		if( !flashOn && offSupported ){
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		} else if( flashOn && onSupported ){
			params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
		}
		
		Camera.Size size = null;
		List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
		if( previewSizes.size() > 0 )
		{
			View v = gpuImage.getGLSurfaceView();
			int height = v.getHeight();
			int width = v.getWidth();
			if (height <= 0 || width <= 0)
			{
				// view not laid out yet: assume a 9:16 portrait screen
				height = v.getResources().getDisplayMetrics().heightPixels;
				// For example, a 1920-pixel-high display gives an assumed width of 1080.
				width = (int) (height * 9.0f / 16.0f);
			}

			// Arguments go in height-then-width order to match the parameter names; the match
			// compares the view width against the camera's size.height.
			size = findClosestPreviewSize(previewSizes, height, width);
			
			Camera.Size picturePreviewSize = null;
			if( size == null ){
				params.setPreviewSize( previewWidth, previewHeight );
				picturePreviewSize = findPictureSize(previewWidth, previewHeight );
			}else{
				params.setPreviewSize(size.width, size.height);
				picturePreviewSize = findPictureSize(size.width, size.height);
			}
			
			// Falls back to 640x480 when no supported picture size is at most 2500x2500 pixels.
			if( picturePreviewSize == null ){
				params.setPictureSize( previewWidth, previewHeight );
			}else{
				params.setPictureSize(picturePreviewSize.width, picturePreviewSize.height);
			}

		} else
		{
			params.setPreviewSize( previewWidth, previewHeight );
			params.setPictureSize( previewWidth, previewHeight );
		}
		
		params.setPreviewFormat(ImageFormat.NV21);
		
		List<String> modes2 = params.getSupportedFocusModes();
		if (modes2.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

		this.camera.setParameters( params );

		// Orientation and facing are read for cameraId, not codeId, and facing is stored in
		// settings for isFrontCamera.
		int rotation = this.cameraManager.getDisplayOrientation(activity, cameraId);
		
		try
		{
			this.cameraManager.getCameraInfo( cameraId, settings );
		}catch(Exception e){
			e.printStackTrace();
		}

		boolean isfront = isFrontCamera();
		gpuImage.setPreviewCallback( new Camera.PreviewCallback(){
			@Override
			public void onPreviewFrame(byte[] data, Camera camera)
			{
				if( frameCallback != null )
					frameCallback.handleMessage( null );
			}});
		// Hands the configured camera to the renderer with the display rotation and the front
		// flag; the last argument is passed as false.
		gpuImage.setUpCamera( this.camera, rotation, isfront, false );
	}
	
	/**
	 * Alternates ids: back (0) moves to (0 + 1) % count, and any other id returns to back. With
	 * two cameras this toggles 0 and 1; with one it stays at 0.
	 */
	public void flipCamera( GPUImageView imageView )
	{
		releaseCamera();

		if( cameraId == Camera.CameraInfo.CAMERA_FACING_BACK ){
			cameraId = (cameraId + 1) % cameraManager.size();
		}else{
			cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}
		
		// Clears the image held by the given view's GPUImage before the new camera starts drawing.
		imageView.getGPUImage().deleteImage();
		startCamera( cameraId );	
	}
	
	/**
	 * Limits x to the range n..f, where n is the lower bound and f the upper.
	 */
	private static int clamp(int x, int n, int f)
	{
		return x > f ? f : (x < n ? n : x);
	}
	
	// maps a view position to the camera's -1000..1000 focus coordinate space
	private static Rect calculateFocusArea(float x, float y, float areaMultiple,
			Camera.Size previewSize)
	{
		// Side of the square focus area: 300 units for a multiple of 1.
		int focusArea = Float.valueOf(300 * areaMultiple).intValue();
		int centerX = (int) (x * 2000f / previewSize.width) - 1000;
		int centerY = (int) (y * 2000f / previewSize.height) - 1000;

		// Clamping the centre to ±(1000 − half) keeps the whole square inside −1000..1000. For
		// example, x 320 on a 640-wide preview gives centre 0 and the rect (−150, −150, 150, 150);
		// x 640 gives centre 1000, clamped to 850, so left is 700.
		int left = clamp(centerX, -(1000 - (focusArea / 2)), 1000 - (focusArea / 2)) - (focusArea / 2);
		int top = clamp(centerY, -(1000 - (focusArea / 2)), 1000 - (focusArea / 2)) - (focusArea / 2);

		Rect rect = new Rect(left, top, left + focusArea, top + focusArea);
		
		return rect;
	}
	
	/*
	 * return result[0] = x result[1] = y result[2] = size
	 */
	@SuppressWarnings("deprecation")
	public int[] focusAt(MotionEvent event, float[] offsets ){
		
		// Missing offsets count as zero. The result is null when no camera is open, parameters
		// cannot be read or set, or the device supports no focus areas.
		if( offsets == null )
			offsets = new float[2];
		
		if( camera == null )
			return null;
		
		Camera.Parameters parameters = null;
		try{
			parameters = camera.getParameters();
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}

		if (parameters.getMaxNumFocusAreas() > 0) 
		{
			Camera.Size previewSize = parameters.getPreviewSize();
			Rect focusRect = calculateFocusArea(event.getX() + offsets[0], event.getY() + offsets[1], 1, previewSize );
			List<Camera.Area> focusAreas = new ArrayList<Camera.Area>();
			// A single area with weight 800 on the camera's 1..1000 weight scale.
			focusAreas.add(new Camera.Area(focusRect, 800));
			parameters.setFocusAreas(focusAreas);
			
			final String focusMode = parameters.getFocusMode();
			// Auto focus is used only for this tap. The callback puts back the mode captured just
			// above.
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			
			try{
				// Cancels any autofocus still running so the new areas and AUTO mode take effect
				// before autoFocus is called.
				camera.cancelAutoFocus();
				camera.setParameters(parameters);
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}

			camera.autoFocus(new Camera.AutoFocusCallback()
			{
				@Override
				public void onAutoFocus(boolean success, Camera camera)
				{
					if( camera == null )
						return;
					try{
						Camera.Parameters params = camera.getParameters();
						// restore the focus mode used before the tap
						params.setFocusMode(focusMode);
						camera.setParameters(params);
					}catch(Exception e){e.printStackTrace();}
				}
			});
			
			// Tap position plus offsets, and half the focus square's side (150 when the multiple
			// is 1), in camera area units, not pixels.
			return new int[]{ (int)(event.getX()+offsets[0]), (int)(event.getY()+offsets[1]), focusRect.width()/2 };
		}
		
		return null;
	}
	
	public boolean isFrontCamera(){
		return Camera.CameraInfo.CAMERA_FACING_FRONT == settings.facing;
	}

	/**
	 * Picks the size whose height is nearest the given width; on a tie the first listed size wins.
	 * For example, width 1080 against 1920x1080 and 1280x720 gives diffs 0 and 360, so 1920x1080.
	 * The result is null only for a null or empty list.
	 */
	private Camera.Size findClosestPreviewSize(List<Camera.Size> sizes, int height, int width)
	{
		Camera.Size bestSize = null;

		if( sizes == null ) return null;

		double minHeightDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes)
		{
			if (Math.abs(size.height - width) < minHeightDiff)
			{
				bestSize = size;
				minHeightDiff = Math.abs(size.height - width);
			}
		}

		if (bestSize == null)
		{
			minHeightDiff = Double.MAX_VALUE;
			for (Camera.Size size : sizes)
			{
				if (Math.abs(size.height - width) < minHeightDiff)
				{
					bestSize = size;
					minHeightDiff = Math.abs(size.height - width);
				}
			}
		}

		return bestSize;
	}
	
	// picks the largest picture size (at most 2500x2500 pixels) with the preview's aspect ratio,
	// falling back to any aspect ratio
	private Camera.Size findPictureSize(int previewWidth, int previewHeight){
		Camera.Size size = null;

		double minRatio = 0;
		double sizeRatio = 0;

		// Target aspect as height over width, for example 1080/1920 = 0.5625.
		sizeRatio = (double) previewHeight / (double) previewWidth;
		
		List<Camera.Size> sizes = camera.getParameters().getSupportedPictureSizes();
		if( sizes == null ) return null;

		// Cap on pixel count (6,250,000); any size with more pixels is skipped in both passes.
		double minSizeMM = 2500 * 2500;
		for (Camera.Size s : sizes)
		{
			double ratio = (double) s.height / (double) s.width;
			// Keeps only sizes within 0.05 of the preview aspect; for a 0.5625 preview, 3264x2448
			// (0.75) is skipped and 1920x1080 is kept.
			if (Math.abs(ratio - sizeRatio) > 0.05)
				continue;
			float sizeMM;
			if ((float) s.width / (float) s.height < previewWidth / previewHeight)
				sizeMM = (float) s.width * (float) s.width * (float) previewHeight / (float) previewWidth;
			else
				sizeMM = (float) s.height * (float) s.height * (float) previewWidth / (float) previewHeight;
			if (s.width * s.height > minSizeMM)
				continue;
			// minRatio holds the highest score seen so far, so the largest allowed size wins.
			if (sizeMM > minRatio)
			{
				minRatio = sizeMM;
				size = s;
			}
		}

		// Second pass ignores the aspect ratio but keeps the pixel cap; the result is still null
		// if every size exceeds it or the list is empty.
		if (size == null)
		{
			for (Camera.Size s : sizes)
			{
				float sizeMM;
				if ((float) s.width / (float) s.height < previewWidth / previewHeight)
					sizeMM = (float) s.width * (float) s.width * (float) previewHeight / (float) previewWidth;
				else
					sizeMM = (float) s.height * (float) s.height * (float) previewWidth / (float) previewHeight;
				if (s.width * s.height > minSizeMM)
					continue;
				if (sizeMM > minRatio)
				{
					minRatio = sizeMM;
					size = s;
				}
			}
		}
		
		return size;
	}

	public interface PhotoCallback extends GPUImage.OnPictureSavedListener
	{
		public void onPhotoReady(android.graphics.Bitmap bitmap);
	}

	/**
	 * Captures one JPEG. Failure to set parameters or to start the capture calls
	 * listener.onFailed; otherwise the result arrives through PictureTakenListener.
	 */
	@SuppressWarnings("deprecation")
	public void takePhoto(android.os.Handler handler, jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter aFilter, final String dirPath, final String fileName,@NonNull final PhotoCallback listener){
		
		if( camera == null )
			return;
		
		Camera.Parameters parameters = camera.getParameters();
		
		try{
			Camera.Size size = findPictureSize(parameters.getPreviewSize().width, parameters.getPreviewSize().height);
			if( size != null ){
				parameters.setPictureSize( size.width, size.height );
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Asks the camera to record a 90-degree rotation for the JPEG, which PhotoProcessTask then
		// reads back from its EXIF data.
		parameters.setRotation( 90 );
		try{
			camera.setParameters( parameters );
		}catch(Exception e){
			e.printStackTrace();
			listener.onFailed();
			return ;
		}
		try{
			camera.takePicture( null, null, new PictureTakenListener(this, listener, aFilter, dirPath, fileName, handler ) );
		}catch(Exception e){
			e.printStackTrace();
			listener.onFailed();
		}
	}

	/**
	 * Receives the JPEG from the camera and carries the controller, callback, filter, target path
	 * and Handler through the rest of the save chain.
	 */
	static class PictureTakenListener implements Camera.PictureCallback
	{
		final CameraController cameraController;
		final PhotoCallback photoCallback;
		final jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter filter;
		final String directory;
		final String fileName;
		final android.os.Handler handler;

		PictureTakenListener(CameraController cameraController, PhotoCallback listener, jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter aFilter, String dirPath, String fileName, android.os.Handler handler)
		{
			this.cameraController = cameraController;
			this.photoCallback = listener;
			this.filter = aFilter;
			this.directory = dirPath;
			this.fileName = fileName;
			this.handler = handler;
		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera)
		{
			// Decoding and rotating run on a new thread, off the camera callback thread.
			new Thread( new PhotoProcessTask( this, data, camera ) ).start();
		}

		static class PhotoProcessTask implements Runnable
		{
			final PictureTakenListener pictureTakenListener;
			final byte[] data;
			final Camera camera;

			PhotoProcessTask(PictureTakenListener pListener, byte[] imageData, Camera cam)
			{
				this.pictureTakenListener = pListener;
				this.data = imageData;
				this.camera = cam;
			}

			public void run()
			{
				// The front camera adds 180 to a non-zero EXIF angle, so 90 becomes 270 and 270
				// becomes 90 after the modulo.
				int orientation =CameraController.getExifOrientation( new ByteArrayInputStream( data ) );
				if( orientation != 0 && pictureTakenListener.cameraController.isFrontCamera() ){
					orientation += 180;
					orientation %= 360;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				
				if( bitmap == null ){
					// An undecodable JPEG reports onFailed, but only when a callback is set.
					if( pictureTakenListener.photoCallback != null )
						pictureTakenListener.photoCallback.onFailed();
					
					return ;
				}
				
				if( orientation != 0 ){
					Bitmap rotateBitmap = rotateBitmap(orientation, bitmap, pictureTakenListener.cameraController.isFrontCamera() );
					bitmap.recycle();
					bitmap = rotateBitmap;
				}else if( pictureTakenListener.cameraController.isFrontCamera() ){
					Bitmap rotateBitmap = rotateBitmap(0, bitmap, pictureTakenListener.cameraController.isFrontCamera() );
					bitmap.recycle();
					bitmap = rotateBitmap;
				}

				if (bitmap == null){
					return;
				}

				// A released controller ends the task here and no callback is called.
				if( pictureTakenListener.cameraController.gpuImage == null ){
					return ;
				}

				GLSurfaceView v = pictureTakenListener.cameraController.gpuImage.getGLSurfaceView();
			
				final int width = bitmap.getWidth();
				int safeWidth = width;
				int height = bitmap.getHeight();
				if( v != null && v.getWidth() != 0 && v.getHeight() != 0 ){
					// crop the saved size to the view's aspect ratio
					float ratio = (float) v.getWidth() / v.getHeight();
					float imageRatio = (float) bitmap.getWidth() / bitmap.getHeight();
					// Crops the saved size to the view's aspect. For example, a 1080x1920 view
					// (0.5625) and a 3000x4000 image (0.75) keep height 4000 and set safeWidth to
					// 2250.
					if( ratio > imageRatio ){
						height = (int)(safeWidth / ratio);
					}else{
						safeWidth = (int)(height * ratio);
					}
					
					// Stops continuous drawing until PreviewStartTask requests a render.
					v.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY );
				}
				
				// Called on the worker thread with the unfiltered, rotated bitmap, before saving
				// starts.
				pictureTakenListener.photoCallback.onPhotoReady( bitmap );
			
				GPUImage image = new GPUImage(pictureTakenListener.cameraController.activity);
				image.setFilter( pictureTakenListener.filter );

				// A separate GPUImage applies the filter at the cropped size, so the live renderer
				// is left untouched.
				image.saveToPictures(bitmap, pictureTakenListener.directory, pictureTakenListener.fileName, safeWidth, height, new PhotoSaveCallback(this, v, image ));
			}

			static class PhotoSaveCallback implements GPUImage.OnPictureSavedListener
			{
				final PhotoProcessTask processTask;
				final GLSurfaceView view;
				final GPUImage gpuImage;

				PhotoSaveCallback(PhotoProcessTask processTask, GLSurfaceView v, GPUImage gpuImage)
				{
					this.processTask = processTask;
					this.view = v;
					this.gpuImage = gpuImage;
				}
				
				@Override
				public void onPictureSaved(File file, android.graphics.Bitmap bitmap)
				{
					// Resuming the preview and notifying the caller are posted to the caller's
					// Handler, so they run on that Handler's thread.
					this.processTask.pictureTakenListener.handler.post( new PreviewStartTask( this, file, bitmap ) );

					// The temporary GPUImage is freed after its save completes.
					this.gpuImage.deleteImage();
					this.gpuImage.destroy();
				}
				
				static class PreviewStartTask implements Runnable
				{
					final PhotoSaveCallback saveCallback;
					final File file;
					final android.graphics.Bitmap bitmap;

					PreviewStartTask(PhotoSaveCallback saveCallback, File f, android.graphics.Bitmap aBitmap)
					{
						this.saveCallback = saveCallback;
						this.file = f;
						this.bitmap = aBitmap;
					}

					public void run()
					{
						try{
							// The legacy camera stops its preview after takePicture, so the
							// preview is restarted here before a redraw is requested.
							saveCallback.processTask.camera.startPreview();
						}catch(Exception e){
							e.printStackTrace();
						}
						this.saveCallback.view.requestRender();

						this.saveCallback.processTask.pictureTakenListener.photoCallback.onPictureSaved( file, bitmap );
					}
				}
			}
		}
	}

	/**
	 * Returns a new bitmap and leaves the source alone, so the caller recycles it. A flip mirrors
	 * vertically about the centre before the rotation.
	 */
	public static Bitmap rotateBitmap(int orientation, android.graphics.Bitmap bitmap,
			boolean flip)
	{
		if (bitmap == null)
			return null;

		android.graphics.Matrix matrix = new android.graphics.Matrix();
		if( flip )
			matrix.postScale(1, -1, bitmap.getWidth()/2, bitmap.getHeight()/2);
		matrix.postRotate(orientation);

		return android.graphics.Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static int getExifOrientation(InputStream data)
	{
		if( data == null )
			return 0;
		
		try
		{
			ExifInterface exifInterface = new ExifInterface( data);
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );

			// Only the three plain rotations map to degrees; a missing tag, flipped orientations
			// and read errors all give 0.
			switch (orientation)
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Pass null to stop the per-frame notifications.
	 */
	public void setFrameCallback( Handler.Callback callback ){
		this.frameCallback = callback;
	}

	/**
	 * Returns null instead of throwing when CameraManager cannot open the id, for example when
	 * another client holds the camera.
	 */
	private Camera acquireCamera(int id)
	{
		Camera cam = null;
		try
		{
			cam = cameraManager.open(id);
		} catch (Exception e){
			e.printStackTrace();
		}
		return cam;
	}
}

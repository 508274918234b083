package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Small replacement for EasyPermissions (the library is not served here): checks and requests
 * runtime permissions through the platform, hands the results to PermissionCallbacks and runs the
 * receiver's @AfterPermissionGranted method once all are granted.
 */
public class EasyPermissions {

    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, @NonNull String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Already held permissions are answered at once as granted; otherwise the platform asks.
     */
    public static void requestPermissions(Activity host, String rationale, int requestCode, @NonNull String... perms) {
        // The rationale argument is ignored in this stub, so no explanation is shown before the
        // platform prompt, unlike EasyPermissions, which first shows the rationale when the
        // platform says one should be shown.
        if (hasPermissions(host, perms)) {
            int[] results = new int[perms.length];
            onRequestPermissionsResult(requestCode, perms, results, host);
            return;
        }
        ActivityCompat.requestPermissions(host, perms, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
        }
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
            if (!granted.isEmpty() && denied.isEmpty()) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    /**
     * A denied permission whose rationale the platform no longer offers was refused with "don't ask
     * again".
     */
    public static boolean somePermissionPermanentlyDenied(Activity host, @NonNull List<String> deniedPerms) {
        for (String perm : deniedPerms) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(host, perm)) {
                return true;
            }
        }
        return false;
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> type = receiver.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                // An annotated method that takes parameters is silently skipped in this stub,
                // unlike EasyPermissions, which throws for it.
                if (annotation != null && annotation.value() == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (Exception e) {
                        // Failures are rethrown here, unlike EasyPermissions, which logs them and
                        // goes on.
                        throw new RuntimeException("cannot run @AfterPermissionGranted method " + method.getName(), e);
                    }
                }
            }
        }
    }
}

package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Intent;

/**
 * Part of the small replacement for EasyPermissions: shows a dialog (through
 * AppSettingsDialogHolderActivity) that leads to the app's system settings.
 */
public class AppSettingsDialog {
    private final Activity activity;

    private AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        activity.startActivity(new Intent(activity, AppSettingsDialogHolderActivity.class));
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity);
        }
    }
}

// Small replacement of AppIconNameChanger (in.myinnos.library.AppIconNameChanger): enables the active launcher
// component and disables the listed ones.
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.util.List;

public class IconChanger {
    private final Builder builder;

    private IconChanger(Builder builder) {
        this.builder = builder;
    }

    public void apply() {
        PackageManager pm = builder.activity.getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(builder.packageName, builder.activeName),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        for (String name : builder.disabledNames) {
            try {
                pm.setComponentEnabledSetting(new ComponentName(builder.packageName, name),
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class Builder {
        private final Activity activity;
        private String activeName;
        private List<String> disabledNames;
        private String packageName;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setActiveName(String activeName) {
            this.activeName = activeName;
            return this;
        }

        public Builder setDisabledNames(List<String> disabledNames) {
            this.disabledNames = disabledNames;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public IconChanger build() {
            return new IconChanger(this);
        }
    }
}

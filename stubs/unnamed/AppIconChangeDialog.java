// Small replacement of AppIconNameChanger (in.myinnos.library.AppIconNameChanger) under the names the middle
// version calls; the work is IconChanger's.
package unnamed;

import android.app.Activity;

import java.util.List;

public class AppIconChangeDialog {
    public static class Builder extends IconChanger.Builder {
        public Builder(Activity activity) {
            super(activity);
        }

        public Builder setActiveComponent(String activeComponent) {
            setActiveName(activeComponent);
            return this;
        }

        public Builder setDisabledComponents(List<String> disabledComponents) {
            setDisabledNames(disabledComponents);
            return this;
        }
    }
}

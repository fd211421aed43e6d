// Stand-in for the PremiumHelper ads SDK's banner provider interface. Nothing reads the banners (no ad is shown).
// Five screens override it under four names, so each name is here with an empty default.
package unnamed;

import java.util.Collections;
import java.util.List;

public interface AdProvider {
    default List<AdBannerConfig> getAdConfigs() {
        return Collections.emptyList();
    }

    default List<AdBannerConfig> getAdBanners() {
        return Collections.emptyList();
    }

    default List<AdBannerConfig> getBannerConfigs() {
        return Collections.emptyList();
    }

    default List<AdBannerConfig> getBannerAdConfigs() {
        return Collections.emptyList();
    }
}

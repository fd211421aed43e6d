// Stand-in for the PremiumHelper ads SDK's banner provider interface. Nothing reads the banners (no ad is shown).
package unnamed;

import java.util.Collections;
import java.util.List;

public interface AdProvider {
    default List<AdBannerConfig> getAdConfigs() {
        return Collections.emptyList();
    }
}

// Stand-in for the PremiumHelper ads SDK's banner slot (a view id and a size); no ad is shown in it.
package unnamed;

import com.telriro.ads.config.PHAdSize;

public class AdBannerConfig {
    public AdBannerConfig(int viewId, PHAdSize size) {
    }
}

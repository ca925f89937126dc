package ads;

/** Stand-in for the ads SDK's ad request (banner, interstitial and rewarded loads take one). */
public final class AdRequest {
    public final AdRequestBuilder builder;

    public AdRequest(AdRequestBuilder builder) {
        this.builder = builder;
    }
}

package ads;

/** Stand-in for the ads SDK's ad request builder; the stand-ins send no request, so it holds nothing. */
public final class AdRequestBuilder {
    public AdRequestBuilder() {
    }

    /** The app passes 5 here; the stand-in has no use for it. */
    public AdRequestBuilder(int kind) {
    }
}

package ads;

import java.util.List;

/** Stand-in for the ads SDK's global request configuration (MobileAds.c). */
public final class RequestSettings {
    public final int childDirected;
    public final int underAge;
    public final String maxContentRating;
    public final List<String> testDeviceIds;
    public final PersonalizationState personalization;

    public RequestSettings(int childDirected, int underAge, String maxContentRating, List<String> testDeviceIds, PersonalizationState personalization) {
        this.childDirected = childDirected;
        this.underAge = underAge;
        this.maxContentRating = maxContentRating;
        this.testDeviceIds = testDeviceIds;
        this.personalization = personalization;
    }
}

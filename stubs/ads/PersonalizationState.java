package ads;

/** Stand-in for the ads SDK's publisher personalization state. */
public enum PersonalizationState {
    DEFAULT
}

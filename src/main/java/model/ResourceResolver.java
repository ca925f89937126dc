package model;

/** Held by OpenVPNService (resourceHelper); none of its callers reads anything from it. */
public final class ResourceResolver {
}

package util;

import java.util.Comparator;

import model.ProfileEntry;

/** Orders profiles by the name shown, ignoring case. */
public final class ProfileComparator implements Comparator<ProfileEntry> {
    @Override
    public int compare(ProfileEntry a, ProfileEntry b) {
        return a.name.compareToIgnoreCase(b.name);
    }
}

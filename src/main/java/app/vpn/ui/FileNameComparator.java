/*
 * Orders File objects by name with String.compareTo, so the order is case-sensitive: "B.ovpn"
 * sorts before "a.ovpn". Non-File arguments throw ClassCastException.
 */
package app.vpn.ui;

import java.io.File;
import java.util.Comparator;

public final class FileNameComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        File file = (File) o;
        File file2 = (File) o1;
        return file.getName().compareTo(file2.getName());
    }
}

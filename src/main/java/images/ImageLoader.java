package images;

/** Makes the stored file name of a profile from its name. */
public final class ImageLoader {
    // Characters a file name cannot hold become "_", and the name ends in ".ovpn" once.
    public String toFileName(String name) {
        String base = name.replaceAll("[/\\\\:*?\"<>|\\p{Cntrl}]", "_");
        if (base.toLowerCase().endsWith(".ovpn")) base = base.substring(0, base.length() - 5);
        return base + ".ovpn";
    }
}

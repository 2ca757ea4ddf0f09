/*
 * Offers an extension-registration hook that adds nothing to the given registry; the class cannot
 * be instantiated.
 */
package re.touchwa.rdstv;

import com.google.protobuf.ExtensionRegistryLite;

public final class CitySelectedOuterClass {
    private CitySelectedOuterClass() {}
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {}
}

package re.touchwa.rdstv;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read-only view shared by CitySelected and its Builder, so callers can read name, hasNews and
 * hasMeteo without knowing whether the object is still being built.
 */
public interface CitySelectedOrBuilder extends
        MessageLiteOrBuilder {

    /**
     * <code>string name = 1;</code>
     * @return The name.
     */
    String getName();
    /**
     * <code>string name = 1;</code>
     * @return The bytes for name.
     */
    ByteString
    getNameBytes();

    /**
     * <code>bool hasNews = 2;</code>
     * @return The hasNews.
     */
    boolean getHasNews();

    /**
     * <code>bool hasMeteo = 3;</code>
     * @return The hasMeteo.
     */
    boolean getHasMeteo();
}

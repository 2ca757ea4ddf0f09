package re.touchwa.rdstv;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * Protobuf type {@code CitySelected}
 */
public  final class CitySelected extends
        GeneratedMessageLite<
                CitySelected, CitySelected.Builder> implements
        CitySelectedOrBuilder {
    private CitySelected() {
        name_ = "";
    }
    public static final int NAME_FIELD_NUMBER = 1;
    private String name_;
    /**
     * <code>string name = 1;</code>
     * @return The name.
     */
    @Override
    public String getName() {
        return name_;
    }
    /**
     * <code>string name = 1;</code>
     * @return The bytes for name.
     */
    @Override
    public ByteString
    getNameBytes() {
        return ByteString.copyFromUtf8(name_);
    }
    /**
     * <code>string name = 1;</code>
     * @param value The name to set.
     */
    private void setName(
            String value) {
        Objects.requireNonNull(value);


        name_ = value;
    }
    /**
     * <code>string name = 1;</code>
     */
    private void clearName() {

        name_ = getDefaultInstance().getName();
    }
    /**
     * <code>string name = 1;</code>
     * @param value The bytes for name to set.
     */
    private void setNameBytes(
            ByteString value) {
        Objects.requireNonNull(value);
        checkByteStringIsUtf8(value);

        name_ = value.toStringUtf8();
    }

    public static final int HASNEWS_FIELD_NUMBER = 2;
    private boolean hasNews_;
    /**
     * <code>bool hasNews = 2;</code>
     * @return The hasNews.
     */
    @Override
    public boolean getHasNews() {
        return hasNews_;
    }
    /**
     * <code>bool hasNews = 2;</code>
     * @param value The hasNews to set.
     */
    private void setHasNews(boolean value) {

        hasNews_ = value;
    }
    /**
     * <code>bool hasNews = 2;</code>
     */
    private void clearHasNews() {

        hasNews_ = false;
    }

    public static final int HASMETEO_FIELD_NUMBER = 3;
    private boolean hasMeteo_;
    /**
     * <code>bool hasMeteo = 3;</code>
     * @return The hasMeteo.
     */
    @Override
    public boolean getHasMeteo() {
        return hasMeteo_;
    }
    /**
     * <code>bool hasMeteo = 3;</code>
     * @param value The hasMeteo to set.
     */
    private void setHasMeteo(boolean value) {

        hasMeteo_ = value;
    }
    /**
     * <code>bool hasMeteo = 3;</code>
     */
    private void clearHasMeteo() {

        hasMeteo_ = false;
    }

    public static CitySelected parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static CitySelected parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CitySelected parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static CitySelected parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CitySelected parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static CitySelected parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static CitySelected parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static CitySelected parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static CitySelected parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static CitySelected parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static CitySelected parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static CitySelected parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(CitySelected prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code CitySelected}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    CitySelected, Builder> implements
            CitySelectedOrBuilder {
        // Construct using re.touchwa.rdstv.CitySelected.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <code>string name = 1;</code>
         * @return The name.
         */
        @Override
        public String getName() {
            return instance.getName();
        }
        /**
         * <code>string name = 1;</code>
         * @return The bytes for name.
         */
        @Override
        public ByteString
        getNameBytes() {
            return instance.getNameBytes();
        }
        /**
         * <code>string name = 1;</code>
         * @param value The name to set.
         * @return This builder for chaining.
         */
        public Builder setName(
                String value) {
            copyOnWrite();
            instance.setName(value);
            return this;
        }
        /**
         * <code>string name = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearName() {
            copyOnWrite();
            instance.clearName();
            return this;
        }
        /**
         * <code>string name = 1;</code>
         * @param value The bytes for name to set.
         * @return This builder for chaining.
         */
        public Builder setNameBytes(
                ByteString value) {
            copyOnWrite();
            instance.setNameBytes(value);
            return this;
        }

        /**
         * <code>bool hasNews = 2;</code>
         * @return The hasNews.
         */
        @Override
        public boolean getHasNews() {
            return instance.getHasNews();
        }
        /**
         * <code>bool hasNews = 2;</code>
         * @param value The hasNews to set.
         * @return This builder for chaining.
         */
        public Builder setHasNews(boolean value) {
            copyOnWrite();
            instance.setHasNews(value);
            return this;
        }
        /**
         * <code>bool hasNews = 2;</code>
         * @return This builder for chaining.
         */
        public Builder clearHasNews() {
            copyOnWrite();
            instance.clearHasNews();
            return this;
        }

        /**
         * <code>bool hasMeteo = 3;</code>
         * @return The hasMeteo.
         */
        @Override
        public boolean getHasMeteo() {
            return instance.getHasMeteo();
        }
        /**
         * <code>bool hasMeteo = 3;</code>
         * @param value The hasMeteo to set.
         * @return This builder for chaining.
         */
        public Builder setHasMeteo(boolean value) {
            copyOnWrite();
            instance.setHasMeteo(value);
            return this;
        }
        /**
         * <code>bool hasMeteo = 3;</code>
         * @return This builder for chaining.
         */
        public Builder clearHasMeteo() {
            copyOnWrite();
            instance.clearHasMeteo();
            return this;
        }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new CitySelected();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "name_",
                        "hasNews_",
                        "hasMeteo_",
                };
                String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0000\u0000\u0001\u0208"
                                + "\u0002\u0007\u0003\u0007";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<CitySelected> parser = PARSER;
                if (parser == null) {
                    synchronized (CitySelected.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }


    private static final CitySelected DEFAULT_INSTANCE;
    static {
        CitySelected defaultInstance = new CitySelected();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                CitySelected.class, defaultInstance);
    }

    public static CitySelected getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<CitySelected> PARSER;

    public static Parser<CitySelected> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}

package app.proto;

import java.util.Collections;
import java.util.List;

/**
 * Protobuf message holding a repeated list of {@link BatchEntry} messages.
 */
public final class Batch extends
        com.google.protobuf.GeneratedMessageLite<Batch, Batch.Builder> implements
        // @@protoc_insertion_point(message_implements:app.proto.Batch)
        com.google.protobuf.MessageLiteOrBuilder {
    private Batch() {
        batch = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
    }

    public List<BatchEntry> getBatchList() {
        return batch;
    }
    /**
     * <code>repeated batch = 1;</code>
     */
    private com.google.protobuf.Internal.ProtobufList<BatchEntry> batch;
    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Batch();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "batch",
                        BatchEntry.class,
                };
                String info =
                        "\u0000\u0001\u0000\u0000\u0001\u0001\u0001\u0000\u0001\u0000\u0001\u001b";
                return com.google.protobuf.GeneratedMessageLite.newMessageInfo(
                        DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<Batch> parser = PARSER;
                if (parser == null) {
                    synchronized (Batch.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                    parser =
                                            new com.google.protobuf.GeneratedMessageLite.DefaultInstanceBasedParser<>(
                                                    DEFAULT_INSTANCE);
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
    public static Builder newBuilder() {
        return (Builder)
                DEFAULT_INSTANCE.createBuilder();
    }
    /**
     * Builder for {@link Batch}.
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    Batch, Builder> implements
            // @@protoc_insertion_point(builder_implements:app.proto.Batch)
            com.google.protobuf.MessageLiteOrBuilder {
        /**
         * <code>repeated batch = 1;</code>
         */
        public Builder clearBatch() {
            copyOnWrite();
            ((Batch) instance).clearBatch();
            return this;
        }
        /**
         * <code>repeated batch = 1;</code>
         */
        public List<BatchEntry> getBatchList() {
            return Collections.unmodifiableList(
                    ((Batch) instance).getBatchList());
        }
        /**
         * <code>repeated batch = 1;</code>
         */
        public Builder addAllBatch(
                Iterable<? extends BatchEntry> values) {
            copyOnWrite();
            ((Batch) instance).addAllBatch(values);
            return this;
        }
        // @@protoc_insertion_point(builder_scope:app.proto.Batch)
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }
    /**
     * <code>repeated batch = 1;</code>
     */
    @SuppressWarnings("unused")
    private void ensureBatchIsMutable() {
        com.google.protobuf.Internal.ProtobufList<BatchEntry> tmp = this.batch;
        if (!tmp.isModifiable()) {
            this.batch = com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
        }
    }
    /**
     * <code>repeated batch = 1;</code>
     */
    @SuppressWarnings("unused")
    private void addAllBatch(
            Iterable<? extends BatchEntry> values) {
        ensureBatchIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(
                values, batch);
    }
    /**
     * <code>repeated batch = 1;</code>
     */
    @SuppressWarnings("unused")
    private void clearBatch() {
        batch = com.google.protobuf.GeneratedMessageLite.emptyProtobufList();
    }
    private static final Batch DEFAULT_INSTANCE;
    static {
        Batch defaultInstance = new Batch();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                Batch.class, defaultInstance);
    }
    public static Batch getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    private static volatile com.google.protobuf.Parser<Batch> PARSER;
}

package app.http2;

import app.io.BufferedSource;

import java.util.List;

/**
 * Listener used to receive incoming HTTP/2 frames.
 */
public interface FrameListener {

    /**
     * Handles a list of HTTP headers.
     *
     * @param streamId the id of the associated stream
     * @param headers the received headers
     */
    boolean onHeaders(int streamId, List<Actor> headers);

    /**
     * Handles a list of HTTP headers together with a finished flag.
     *
     * @param streamId the id of the associated stream
     * @param headers the received headers
     * @param inFinished the finished flag of the frame
     */
    boolean onHeadersEnd(int streamId, List<Actor> headers, boolean inFinished);

    /**
     * Handles a reset frame from the peer.
     *
     * @param streamId the id of the associated stream
     * @param code the error code sent by the peer
     */
    void onReset(int streamId, ErrorCode code);

    /**
     * Handles inbound data from the peer.
     *
     * @param streamId the id of the associated stream
     * @param source the stream to read from
     * @param length the number of bytes belonging to this frame
     * @param inFinished the finished flag of the frame
     */
    boolean onData(int streamId, BufferedSource source, int length, boolean inFinished);

    /**
     * Fallback listener that accepts every frame. Each callback returns true, which callers may
     * treat as "keep reading".
     */
    FrameListener NOOP = new FrameListener() {
        @Override public boolean onHeaders(int streamId, List<Actor> headers) {return true;}

        @Override public boolean onHeadersEnd(int streamId, List<Actor> headers, boolean inFinished) {return true;}
        @Override public void onReset(int streamId, ErrorCode code) {}

        // The payload bytes are still in the source and must be consumed. Without the skip, the
        // next frame header would be read from inside this frame's data.
        @Override public boolean onData(int streamId, BufferedSource source, int length, boolean inFinished) {
            source.skip(length);
            return true;
        }
    };
}

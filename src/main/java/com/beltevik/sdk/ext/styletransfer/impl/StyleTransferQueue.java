package com.beltevik.sdk.ext.styletransfer.impl;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;

import com.beltevik.sdk.ext.styletransfer.Style;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

/**
 * Thread-safe message queue for driving a {@link StyleTransferRenderer} implementation.
 */
public class StyleTransferQueue {
    /**
     * Indicate to the queue what action the message should perform.
     */
    public enum Command {
        /**
         * Empty commands are currently no-ops
         */
        EMPTY,
        /**
         * Initialize the renderer with the specified image size
         */
        INIT,
        /**
         * Drop the renderer
         */
        DEINIT,
        /**
         * Render an image from a bitmap
         */
        RENDER_FROM_BITMAP,
        /**
         * Render an image from a byte-buffer containing RGBA pixels
         */
        RENDER_FROM_RGBA,
        /**
         * Render an image from a texture
         */
        RENDER_FROM_TEXTURE,
        /**
         * Get the input surface texture to use for video frames. This command uses the callback
         *    to send the surface texture information back
         */
        GET_INPUT_SURFACE,
    }

    /**
     * One unit of work for the queue. Factory methods fill only the fields their command uses, and
     * the rest keep the defaults set by the constructor. Render messages start out droppable,
     * while INIT and DEINIT are marked non-droppable so that dropFrames never skips them.
     */
    static class Message {
        // Command to be executed
        Command mCmd;
        // Renderer to forward commands to
        StyleTransferRenderer mRenderer;

        // If the frame can be considered for dropping
        boolean mDroppable = true;
        // Should this frame get dropped
        boolean mIgnore;

        // Input image source in bitmap form
        Bitmap mBitmap;

        // Input Image source in texture form
        SurfaceTexture mSurfaceTexture;
        /**
         * Texture name of the input image, paired with mSurfaceTexture for RENDER_FROM_TEXTURE.
         * Zero means no texture was given.
         */
        int mInputTexture;

        // Input image source in RGBA format
        ByteBuffer mRGBA;

        // Intended output
        ByteBuffer mTarget;
        // This is the actual width/height of the *input* frame
        int mInputWidth, mInputHeight;
        // This is the actual width/height of the *target* frame
        int mTargetWidth, mTargetHeight;

        // Style identifier for switching output
        Style mStyle;

        // Matrix for a specified output transformation
        Matrix mTransform = null;

        // Timestamp associated with the input
        long mTimestamp;
        /**
         * Wall-clock creation time in milliseconds, set in the constructor. It is separate from
         * mTimestamp, which belongs to the caller's input.
         */
        long mTrackingTimestamp;

        // Callback for after the item is processed
        MessageCallback mCallback;

        // Internal identifier for callbacks, if provided
        long mInternalID = 0;

        // Internal identifier for the incoming message
        int mSerial = 0;

        // If this command should be repeated as long as it returns a delay
        boolean mBatch = false;

        /**
         * The constructor is private so that every message is built through a factory that sets
         * the fields matching its command.
         */
        private Message(Command cmd, StyleTransferRenderer renderer, MessageCallback callback) {
            mCmd = cmd;
            mRenderer = renderer;

            mIgnore = false;
            mBitmap = null;
            mTarget = null;
            mInputWidth = mInputHeight = 0;
            mTargetWidth = mTargetHeight = 0;
            mRGBA = null;
            mCallback = callback;
            mTrackingTimestamp = System.currentTimeMillis();

            mSurfaceTexture = null;
            mInputTexture = 0;
        }

        /**
         * DEINIT carries no callback and cannot be dropped, so teardown always reaches the handler
         * even after dropFrames(false).
         */
        static Message deinit(StyleTransferRenderer renderer) {
            Message ret = new Message(Command.DEINIT, renderer, null);
            ret.mDroppable = false;

            return ret;
        }

        static Message emptyMessage() {
            return new Message(Command.EMPTY, null, null);
        }

        /**
         * The size goes into the input fields. The renderer is built for this input size, and
         * dropping INIT would leave it unusable.
         */
        static Message init(StyleTransferRenderer renderer, int width, int height, MessageCallback callback) {
            Message ret = new Message(Command.INIT, renderer, callback);
            ret.mInputWidth = width;
            ret.mInputHeight = height;
            ret.mDroppable = false;

            return ret;
        }

        /**
         * The size is stored in the target fields, not the input fields. There is no renderer, and
         * the callback is required because the surface comes back through it.
         */
        static Message inputSurface(int width, int height, @NonNull MessageCallback callback) {
            Message ret = new Message(Command.GET_INPUT_SURFACE, null, callback);
            ret.mTargetWidth = width;
            ret.mTargetHeight = height;

            return ret;
        }

        static Message renderBitmap(StyleTransferRenderer renderer, Style style, Bitmap bitmap,  Matrix transform, long timestamp, MessageCallback callback) {
            Message ret = new Message(Command.RENDER_FROM_BITMAP, renderer, callback);
            ret.mBitmap = bitmap;
            ret.mTimestamp = timestamp;
            ret.mTransform = transform;
            ret.mStyle = style;

            return ret;
        }

        static Message renderBitmap(StyleTransferRenderer renderer, Style style, Bitmap bitmap, ByteBuffer target, int targetWidth, int targetHeight, Matrix transform, long timestamp, MessageCallback callback) {
            Message ret = new Message(Command.RENDER_FROM_BITMAP, renderer, callback);
            ret.mBitmap = bitmap;
            ret.mTimestamp = timestamp;
            ret.mTarget = target;
            ret.mTargetWidth = targetWidth;
            ret.mTargetHeight = targetHeight;
            ret.mTransform = transform;
            ret.mStyle = style;

            return ret;
        }

        static Message renderFromTexture(StyleTransferRenderer renderer, SurfaceTexture st, int texture, Matrix transform, long timestamp, MessageCallback callback) {
            Message ret = new Message(Command.RENDER_FROM_TEXTURE, renderer, callback);
            ret.mInputTexture = texture;
            ret.mTimestamp = timestamp;
            ret.mSurfaceTexture = st;
            ret.mTransform = transform;

            return ret;
        }

        static Message renderRGBA(StyleTransferRenderer renderer, Style style, @NonNull ByteBuffer source, int width, int height, Matrix transform, long timestamp, MessageCallback callback) {
            Message ret = new Message(Command.RENDER_FROM_RGBA, renderer, callback);
            ret.mRGBA = source;
            ret.mInputWidth = width;
            ret.mInputHeight = height;
            ret.mTimestamp = timestamp;
            ret.mTransform = transform;
            ret.mStyle = style;

            return ret;
        }

        static Message renderRGBA(StyleTransferRenderer renderer, Style style, @NonNull ByteBuffer source, int inputWidth, int inputHeight, @NonNull ByteBuffer target, int targetWidth, int targetHeight, Matrix transform, long timestamp, MessageCallback callback) {
            Message ret = new Message(Command.RENDER_FROM_RGBA, renderer, callback);
            ret.mRGBA = source;
            ret.mInputWidth = inputWidth;
            ret.mInputHeight = inputHeight;
            ret.mTarget = target;
            ret.mTargetWidth = targetWidth;
            ret.mTargetHeight = targetHeight;
            ret.mTimestamp = timestamp;
            ret.mTransform = transform;
            ret.mStyle = style;

            return ret;
        }

        /**
         * Returns true for every command not listed, so any new enum value counts as a render
         * command unless it is added here.
         */
        boolean isRenderCommand() {
            switch (mCmd) {
                case EMPTY:
                case INIT:
                case DEINIT:
                case GET_INPUT_SURFACE:
                    return false;
                default:
                    return true;
            }
        }
    }

    public interface MessageHandler {
        /**
         * Process a message from the message queue.  For messages intended for the GPU, the OpenGL
         *    context *must* already be set.
         * @param msg Message to be processed
         * @param skip If skipping messages, some messages still might need to be handled differently
         * @return Delay in milliseconds after which to process the next message in the queue
         * @throws IOException
         * @throws IllegalStateException
         */
        int processMessage(Message msg, boolean skip) throws IOException, IllegalStateException;
    }

    public interface MessageCallback {
        /**
         * Callback from process()
         * @param success Was the message handled without an exception
         * @param processed Was the message actually processed
         * @param internalID Track the origin of the call for multiple callers
         */
        void onExecuted(boolean success, boolean processed, long internalID);

        /**
         * Create an output once the rendered data is available.  The data is sent as a reference and will
         *    get overwritten
         *
         * @param out Data for the output
         * @param width Width of the data in pixels
         * @param height Height of the data in pixels
         * @param ctx Context data
         * @param serial Message serial number
         */
        void onOutputAvailable(ByteBuffer out, int width, int height, long ctx, int serial);
    }

    // Handler to use to process messages
    private MessageHandler mHandler;
    // Current queue of active messages
    private Queue<StyleTransferQueue.Message> mMessages;
    // Message queue data wait
    private Semaphore mPending;
    // Is this queue enabled
    private boolean mEnabled;

    /**
     * The semaphore starts at zero permits and gains exactly one per add to mMessages, so an
     * acquire never outruns the messages in the queue.
     */
    StyleTransferQueue(MessageHandler handler) {
        mMessages = new ConcurrentLinkedQueue<>();

        mPending = new Semaphore(0);
        mEnabled = true;
        mHandler = handler;
    }

    /**
     * Add a message block to the queue.
     *
     * @param msg Message to add
     * @return True if successful
     */
    boolean appendMessage(Message msg) {
        // The enabled check and the add happen under the same lock as disable(), so no message can
        // slip in after disable() returns.
        synchronized (mMessages) {
            if (!mEnabled) {
                return false;
            }

            mMessages.add(msg);
        }
        // The permit is released outside the lock. A consumer may wake briefly before it can poll,
        // but it then blocks on the monitor until the add is done.
        mPending.release();

        return true;
    }

    /**
     * Clear all pending data
     */
    void clear() {
        // Clearing the messages and draining the permits under one lock keeps the permit count
        // equal to the queue length. Otherwise a consumer could acquire a permit and poll null.
        synchronized (mMessages) {
            mMessages.clear();
            mPending.drainPermits();
        }
    }

    /**
     * Disable the style transfer queue.  This will prevent any new messages from being added
     */
    void disable() {
        synchronized (mMessages) {
            mEnabled = false;
        }
    }

    /**
     * Marks pending render messages as ignored instead of removing them, so permits and message
     * count stay matched. With ignoreDroppable false, only messages whose mDroppable is set are
     * marked. Other commands are never marked.
     */
    void dropFrames(boolean ignoreDroppable) {
        synchronized (mMessages) {
            for (Message msg : mMessages) {
                switch (msg.mCmd) {
                    case RENDER_FROM_TEXTURE:
                    case RENDER_FROM_BITMAP:
                    case RENDER_FROM_RGBA:
                        if (ignoreDroppable || msg.mDroppable) {
                            msg.mIgnore = true;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Enable the style transfer queue.  This will enable adding new data to the queue
     */
    void enable() {
        synchronized (mMessages) {
            mEnabled = true;
        }
    }

    /**
     * Process and execute a single message for this queue.  The queue will handle locking.
     * @param nonBlocking Return immediately if no data is available instead of waiting for it
     * @return True if the queue is not empty or new data was available and processed
     */
    boolean processQueue(boolean nonBlocking) {
        // Returns true once a permit was taken, even if the message was null or its handler threw.
        // Returns false only when nothing was pending in non-blocking mode, or when the wait was
        // interrupted.
        try {
            if (nonBlocking) {
                if (!mPending.tryAcquire()) {
                    return false;
                }
            }
            else {
                mPending.acquire();
            }

            Message msg = null;
            synchronized (mMessages) {
                msg = mMessages.poll();
            }

            if (msg != null) {
                try {
                    // Ignored messages are still passed to the handler, with skip set, so it can
                    // release resources or answer callbacks.
                    int delay = mHandler.processMessage(msg, msg.mIgnore);

                    // A batch message whose handler still asks for a delay goes back to the tail
                    // with a new permit, and no callback fires until a pass returns zero or less.
                    // The sleep is capped at 100 ms, so a delay of 250 sleeps only 100 before the
                    // loop can run again.
                    if (msg.mBatch && delay > 0) {
                        // Re-enqueue the operation if this was a batch process
                        synchronized (mMessages) {
                            mMessages.add(msg);
                            mPending.release();
                        }
                        Thread.sleep(Math.min(100, delay));
                    }
                    else if (msg.mCallback != null) {
                        // A delay of -1 is reported as not processed while still counting as
                        // success.
                        msg.mCallback.onExecuted(true, delay != -1, msg.mInternalID);
                    }
                } catch (Exception e) {
                    // Any exception from the handler or the callback is reported as failed but
                    // processed. If onExecuted(true, ...) itself throws, the callback fires a
                    // second time with false.
                    if (msg.mCallback != null) {
                        msg.mCallback.onExecuted(false, true, msg.mInternalID);
                    }
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}

/*
 * Turns libGDX touch events into gesture callbacks on a GestureListener: taps with a repeat count,
 * long press, pan, pinch, tap-up and fling. touchDown, touchDragged and touchUp forward to
 * handleDown, handleDragged and handleUp. These share per-touch state: the tap rectangle centred
 * on the first pointer's down position, and the pinch, long-press and released flags. Only
 * pointers 0 and 1 are tracked. A pointer-0 down starts the long-press timer task and restarts the
 * VelocityTracker, which handleDragged feeds and handleUp reads to report a fling. A tap needs
 * pointer 0 to go down and up inside the rectangle, with no second pointer joining and no long
 * press accepted in between.
 */
package app.gesture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector2;

import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.TimeUtils;

public class GestureDetector extends InputAdapter
{
	/**
	 * Never null; the constructor rejects null.
	 */
	final GestureListener listener;
	/**
	 * Half sizes: a point is inside when it lies strictly closer than these distances to the
	 * centre on each axis, so 20 gives a 40-pixel-wide rectangle.
	 */
	private float tapRectangleWidth;
	private float tapRectangleHeight;
	/**
	 * Nanoseconds, converted from seconds by the constructor; handleUp compares it with
	 * differences of TimeUtils.nanoTime().
	 */
	private long tapCountInterval;
	/**
	 * Seconds, passed straight to Timer.schedule.
	 */
	private float longPressSeconds;
	/**
	 * Nanoseconds; the longest time from pointer 0 going down to the release for which handleUp
	 * reports a fling.
	 */
	private long maxFlingDelay;

	/**
	 * True from a single-finger down until the pointer leaves the rectangle or a second pointer
	 * arrives; handleUp uses it to choose between tap and pan.
	 */
	private boolean inTapRectangle;
	/**
	 * tapCount and the lastTap fields describe the previous tap; handleUp extends the count only
	 * for a tap with the same button and pointer, within tapCountInterval and inside the rectangle
	 * around the last tap.
	 */
	private int tapCount;
	private long lastTapTime;
	private float lastTapX;
	private float lastTapY;
	private int lastTapButton;
	private int lastTapPointer;
	/**
	 * Latches once the listener accepts a long press or cancelLongPress runs; while set, drags and
	 * the release are ignored until the next single-finger down clears it.
	 */
	boolean longPressFired;
	private boolean pinching;
	/**
	 * Set while a drag is outside the tap rectangle and after a pinch ends with one finger left;
	 * handleUp reads it as "was panning" and clears it.
	 */
	private boolean released;

	private final VelocityTracker tracker = new VelocityTracker();
	/**
	 * Latest position of pointer 0 (p2 holds pointer 1); the long-press task reports p1, so it
	 * fires where pointer 0 is when the timer expires.
	 */
	Vector2 p1 = new Vector2();
	private final Vector2 p2 = new Vector2();
	/**
	 * Pointer positions when the pinch began, passed to pinch along with the current ones and used
	 * for the starting distance given to pan.
	 */
	private final Vector2 initialPointer1 = new Vector2();
	private final Vector2 initialPointer2 = new Vector2();

	private float tapRectangleCenterX;
	private float tapRectangleCenterY;
	/**
	 * Event time in nanoseconds of the latest pointer-0 down, which is the start of the fling
	 * window; it is zeroed after a tap, after a release and by reset.
	 */
	private long lastTime;

	/**
	 * Runs on the libGDX Timer after longPressSeconds. If the listener returns false,
	 * longPressFired stays false and the touch continues as a normal tap or pan.
	 */
	private final Timer.Task longPressTask = new Timer.Task() {
		@Override
		public void run() {
			if (!longPressFired) longPressFired = listener.longPress(p1.x, p1.y);
		}
	};

	/**
	 * Uses the same half size for width and height.
	 */
	public GestureDetector(float halfTapSquareSize, float tapCountInterval, float longPressDuration, float maxFlingDelay, GestureListener listener) {
		this(halfTapSquareSize, halfTapSquareSize, tapCountInterval, longPressDuration, maxFlingDelay, listener);
	}

	public GestureDetector (float halfTapRectangleWidth, float halfTapRectangleHeight, float tapCountInterval,
		float longPressDuration, float maxFlingDelay, GestureListener listener) 
	{
		if (listener == null) throw new IllegalArgumentException("listener cannot be null.");

		this.tapRectangleWidth = halfTapRectangleWidth;
		this.tapRectangleHeight = halfTapRectangleHeight;

		// For example, 0.4 seconds becomes 400,000,000 ns; the cast drops any fraction of a
		// nanosecond.
		this.tapCountInterval = (long)(tapCountInterval * 1000000000L);
		this.longPressSeconds = longPressDuration;
		this.maxFlingDelay = (long)(maxFlingDelay * 1000000000L);
		this.listener = listener;
	}

	private boolean isTapRectangleContains (float x, float y, float centerX, float centerY) {
		// Strict comparisons, so a point exactly half a width from the centre counts as outside.
		return Math.abs(x - centerX) < tapRectangleWidth && Math.abs(y - centerY) < tapRectangleHeight;
	}

	/** Cancels the long press task and ignores the rest of the current touch. */
	public void cancelLongPress() {
		longPressFired = true;
		longPressTask.cancel();
	}

	/**
	 * True while the current touch is panning outside the tap rectangle or is continuing after a
	 * pinch ended.
	 */
	public boolean wasReleased()
	{
		return released;
	}

	/**
	 * Clearing lastTime keeps the next release from reporting a fling until pointer 0 goes down
	 * again; tap counting, pinch and long-press state are kept.
	 */
	public void reset()
	{
		lastTime = 0L;
		released = false;
		inTapRectangle = false;
		tracker.lastTime = 0L;
	}

	/**
	 * Both values are half sizes, matching isTapRectangleContains.
	 */
	public void setTapRectangleBounds (float tapRectangleWidth, float tapRectangleHeight) {
		this.tapRectangleWidth = tapRectangleWidth;
		this.tapRectangleHeight = tapRectangleHeight;
	}

	public void setTapSquareSize (float halfTapSquareSize) {
		setTapRectangleBounds(halfTapSquareSize, halfTapSquareSize);
	}

	public boolean handleDown (float x, float y, int pointer, int button)
	{
		// Third and later fingers are ignored and reported as unhandled.
		if (pointer > 1) return false;

		if (pointer == 0) {
			p1.set(x, y);
			lastTime = Gdx.input.getCurrentEventTime();

			tracker.reset(x, y, lastTime);

			// Pointer 1 is already down, so this down turns the touch into a pinch using pointer
			// 1's last stored position in p2.
			if (Gdx.input.isTouched(1)) {
				// Start pinch.
				inTapRectangle = false;
				pinching = true;
				initialPointer1.set(p1);
				initialPointer2.set(p2);
				longPressTask.cancel();
			} else {
				// Normal touch down.
				inTapRectangle = true;
				pinching = false;
				longPressFired = false;
				tapRectangleCenterX = x;
				tapRectangleCenterY = y;
				// The check keeps a still-pending task from being scheduled a second time.
				if (!longPressTask.isScheduled()) Timer.schedule(longPressTask, longPressSeconds);
			}
		} else {
			// Start pinch.
			p2.set(x, y);
			// A second pointer going down ends tap detection for this touch and cancels the
			// pending long press.
			inTapRectangle = false;
			pinching = true;
			initialPointer1.set(p1);
			initialPointer2.set(p2);
			longPressTask.cancel();
		}
		// touchDown is reported for both pointers after the state update, and its result is what
		// this method returns.
		return listener.touchDown(x, y, pointer, button);
	}

	public boolean handleDragged (float x, float y, int pointer) {
		if (pointer > 1) return false;
		// After an accepted long press or cancelLongPress, the rest of the drag is swallowed.
		if (longPressFired) return false;

		if (pointer == 0)
			p1.set(x, y);
		else
			p2.set(x, y);

		if (pinching) {
			boolean result = listener.pinch(initialPointer1, initialPointer2, p1, p2);
			// pan is evaluated first, so it runs even when pinch returned true. It receives the
			// starting and current distance between the pointers, for example 100 then 150 as the
			// fingers spread.
			return listener.pan(initialPointer1.dst(initialPointer2), p1.dst(p2)) || result;
		}

		// Only non-pinch drags feed the tracker, so fling velocity reflects single-finger
		// movement.
		tracker.addSample(x, y,Gdx.input.getCurrentEventTime());
		// Leaving the rectangle is final for this touch: the long press is cancelled and moving
		// back inside does not restore tap detection.
		if (inTapRectangle && !isTapRectangleContains(x, y, tapRectangleCenterX, tapRectangleCenterY)) {
			longPressTask.cancel();
			inTapRectangle = false;
		}
		if (!inTapRectangle) {
			released = true;
			// The last two values are the movement since the previous drag event, not a per-second
			// velocity.
			return listener.panWithVelocity(x, y, tracker.deltaX, tracker.deltaY);
		}
		return false;
	}

	public boolean handleUp (float x, float y, int pointer, int button) {
		if (pointer > 1) return false;

		// The release point is checked too, so a move out of the rectangle between the last drag
		// and the up still prevents a tap.
		if (inTapRectangle && !isTapRectangleContains(x, y, tapRectangleCenterX, tapRectangleCenterY)) inTapRectangle = false;

		// released is captured and then cleared, so the next touch does not start in pan mode.
		boolean wasPanning = released;
		released = false;
		longPressTask.cancel();
		// An accepted long press consumes the release.
		if (longPressFired) return false;

		if (inTapRectangle) {
			// Handle tap.
			if (lastTapButton != button ||
				lastTapPointer != pointer ||
				TimeUtils.nanoTime() - lastTapTime > tapCountInterval ||
				!isTapRectangleContains(x, y, lastTapX, lastTapY))
			{
				// Any mismatch starts a new sequence. With a 0.4 s interval, a second tap 0.3 s
				// after the first at the same spot gives count 2; one 0.5 s after gives count 1.
				tapCount = 0;
			}
			tapCount++;
			lastTapTime = TimeUtils.nanoTime();
			lastTapX = x;
			lastTapY = y;
			lastTapButton = button;
			lastTapPointer = pointer;
			lastTime = 0;
			return listener.tap(x, y, tapCount, button);
		}

		if (pinching) {
			// handle pinch end
			pinching = false;
			listener.pinchEnd();
			// Marking released keeps the remaining finger's drag in pan mode. The tracker restarts
			// from that finger: if pointer 0 lifted, p2 is the one still down.
			released = true;
			// we are in pan after pinch with only one finger on screen
			// reset the pan start
			if (pointer == 0) {
				tracker.reset(p2.x, p2.y,Gdx.input.getCurrentEventTime());
			} else {
				tracker.reset(p1.x, p1.y,Gdx.input.getCurrentEventTime());
			}
			return false;
		}

		boolean result = false;
		// released was cleared above and is set again only in the pinch branch, which has already
		// returned, so tapUp fires exactly when this touch had panned.
		if (wasPanning && !released) 
			result = listener.tapUp(x, y, pointer, button);

		long time =Gdx.input.getCurrentEventTime();
		// A fling needs the whole touch, from the pointer-0 down to this up, to last at most
		// maxFlingDelay: with 0.15 s, a 0.1 s swipe flings and a 0.3 s drag does not. The release
		// point is added as a final sample before the velocity is read.
		if (time - lastTime <= maxFlingDelay) {
			tracker.addSample(x, y, time);			
			result |= listener.fling(tracker.getVelocityX(), tracker.getVelocityY(), button);
		}
		lastTime = 0;
		return result;
	}

	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button) 
	{
		return handleDown (screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchUp (int screenX, int screenY, int pointer, int button) 
	{
		return handleUp (screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchCancelled (int screenX, int screenY, int pointer, int button) 
	{
		// Marks the long press as fired so the later drag and up events of this touch are ignored
		// until the next single-finger down.
		cancelLongPress ();

		return super.touchCancelled (screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged (int screenX, int screenY, int pointer) 
	{
		return handleDragged (screenX, screenY, pointer);
	}

	/**
	 * Keeps the last ten movement deltas and their time gaps in a ring buffer; velocity is the
	 * mean delta divided by the mean gap.
	 */
	static class VelocityTracker {
		/**
		 * The arrays are sized from this value at construction, so changing it later does not
		 * resize them.
		 */
		int sampleSize = 10;
		float lastX, lastY;
		float deltaX, deltaY;
		long lastTime;
		int numSamples;
		float[] meanX = new float[sampleSize];
		float[] meanY = new float[sampleSize];
		long[] meanTime = new long[sampleSize];

		/**
		 * Zeroes the buffer and sets the reference point and time that the next addSample measures
		 * from.
		 */
		public void reset(float x, float y, long timeStamp) 
		{
			lastX = x;
			lastY = y;
			deltaX = 0;
			deltaY = 0;
			numSamples = 0;

			for (int i = 0; i < sampleSize; i++) 
			{
				meanX[i] = 0;
				meanY[i] = 0;
				meanTime[i] = 0;
			}
			lastTime = timeStamp;
		}

		public void addSample (float x, float y, long timeStamp) {
			deltaX = x - lastX;
			deltaY = y - lastY;
			lastX = x;
			lastY = y;

			long deltaTime = timeStamp - lastTime;
			lastTime = timeStamp;

			// The index wraps, so the eleventh sample overwrites slot 0 and the averages cover at
			// most the ten newest samples.
			int index = numSamples % sampleSize;
			meanX[index] = deltaX;
			meanY[index] = deltaY;
			meanTime[index] = deltaTime;
			numSamples++;
		}

		public float getVelocityX () {
			float meanX = this.average(this.meanX, this.numSamples);
			// Converts nanoseconds to seconds. Example: ten samples of 10 px each, 16,000,000 ns
			// apart, give 10 / 0.016 = 625 px per second.
			float meanTime = (float)this.averageTime(this.meanTime, this.numSamples) / 1.0E9F;
			// With no samples averageTime returns 0, so this returns 0 before the NaN from
			// average's 0/0 can be used.
			return meanTime == 0.0F ? 0.0F : meanX / meanTime;
		}

		public float getVelocityY () {
			float meanY = this.average(this.meanY, numSamples);
			float meanTime = (float)this.averageTime(this.meanTime, this.numSamples) / 1.0E9F;
			return meanTime == 0.0F ? 0.0F : meanY / meanTime;
		}

		private float average (float[] values, int numSamples) {
			numSamples = Math.min(this.sampleSize, numSamples);
			float sum = 0;
			for (int i = 0; i < numSamples; i++) {
				sum += values[i];
			}
			return sum / numSamples;
		}

		private long averageTime (long[] values, int numSamples) {
			numSamples = Math.min(this.sampleSize, numSamples);
			long sum = 0;
			for (int i = 0; i < numSamples; i++) {
				sum += values[i];
			}
			// Integer division truncates the mean gap to whole nanoseconds.
			return numSamples == 0 ? 0 : sum / numSamples;
		}
	}

	/**
	 * A boolean result says whether the listener handled the event. Most results are returned from
	 * the input method, while longPress's result decides whether the rest of the touch is ignored.
	 */
	public interface GestureListener {

		boolean touchDown (float x, float y, int pointer, int button);

		boolean tap (float x, float y, int count, int button);

		boolean longPress (float x, float y);

		boolean fling (float velocityX, float velocityY, int button);

		/**
		 * Called during a pinch with the starting and current distance between the two pointers,
		 * not with coordinates.
		 */
		boolean pan (float xy, float y);

		/**
		 * Called for single-pointer drags outside the tap rectangle with the current position and
		 * the movement since the previous drag event.
		 */
		boolean panWithVelocity( float x, float y, float velocityX, float velocityY);

		boolean tapUp (float x, float y, int pointer, int button);

		boolean pinch (Vector2 initialPrimaryPointer, Vector2 initialSecondaryPointer, Vector2 primaryPointer,
			Vector2 secondaryPointer);

		void pinchEnd ();
	}

	/**
	 * Every method does nothing and returns false, so a subclass overrides only the gestures it
	 * needs.
	 */
	static public class ListenerAdapter implements GestureListener 
	{
		@Override
		public boolean touchDown (float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean tap (float x, float y, int count, int button) {
			return false;
		}

		@Override
		public boolean longPress (float x, float y) {
			return false;
		}

		@Override
		public boolean fling (float velocityX, float velocityY, int button) {
			return false;
		}

		@Override
		public boolean pan (float xy, float y) {
			return false;
		}

		@Override
		public boolean panWithVelocity (float x, float y, float velocityX, float velocityY) {
			return false;
		}

		@Override
		public boolean tapUp (float x, float y, int pointer, int button) {
			return false;
		}

		@Override
		public boolean pinch (Vector2 initialPrimaryPointer, Vector2 initialSecondaryPointer, Vector2 primaryPointer,
			Vector2 secondaryPointer) {
			return false;
		}

		@Override
		public void pinchEnd()
		{

		}
	}
}

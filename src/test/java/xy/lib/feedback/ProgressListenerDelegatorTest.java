/*
 * Tests how a delegator maps a child's done ratio into part of its parent's range. That part is
 * either a given range or an equal slot chosen by index, list element or array element, while
 * notes and cancellation pass straight up to the top parent. Debug mode is a static switch that
 * makes bad calls fail with a prefixed message.
 */
package xy.lib.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProgressListenerDelegatorTest {
	private static final double DELTA = 1e-9;

	/** The top parent: records what reaches it. */
	private static class Recorder implements IProgressListener {
		double ratio = -1;
		String note;
		boolean cancel;
		@Override public void doneRatio(double ratio) { this.ratio = ratio; }
		@Override public boolean isCancellationRequested() { return cancel; }
		@Override public void currently(String msg) { note = msg; }
	}

	private final Recorder parent = new Recorder();

	@Test
	public void rangeMapsTheRatio() {
		// The ratio maps to 0.4 + 0.5 × (0.6 − 0.4) = 0.5. The one-argument form below spans the
		// whole 0 to 1 range.
		new ProgressListenerDelegator(parent, 0.4, 0.6).doneRatio(0.5);
		assertEquals(0.5, parent.ratio, DELTA);
		new ProgressListenerDelegator(parent).doneRatio(0.7);
		assertEquals(0.7, parent.ratio, DELTA);
	}

	@Test
	public void slotByIndex() {
		// Three slots over 0.2 to 0.8 are each 0.2 wide, so slot 1 runs from 0.4 to 0.6.
		ProgressListenerDelegator slot = new ProgressListenerDelegator(parent, 0.2, 0.8, 3, 1);
		slot.doneRatio(0);
		assertEquals(0.4, parent.ratio, DELTA);
		slot.doneRatio(1);
		assertEquals(0.6, parent.ratio, DELTA);
	}

	@Test
	public void slotOfAListElementNested() {
		List<String> list = Arrays.asList("a", "b", "c");
		ProgressListenerDelegator half = new ProgressListenerDelegator(parent, 0.5, 1.0);
		// "b" is slot 1 of 3 within half's 0.5 to 1.0 range, so ratio 1 ends at 2/3 of that range.
		new ProgressListenerDelegator(half, list, "b").doneRatio(1);
		assertEquals(0.5 + 0.5 * 2 / 3, parent.ratio, DELTA);
		// "c" is the last of three slots over 0.2 to 0.8, so it starts at 0.2 + 0.6 × 2/3 = 0.6.
		new ProgressListenerDelegator(parent, 0.2, 0.8, list, "c").doneRatio(0);
		assertEquals(0.6, parent.ratio, DELTA);
	}

	@Test
	public void slotOfAnArrayElement() {
		// "b" covers 0.4 to 0.6, so half done maps to 0.5.
		new ProgressListenerDelegator(parent, 0.2, 0.8, new String[] {"a", "b", "c"}, "b").doneRatio(0.5);
		assertEquals(0.5, parent.ratio, DELTA);
	}

	@Test
	public void cancellationAndNotesReachTheTopParent() {
		IProgressListener nested = new ProgressListenerDelegator(new ProgressListenerDelegator(parent, 0.1, 0.9), 0.5, 1.0);
		nested.currently("step");
		assertEquals("step", parent.note);
		assertFalse(nested.isCancellationRequested());
		parent.cancel = true;
		assertTrue(nested.isCancellationRequested());
	}

	/** Every call that debug mode refuses, each on its own fresh delegator. */
	private final Runnable[] badCalls = {
		() -> new ProgressListenerDelegator(parent, 0.5, 0.5),
		() -> new ProgressListenerDelegator(parent, -0.1, 0.5),
		() -> new ProgressListenerDelegator(parent, 0.5, 1.1),
		() -> new ProgressListenerDelegator(parent).doneRatio(-0.1),
		() -> new ProgressListenerDelegator(parent).doneRatio(1.1),
		() -> { ProgressListenerDelegator d = new ProgressListenerDelegator(parent); d.doneRatio(0.5); d.doneRatio(0.4); },
		() -> new ProgressListenerDelegator(parent, 0.2, 0.8, 3, -1),
		() -> new ProgressListenerDelegator(parent, 0.2, 0.8, 3, 3),
		() -> new ProgressListenerDelegator(parent, 0.5, 1.0, Arrays.asList("a", "b"), "z"),
		() -> new ProgressListenerDelegator(parent, Arrays.asList("a", "b", "a"), "a"),
		() -> new ProgressListenerDelegator(parent, 0.0, 1.0, new String[] {"a", "b", "a"}, "a"),
	};

	@Test
	public void debugModeRefusesBadRangesAndRatios() {
		for (int i = 0; i < badCalls.length; i++) {
			try {
				badCalls[i].run();
				// fail throws an AssertionError, not a RuntimeException, so it escapes the catch
				// and reports which call passed.
				fail("bad call " + i + " passed");
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("ProgressListenerDelegator error: "));
			}
		}
		ProgressListenerDelegator d = new ProgressListenerDelegator(parent);
		d.doneRatio(0.5);
		// A drop of 0.000005 is still accepted, so tiny backward steps get past the check that
		// refuses 0.5 followed by 0.4.
		d.doneRatio(0.499995);
		assertTrue(d.getDebugTrace().startsWith("Instanciated"));
		// The trace includes the test class, which is the code that created the delegator.
		assertTrue(d.getDebugTrace().contains(getClass().getName()));
	}

	@Test
	public void withoutDebugModeNothingIsChecked() {
		ProgressListenerDelegator.setInDebugMode(false);
		try {
			for (Runnable badCall : badCalls) badCall.run();
			assertNull(new ProgressListenerDelegator(parent).getDebugTrace());
		} finally {
			// Debug mode is static and shared, so it is switched back on even if a call throws.
			// Otherwise later tests would run unchecked.
			ProgressListenerDelegator.setInDebugMode(true);
		}
	}
}

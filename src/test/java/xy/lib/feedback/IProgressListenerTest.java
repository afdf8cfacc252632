/*
 * Checks that a listener connected to a Swing ProgressMonitor passes ratios, notes and cancel
 * state to it. Also checks that the null listener takes every call and never asks to cancel.
 */
package xy.lib.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.ProgressMonitor;

import org.junit.Test;

public class IProgressListenerTest {
	@Test
	public void connectionDrivesTheMonitor() {
		// One-element arrays let the anonymous monitor keep state that the test can read and
		// change, because captured locals must be effectively final.
		final int[] progress = {-1};
		final boolean[] canceled = {false};
		ProgressMonitor monitor = new ProgressMonitor(null, "work", "", 0, 100) {
			@Override public void setProgress(int nv) { progress[0] = nv; }
			@Override public boolean isCanceled() { return canceled[0]; }
		};
		IProgressListener listener = IProgressListener.Connection.to(monitor);
		listener.doneRatio(0.257);
		// A ratio of 0.257 is 25.7 on the monitor's 0 to 100 range, and it reaches setProgress as
		// 25.
		assertEquals(25, progress[0]);
		listener.currently("copying");
		assertEquals("copying", monitor.getNote());
		assertFalse(listener.isCancellationRequested());
		canceled[0] = true;
		assertTrue(listener.isCancellationRequested());
	}

	@Test
	public void nullListenerTakesEveryCallAndNeverCancels() {
		IProgressListener listener = IProgressListener.NULL_PROGRESS_LISTENER;
		listener.doneRatio(0.5);
		listener.currently("anything");
		assertFalse(listener.isCancellationRequested());
	}
}

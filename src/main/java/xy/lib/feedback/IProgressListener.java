/*
 * Defines a progress callback contract (fraction done, cancellation polling, status text) with two
 * implementations: an adapter forwarding to a Swing ProgressMonitor, and a shared no-op instance
 * that never reports cancellation.
 */
package xy.lib.feedback;

import javax.swing.ProgressMonitor;

public interface IProgressListener {
	void doneRatio(double ratio);
	boolean isCancellationRequested();
	void currently(String msg);
	
	public static class Connection {
		public static IProgressListener to(final ProgressMonitor monitor) {
			return new IProgressListener() {
				@Override
				public boolean isCancellationRequested() {
					return monitor.isCanceled();
				}
				
				@Override
				public void doneRatio(double ratio) {
					// Scales the ratio by the monitor's maximum and truncates it, e.g. maximum 200
					// and ratio 0.375 give progress 75.
					monitor.setProgress((int)(monitor.getMaximum() * ratio));
				}

				@Override
				public void currently(String msg) {
					monitor.setNote(msg);
				}
			};
		}	
	}

	public static IProgressListener 
		NULL_PROGRESS_LISTENER = new IProgressListener() {
			@Override public void doneRatio(double ratio) {}
			@Override public boolean isCancellationRequested() { return false; }
			@Override public void currently(String msg) {}
		}
	;
}

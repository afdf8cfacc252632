/*
 * Runs each command-line word through its own equal share of one Swing progress bar, in ten
 * tenth-second steps, and stops all words once the monitor's cancel button is pressed. A refused
 * call ends the run with exit status 1.
 */
import java.util.Arrays;
import java.util.List;

import javax.swing.ProgressMonitor;

import xy.lib.feedback.IProgressListener;
import xy.lib.feedback.ProgressListenerDelegator;

/**
 * Plays the host program: works through the words given on its command line in a Swing
 * progress monitor, each word in its own slot, about a second a word.
 */
public class ProgressExample {
	public static void main(String[] args) throws InterruptedException {
		List<String> words = Arrays.asList(args);
		ProgressMonitor monitor = new ProgressMonitor(null, "Working through the words", "", 0, 100);
		// Zero delays make the monitor pop up at once, instead of waiting to judge how long the
		// work will take.
		monitor.setMillisToDecideToPopup(0);
		monitor.setMillisToPopup(0);
		IProgressListener listener = IProgressListener.Connection.to(monitor);
		int status = 0;
		try {
			work: for (String word : words) {
				// In debug mode a word given twice is refused here, because a list slot needs an
				// element that occurs only once.
				IProgressListener slot = new ProgressListenerDelegator(listener, words, word);
				slot.currently(word);
				// Steps 0 to 10 give ratios 0.0, 0.1, up to 1.0, so each word's slot is filled
				// exactly.
				for (int step = 0; step <= 10; step++) {
					if (slot.isCancellationRequested()) {
						System.out.println("cancelled");
						break work;
					}
					slot.doneRatio(step / 10.0);
					Thread.sleep(100);
				}
				System.out.println(word);
			}
		} catch (RuntimeException e) {
			System.err.println(e.getMessage());
			status = 1;
		} finally {
			monitor.close();
		}
		System.exit(status);
	}
}

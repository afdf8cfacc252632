package xy.lib.feedback;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

/**
 * Use this class to delegate actions about progress listening to a parent listener.
 * This is very useful in big monolithic functions composed of operations of known ratios.
 */
public class ProgressListenerDelegator implements IProgressListener {
	/**
	 * Shared by all instances and on by default. It enables both the checks and the creation
	 * trace.
	 */
	private static boolean debugMode = true;
	
	IProgressListener delegate;
	private double delegateRatioMin;
	private double delegateRatioMax;
	private double lastRatio = 0.0;
	private String debugTrace;
	private static final double DOUBLE_COMPARAISON_EPSILON = 0.00001;

	/** Creates a delegator with the source delegating directly to the destination. */
	public ProgressListenerDelegator(IProgressListener delegate) {
		this(delegate, 0, 1);
	}
	
	/** Delegates to the parent a ratio of [min, max] given the current partition (i.e. a fraction among fractions). */
	public ProgressListenerDelegator(IProgressListener delegate, final double delegateRatioMin, final double delegateRatioMax, int partitionCount, int partitionIndex) {
		// The parent range is split into equal slots. For example, min 0.2, max 0.8, count 3 and
		// index 1 give the range [0.4, 0.6].
		this(delegate, 
				delegateRatioMin +  partitionIndex * ((delegateRatioMax - delegateRatioMin) / partitionCount), 
				delegateRatioMin + (partitionIndex + 1) * ((delegateRatioMax - delegateRatioMin) / partitionCount));
		
		// These checks can only run after this(), so the slot has already been computed and
		// range-checked.
		check(partitionIndex >= 0, "The current element index must be greater or equal to 0");
		check(partitionIndex < partitionCount, "The current element index must be less than the total number of elements");
	}

	/** Delegates to the parent a ratio of [min, max] given the total number of elements and the current element. */
	public <T> ProgressListenerDelegator(IProgressListener delegate, final double delegateRatioMin, final double delegateRatioMax, final List<? extends T> partitions, final T currentPartition) {
		// delegate to the form with the numeric index
		this(delegate, delegateRatioMin, delegateRatioMax, partitions.size(), partitions.indexOf(currentPartition));
		check(partitions.indexOf(currentPartition) != -1, "The current element being processed is not in the list");
		// Duplicates are rejected because indexOf always returns the first copy's slot.
		check(partitions.lastIndexOf(currentPartition) == partitions.indexOf(currentPartition), "Duplicates of the current element detected in the list");
	}
	
	/** Creates a delegator relative to the list elements: the ratios are auto-computed. */
	public <T> ProgressListenerDelegator(IProgressListener delegate, List<? extends T> partitions, T currentPartition) {
		this(delegate, 0.0, 1.0, partitions, currentPartition);
	}
	
	/** Delegates to the parent a ratio of [min, max] given the total number of elements and the current element. */
	public <T> ProgressListenerDelegator (IProgressListener delegate, final double delegateRatioMin, final double delegateRatioMax, final T[] partitions, final T currentPartition) {
		this(delegate, delegateRatioMin, delegateRatioMax, Arrays.asList(partitions), currentPartition);
	}

	/** Delegates to the parent a ratio of [min, max]. */
	public ProgressListenerDelegator(IProgressListener delegate, double delegateRatioMin, double delegateRatioMax) {
		this.delegate = delegate;
		check(delegateRatioMin < delegateRatioMax, "The minimum ratio must be less than the maximum ratio");
		check(compareWithEpsilon(0.0, delegateRatioMin) <= 0, "The minimum ratio must be positive");
		check(compareWithEpsilon(delegateRatioMin, 1.0) <= 0, "The minimum ratio must be less than 1.0");
		check(compareWithEpsilon(0.0, delegateRatioMax) <= 0, "The maximum ratio must be positive");
		check(compareWithEpsilon(delegateRatioMax, 1.0) <= 0, "The maximum ratio must be less than 1.0");
		this.delegateRatioMin = delegateRatioMin;
		this.delegateRatioMax = delegateRatioMax;
		// Outside debug mode no trace is taken, and getDebugTrace returns null.
		if (isInDebugMode()) this.debugTrace = createDebugTrace("Instanciated");
	}

	@Override
	public void doneRatio(double ratio) {
		check(compareWithEpsilon(0.0, ratio) <= 0, "The ratio must be positive");
		check(compareWithEpsilon(ratio,  1.0) <= 0, "The ratio must be less than 1.0");
		// Progress must never go backwards, apart from drops within the epsilon.
		check(compareWithEpsilon(ratio, lastRatio) >= 0, "The current ratio must be greater or equal to the previous ratio");
		// Maps the local [0, 1] ratio into [min, max]. For example, in [0.4, 0.6] a ratio of 0.5
		// becomes 0.5.
		delegate.doneRatio((delegateRatioMax - delegateRatioMin) * ratio + delegateRatioMin);
		lastRatio = ratio;
	}

	@Override
	public boolean isCancellationRequested() {
		return delegate.isCancellationRequested();
	}

	@Override
	public void currently(String msg) {
		delegate.currently(msg);
	}
	
	public String getDebugTrace() {
		return debugTrace;
	}
	
	private static String createDebugTrace(String title) {
		Exception stackTraceHolder = new Exception();
		StackTraceElement[] stackTrace = stackTraceHolder.getStackTrace();
		// Drops this method's own frame so the trace starts at the caller.
		stackTrace = Arrays.copyOfRange(stackTrace, 1, stackTrace.length);
		stackTraceHolder.setStackTrace(stackTrace);
		String result = getPrintedStackTrace(stackTraceHolder);
		// Puts the title in place of the exception class name in the printed text.
		result = result.replace(stackTraceHolder.getClass().getName(), title);
		return result;
	}
	
	private static int compareWithEpsilon(double d1, double d2) {
		// Values within 0.00001 count as equal, so small rounding errors past 0 or 1 still pass
		// the bounds checks.
		if (Math.abs(d1 - d2) <= DOUBLE_COMPARAISON_EPSILON) return 0;
		if (d1 < d2) return -1;
		if (d1 > d2) return 1;
		// Reached only when an argument is NaN.
		throw new AssertionError();
	}
	
	public static boolean isInDebugMode() {
		return debugMode ;
	}
	
	public static void setInDebugMode(boolean b) {
		debugMode = b ;
	}

	private static String getPrintedStackTrace(Throwable e) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		e.printStackTrace(new PrintStream(out));
		return out.toString();
	}

	private static void check(boolean b, String errorMsg) {
		// Outside debug mode every check is skipped, and invalid values pass through unchecked.
		if (isInDebugMode() && ! b) throw new RuntimeException(ProgressListenerDelegator.class.getSimpleName() + " error: " + errorMsg);
	}
}

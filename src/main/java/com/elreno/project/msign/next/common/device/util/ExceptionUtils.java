package com.elreno.project.msign.next.common.device.util;

/**
 * Exception utility methods.
 *
 */
public class ExceptionUtils {
	/**
	 * Eager stateless singleton; the private constructor keeps it the only instance, while the
	 * protected methods can still be reached from the package.
	 */
	private static final ExceptionUtils INSTANCE = new ExceptionUtils();
	
	public static ExceptionUtils getInstance(){
		return INSTANCE;
	}
	
	private ExceptionUtils() {}
	
	/**
	 * Follows the cause chain of the given exception down to its last cause.
	 *
	 * @param exception The exception to search for the root cause.
	 *
	 * @return The root cause of the Exception.
	 */
	public Exception getRootCause(Exception exception) {
        // The cast throws ClassCastException if the last cause is an Error or another
        // non-Exception Throwable.
        return (Exception) getRootCauseImpl(exception);
    }
	
	/**
     * Follows the cause chain of the given throwable down to its last cause.
     *
     * @param throwable The Throwable to search for the root cause.
     *
     * @return The root cause of the Throwable.
     */
    public Throwable getRootCause(Throwable throwable) {
        return getRootCauseImpl(throwable);
    }
    
    /**
     * Follows the cause chain of the given exception, stopping early at a priority type.
     *
     * @param exception The exception to search for the priority root cause.
     * @param type The type of priority throwable we are looking for.
     *
     * @return The priority root cause of the Exception.
     */
    public Exception getPriorityRootCause(Exception exception, Class type)  {
        // Same cast risk as getRootCause: a matching or final cause that is not an Exception fails
        // here.
        return (Exception) getPriorityRootCauseImpl(exception, type);
    }

    /**
     * Follows the cause chain of the given throwable, stopping early at a priority type.
     *
     * @param throwable The Throwable to search for the priority root cause.
     * @param type The type of priority throwable we are looking for.
     *
     * @return The priority root cause of the Throwable.
     */
    public Throwable getPriorityRootCause(Throwable throwable, Class type) {
        return getPriorityRootCauseImpl(throwable, type);
    }
    
    /**
     * Recursively follows the cause chain; a self-referencing cause ends the search.
     *
     * @param throwable The Throwable to search for the root cause.
     *
     * @return The root cause of the Throwable.
     */
    protected Throwable getRootCauseImpl(Throwable throwable) {
    	// A null throwable throws NullPointerException; the chain depth sets the recursion depth.
    	final Throwable cause = throwable.getCause();
    	// A cause equal to itself would recurse forever, so it is treated as the end of the chain;
    	// longer cycles are not detected.
    	if(null == cause || throwable == cause) {
    		return throwable;
    	} else {
    		return getRootCauseImpl(cause);
    	}
    }
    
    /**
     * Recursively follows the cause chain until the end, a self-referencing cause
     * or a throwable that is an instance of the given type.
     *
     * @param throwable The Throwable to search for the priority root cause.
     * @param type The type of priority throwable we are looking for.
     *
     * @return The priority root cause of the Throwable.
     */
    protected Throwable getPriorityRootCauseImpl(Throwable throwable, Class type) {
    	final Throwable cause = throwable.getCause();
    	if(null == cause || throwable == cause || type.isInstance(throwable)) {
    		return throwable;
    	} else {
    		return getPriorityRootCauseImpl(cause, type);
    	}
    }
}

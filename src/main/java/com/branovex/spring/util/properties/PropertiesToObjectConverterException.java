package com.branovex.spring.util.properties;

/**
 * Checked exception raised by converters. The factory beans in this package let it propagate from
 * getObject, so a failed conversion fails creation of the bean that needs the result.
 * FirstPropertyLayerMappingConverter throws it for keys it cannot split.
 */
public class PropertiesToObjectConverterException extends Exception{
	/**
	 * A fixed value keeps the serialized form stable while the class stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new exception with {@code null} as its detail message.
     * The cause is not initialized, and may subsequently be initialized by a
     * call to {@link #initCause}.
	 */
	public PropertiesToObjectConverterException() {
	}

	/**
	 * Constructs a new exception with the specified detail message. The
     * cause is not initialized, and may subsequently be initialized by
     * a call to {@link #initCause}.
	 * @param message the detail message. The detail message is saved for
     *                later retrieval by the {@link #getMessage()} method.
	 */
	public PropertiesToObjectConverterException(String message) {
		super(message);
	}

    /**
     * Constructs a new exception with the specified detail message and
     * cause.  <p>Note that the detail message associated with
     * {@code cause} is <i>not</i> automatically incorporated into
     * this exception's detail message.
     *
     * @param  message the detail message (which is saved for later retrieval
     *         by the {@link #getMessage()} method).
     * @param  cause the cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).  (A <tt>null</tt> value is
     *         permitted, and indicates that the cause is nonexistent or
     *         unknown.)
     */
	public PropertiesToObjectConverterException(String message, Throwable cause) {
		super(message, cause);
	}

    /**
     * Constructs a new exception with the specified cause and a
     * detail message of <tt>(cause==null ? null : cause.toString())</tt>
     * (which typically contains the class and detail message of <tt>cause</tt>).
     * This constructor is useful for IO exceptions that are little more
     * than wrappers for other throwables.
     *
     * @param  cause the cause (which is saved for later retrieval by the
     *         {@link #getCause()} method).  (A <tt>null</tt> value is
     *         permitted, and indicates that the cause is nonexistent or
     *         unknown.)
     */
	public PropertiesToObjectConverterException(Throwable cause) {
		super(cause);
	}
}

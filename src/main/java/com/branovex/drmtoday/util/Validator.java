package com.branovex.drmtoday.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang.reflect.ConstructorUtils;

/**
 * See {@link Validate} for original Apache API.
 * <p>
 * Collects validation failures instead of throwing at once; see {@link #validate()} and {@link #collect()}.
 */
public class Validator {
    /**
     * The single String slot for the failure message. It is the lookup type in the no-parameter
     * path and is appended after constructorParamClasses in the parameter path.
     */
    private static final Class[] MESSAGE_CLASS_ARRAY = {String.class};

    /**
     * Must be a RuntimeException subtype, because createException casts the new instance to it.
     */
    private final Class exceptionClass;
    /**
     * Null in the first two constructors and set in the others. The array is kept as passed, not
     * copied, so changing it later changes the arguments of exceptions created afterwards.
     */
    private final Object[] constructorParams;
    private final Class[] constructorParamClasses;
    /**
     * Failures in the order recorded. They sit in a plain ArrayList, so an instance should stay
     * with one thread or be guarded from outside. Nothing removes entries, so reusing a Validator
     * carries old failures into the next validate().
     */
    private final List<Result> validationResults;

    protected Validator() {
        validationResults = new ArrayList<Result>();
        // Default when no class is given; with a message it is built through
        // IllegalArgumentException(String).
        exceptionClass = IllegalArgumentException.class;
        constructorParams = null;
        constructorParamClasses = null;
    }

    protected Validator(Class<? extends RuntimeException> exceptionClass) {
        validationResults = new ArrayList<Result>();
        // Checked with commons-lang Validate, so a bad setup throws IllegalArgumentException at
        // once instead of becoming a recorded failure.
        Validate.notNull(exceptionClass, "exceptionClass is null!");
        this.exceptionClass = exceptionClass;
        constructorParams = null;
        constructorParamClasses = null;
    }

    /**
     * Parameter types are taken from the runtime classes of the values: "abc" gives String.class
     * and 7 gives Integer.class. Use the constructor with explicit classes when the target
     * constructor declares other types.
     */
    protected Validator(Class exceptionClass, Object... constructorParams) {
        validationResults = new ArrayList<Result>();
        Validate.notNull(exceptionClass, "exceptionClass is null!");
        Validate.notNull(constructorParams, "constructorParams is null!");
        Validate.notEmpty(constructorParams, "constructorParams is empty!");
        // getParamClasses calls getClass() on every element, so a null entry would fail there; it
        // is rejected here with a clearer message.
        Validate.noNullElements(constructorParams, "constructorParams contains null entry!");
        this.exceptionClass = exceptionClass;
        this.constructorParams = constructorParams;
        this.constructorParamClasses = getParamClasses(constructorParams);
    }

    /**
     * Here the caller names each parameter type, so the values may be null: only the class array
     * is checked for null entries. The two arrays must match one to one in length.
     */
    protected Validator(Class exceptionClass, Class[] constructorParamClasses, Object... constructorParams) {
        this.validationResults = new ArrayList<Result>();
        Validate.notNull(exceptionClass, "exceptionClass is null!");
        Validate.notNull(constructorParams, "constructorParams is null!");
        Validate.notEmpty(constructorParams, "constructorParams is empty!");
        Validate.notNull(constructorParamClasses, "constructorParamClasses is null!");
        Validate.notEmpty(constructorParamClasses, "constructorParamClasses is empty!");
        Validate.isTrue(constructorParams.length == constructorParamClasses.length, "Constructor parameter count not equal to class definition count!");
        Validate.noNullElements(constructorParamClasses, "Constructor parameter class definition entry is null!");
        this.exceptionClass = exceptionClass;
        this.constructorParams = constructorParams;
        this.constructorParamClasses = constructorParamClasses;
    }
    
    public static Validator build() {
        return new Validator();
    }
    
    public static Validator build(Class<? extends RuntimeException> exceptionClass) {
        return new Validator(exceptionClass);
    }
    
    /**
     * A call with only an exception class binds to the single-argument build, not to this varargs
     * one.
     */
    public static Validator build(Class<? extends RuntimeException> exceptionClass, Object... constructorParams) {
        return new Validator(exceptionClass, constructorParams);
    }

    /**
     * A lone Class[] after the exception class binds to the previous overload and becomes the
     * parameter values themselves. At least one value must follow the Class[] to reach this
     * overload.
     */
    public static Validator build(Class<? extends RuntimeException> exceptionClass, Class[] constructorParamClasses, Object... constructorParams) {
        return new Validator(exceptionClass, constructorParamClasses, constructorParams);
    }

    /**
     * <p>Throws the exception of the first failed validation, if any. The exception is created with the exception class and parameters set at the {@link Validator}. When not set, an {@link IllegalArgumentException} with the failure message is used.</p>
     *
     * @see #collect()
     */
    public void validate() {
        if (!validationResults.isEmpty()) {
            // Only the first failure is thrown; the others are dropped unless they were read
            // through collect() beforehand. The exception was built at the failed check, so its
            // stack trace points there rather than here. No method removes results, so calling
            // validate() again throws the same instance again.
            throw validationResults.get(0).getException();
        }
    }

    /**
     * <p>Returns the list of failed validations so far.
     * @return an unmodifiable view of the failed validations
     */
    public List<Result> collect() {
        // A live read-only view, so failures recorded after this call also show up in the returned
        // list.
        return Collections.unmodifiableList(validationResults);
    }

    public Validator notEmptyTrimmed(String value, String message) {
        if (value == null || value.trim().isEmpty()) {
            addFailure("notEmptyTrimmed", message);
        }
        return this;
    }

    /**
     * See notEmptyTrimmed for how the two whitespace rules differ.
     */
    public Validator notBlank(String value, String message) {
        if (StringUtils.isBlank(value)) {
            addFailure("notBlank", message);
        }
        return this;
    }

    public Validator isInt(String value, String message) {
        try {
            // An optional sign is accepted, so "+5" and "-5" pass. " 5", "5.0" and "2147483648"
            // (one past Integer.MAX_VALUE) fail.
            Integer.valueOf(value);
        } catch (NumberFormatException ignored) {
            // This also catches nulls.
            addFailure("isInt", message);
        }
        return this;
    }

    public Validator isLong(String value, String message) {
        try {
            // Same rules as isInt; "9223372036854775808" is one past Long.MAX_VALUE and fails.
            Long.valueOf(value);
        } catch (NumberFormatException ignored) {
            // This also catches nulls.
            addFailure("isLong", message);
        }
        return this;
    }

    public Validator isUUID(String uuid, String message) {
        if (!UUIDHelper.isUUID(uuid)) {
            addFailure("isUUID", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified primitive value is a member of the source array</p>
     * <pre>validator.isIn(new byte[] {(byte) 0x65, (byte) 0x04, (byte) 0x8b }, validated, "The validated value could not be found in the source array. Value=" + validated);</pre>
     *
     * @param arrayToSearchIn the array in which the validated value should be searched for, must not be null
     * @param value           the value to validate
     * @param message         the exception message if invalid, not null
     */
    public Validator isIn(byte[] arrayToSearchIn, byte value, String message) {
        // A null or empty search array is a setup error and throws IllegalArgumentException at
        // once. Only a value missing from a valid array is recorded.
        Validate.notNull(arrayToSearchIn, "arrayToSearchIn is null!");
        Validate.isTrue(arrayToSearchIn.length > 0, "arrayToSearchIn is empty!");
        boolean containsValue = ArrayUtils.contains(arrayToSearchIn, value);
        if (!containsValue) {
            addFailure("isIn", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified primitive value is a member of the source array</p>
     * <pre>validator.isIn(new byte[] {(byte) 0x65, (byte) 0x04, (byte) 0x8f }, (byte) 0x88);</pre>
     *
     * @param arrayToSearchIn the array in which the validated value should be searched for, must not be null
     * @param value           the value to validate
     */
    public Validator isIn(byte[] arrayToSearchIn, byte value) {
        Validate.notNull(arrayToSearchIn, "arrayToSearchIn is null!");
        Validate.isTrue(arrayToSearchIn.length > 0, "arrayToSearchIn is empty!");
        boolean containsValue = ArrayUtils.contains(arrayToSearchIn, value);
        if (!containsValue) {
            // The byte is wrapped into a one-element array for KeyUtils. Plain concatenation would
            // print it signed, so (byte) 0x88 would show as -120.
            addFailure("isIn", "The validated value could not be found in the source array. Value=0x" + KeyUtils.byteArrayToHexString(new byte[]{value}));
        }
        return this;
    }

    /**
     * <p>Validate that the specified primitive value is a member of the source array</p>
     * <pre>validator.isIn(new short[] {(short) 0x65, (short) 0x04, (byte) 0x8b }, validated, "The validated value could not be found in the source array. Value=" + validated);</pre>
     *
     * @param arrayToSearchIn the array in which the validated value should be searched for, must not be null
     * @param value           the value to validate
     * @param message         the exception message if invalid, not null
     */
    public Validator isIn(short[] arrayToSearchIn, short value, String message) {
        Validate.notNull(arrayToSearchIn, "arrayToSearchIn is null!");
        Validate.isTrue(arrayToSearchIn.length > 0, "arrayToSearchIn is empty!");
        boolean containsValue = ArrayUtils.contains(arrayToSearchIn, value);
        if (!containsValue) {
            addFailure("isIn", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified primitive value is a member of the source array</p>
     * <pre>validator.isIn(new short[] {(short) 0x65, (short) 0x04, (byte) 0x8f }, (short) 0x88);</pre>
     *
     * @param arrayToSearchIn the array in which the validated value should be searched for, must not be null
     * @param value           the value to validate
     */
    public Validator isIn(short[] arrayToSearchIn, short value) {
        Validate.notNull(arrayToSearchIn, "arrayToSearchIn is null!");
        Validate.isTrue(arrayToSearchIn.length > 0, "arrayToSearchIn is empty!");
        boolean containsValue = ArrayUtils.contains(arrayToSearchIn, value);
        if (!containsValue) {
            // Printed in decimal: (short) 0x88 shows as 136.
            addFailure("isIn", "The validated value could not be found in the source array. Value=" + value);
        }
        return this;
    }


    /**
     * <p>Validate that the specified primitive value is a member of the source array</p>
     * <pre>validator.isIn(new int[] {(int) 0x65, (int) 0x04, (byte) 0x8b }, validated, "The validated value could not be found in the source array. Value=" + validated);</pre>
     *
     * @param arrayToSearchIn the array in which the validated value should be searched for, must not be null
     * @param value           the value to validate
     * @param message         the exception message if invalid, not null
     */
    public Validator isIn(int[] arrayToSearchIn, int value, String message) {
        Validate.notNull(arrayToSearchIn, "arrayToSearchIn is null!");
        Validate.isTrue(arrayToSearchIn.length > 0, "arrayToSearchIn is empty!");
        boolean containsValue = ArrayUtils.contains(arrayToSearchIn, value);
        if (!containsValue) {
            addFailure("isIn", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified primitive value is a member of the source array</p>
     * <pre>validator.isIn(new int[] {(int) 0x65, (int) 0x04, (byte) 0x8f }, (int) 0x88);</pre>
     *
     * @param arrayToSearchIn the array in which the validated value should be searched for, must not be null
     * @param value           the value to validate
     */
    public Validator isIn(int[] arrayToSearchIn, int value) {
        Validate.notNull(arrayToSearchIn, "arrayToSearchIn is null!");
        Validate.isTrue(arrayToSearchIn.length > 0, "arrayToSearchIn is empty!");
        boolean containsValue = ArrayUtils.contains(arrayToSearchIn, value);
        if (!containsValue) {
            addFailure("isIn", "The validated value could not be found in the source array. Value=" + value);
        }
        return this;
    }


    /**
     * <p>Validate that the specified primitive value is a member of the source array</p>
     * <pre>validator.isIn(new long[] {(long) 0x65, (long) 0x04, (byte) 0x8b }, validated, "The validated value could not be found in the source array. Value=" + validated);</pre>
     *
     * @param arrayToSearchIn the array in which the validated value should be searched for, must not be null
     * @param value           the value to validate
     * @param message         the exception message if invalid, not null
     */
    public Validator isIn(long[] arrayToSearchIn, long value, String message) {
        Validate.notNull(arrayToSearchIn, "arrayToSearchIn is null!");
        Validate.isTrue(arrayToSearchIn.length > 0, "arrayToSearchIn is empty!");
        boolean containsValue = ArrayUtils.contains(arrayToSearchIn, value);
        if (!containsValue) {
            addFailure("isIn", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified primitive value is a member of the source array</p>
     * <pre>validator.isIn(new long[] {(long) 0x65, (long) 0x04, (byte) 0x8f }, (long) 0x88);</pre>
     *
     * @param arrayToSearchIn the array in which the validated value should be searched for, must not be null
     * @param value           the value to validate
     */
    public Validator isIn(long[] arrayToSearchIn, long value) {
        Validate.notNull(arrayToSearchIn, "arrayToSearchIn is null!");
        Validate.isTrue(arrayToSearchIn.length > 0, "arrayToSearchIn is empty!");
        boolean containsValue = ArrayUtils.contains(arrayToSearchIn, value);
        if (!containsValue) {
            addFailure("isIn", "The validated value could not be found in the source array. Value=" + value);
        }
        return this;
    }

    /**
     * <p>Validate that the specified value is a member of the source array</p>
     * <pre>validator.isIn(new Object[] {(Object) 0x65, (Object) 0x04, (byte) 0x8b }, validated, "The validated value could not be found in the source array. Value=" + validated);</pre>
     *
     * @param arrayToSearchIn the array in which the validated value should be searched for, must not be null
     * @param value           the value to validate
     * @param message         the exception message if invalid, not null
     */
    public Validator isIn(Object[] arrayToSearchIn, Object value, String message) {
        Validate.notNull(arrayToSearchIn, "arrayToSearchIn is null!");
        Validate.isTrue(arrayToSearchIn.length > 0, "arrayToSearchIn is empty!");
        // ArrayUtils.contains compares with equals(), so Integer 5 does not match Long 5. A null
        // value matches a null element, so null passes when the array holds one.
        boolean containsValue = ArrayUtils.contains(arrayToSearchIn, value);
        if (!containsValue) {
            addFailure("isIn", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified value is a member of the source array</p>
     * <pre>validator.isIn(new Object[] {(Object) 0x65, (Object) 0x04, (byte) 0x8f }, (Object) 0x88);</pre>
     *
     * @param arrayToSearchIn the array in which the validated value should be searched for, must not be null
     * @param value           the value to validate
     */
    public Validator isIn(Object[] arrayToSearchIn, Object value) {
        Validate.notNull(arrayToSearchIn, "arrayToSearchIn is null!");
        Validate.isTrue(arrayToSearchIn.length > 0, "arrayToSearchIn is empty!");
        boolean containsValue = ArrayUtils.contains(arrayToSearchIn, value);
        if (!containsValue) {
            // A null value prints as "Value=null".
            addFailure("isIn", "The validated value could not be found in the source array. Value=" + value);
        }
        return this;
    }

    /**
     * <p>Validate that the argument condition is <code>true</code>; otherwise
     * recording a failure with the value appended to the message.</p>
     * <pre>validator.isTrue(i > 0, "The value must be greater than zero: ", i);</pre>
     *
     * @param expression the boolean expression to check
     * @param message    the exception message if invalid, not null
     * @param value      the value that failed the check
     */
    public Validator isTrue(boolean expression, String message, Object value) {
        // Concatenation turns a null message or value into "null". isTrue(false, "must be > 0: ",
        // -3) records "must be > 0: -3".
        if (expression == false) {
            addFailure("isTrue", message + value);
        }
        return this;
    }

    /**
     * <p>Validate that the argument condition is <code>true</code>; otherwise
     * recording a failure with the value appended to the message.</p>
     * <pre>validator.isTrue(i > 0, "The value must be greater than zero: ", i);</pre>
     *
     * @param expression  the boolean expression to check
     * @param message     the exception message if invalid, not null
     * @param value       the value that failed the check
     */
    public Validator isTrue(boolean expression, String message, long value) {
        // An int argument binds here rather than to the Object overload, because widening wins
        // over boxing; -3 still prints "-3".
        if (expression == false) {
            addFailure("isTrue", message + value);
        }
        return this;
    }

    /**
     * <p>Validate that the argument condition is <code>true</code>; otherwise
     * recording a failure with the value appended to the message.</p>
     * <pre>validator.isTrue(d > 0.0, "The value must be greater than zero: ", d);</pre>
     *
     * @param expression  the boolean expression to check
     * @param message     the exception message if invalid, not null
     * @param value       the value that failed the check
     */
    public Validator isTrue(boolean expression, String message, double value) {
        // A float argument widens to double and binds here; 0.5f prints "0.5".
        if (expression == false) {
            addFailure("isTrue", message + value);
        }
        return this;
    }

    /**
     * <p>Validate that the argument condition is <code>true</code>; otherwise
     * recording a failure with the specified message.</p>
     * <pre>validator.isTrue(mList.length > 0, "The list must not be empty");</pre>
     * @param expression  the boolean expression to check
     * @param message     the exception message if invalid, not null
     */
    public Validator isTrue(boolean expression, String message) {
        if (expression == false) {
            addFailure("isTrue", message);
        }
        return this;
    }

    /**
     * <p>Validate that the argument condition is <code>true</code>; otherwise
     * recording a failure with the standard message.</p>
     * <pre>validator.isTrue(mList.length > 0);</pre>
     * @param expression  the boolean expression to check
     */
    public Validator isTrue(boolean expression) {
        if (expression == false) {
            addFailure("isTrue", "The validated expression is false");
        }
        return this;
    }

    /**
     * <p>Validate that the specified argument is not {@code null};
     * otherwise recording a failure with the standard message.
     * <p/>
     * <pre>validator.notNull(myObject);</pre>
     *
     * @param object  the object to check
     */
    public Validator notNull(Object object) {
        return this.notNull(object, "The validated object is null");
    }

    /**
     * <p>Validate that the specified argument is not {@code null};
     * otherwise recording a failure with the specified message.
     * <p/>
     * <pre>validator.notNull(myObject, "The object must not be null");</pre>
     * @param object   the object to check
     * @param message  the exception message if invalid, not null
     */
    public Validator notNull(Object object, String message) {
        // This records and returns, so later chained checks still run with the null value.
        // noNullElements and allElementsOfType still throw at once on a null argument, even after
        // this recorded it.
        if (object == null) {
            addFailure("notNull", message);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified byte array is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the specified message.
     * <pre>validator.notEmpty(myArray, "The array must not be empty");</pre>
     *
     * @param array the array to check, validated not null by this method
     * @param message  the exception message if invalid, not null
     * @return this validator, for chaining
     */
    public Validator notEmpty(byte[] array, String message) {
        // Null and empty give the same single failure.
        if (array == null || array.length == 0) {
            addFailure("notEmpty", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified byte array is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the standard message.
     * <pre>validator.notEmpty(myArray);</pre>
     *
     * @param array the array to check, validated not null by this method
     */
    public Validator notEmpty(byte[] array) {
        return this.notEmpty(array, "The validated array is empty");
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified short array is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the specified message.
     * <pre>validator.notEmpty(myArray, "The array must not be empty");</pre>
     *
     * @param array the array to check, validated not null by this method
     * @param message  the exception message if invalid, not null
     * @return this validator, for chaining
     */
    public Validator notEmpty(short[] array, String message) {
        if (array == null || array.length == 0) {
            addFailure("notEmpty", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified short array is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the standard message.
     * <pre>validator.notEmpty(myArray);</pre>
     *
     * @param array the array to check, validated not null by this method
     */
    public Validator notEmpty(short[] array) {
        return this.notEmpty(array, "The validated array is empty");
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified int array is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the specified message.
     * <pre>validator.notEmpty(myArray, "The array must not be empty");</pre>
     *
     * @param array the array to check, validated not null by this method
     * @param message  the exception message if invalid, not null
     * @return this validator, for chaining
     */
    public Validator notEmpty(int[] array, String message) {
        if (array == null || array.length == 0) {
            addFailure("notEmpty", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified int array is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the standard message.
     * <pre>validator.notEmpty(myArray);</pre>
     *
     *
     * @param array the array to check, validated not null by this method
     */
    public Validator notEmpty(int[] array) {
        return this.notEmpty(array, "The validated array is empty");
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified long array is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the specified message.
     * <pre>validator.notEmpty(myArray, "The array must not be empty");</pre>
     *
     * @param array the array to check, validated not null by this method
     * @param message  the exception message if invalid, not null
     * @return this validator, for chaining
     */
    public Validator notEmpty(long[] array, String message) {
        if (array == null || array.length == 0) {
            addFailure("notEmpty", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified long array is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the standard message.
     * <pre>validator.notEmpty(myArray);</pre>
     *
     * @param array the array to check, validated not null by this method
     */
    public Validator notEmpty(long[] array) {
        return this.notEmpty(array, "The validated array is empty");
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified Object array is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the specified message.
     * <pre>validator.notEmpty(myArray, "The array must not be empty");</pre>
     *
     *
     * @param array the array to check, validated not null by this method
     * @param message  the exception message if invalid, not null
     * @return this validator, for chaining
     */
    public Validator notEmpty(Object[] array, String message) {
        if (array == null || array.length == 0) {
            addFailure("notEmpty", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified Object array is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the standard message.
     * <pre>validator.notEmpty(myArray);</pre>
     *
     * @param array the array to check, validated not null by this method
     */
    public Validator notEmpty(Object[] array) {
        return this.notEmpty(array, "The validated array is empty");
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified collection is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the specified message.
     * <pre>validator.notEmpty(myCollection, "The collection must not be empty");</pre>
     *
     * @param collection the collection to check, validated not null by this method
     * @param message  the exception message if invalid, not null
     * @return this validator, for chaining
     */
    public Validator notEmpty(Collection collection, String message) {
        if (collection == null || collection.isEmpty()) {
            addFailure("notEmpty", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified collection is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the standard message.
     * <pre>validator.notEmpty(myCollection);</pre>
     *
     * @param collection the collection to check, validated not null by this method
     */
    public Validator notEmpty(Collection collection) {
        return this.notEmpty(collection, "The validated collection is empty");
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified map is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the specified message.
     * <pre>validator.notEmpty(myMap, "The map must not be empty");</pre>
     *
     * @param map the map to check, validated not null by this method
     * @param message  the exception message if invalid, not null
     * @return this validator, for chaining
     */
    public Validator notEmpty(Map map, String message) {
        if (map == null || map.isEmpty()) {
            addFailure("notEmpty", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified map is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the standard message.
     * <pre>validator.notEmpty(myMap);</pre>
     *
     * @param map the map to check, validated not null by this method
     */
    public Validator notEmpty(Map map) {
        return this.notEmpty(map, "The validated map is empty");
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified String is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the specified message.
     * <pre>validator.notEmpty(myString, "The string must not be empty");</pre>
     *
     * @param string  the string to check, validated not null by this method
     * @param message  the exception message if invalid, not null
     * @return this validator, for chaining
     */
    public Validator notEmpty(String string, String message) {
        if (string == null || string.isEmpty()) {
            addFailure("notEmpty", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified String is not {@code null} and
     * that it is not empty;
     * otherwise recording a failure with the standard message.
     * <pre>validator.notEmpty(myString);</pre>
     *
     * @param string the string to check, validated not null by this method
     */
    public Validator notEmpty(String string) {
        return this.notEmpty(string, "The validated string is empty");
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified byte array has a minimum size of {@code size};
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasMinSize(MyArray, 4, "The minimum array size is not matched.");</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the minimum size that should be present in the array
     * @param message  the exception message if invalid, not null
     */
    public Validator hasMinSize(byte[] array, int size, String message) {
        // Null is skipped, so pair this with notNull or notEmpty when null must fail. A negative
        // size never fails.
        if (array != null && array.length < size) {
            // The recorded tag is "minSize", not the method name; Result.getMethod() returns these
            // tags.
            addFailure("minSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified byte array has a minimum size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasMinSize(MyArray, 4);</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the minimum size that should be present in the array
     */
    public Validator hasMinSize(byte[] array, int size) {
        if (array != null && array.length < size) {
            // With size 4 the message reads "The validated array is smaller than 4".
            addFailure("minSize", "The validated array is smaller than " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified short array has a minimum size of {@code size};
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasMinSize(MyArray, 4, "The minimum array size is not matched.");</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the minimum size that should be present in the array
     * @param message  the exception message if invalid, not null
     */
    public Validator hasMinSize(short[] array, int size, String message) {
        if (array != null && array.length < size) {
            addFailure("minSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified short array has a minimum size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasMinSize(MyArray, 4);</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the minimum size that should be present in the array
     */
    public Validator hasMinSize(short[] array, int size) {
        if (array != null && array.length < size) {
            addFailure("minSize", "The validated array is smaller than " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified int array has a minimum size of {@code size};
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasMinSize(MyArray, 4, "The minimum array size is not matched.");</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the minimum size that should be present in the array
     * @param message  the exception message if invalid, not null
     */
    public Validator hasMinSize(int[] array, int size, String message) {
        if (array != null && array.length < size) {
            addFailure("minSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified int array has a minimum size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasMinSize(MyArray, 4);</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the minimum size that should be present in the array
     */
    public Validator hasMinSize(int[] array, int size) {
        if (array != null && array.length < size) {
            addFailure("minSize", "The validated array is smaller than " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified long array has a minimum size of {@code size};
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasMinSize(MyArray, 4, "The minimum array size is not matched.");</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the minimum size that should be present in the array
     * @param message  the exception message if invalid, not null
     */
    public Validator hasMinSize(long[] array, int size, String message) {
        if (array != null && array.length < size) {
            addFailure("minSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified long array has a minimum size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasMinSize(MyArray, 4);</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the minimum size that should be present in the array
     */
    public Validator hasMinSize(long[] array, int size) {
        if (array != null && array.length < size) {
            addFailure("minSize", "The validated array is smaller than " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified collection has a minimum size of {@code size};
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasMinSize(MyCollection, 4, "The minimum collection size is not matched.");</pre>
     *
     * @param collection the collection to check, skipped if {@code null}
     * @param size the minimum size that should be present in the collection
     * @param message  the exception message if invalid, not null
     */
    public Validator hasMinSize(Collection collection, int size, String message) {
        if (collection != null && collection.size() < size) {
            addFailure("minSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified collection has a minimum size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasMinSize(MyCollection, 4);</pre>
     *
     * @param collection the collection to check, skipped if {@code null}
     * @param size the minimum size that should be present in the collection
     */
    public Validator hasMinSize(Collection collection, int size) {
        if (collection != null && collection.size() < size) {
            addFailure("minSize", "The validated collection is smaller than " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified map has a minimum size of {@code size};
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasMinSize(MyMap, 4, "The minimum map size is not matched.");</pre>
     *
     * @param map the map to check, skipped if {@code null}
     * @param size the minimum size that should be present in the map
     * @param message  the exception message if invalid, not null
     */
    public Validator hasMinSize(Map map, int size, String message) {
        if (map != null && map.size() < size) {
            addFailure("minSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified map has a minimum size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasMinSize(MyMap, 4);</pre>
     *
     * @param map the map to check, skipped if {@code null}
     * @param size the minimum size that should be present in the map
     */
    public Validator hasMinSize(Map map, int size) {
        if (map != null && map.size() < size) {
            addFailure("minSize", "The validated map is smaller than " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified byte array has a maximum size of {@code size};
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasMaxSize(MyArray, 4, "The maximum array size is not matched.");</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the maximum size that should be present in the array
     * @param message  the exception message if invalid, not null
     */
    public Validator hasMaxSize(byte[] array, int size, String message) {
        // A negative size fails every non-null array; null is skipped.
        if (array != null && array.length > size) {
            addFailure("maxSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified byte array has a maximum size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasMaxSize(MyArray, 4);</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the maximum size that should be present in the array
     */
    public Validator hasMaxSize(byte[] array, int size) {
        if (array != null && array.length > size) {
            addFailure("maxSize", "The validated array is bigger than " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified short array has a maximum size of {@code size};
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasMaxSize(MyArray, 4, "The maximum array size is not matched.");</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the maximum size that should be present in the array
     * @param message  the exception message if invalid, not null
     */
    public Validator hasMaxSize(short[] array, int size, String message) {
        if (array != null && array.length > size) {
            addFailure("maxSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified short array has a maximum size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasMaxSize(MyArray, 4);</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the maximum size that should be present in the array
     */
    public Validator hasMaxSize(short[] array, int size) {
        if (array != null && array.length > size) {
            addFailure("maxSize", "The validated array is bigger than " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified int array has a maximum size of {@code size};
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasMaxSize(MyArray, 4, "The maximum array size is not matched.");</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the maximum size that should be present in the array
     * @param message  the exception message if invalid, not null
     */
    public Validator hasMaxSize(int[] array, int size, String message) {
        if (array != null && array.length > size) {
            addFailure("maxSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified int array has a maximum size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasMaxSize(MyArray, 4);</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the maximum size that should be present in the array
     */
    public Validator hasMaxSize(int[] array, int size) {
        if (array != null && array.length > size) {
            addFailure("maxSize", "The validated array is bigger than " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified long array has a maximum size of {@code size};
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasMaxSize(MyArray, 4, "The maximum array size is not matched.");</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the maximum size that should be present in the array
     * @param message  the exception message if invalid, not null
     */
    public Validator hasMaxSize(long[] array, int size, String message) {
        if (array != null && array.length > size) {
            addFailure("maxSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified long array has a maximum size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasMaxSize(MyArray, 4);</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the maximum size that should be present in the array
     */
    public Validator hasMaxSize(long[] array, int size) {
        if (array != null && array.length > size) {
            addFailure("maxSize", "The validated array is bigger than " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified collection has a maximum size of {@code size};
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasMaxSize(MyCollection, 4, "The maximum collection size is not matched.");</pre>
     *
     * @param collection the collection to check, skipped if {@code null}
     * @param size the maximum size that should be present in the collection
     * @param message  the exception message if invalid, not null
     */
    public Validator hasMaxSize(Collection collection, int size, String message) {
        if (collection != null && collection.size() > size) {
            addFailure("maxSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified collection has a maximum size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasMaxSize(MyCollection, 4);</pre>
     *
     * @param collection the collection to check, skipped if {@code null}
     * @param size the maximum size that should be present in the collection
     */
    public Validator hasMaxSize(Collection collection, int size) {
        if (collection != null && collection.size() > size) {
            addFailure("maxSize", "The validated collection is bigger than " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified map has a maximum size of {@code size};
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasMaxSize(MyMap, 4, "The maximum map size is not matched.");</pre>
     *
     * @param map the map to check, skipped if {@code null}
     * @param size the maximum size that should be present in the map
     * @param message  the exception message if invalid, not null
     */
    public Validator hasMaxSize(Map map, int size, String message) {
        if (map != null && map.size() > size) {
            addFailure("maxSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified map has a maximum size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasMaxSize(MyMap, 4);</pre>
     *
     * @param map the map to check, skipped if {@code null}
     * @param size the maximum size that should be present in the map
     */
    public Validator hasMaxSize(Map map, int size) {
        if (map != null && map.size() > size) {
            addFailure("maxSize", "The validated map is bigger than " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified byte array has exactly {@code size} elements;
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasSize(MyArray, 4, "The array size is not matched.");</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the size that should be present in the array
     * @param message  the exception message if invalid, not null
     */
    public Validator hasSize(byte[] array, int size, String message) {
        // Size 0 accepts only empty arrays, and a negative size fails every non-null array.
        if (array != null && array.length != size) {
            addFailure("hasSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified byte array has a specified size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasSize(MyArray, 4);</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the specified size that should be present in the array
     */
    public Validator hasSize(byte[] array, int size) {
        if (array != null && array.length != size) {
            addFailure("hasSize", "The validated array does not have a size of " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified short array has exactly {@code size} elements;
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasSize(MyArray, 4, "The array size is not matched.");</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the size that should be present in the array
     * @param message  the exception message if invalid, not null
     */
    public Validator hasSize(short[] array, int size, String message) {
        if (array != null && array.length != size) {
            addFailure("hasSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified short array has a specified size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasSize(MyArray, 4);</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the specified size that should be present in the array
     */
    public Validator hasSize(short[] array, int size) {
        if (array != null && array.length != size) {
            addFailure("hasSize", "The validated array does not have a size of " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified int array has exactly {@code size} elements;
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasSize(MyArray, 4, "The array size is not matched.");</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the size that should be present in the array
     * @param message  the exception message if invalid, not null
     */
    public Validator hasSize(int[] array, int size, String message) {
        if (array != null && array.length != size) {
            addFailure("hasSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified int array has a specified size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasSize(MyArray, 4);</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the specified size that should be present in the array
     */
    public Validator hasSize(int[] array, int size) {
        if (array != null && array.length != size) {
            addFailure("hasSize", "The validated array does not have a size of " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified long array has exactly {@code size} elements;
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasSize(MyArray, 4, "The array size is not matched.");</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the size that should be present in the array
     * @param message  the exception message if invalid, not null
     */
    public Validator hasSize(long[] array, int size, String message) {
        if (array != null && array.length != size) {
            addFailure("hasSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified long array has a specified size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasSize(MyArray, 4);</pre>
     *
     * @param array the array to check, skipped if {@code null}
     * @param size the specified size that should be present in the array
     */
    public Validator hasSize(long[] array, int size) {
        if (array != null && array.length != size) {
            addFailure("hasSize", "The validated array does not have a size of " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified collection has exactly {@code size} elements;
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasSize(MyCollection, 4, "The collection size is not matched.");</pre>
     *
     * @param collection the collection to check, skipped if {@code null}
     * @param size the size that should be present in the collection
     * @param message  the exception message if invalid, not null
     */
    public Validator hasSize(Collection collection, int size, String message) {
        if (collection != null && collection.size() != size) {
            addFailure("hasSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified collection has a specified size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasSize(MyCollection, 4);</pre>
     *
     * @param collection the collection to check, skipped if {@code null}
     * @param size the specified size that should be present in the collection
     */
    public Validator hasSize(Collection collection, int size) {
        if (collection != null && collection.size() != size) {
            addFailure("hasSize", "The validated collection does not have a size of " + size);
        }
        return this;
    }

    //-----------------------------------------------------------------------
    /**
     * <p>Validate that the specified map has exactly {@code size} elements;
     * otherwise recording a failure with the specified message.
     * <pre>validator.hasSize(MyMap, 4, "The map size is not matched.");</pre>
     *
     * @param map the map to check, skipped if {@code null}
     * @param size the size that should be present in the map
     * @param message  the exception message if invalid, not null
     */
    public Validator hasSize(Map map, int size, String message) {
        if (map != null && map.size() != size) {
            addFailure("hasSize", message);
        }
        return this;
    }

    /**
     * <p>Validate that the specified map has a specified size of {@code size};
     * otherwise recording a failure with the standard message.
     * <pre>validator.hasSize(MyMap, 4);</pre>
     *
     * @param map the map to check, skipped if {@code null}
     * @param size the specified size that should be present in the map
     */
    public Validator hasSize(Map map, int size) {
        if (map != null && map.size() != size) {
            addFailure("hasSize", "The validated map does not have a size of " + size);
        }
        return this;
    }

    /**
     * <p>Validate that the specified array is neither {@code null} nor contains any elements that are {@code null};
     * otherwise recording a failure with the specified message for each {@code null} element.
     * <pre>validator.noNullElements(myArray, "The array must not contain null");</pre>
     * <p>If the array is {@code null}, an {@link IllegalArgumentException} with the message "The validated object is null" is thrown at once.</p>
     * 
     * @param array
     *            the array to check, validated not null by this method
     * @param message
     *            the exception message if invalid, not null
     */
    public Validator noNullElements(Object[] array, String message) {
        // A null array is a setup error: Validate throws IllegalArgumentException at once instead
        // of recording a failure.
        Validate.notNull(array);
        for (Object element : array) {
            if (element == null) {
                // One Result per null element: {null, "a", null} records two failures with the
                // same message.
                addFailure("noNullElements", message);
            }
        }
        return this;
    }

    /**
     * <p>Validate that the specified array is neither {@code null} nor contains any elements that are {@code null};
     * otherwise recording a failure with the standard message for each {@code null} element.
     * <pre>validator.noNullElements(myArray);</pre>
     * <p>If the array is {@code null}, an {@link IllegalArgumentException} with the message "The validated object is null" is thrown at once.</p>
     * <p>If the array has a {@code null} element, then the iteration index of the invalid element is appended to the {@code "The validated array contains null element at index: "} message.</p>
     * 
     * @param array
     *            the array to check, validated not null by this method
     * @throws IllegalArgumentException if the array is {@code null}
     */
    public Validator noNullElements(Object[] array) {
        Validate.notNull(array);
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null) {
                // The index is 0-based: {"a", null} records "...at index: 1".
                addFailure("noNullElements", "The validated array contains null element at index: " + i);
            }
        }
        return this;
    }

    /**
     * <p>
     * Validate that the specified collection is neither {@code null} nor contains any elements that are {@code null};
     * otherwise recording a failure with the specified message for each {@code null} element.
     * <pre>validator.noNullElements(collection, "The collection must not contain null");</pre>
     * <p>If the collection is {@code null}, an {@link IllegalArgumentException} with the message "The validated object is null" is thrown at once.</p>
     * 
     * @param collection
     *            the collection to check, validated not null by this method
     * @param message
     *            the exception message if invalid, not null
     */
    public Validator noNullElements(Collection collection, String message) {
        // A null collection throws IllegalArgumentException at once, like the array variant.
        Validate.notNull(collection);
        for (Object element : collection) {
            if (element == null) {
                addFailure("noNullElements", message);
            }
        }
        return this;
    }

    /**
     * <p>
     * Validate that the specified collection is neither {@code null} nor contains any elements that are {@code null};
     * otherwise recording a failure with the standard message for each {@code null} element.
     * <pre>validator.noNullElements(collection);</pre>
     * <p>If the collection is {@code null}, an {@link IllegalArgumentException} with the message "The validated object is null" is thrown at once.</p>
     * <p>If the collection has a {@code null} element, then the iteration index of the invalid element is appended to the {@code "The validated collection contains null element at index: "} message.</p>
     * 
     * @param collection
     *            the collection to check, validated not null by this method
     * @throws IllegalArgumentException if the collection is {@code null}
     */
    public Validator noNullElements(Collection collection) {
        Validate.notNull(collection);
        int i = 0;
        // i counts iterator steps, so the index is only a position in iteration order. For a
        // HashSet it carries no other meaning.
        for (Iterator it = collection.iterator(); it.hasNext();i++) {
            Object object = it.next();
            if (object == null) {
                addFailure("noNullElements", "The validated collection contains null element at index: " + i);
            }
        }
        return this;
    }

    /**
     * <p>
     * Validate that the specified collection contains no {@code null} elements and only elements of specified type;
     * otherwise recording a failure with the specified message for each invalid element.
     * <pre>validator.allElementsOfType(collection, String.class, "The validated collection contains an element not of type String");</pre>
     * 
     * @param collection
     *            the collection to check, validated not null by this method
     * @param message
     *            the exception message if invalid, not null
     */
    public Validator allElementsOfType(Collection collection, Class clazz, String message) {
        // A null collection or class throws IllegalArgumentException at once.
        Validate.notNull(collection);
        Validate.notNull(clazz);
        for (Object element : collection) {
            // isInstance is false for null, so null elements fail as well. Subtypes pass, for
            // example an Integer checked against Number.class. For a primitive class such as
            // int.class it is false for every element.
            if (!clazz.isInstance(element)) {
                addFailure("allElementsOfType", message);
            }
        }
        return this;
}

    /**
     * <p>
     * Validate that the specified collection contains no {@code null} elements and only elements of specified type;
     * otherwise recording a failure with the standard message for each invalid element.
     * <pre>validator.allElementsOfType(collection, String.class);</pre>
     * <p>If the collection has a {@code null} element or not only the specified type then the iteration index of the invalid element is appended to the {@code "The validated collection contains an element not of type " + clazz.getName() + " at index: "} message.</p>
     * 
     * @param collection
     *            the collection to check, validated not null by this method
     * @throws IllegalArgumentException if the collection or the class is {@code null}
     */
    public Validator allElementsOfType(Collection collection, Class clazz) {
        Validate.notNull(collection);
        Validate.notNull(clazz);
        int i = 0;
        for (Iterator it = collection.iterator(); it.hasNext();i++) {
            Object object = it.next();
            // With {"a", 5} and String.class this records "...not of type java.lang.String at
            // index: 1".
            if (!clazz.isInstance(object)) {
                addFailure("allElementsOfType", "The validated collection contains an element not of type " + clazz.getName() + " at index: " + i);
            }
        }
        return this;

    }

    @Override
    public String toString() {
        // Used in the IllegalStateException messages of createException, so it lists every
        // recorded Result with its stack trace.
        return "Validator{" +
                "exceptionClass=" + exceptionClass +
                ", constructorParams=" + Arrays.toString(constructorParams) +
                ", constructorParamClasses=" + Arrays.toString(constructorParamClasses) +
                ", validationResults=" + validationResults +
                '}';
    }

    /**
     * One recorded failure. Only addFailure creates instances, since the constructor is private,
     * and each instance holds the exception that validate() would throw for it.
     */
    public static class Result {
        private final int nr;
        private final String method;
        private final String message;
        private final RuntimeException exception;
        private Result(int nr, String method, String message, RuntimeException e) {
            this.nr = nr;
            this.method = method;
            this.message = message;
            this.exception = e;
        }

        public int getNr() {
            return nr;
        }

        public String getMethod() {
            return method;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Created when the failure was recorded; validate() throws this very instance.
         */
        public RuntimeException getException() {
            return exception;
        }

        @Override
        public String toString() {
            // leftPad only widens: nr 3 prints "03", nr 12 prints "12", and nr 123 stays "123".
            return "Validation failed (" + StringUtils.leftPad(String.valueOf(nr), 2, '0') + ", " + method + "): " + message + " " +
                    "\n" + ExceptionUtils.getFullStackTrace(exception);
        }
    }

    /**
     * Subclasses add their own checks through this, with the same numbering and exception creation
     * as the built-in checks. The exception is created before the Result, so if creation throws,
     * the list stays unchanged.
     */
    protected final void addFailure(String method, String message) {
        RuntimeException e = createException(message);
        // nr is 1-based and has no gaps: it is taken from the size before adding, so the first
        // failure gets 1 and the fifth gets 5.
        validationResults.add(new Result(validationResults.size() + 1, method, message, e));
    }

    /**
     * Builds the exception for one failure right away, so its stack trace is taken inside the
     * check that failed, not inside validate(). Any reflective failure leaves as an
     * IllegalStateException thrown out of the current check call. That check then records nothing,
     * and the chained calls after it do not run.
     */
    private RuntimeException createException(String message) {
        try {
            Object[] params;
            Class[] paramClasses;
            RuntimeException exception;
            // The two arrays are set together by the parameter constructors and left null together
            // by the others. This branch therefore covers exactly the parameter-carrying
            // validators.
            if (constructorParamClasses != null && constructorParams != null) {
                // The message, if any, is passed as an extra last constructor argument.
                paramClasses = message == null ? constructorParamClasses : (Class[]) ArrayUtils.addAll(constructorParamClasses, MESSAGE_CLASS_ARRAY);
                // With constructorParams {"E1", 7} and message "bad", the lookup uses
                // {String.class, Integer.class, String.class} and passes ("E1", 7, "bad"). With a
                // null message it uses ("E1", 7) alone, so the exception class needs a constructor
                // for each shape it will meet.
                params = message == null ? constructorParams : ArrayUtils.addAll(constructorParams, new String[]{message});
                // The cast holds only while exceptionClass is a RuntimeException subtype. The
                // build methods enforce this through their bound, and subclasses calling the raw
                // protected constructors must keep to it as well.
                exception = (RuntimeException) ConstructorUtils.invokeConstructor(exceptionClass, params, paramClasses);
            } else if (message != null) {
                // getConstructor finds public constructors only. A class whose (String)
                // constructor is not public ends in NoSuchMethodException and the
                // IllegalStateException below.
                Constructor<? extends RuntimeException> constructor = exceptionClass.getConstructor(MESSAGE_CLASS_ARRAY);
                exception = constructor.newInstance(message);
            } else {
                // Reached only for a null message, and the class then needs a public no-arg
                // constructor. The default IllegalArgumentException has both this and the (String)
                // constructor.
                exception = (RuntimeException) exceptionClass.getConstructor().newInstance();
            }
            return exception;
        } catch (NoSuchMethodException e) {
            // The message embeds toString(), which lists every earlier Result with its full stack
            // trace, so this text grows with the number of failures already recorded.
            throw new IllegalStateException("No exception constructor found! Validator=" + this.toString(), e);
        } catch (InvocationTargetException e) {
            // The exception class's own constructor threw; that exception is the cause inside the
            // InvocationTargetException chained here.
            throw new IllegalStateException("Could not invoke constructor! Validator=" + this.toString(), e);
        } catch (InstantiationException e) {
            // Reached when exceptionClass is abstract or otherwise cannot be instantiated.
            throw new IllegalStateException("Could not instantiate Exception! Validator=" + this.toString(), e);
        } catch (IllegalAccessException e) {
            // The matched constructor is not accessible from this class.
            throw new IllegalStateException("Access error! Validator=" + this.toString(), e);
        }
    }

    /**
     * Runtime classes, not declared ones: a value 7 gives Integer.class. The caller has already
     * rejected null elements, since getClass() would fail on them.
     */
    private static Class[] getParamClasses(Object... values) {
        Class[] classes = new Class[values.length];
        for (int i = 0; i<values.length; i++) {
            classes[i] = values[i].getClass();
        }
        return classes;
    }


}

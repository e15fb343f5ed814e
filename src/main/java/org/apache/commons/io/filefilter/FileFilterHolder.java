/*
 * Declares an empty final class with no fields or methods.
 */
package org.apache.commons.io.filefilter;

public final class FileFilterHolder {

}

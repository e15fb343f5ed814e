/*
 * Empty class with no fields or methods.
 */
package com.braredex.uhouzz.model.bean;

public class CalendarBean {
}

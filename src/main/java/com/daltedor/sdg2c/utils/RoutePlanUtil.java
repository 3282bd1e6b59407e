/*
 * Declares an empty class with no fields or methods.
 */
package com.daltedor.sdg2c.utils;

public class RoutePlanUtil {
}

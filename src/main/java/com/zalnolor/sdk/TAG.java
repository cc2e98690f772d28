/*
 * Declares an empty public class that adds no fields or methods of its own.
 */
package com.zalnolor.sdk;

public class TAG {
}

/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.solmero.wing.Classes;

public class TransitionViews {
}

/*
 * Declares ShareActivity as an empty class with no fields, methods or superclass.
 */
package com.lanlavel.deskmate;

public class ShareActivity {}

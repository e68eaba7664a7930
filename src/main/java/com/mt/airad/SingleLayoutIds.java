/*
 * Exposes one public constant int id for other code to reference.
 */
package com.mt.airad;

final public class SingleLayoutIds
{
    final public static int layoutId = 0x7f030000;
}

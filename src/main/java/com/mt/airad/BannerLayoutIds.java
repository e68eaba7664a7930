/*
 * Exposes two public constant int ids for other code to reference.
 */
package com.mt.airad;

final public class BannerLayoutIds
{
    final public static int adLayoutId = 0x7f040000;
    final public static int adLayoutAltId = 0x7f040001;
}

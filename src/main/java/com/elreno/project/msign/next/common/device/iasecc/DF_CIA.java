/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.elreno.project.msign.next.common.device.iasecc;

public class DF_CIA
{
}

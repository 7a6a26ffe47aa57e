/*
 * Plain mutable pair of a float value and a String suffix.
 */
package com.torvaza.deltacorepro.hottools.Model;

public class StorageSize
{
    public float value;

    public String suffix;
}

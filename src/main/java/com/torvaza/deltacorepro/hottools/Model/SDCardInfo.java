/*
 * Plain mutable holder for two long values, total and free.
 */
package com.torvaza.deltacorepro.hottools.Model;

public class SDCardInfo
{
    public long total;

    public long free;

}

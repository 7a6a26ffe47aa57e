/*
 * A standalone main that prints 1 and 5 from the list, 1 for "foo", and a set reduced to 1, 2, 3,
 * 4.
 */
package com.torvaza.deltacorepro.base

fun main() {
    val intArray = arrayOf(1, 2, 5)
    var intList = intArray.asList()
    println("First element: " + intList.first())
    println("Last element: " + intList.last())
    var map = hashMapOf("foo" to 1, "bar" to 2)
    println("HashMap: " + map["foo"])
    var set = hashSetOf(1,3,4,2,1,4,2,4,2,2,1)
    println("My set value: " + set)
}

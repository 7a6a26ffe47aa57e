/*
 * Builder helper that creates a default App, lets the block set its fields, then returns it.
 */
package com.brasaren.core.base

fun app(block: (app: App) -> Unit): App {
    val app = App()
    block.invoke(app)

    return app
}

package com.torvaza.deltacorepro.base

import android.os.Bundle
import android.view.Menu

/**
 * Sets the layout from getLayout() and binds the views in onCreate, before subclasses observe.
 * A getMenu() of 0 means no options menu.
 */
abstract class BaseActivity : MeeProtectActivity() {

    abstract fun getLayout(): Int

    abstract fun getMenu(): Int

    abstract fun bindViews(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayout())
        bindViews(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (getMenu() != 0) menuInflater.inflate(getMenu(), menu)
        return super.onCreateOptionsMenu(menu)
    }
}

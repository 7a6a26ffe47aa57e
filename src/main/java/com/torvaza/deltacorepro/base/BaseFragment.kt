/*
 * Subclasses supply a layout id and a menu id. onCreate turns the options menu on only for a
 * nonzero menu id, which keeps onCreateOptionsMenu from ever inflating id 0.
 */
package com.torvaza.deltacorepro.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup

/**
 * Inflates getLayout() unless it is 0. A getMenu() of 0 means no options menu.
 */
abstract class BaseFragment : MeeProtectFragment() {

    abstract fun getLayout(): Int

    abstract fun getMenu(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(getMenu() != 0)
    }

    /**
     * A null view means the fragment has no UI.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (getLayout() != 0) inflater.inflate(getLayout(), container, false) else null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(getMenu(), menu)
    }
}

/*
 * Open, empty subclass of Fragment that adds nothing, so its subclasses behave as plain Fragments.
 */
package com.brasaren.core.base

import androidx.fragment.app.Fragment

open class BrasarenFragment : Fragment()
